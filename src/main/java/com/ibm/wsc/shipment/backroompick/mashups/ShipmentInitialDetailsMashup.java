/*
 * Returns the element stored in the request attribute Shipment_BackroomPick and removes that
 * attribute, so the same element is not handed out again for this request.
 */
package com.ibm.wsc.shipment.backroompick.mashups;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ShipmentInitialDetailsMashup implements ISCUIMashup {

	public Object execute(Object inXML, SCUIMashupMetaData mashup, SCUIContext ctx) {
		
		Element elemShp = (Element)ctx.getRequest().getAttribute("Shipment_BackroomPick");
		ctx.getRequest().removeAttribute("Shipment_BackroomPick");
		
		return elemShp;
	}
	
}
