/*
 * Marks a shipment container as damaged, first unreceiving it when needed. massageInput saves the
 * shipment and container keys in the UI context and strips the container key and the
 * ContainerIsReceived flag from the request. Unless that flag is exactly N, it calls a separate
 * mashup to unreceive the container by its case id. massageOutput then uses the saved keys to
 * refetch the container details, merge them into the output and stamp the shipment status, so it
 * must run after massageInput on the same context.
 */
package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class WSCReceiveDamagedContainer extends WSCBaseMashup {
	
	private static YFCLogCategory cat = YFCLogCategory
			.instance(WSCReceiveDamagedContainer.class.getName());
	
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled())
            cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));
		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, 
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContainerKey", this,
					SCXmlUtil.getAttribute(eInput, "ShipmentContainerKey"));
		eInput.removeAttribute("ShipmentContainerKey");
									
		// The flag is read before it is removed; it only steers the unreceive step below and is
		// not passed on in the request.
		String contIsReceived = SCXmlUtil.getAttribute(eInput, "ContainerIsReceived");
		eInput.removeAttribute("ContainerIsReceived");
			
		
	    // Any value other than exactly N triggers the unreceive, including a missing flag; for
	    // example, Y or absent calls the unreceive mashup, while N skips it.
	    if (!"N".equals(contIsReceived)) {
	    	//Unreceive the container
	        Element unreceiveContainerInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
	        // These reads use DOM getAttribute, so an absent attribute is passed on as an empty
	        // string; DocumentType and CaseId are still on eInput because only the container key
	        // and the flag were removed.
	        unreceiveContainerInput.setAttribute("ShipmentKey", eInput.getAttribute("ShipmentKey"));
	        unreceiveContainerInput.setAttribute("DocumentType", eInput.getAttribute("DocumentType"));
	        unreceiveContainerInput.setAttribute("CaseId", eInput.getAttribute("CaseId"));
	        SCUIMashupHelper.invokeMashup("store.views.receiving.unreceiveContainerToMarkDamage", unreceiveContainerInput, uiContext);
	    }

		return eInput;
	}
	
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("before eOutput in massageOutput:-"+SCXmlUtil.getString(eOutput));
		}
		String contKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentContainerKey", this);
		
		//Call getUpdatedShipmentContainerDetails mashup to refresh data
		 Element getShpContDetailsInput = SCXmlUtil.createDocument("Container")
					.getDocumentElement();
		 getShpContDetailsInput.setAttribute("ShipmentContainerKey", contKey);
		 // Refetches the container after the damage action so the output reflects its updated
		 // state.
		 Element getShpContDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getUpdatedShipmentContainerDetails", getShpContDetailsInput, uiContext);
		 
		 SCXmlUtil.importElement(eOutput, getShpContDetailsOutput);
		 
		 String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this, false);
		 WSCReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);
		 
		 if (cat.isVerboseEnabled())
			 cat.verbose("after eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		 
		return eOutput;
	}

}
