/*
 * Brackets a mashup call between two container updates. Before the call, pack_changeShipment sets
 * the container's IsPackProcessComplete to Y; after it, the same call sets the flag back to N. The
 * shipment and container keys read in massageInput are put on the UI context with this mashup
 * passed as owner, so massageOutput can rebuild the same change request without the original
 * input. massageInput must therefore run before massageOutput on the same context.
 */
package com.ibm.wsc.shipment.container.pack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * This custom mashup handles massageInput and massageoutput
 * for setting IsPackProcessComplete flag to Y and change back to N.
 */

public class ValidateGetTrackingNoAndPrintLabel extends WSCBaseMashup {
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {		
		// A void input skips the Y update and stores no keys on the context.
		if(!SCUIUtils.isVoid(inputEl)){
		String shipmentKey = SCXmlUtil.getAttribute(inputEl, "ShipmentKey");
		String shipmentContainerKey = SCXmlUtil.getAttribute(inputEl, "ShipmentContainerKey");
		Element changeShipmentInput = SCXmlUtil
				.createDocument("Shipment")
				.getDocumentElement();
		Element containersElem = SCXmlUtil.createChild(changeShipmentInput,
				"Containers");
		Element containerElem = SCXmlUtil.createChild(containersElem,
				"Container");
		containerElem.setAttribute("ShipmentContainerKey", shipmentContainerKey);
		// Y marks the container as in the pack process while the wrapped call runs.
		containerElem.setAttribute("IsPackProcessComplete", "Y");
		
		changeShipmentInput.setAttribute("ShipmentKey", shipmentKey);
		
		SCUIMashupHelper.invokeMashup("pack_changeShipment", changeShipmentInput,uiContext);
		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "shipmentKey",this, shipmentKey);
		WSCMashupUtils.addAttributeToUIContext(uiContext, "shipmentContainerKey",this, shipmentContainerKey);
		}
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {		
		// release the transaction before resetting the flag
		if(!(SCXmlUtil.hasAttribute(outEl,"out"))){
		// Output with an out attribute skips the reset entirely; otherwise the keys stored by
		// massageInput are read back under the same names and owner.
		String shipmentKey = (String) WSCMashupUtils
				.getAttributeFromUIContext(uiContext,
						"shipmentKey", this);
		String shipmentContainerKey = (String) WSCMashupUtils
				.getAttributeFromUIContext(uiContext,
						"shipmentContainerKey", this);
		Element changeShipmentInput = SCXmlUtil
				.createDocument("Shipment")
				.getDocumentElement();
		Element containersElem = SCXmlUtil.createChild(changeShipmentInput,
				"Containers");
		Element containerElem = SCXmlUtil.createChild(containersElem,
				"Container");
		containerElem.setAttribute("ShipmentContainerKey", shipmentContainerKey);
		// N reverses the Y written before the call, for the same shipment and container.
		containerElem.setAttribute("IsPackProcessComplete", "N");
		changeShipmentInput.setAttribute("ShipmentKey", shipmentKey);
		
		SCUIMashupHelper.releaseTransaction(uiContext);
		SCUIMashupHelper.invokeMashup("pack_changeShipment", changeShipmentInput,uiContext);
		}		
		return outEl;
	}

}
