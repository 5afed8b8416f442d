package com.ibm.wsc.shipment.common.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * 
 * This class is used by the shipment line list mashup to customize the output xml.
 * 
 *
 */ 
@SuppressWarnings("nls")
public class ShipmentLineListMashup extends WSCBaseMashup {

	/* (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {		
		Element outputEle = super.massageOutput(outEl, mashupMetaData, uiContext);
		// The whole output goes to the variation-item helper, unlike the register barcode mashup,
		// which passes its Shipment child.
		ShipmentUtils.handleShipmentLineForVariationItem(outputEle, uiContext);
		return outputEle;
	}
}
