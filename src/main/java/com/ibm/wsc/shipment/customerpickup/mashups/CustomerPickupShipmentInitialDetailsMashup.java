package com.ibm.wsc.shipment.customerpickup.mashups;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
* The Mashup is invoked on the application server.
* Returns the customer pickup shipment stored on the request and removes it from the request.
*/
public class CustomerPickupShipmentInitialDetailsMashup implements ISCUIMashup {
	
	/**
	 * The shipment is handed over only once. Removing the request attribute means a later call in
	 * the same request returns null.
	 */
	public Object execute(Object input, SCUIMashupMetaData mashup, SCUIContext uiContext) {
		Element elemShp = (Element) uiContext.getRequest().getAttribute("Shipment_CustomerPick");    	
		uiContext.getRequest().removeAttribute("Shipment_CustomerPick");
        return elemShp;
	}
}
