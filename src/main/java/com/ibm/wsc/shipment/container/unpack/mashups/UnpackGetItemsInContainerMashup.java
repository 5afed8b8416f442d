package com.ibm.wsc.shipment.container.unpack.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * Mashup to get the items packed in the scanned container, holding the information
 * required to delete the container if all the items from the container are unpacked.
 */
public class UnpackGetItemsInContainerMashup extends WSCBaseMashup{
	
	private static YFCLogCategory logger = YFCLogCategory.instance(UnpackGetItemsInContainerMashup.class.getName());

	/**
	 * This method overrides the {@link WSCBaseMashup#massageInput(Element, SCUIMashupMetaData, SCUIContext)} to set
	 * the Note, ShipmentContainerKey, ShipmentKey and DeleteContainer flag required for deleting the container if all
	 * the items from the container are unpacked as uiContext attributes. The Note is removed from the input.
	 * 
	 * @param inputEl
	 * @return
	 */
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.debug("Inside UnpackGetItemsInContainerMashup massageIntput");
		// The base class massages the input first, so every value read below comes from the
		// element it returns.
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		Element note = SCXmlUtil.getChildElement(inputEl, "Note");
		if (!SCUtil.isVoid(note)) {
			// The Note is kept in uiContext under a key prefixed with this class's simple name and
			// removed from the input, so this mashup's call never gets it; massageOutput adds it
			// back only to the delete-container input.
			uiContext.setAttribute(this.getClass().getSimpleName() + "_Note", note);
			SCXmlUtil.removeNode(note);
		}
		Element containers = SCXmlUtil.getChildElement(inputEl,
				"ContainerDetails");
		// Only the first ContainerDetail is read; its key names the container that may be deleted
		// in massageOutput.
		Element container = SCXmlUtil.getChildElement(
				containers, "ContainerDetail");
		String shipmentContainerKey = SCXmlUtil.getAttribute(container,
				"ShipmentContainerKey");
		uiContext.setAttribute(this.getClass().getSimpleName() + "_ShipmentContainerKey", shipmentContainerKey);
		uiContext.setAttribute(this.getClass().getSimpleName() + "_ShipmentKey", SCXmlUtil.getAttribute(inputEl,"ShipmentKey") );
		String deleteContainerFlag = SCXmlUtil.getAttribute(inputEl,"DeleteContainer");
		// The flag is stored as given; massageOutput compares it with "Y" ignoring case.
		uiContext.setAttribute(this.getClass().getSimpleName() + "_DeleteContainer", deleteContainerFlag );
		return inputEl;
	}
	
	/**
	 * This method overrides the {@link WSCBaseMashup#massageOutput(Element, SCUIMashupMetaData, SCUIContext)} to invoke
	 * the mashup delete the container if user has scanned for "DeleteContainer" barcode scanning, if yes, then if Container
	 * does not have lines, then invoke mashup to delete the container.
	 * 
	 * @param outEl
	 * @return
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.beginTimer("Inside UnpackGetItemsInContainerMashup massageOutput");
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// The container is deleted only when the flag is "Y" and this count is 0, meaning no items
		// remain in it.
		int numShipmentLines = SCXmlUtil.getIntAttribute(outEl,"TotalNumberOfRecords");
		String deleteContainerFlag = (String) uiContext.getAttribute(this.getClass().getSimpleName() + "_DeleteContainer");
		//invoking delete container mashup
		if("Y".equalsIgnoreCase(deleteContainerFlag) && (numShipmentLines==0)){
			//create Input
			Element deleteContainerInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			// fetch required information from uiContext
			String shipmentKey = (String) uiContext.getAttribute(this.getClass().getSimpleName() + "_ShipmentKey");
			deleteContainerInput.setAttribute("ShipmentKey", shipmentKey);
			String shipmentContainerKey = (String) uiContext.getAttribute(this.getClass().getSimpleName() + "_ShipmentContainerKey");
			Element containers = SCXmlUtil.createChild(deleteContainerInput,"Containers");
			Element container = SCXmlUtil.createChild(containers,"Container");
			container.setAttribute("ShipmentContainerKey", shipmentContainerKey);
			Element note = (Element) uiContext.getAttribute(this.getClass().getSimpleName() + "_Note");
			if (!SCUtil.isVoid(note)) {
				SCXmlUtil.importElement(deleteContainerInput,note);
			}
			Element deleteContainerOutput = (Element) SCUIMashupHelper.invokeMashup("unpack_deleteContainer",deleteContainerInput,uiContext);
		}
		// remove from ui context if present
		uiContext.removeAttribute(this.getClass().getSimpleName() + "_DeleteContainer");
		uiContext.removeAttribute(this.getClass().getSimpleName() + "_ShipmentKey");
		uiContext.removeAttribute(this.getClass().getSimpleName() + "_ShipmentContainerKey");
		uiContext.removeAttribute(this.getClass().getSimpleName() + "_Note");
		return outEl;
	}	

}
