/*
 * Wraps a container pack mashup so that a scanned item can be packed in the same round trip. The
 * input step moves ItemID, UnitOfMeasure and Quantity from the request into the UI context and
 * strips them from the request. The output step appends the shipment lines and the container list,
 * and adds a new container SCM when ShipmentContainerizedFlag is 1. It then packs the scanned item
 * through callChangeShipmentForItemPack, which reads those three values back. The item goes into
 * the latest container if that container has no tracking number, otherwise into a container
 * identified by an SCM.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.core.YFCObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEUpdateShipmentDetailsWithContainerInfo extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The base class adjusts the input first, and the scanned-item values are then read from
		// its result.
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// Quantity and UnitOfMeasure are stored only when ItemID is present; either may still be
		// empty, which callChangeShipmentForItemPack handles.
		if(!SCUIUtils.isVoid(inputEl) && !SCUtil.isVoid(inputEl.getAttribute("ItemID"))){
			WSCMashupUtils.addAttributeToUIContext(uiContext, "ItemID", this, inputEl.getAttribute("ItemID"));
			WSCMashupUtils.addAttributeToUIContext(uiContext, "UnitOfMeasure", this, inputEl.getAttribute("UnitOfMeasure"));
			WSCMashupUtils.addAttributeToUIContext(uiContext, "Quantity", this, inputEl.getAttribute("Quantity"));
			// The three attributes are removed so the request sent on carries only the base input;
			// massageOutput gets them back from the context.
			inputEl.removeAttribute("ItemID");
			inputEl.removeAttribute("UnitOfMeasure");
			inputEl.removeAttribute("Quantity");
			
		}
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// ShipmentContainerizedFlag must be an integer string; a missing or non-numeric value
		// makes parseInt throw NumberFormatException before any mashup is called.
		int shipmentContainerizedFlag = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "ShipmentContainerizedFlag"));
		
		//Call getShipmentLineList API
		Element getShipmentLineListInputElem = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShipmentLineListInputElem.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
	    Element getShipmentLineListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.ContainerPacking_getShipmentLineList", getShipmentLineListInputElem, uiContext);
	    SCXmlUtil.importElement(outEl, getShipmentLineListOutput);
	    
	    // Get New SCM to be added to container
	    
	    if(shipmentContainerizedFlag == 1){
	    	// With flag 1 a Container element carrying a fresh SCM is added;
	    	// callChangeShipmentForItemPack later reads this ContainerScm instead of generating
	    	// another.
	    	Element containerElem = SCXmlUtil.createChild(outEl, "Container");
	    	SCXmlUtil.setAttribute(containerElem, "ContainerScm", getNewSCM(uiContext, outEl));
	    }
	    
	    // Update newly added container to shipment output
	    SCXmlUtil.importElement(outEl, getContainerList(outEl.getAttribute("ShipmentKey"),uiContext));

		// Pack the scanned item, if any
		callChangeShipmentForItemPack(outEl, shipmentContainerizedFlag, uiContext);

		return outEl;
	}
	

	/**
	 * Generates a container SCM for the shipment through the generateSCM mashup and returns the
	 * SCM attribute of the response's SCM child.
	 */
	private String getNewSCM(SCUIContext uiContext, Element outEl) {
		Element inputEl = SCXmlUtil.createDocument("generateSCM").getDocumentElement();
		SCXmlUtil.setAttribute(inputEl, "ShipmentKey", SCXmlUtil.getAttribute(outEl, "ShipmentKey"));
		Element generateScmOutput= (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_generateSCM", inputEl, uiContext);
		Element scmElem =SCXmlUtil.getChildElement(generateScmOutput, "SCM");
		return SCXmlUtil.getAttribute(scmElem, "SCM");
	}

	/**
	 * Packs the item scanned in massageInput with one changeShipment call. It does nothing when
	 * ItemID or UnitOfMeasure is void, or when the shipment has no line for that item.
	 */
	private void callChangeShipmentForItemPack(Element outEl, int shipmentContainerizedFlag,
			SCUIContext uiContext) {
		String itemID = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ItemID", this, true);
		String uom = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "UnitOfMeasure", this, true);
		if(!YFCObject.isVoid(itemID) && !YFCObject.isVoid(uom)){
			String strBarcodeQty = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "Quantity", this, true);
			// Quantity defaults to 1: an empty value, or one that fails to parse such as abc,
			// packs one unit, while 2.5 packs 2.5.
			double translatedBarcodeQty = 1.0d;
			try{
				if(!SCUIUtils.isVoid(strBarcodeQty))
					translatedBarcodeQty = Double.valueOf(strBarcodeQty).doubleValue();
			}catch(NumberFormatException ex){
				translatedBarcodeQty =1.0d;
			}
			// Call GetShipmentLineListForItem
			Element getShpLineForItemInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
			getShpLineForItemInput.setAttribute("ItemID", itemID );
			getShpLineForItemInput.setAttribute("UnitOfMeasure", uom);
			getShpLineForItemInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
			Element getShpLineForItemOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerpack_getShipmentLineListForItem", getShpLineForItemInput, uiContext);
			// Call changeShipment with the shipment line of the item
			Element shpLine = SCXmlUtil.getChildElement(getShpLineForItemOutput, "ShipmentLine");
			if (SCUtil.isVoid(shpLine)) {
				return;
			}
			String newContainerSCM = "";
			String shpContainerKey = "";
			Element existingContainers = SCXmlUtil.getChildElement(outEl, "Containers");
			// The first child of Containers is taken as the latest container; when it has no
			// TrackingNo it is treated as a draft and the item is added to it.
			Element latestCont = (Element)existingContainers.getFirstChild();
			if (!SCUtil.isVoid(latestCont)) {
				if (YFCObject.isVoid(SCXmlUtil.getAttribute(latestCont,"TrackingNo"))) {
					// Latest container is a draft container, so use it
					shpContainerKey = latestCont.getAttribute("ShipmentContainerKey");
				}
			}
			// Without a draft container an SCM is used instead: the one placed by massageOutput
			// when the flag was 1, otherwise a newly generated one.
			if (SCUtil.isVoid(shpContainerKey))  {
				newContainerSCM= SCXmlUtil.getXpathAttribute(outEl,"//Shipment/Container/@ContainerScm");
				if(SCUtil.isVoid(newContainerSCM)){
					newContainerSCM= getNewSCM(uiContext,outEl);
				}
			}
			
			Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			changeShipmentInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
			Element container = SCXmlUtil.createChild(SCXmlUtil.createChild(changeShipmentInput,"Containers"), "Container");
			Element contDet = SCXmlUtil.createChild(SCXmlUtil.createChild(container,"ContainerDetails"),"ContainerDetail");
			contDet.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
			contDet.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
			double packedQty = translatedBarcodeQty;
			if (!YFCObject.isVoid(newContainerSCM)) {
				container.setAttribute("ContainerScm", newContainerSCM);
			} else if (!YFCObject.isVoid(shpContainerKey)) {
				container.setAttribute("ShipmentContainerKey", shpContainerKey);
				// Packing into an existing container sends the total, not the increment: with 3
				// units already placed and 2 scanned, Quantity and QuantityPlaced become 5.
				packedQty += getQtyPlacedForExistingContainer(uiContext, contDet, shpContainerKey, outEl, shpLine);
			}
			
			SCXmlUtil.setAttribute(contDet, "Quantity", packedQty);
			SCXmlUtil.setAttribute(contDet, "QuantityPlaced", packedQty);
			Element changeShipmentOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.pack_changeShipmentForDraftContainer", changeShipmentInput, uiContext);
			// The output's containerized flag is replaced with the value returned after packing.
			outEl.setAttribute("ShipmentContainerizedFlag", changeShipmentOutput.getAttribute("ShipmentContainerizedFlag"));
			// An SCM means a container was created, so the old Containers element is dropped and
			// the list is fetched again.
			if (!YFCObject.isVoid(newContainerSCM)) {
				// create Container element is needed, so refresh containers on screen
				SCXmlUtil.removeNode(existingContainers);
				SCXmlUtil.importElement(outEl, getContainerList(outEl.getAttribute("ShipmentKey"),uiContext));
			}
		}
	}

	/**
	 * Returns the Quantity of the shipment line's container detail whose ShipmentContainerKey
	 * matches, or 0 if none matches. On a match it also copies that detail's ContainerDetailsKey
	 * onto the request detail, so the change refers to the existing detail.
	 */
	private double getQtyPlacedForExistingContainer(SCUIContext uiContext,
			Element containerDetail, String shpContainerKey, Element outEl, Element shpLine) {
		double qty = 0;
		NodeList contDetNL = SCXmlUtil.getChildElement(shpLine, "ContainerDetails").getChildNodes();
		for (int i = 0; i < contDetNL.getLength(); i++) {
			Element contDet = (Element)contDetNL.item(i);
			if (shpContainerKey.equals(contDet.getAttribute("ShipmentContainerKey"))) {
				// Add the existing pack qty to it.
				qty = SCXmlUtil.getDoubleAttribute(contDet, "Quantity");
				containerDetail.setAttribute("ContainerDetailsKey", contDet.getAttribute("ContainerDetailsKey"));
				break;
			}
		}
		return qty;
	}
	
	/**
	 * Fetches the shipment's containers by ShipmentKey; callers import the returned element into
	 * the output.
	 */
	private Element getContainerList(String shkey, SCUIContext uiContext) {
		Element getContainerListInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		getContainerListInput.setAttribute("ShipmentKey", shkey);
		Element getContainerListOutput= (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_getShipmentContainerList",getContainerListInput , uiContext);
		return getContainerListOutput;
	}
}
