package com.ibm.wsc.shipment.containerpack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup for the register barcode output in pack: updates the shipment status according to the containerized flag,
 * adds the shipment container list for a draft container and prepares the variation attrs of the shipment line.
 */
public class UpdateRegisterBarcodeForPackOutput extends WSCBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(UpdateRegisterBarcodeForPackOutput.class.getName());

	/**
	 * This method marks the container as draft in uiContext when the input has no ShipmentContainerKey.
	 * 
	 * @param inputEl
	 * @return
	 */
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The draft flag is set only when ShipmentContainerKey is void; it is never set to any
		// other value.
		Element shipmentContextualInfoElem = SCXmlUtil.getChildElement(inputEl,"ShipmentContextualInfo");
		String shipmentContainerKey = SCXmlUtil.getAttribute(shipmentContextualInfoElem,"ShipmentContainerKey");
		if(SCUIUtils.isVoid(shipmentContainerKey)){
			WSCMashupUtils.addAttributeToUIContext(uiContext, "isDraftContainer", this, "Y");
		}
		return inputEl;
	}
	/**
	 * This overridden method updates the shipment status, adds the container list for a draft container
	 * and sets the variation attrs on the order line of a model item.
	 * 
	 * @param outEl
	 * @return
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.debug("Inside UpdateRegisterBarcodeForPackOutput massageOutput");
		Element shipmentOutput = SCXmlUtil.getChildElement(outEl, "Shipment");
		
		if(logger.isVerboseEnabled() ){
			logger.verbose("Output is :-" + SCXmlUtil.getString(shipmentOutput));
		}
		
		// The status is updated before the container list and variation attrs are added.
		ISEShipmentUtils.updateStatusAccToContainerizedFlag(shipmentOutput, uiContext, null);
		
		Element containerListElem = null;
		
		String isDraftContainer = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "isDraftContainer", this);
		Element shipmentElem = SCXmlUtil.getChildElement(outEl,"Shipment");
		String shipmentKey = SCXmlUtil.getAttribute(shipmentElem,"ShipmentKey");
		// Only for a draft container is the container list of the whole shipment fetched, and it
		// is imported directly under outEl, not under Shipment.
		if(SCUIUtils.equals(isDraftContainer,"Y")){
			
			// Create container list input
			Element getShipmentContainerListInputEl = SCXmlUtil.createDocument("Container").getDocumentElement();
			getShipmentContainerListInputEl.setAttribute("ShipmentKey",shipmentKey);
			
			// Invoke containerPack_getShipmentContainerList service
			containerListElem = (Element) SCUIMashupHelper.invokeMashup("containerPack_getShipmentContainerList",
					getShipmentContainerListInputEl, uiContext);
			SCXmlUtil.importElement(outEl, containerListElem);
			
		}
		
		String model = null;
		// Only a single ItemDetails is used, so variation attrs are prepared for one shipment
		// line.
		Element itemDetailsElem = SCXmlUtil.getXpathElement(shipmentElem,"//Shipment/ShipmentLine/OrderLine/ItemDetails");
		Element classificatonCodesElem = SCXmlUtil.getChildElement(itemDetailsElem,"ClassificationCodes");
		if(!SCUIUtils.isVoid(classificatonCodesElem)){
			model = SCXmlUtil.getAttribute(classificatonCodesElem,"Model");
		}
		
		//  If model start preparing variation attrs
		if(!SCUIUtils.isVoid(model)){
			Element inputEl =  SCXmlUtil.createDocument("Item").getDocumentElement();
			SCXmlUtil.setAttribute(inputEl, "ItemID",SCXmlUtil.getAttribute(itemDetailsElem, "ItemID"));
			SCXmlUtil.setAttribute(inputEl, "UnitOfMeasure", SCXmlUtil.getAttribute(itemDetailsElem, "UnitOfMeasure"));
			Element itemAttributeGroupTypeList = SCXmlUtil.createChild(inputEl, "ItemAttributeGroupTypeList");
			Element itemAttributeGroupType = SCXmlUtil.createChild(itemAttributeGroupTypeList,"ItemAttributeGroupType");
			// Only the DISTINCT_ATTRIBUTES group type is requested for the item.
			SCXmlUtil.setAttribute(itemAttributeGroupType, "ItemAttributeGroupType", "DISTINCT_ATTRIBUTES");
			Element getCompleteItemListOutput = (Element)SCUIMashupHelper.invokeMashup("common_getCompleteItemList",inputEl, uiContext);
			Element AttributeListElem = ShipmentUtils.updateShipmentLineVariationAttributes(getCompleteItemListOutput);
			// The attribute list is imported before the join, so the loop below reads these
			// Attribute elements along with any already under ItemDetails.
			SCXmlUtil.importElement(itemDetailsElem, AttributeListElem);
			// Join the variation attrs with the pipe symbol
			NodeList attributelList = itemDetailsElem.getElementsByTagName("Attribute");
			// The values are joined with the localized pipe symbol; e.g. "Red" and "Large" give
			// "Red | Large" when PipeSymbol resolves to "|".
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
			// The result goes on the OrderLine of the first ShipmentLine child of Shipment.
			Element shipmentLineElem = SCXmlUtil.getChildElement(shipmentElem,"ShipmentLine");
			Element orderLine = SCXmlUtil.getChildElement(shipmentLineElem,"OrderLine");
			orderLine.setAttribute("VariationAttrs",variations);
		}
		return outEl;
	}	
}
