package com.ibm.wsc.shipment.containerpack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This mashup is for the get shipment Line list in pack operation 
 */
public class PackGetShipmentLineListMashup extends WSCBaseMashup {

	/**
	 * This method sets shipmentContainerKey and ShipmentKey of draft container in uiContext.
	 * 
	 * @param inputEl
	 * @param mashupMetaData
	 * @param uiContext
	 * @return
	 */
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// With a void input no keys are stored, so massageOutput takes the path without container
		// details.
		if (!SCUtil.isVoid(inputEl)) {
			// The keys are stored with this mashup as owner, so massageOutput must read them back
			// the same way.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_ShipmentContainerKey", this, inputEl.getAttribute("ShipmentContainerKey"));
			WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_ShipmentKey", this, inputEl.getAttribute("ShipmentKey"));
			// Container key is kept in uiContext only, not passed on in the input
			inputEl.removeAttribute("ShipmentContainerKey");
		}
		return inputEl;
	}
	
	/**
	 * This overridden method returns shipment and container information of draft container. 
	 * Step involved:
	 * 		1. If no container key was given, stamp packing instructions and variation attrs on each shipment line.
	 * 		2. Otherwise call the shipment container details mashup with the shipment container key.
	 * 		3. Match each shipment line with the container details on key ShipmentLineKey and import the match.
	 */
	@Override
	public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// A void output is returned as is, and no further mashup is invoked.
		if (SCUIUtils.isVoid(eOutput)) {
			return eOutput;
		}
		String shipmentKey = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "pack_ShipmentKey", this);
		String shpContKey = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "pack_ShipmentContainerKey", this);
		
		// No container key: each line only gets packing instructions and variation attrs, and the
		// container details mashup is not called.
		if(SCUtil.isVoid(shpContKey)){
			NodeList shpLineList = eOutput.getElementsByTagName("ShipmentLine");	
			for(int i=0;i<shpLineList.getLength();i++){
				Element shpLine = (Element)shpLineList.item(i);
				ShipmentUtils.stampPackingInstructions(eOutput, shpLine);
				Element orderLine = SCXmlUtil.getChildElement(shpLine,"OrderLine");
				// This stays null when a line has no OrderLine, and is still passed to both calls
				// below.
				Element itemDetailsElem = null;
				if(!SCUtil.isVoid(orderLine)){
					itemDetailsElem = SCXmlUtil.getChildElement(orderLine,"ItemDetails");
				}
				ShipmentUtils.appendVariationItemDetails(itemDetailsElem,uiContext);
				prepareVariationAttrs(uiContext,itemDetailsElem,orderLine);
			}
			return eOutput;
		}
		
		// Create input for container details API
		Element  getShipmentContainerDetailsInputElem = SCXmlUtil.createDocument("Container").getDocumentElement();
		getShipmentContainerDetailsInputElem.setAttribute("ShipmentKey",shipmentKey);
		getShipmentContainerDetailsInputElem.setAttribute("ShipmentContainerKey",shpContKey);
		
		// Invoke Shipment Container details API
		Element  getShipmentContainerDetailsOutput = (Element)SCUIMashupHelper.invokeMashup("containerPack_getShipmentContainerDetails", getShipmentContainerDetailsInputElem, uiContext);
		
		// Traverse all Shipment Lines and import the matching container detail from the Shipment Container details API
		NodeList shpLineList = eOutput.getElementsByTagName("ShipmentLine");		
		for(int i=0;i<shpLineList.getLength();i++){
			Element shpLine = (Element)shpLineList.item(i);
			ShipmentUtils.stampPackingInstructions(eOutput, shpLine);
			// Traverse container details to match ShipmentLine key.
			NodeList contDetailList = getShipmentContainerDetailsOutput.getElementsByTagName("ContainerDetail");		
			for(int j = 0;j<contDetailList.getLength();j++){
				Element contDetail = (Element)contDetailList.item(j);
				// Lines match on ShipmentLineKey; the break imports at most one ContainerDetail
				// per line, and a line with no match gets none.
				if(shpLine.getAttribute("ShipmentLineKey").equals(contDetail.getAttribute("ShipmentLineKey"))){
					SCXmlUtil.importElement(shpLine, contDetail);
					break;
				}
			}
			Element orderLine = SCXmlUtil.getChildElement(shpLine,"OrderLine");
			Element itemDetailsElem = null;
			if(!SCUtil.isVoid(orderLine)){
				itemDetailsElem = SCXmlUtil.getChildElement(orderLine,"ItemDetails");
			}
			
			// This runs after the import, so the line already holds its container detail.
			ShipmentUtils.appendVariationItemDetails(itemDetailsElem,uiContext);
			prepareVariationAttrs(uiContext,itemDetailsElem,orderLine);
		}

		return eOutput;
	}

	/**
	 * This Method Prepare Variation Attrs for Item Description.
	 * 
	 * @param uiContext
	 * @param itemDetailsElem
	 * @param orderLine
	 */
	private void prepareVariationAttrs(SCUIContext uiContext,
			Element itemDetailsElem,Element orderLine) {
		Element classificatonCodesElem = SCXmlUtil.getChildElement(itemDetailsElem,"ClassificationCodes");
		String model = null;
		if(!SCUIUtils.isVoid(classificatonCodesElem)){
			model = SCXmlUtil.getAttribute(classificatonCodesElem,"Model");
		}
		// If model, join the variation attrs with the pipe symbol
		if(!SCUIUtils.isVoid(model)){			
			// Every Attribute below ItemDetails is joined in document order; e.g. values "Red" and
			// "Large" with PipeSymbol resolving to "|" give "Red | Large".
			NodeList attributelList = itemDetailsElem.getElementsByTagName("Attribute");
			// With no Attribute elements, VariationAttrs is set to an empty string.
			String variations = "";
			String variation = ""; 
			for(int j = 0;j<attributelList.getLength();j++){
				Element attrElem = (Element) attributelList.item(j);
				variation = "";
				variation  = attrElem.getAttribute("Value");
				if(j==0){
					variations = variation;
				}
				else {
					variations = variations + " " + SCUILocalizationHelper.getString(uiContext, "PipeSymbol") + " " + variation;
				}
			}
			orderLine.setAttribute("VariationAttrs",variations);
		}
	}
}
