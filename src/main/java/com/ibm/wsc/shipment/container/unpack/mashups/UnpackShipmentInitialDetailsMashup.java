/*
 * Returns the Shipment element an earlier step left on the request under Shipment_Unpack, and
 * removes it so a later read on this request gets null.
 */
package com.ibm.wsc.shipment.container.unpack.mashups;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class UnpackShipmentInitialDetailsMashup implements ISCUIMashup{



	public Object execute(Object input, SCUIMashupMetaData mashup, SCUIContext uiContext) {
		Element elemShp = (Element) uiContext.getRequest().getAttribute("Shipment_Unpack");
		uiContext.getRequest().removeAttribute("Shipment_Unpack");

		return elemShp;
	}

}
