/*
 * Post-processes the register-barcode mashup output by passing its Shipment child to the shared
 * variation-item handling in ShipmentUtils, then returning the whole output.
 */
package com.ibm.wsc.shipment.common.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * 
 * This class customizes the register barcode mashup output xml for variation items.
 * 
 *
 */ 
@SuppressWarnings("nls")
public class RegisterBarcodeCustomMashup extends WSCBaseMashup {
	
	/* (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element outputEle = super.massageOutput(outEl, mashupMetaData, uiContext);
		// Only the Shipment child is handed on, so the handler works on that element's lines, not
		// on the root element.
		Element shipmentLines = SCXmlUtil.getChildElement(outputEle, "Shipment");
		ShipmentUtils.handleShipmentLineForVariationItem(shipmentLines, uiContext);
		// The root is returned, and any changes the handler made to the child are part of it.
		return outputEle;
	}
}
