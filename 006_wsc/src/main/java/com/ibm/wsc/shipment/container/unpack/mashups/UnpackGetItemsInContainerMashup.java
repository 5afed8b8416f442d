/*
 * Carries values from the request to the response of an unpack call that lists a container's
 * items. The input pass detaches the note and parks it in the UI context, along with the first
 * container key, the shipment key and the delete flag. The output pass reads them back to delete
 * the container once the list is empty. Both passes must run in that order on one context, and the
 * output pass clears the keys when done.
 */
package com.ibm.wsc.shipment.container.unpack.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class UnpackGetItemsInContainerMashup extends WSCBaseMashup{
	private static YFCLogCategory logger =
        YFCLogCategory.instance(UnpackGetItemsInContainerMashup.class.getName());
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.debug("Inside UnpackGetItemsInContainerMashup massageIntput");
		
		
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		//remove the <Note> element from the input and set it to uicontext.
		Element note = SCXmlUtil.getChildElement(eInput,"Note");
		if(!SCUtil.isVoid(note)){
			uiContext.setAttribute(getClass().getSimpleName()+"_Note", note);
			SCXmlUtil.removeNode(note);
		}
		//get the Shipment container key
				Element containers = SCXmlUtil.getChildElement(eInput, "ContainerDetails");
				// Only the first ContainerDetail is read, so its key names the one container that
				// may later be deleted.
				Element container = SCXmlUtil.getChildElement(containers, "ContainerDetail");
		String shipmentContainerKey = SCXmlUtil.getAttribute(container, "ShipmentContainerKey");
		uiContext.setAttribute(getClass().getSimpleName()+"_ShipmentContainerKey", shipmentContainerKey);
		//get the shipment key
		uiContext.setAttribute(getClass().getSimpleName()+"_ShipmentKey", SCXmlUtil.getAttribute(eInput,
				"ShipmentKey"));
		String deleteContainerFlag = SCXmlUtil.getAttribute(eInput,
				"DeleteContainer");
		uiContext.setAttribute(getClass().getSimpleName()+"_DeleteContainer", deleteContainerFlag);
		return eInput;
	}
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.beginTimer("Inside UnpackGetItemsInContainerMashup massageOutput");
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		int numShipmentLines = SCXmlUtil.getIntAttribute(eOutput,
        "TotalNumberOfRecords");
		String deleteContainerFlag = (String)uiContext.getAttribute(getClass().getSimpleName()+"_DeleteContainer");
		// Deletes only when the flag is Y in any case and the list is empty: DeleteContainer="y"
		// with 0 records deletes, "Y" with 3 records keeps the container.
		if("Y".equalsIgnoreCase(deleteContainerFlag) && numShipmentLines==0){
			
				// Builds Shipment@ShipmentKey with Containers/Container@ShipmentContainerKey from
				// the values parked on input, plus the parked note if there was one.
				Element deleteContainerInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
				String shipmentKey = (String)uiContext.getAttribute(getClass().getSimpleName()+"_ShipmentKey");
				deleteContainerInput.setAttribute("ShipmentKey", shipmentKey);
				String shipmentContainerKey = (String)uiContext.getAttribute(getClass().getSimpleName()+"_ShipmentContainerKey");
				Element containers = SCXmlUtil.createChild(deleteContainerInput, "Containers");
				Element container = SCXmlUtil.createChild(containers, "Container");
				container.setAttribute("ShipmentContainerKey", shipmentContainerKey);
				
				//if a note exists then add it
				Element note = (Element)uiContext.getAttribute(getClass().getSimpleName()+"_Note");
				if(!SCUtil.isVoid(note)){
					SCXmlUtil.importElement(deleteContainerInput, note);
				}
				
				Element deleteContainerOutput = (Element)SCUIMashupHelper.invokeMashup("unpack_deleteContainer", deleteContainerInput, uiContext);
		}		
		//remove attribute from ui context , these are no longer needed
		uiContext.removeAttribute(getClass().getSimpleName()+"_DeleteContainer");
		uiContext.removeAttribute(getClass().getSimpleName()+"_ShipmentKey");
		uiContext.removeAttribute(getClass().getSimpleName()+"_ShipmentContainerKey");
		uiContext.removeAttribute(getClass().getSimpleName()+"_Note");
		
		return eOutput;
	}	

}
