/*
 * Passes the backroom pick shipment details through, since massageOutput only returns what the
 * base class produced.
 */
package com.ibm.ise.outboundShipment.backroompick;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISEGetShipmentDetailsForPick extends WSCBaseMashup {
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		
	
		return eOutput;
	}

	
}
