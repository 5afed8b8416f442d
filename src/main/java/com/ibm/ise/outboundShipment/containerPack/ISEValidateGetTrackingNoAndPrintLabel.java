/*
 * Marks one shipment container's pack process as complete before the main mashup runs, and sets it
 * back when the response has no "out" attribute. massageInput builds a changeShipment request with
 * IsPackProcessComplete set to "Y", sends it through the pack_changeShipment mashup, and stores
 * the shipment and container keys in the UI context. massageOutput reads those keys back to send
 * the same request with "N". Both methods return their element unchanged, so the keys reach
 * massageOutput only through the context, and massageOutput depends on massageInput having stored
 * them.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ISEValidateGetTrackingNoAndPrintLabel extends WSCBaseMashup { 
	

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		
		// A void input skips the update and stores no keys in the context.
		if(!SCUIUtils.isVoid(inputEl)){
			String shipmentKey = SCXmlUtil.getAttribute(inputEl, "ShipmentKey");
			String shipmentContainerKey = SCXmlUtil.getAttribute(inputEl, "ShipmentContainerKey");
			Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			Element containersElem = SCXmlUtil.createChild(changeShipmentInput, "Containers");
			Element containerElem = SCXmlUtil.createChild(containersElem, "Container");
			containerElem.setAttribute("ShipmentContainerKey", shipmentContainerKey);
			containerElem.setAttribute("IsPackProcessComplete", "Y");
			changeShipmentInput.setAttribute("ShipmentKey", shipmentKey);
			
			// This runs before the main mashup gets inputEl, so the container already shows as
			// pack-complete when that call is processed.
			SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.pack_changeShipment", changeShipmentInput, uiContext);
			
			// The keys are scoped to this mashup so that massageOutput can rebuild the same
			// Shipment/Containers/Container request.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "shipmentKey", this, shipmentKey);
			WSCMashupUtils.addAttributeToUIContext(uiContext, "shipmentContainerKey", this, shipmentContainerKey);
			
		}
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){

		// With no "out" attribute on the output, the flag goes back to "N" and undoes the update
		// made in massageInput.
		if(!SCXmlUtil.hasAttribute(outEl, "out")){
			String shipmentKey = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "shipmentKey", this);
			String shipmentContainerKey = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "shipmentContainerKey", this);
			Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			Element containersElem = SCXmlUtil.createChild(changeShipmentInput, "Containers");
			Element containerElem = SCXmlUtil.createChild(containersElem, "Container");
			containerElem.setAttribute("ShipmentContainerKey", shipmentContainerKey);
			containerElem.setAttribute("IsPackProcessComplete", "N");
			changeShipmentInput.setAttribute("ShipmentKey", shipmentKey);
			
			SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.pack_changeShipment", changeShipmentInput, uiContext);
		}
		return outEl;
	}
	
	
}
