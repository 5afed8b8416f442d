/*
 * Lists a shipment's containers page by page and stamps the shipment key on the API output.
 * massageAPIInput finds the key in the input's ShipmentKey or else in the request's
 * scControllerInput element, and keeps it in the UI context until massageAPIOutput sets it on the
 * output.
 */
package com.ibm.wsc.shipment.container.unpack.mashups;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class UnpackGetContainerListMashup extends WSCBasePaginatedMashup {

	@Override
	public void massageAPIInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(inputEl, mashupMetaData, uiContext);
		//take the shipment key from the input, or else from the controller input
		String shipmentKey = "";

		if(!SCUtil.isVoid(inputEl) && !SCUtil.isVoid(inputEl.getAttribute("ShipmentKey"))){
			shipmentKey = inputEl.getAttribute("ShipmentKey");
		} else{
			Element scControllerInput = (Element)uiContext.getRequest().getAttribute("scControllerInput");
			if(!SCUtil.isVoid(scControllerInput)){
				shipmentKey = scControllerInput.getAttribute("ShipmentKey");
			}
		}

		if(!SCUtil.isVoid(shipmentKey)){
			uiContext.setAttribute(this.getClass().getSimpleName() + "_" + "ShipmentKey", shipmentKey);
		}
	}


	@Override
	public void massageAPIOutput(Element eOutput,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(eOutput, mashupMetaData, uiContext);
		// An empty output is returned untouched, leaving the stored key in the context.
		if(SCUtil.isVoid(eOutput)){
			return;
		}
		String shkey = (String) uiContext.getAttribute(this.getClass().getSimpleName() + "_" + "ShipmentKey");
		eOutput.setAttribute("ShipmentKey", shkey);
		// The stored key is removed once used, so it does not carry over into a later call in the
		// same context.
		uiContext.removeAttribute(this.getClass().getSimpleName() + "_" + "ShipmentKey");
	}

}
