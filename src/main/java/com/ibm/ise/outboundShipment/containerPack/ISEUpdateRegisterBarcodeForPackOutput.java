/*
 * Adjusts the input and output of a pack mashup that registers a scanned barcode. The input step
 * stores an isDraftContainer flag in the UI context for this mashup when the request carries no
 * ShipmentContainerKey. The output step reads that flag back and, when it is set, attaches the
 * shipment's container list. It also updates the shipment status by its containerized flag. When
 * the item has a Model classification code, it fetches the item's distinct attributes and writes
 * them as one joined VariationAttrs string on the order line.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEUpdateRegisterBarcodeForPackOutput extends WSCBaseMashup{
	private static YFCLogCategory logger= YFCLogCategory.instance( ISEUpdateRegisterBarcodeForPackOutput.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element shipmentContextualInfoElem=SCXmlUtil.getChildElement(inputEl, "ShipmentContextualInfo");
		String shipmentContainerKey= SCXmlUtil.getAttribute(shipmentContextualInfoElem, "ShipmentContainerKey");

		//Add the attribute in the context if shipment container is draft.
		if(SCUIUtils.isVoid(shipmentContainerKey))
			WSCMashupUtils.addAttributeToUIContext(uiContext, "isDraftContainer", this, "Y");
		// The input is passed on unchanged; only the UI context is written.
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.debug("Inside UpdateRegisterBarcodeForPackOutput massageOutput");
		// shipmentOutput here and shipmentElem below both point to the first Shipment child of the
		// output, and the status update changes it in place before anything else reads it.
		Element shipmentOutput = SCXmlUtil.getChildElement(outEl, "Shipment");
		if(logger.isVerboseEnabled())
			logger.verbose("Output is :-" + SCXmlUtil.getString(shipmentOutput));
		
		//Update the Shipment output status according to the containerized flag
		ISEShipmentUtils.updateStatusAccToContainerizedFlag(shipmentOutput, uiContext, null);
		
		// Reads back the flag stored by massageInput for this mashup; it is only ever set to Y, so
		// null means the request named a container key.
		String isDraftContainer =  (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,"isDraftContainer", this);
		Element shipmentElem= SCXmlUtil.getChildElement(outEl, "Shipment");
		String shipmentKey = SCXmlUtil.getAttribute(shipmentElem, "ShipmentKey");
				
		if(SCUIUtils.equals(isDraftContainer, "Y"))
		{
			Element getShipmentContainerListInputEl=  SCXmlUtil.createDocument("Container").getDocumentElement();
			getShipmentContainerListInputEl.setAttribute("ShipmentKey", shipmentKey);
			// A draft container has no key in the request, so the shipment's containers are
			// fetched by ShipmentKey and appended under the output root.
			Element containerListElem= (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_getShipmentContainerList", getShipmentContainerListInputEl, uiContext);
			SCXmlUtil.importElement(outEl, containerListElem);
		}

		String model=null;
		// A single ItemDetails element is taken, so only one shipment line's item gets variation
		// attributes.
		Element itemDetailsElem=SCXmlUtil.getXpathElement(shipmentElem, "//Shipment/ShipmentLine/OrderLine/ItemDetails");
		Element classificatonCodesElem=SCXmlUtil.getChildElement(itemDetailsElem, "ClassificationCodes");
		if(!SCUIUtils.isVoid(classificatonCodesElem)){
			model = SCXmlUtil.getAttribute(classificatonCodesElem, "Model");
		}
		// Without a Model value no item lookup runs and the output is returned as is.
		if(!SCUIUtils.isVoid(model)){
			// Call getCompleteItemList API
			Element inputEl =  SCXmlUtil.createDocument("Item").getDocumentElement();
			SCXmlUtil.setAttribute(inputEl, "ItemID", SCXmlUtil.getAttribute(itemDetailsElem, "ItemID"));
			SCXmlUtil.setAttribute(inputEl, "UnitOfMeasure", SCXmlUtil.getAttribute(itemDetailsElem, "UnitOfMeasure"));
			Element itemAttributeGroupTypeList=SCXmlUtil.createChild(inputEl, "ItemAttributeGroupTypeList");
			Element itemAttributeGroupType=SCXmlUtil.createChild(itemAttributeGroupTypeList, "ItemAttributeGroupType");
			// The DISTINCT_ATTRIBUTES group type limits the request to that attribute group;
			// ShipmentUtils then builds the attribute list from the response.
			SCXmlUtil.setAttribute(itemAttributeGroupType, "ItemAttributeGroupType", "DISTINCT_ATTRIBUTES");
			Element getCompleteItemListOutput = (Element) SCUIMashupHelper.invokeMashup("common_getCompleteItemList", inputEl, uiContext);
			
			// Import the variation attribute list under ItemDetails element.
			Element AttributeListElem=ShipmentUtils.updateShipmentLineVariationAttributes(getCompleteItemListOutput);
			SCXmlUtil.importElement(itemDetailsElem, AttributeListElem);
			
			//Updating variation attributes under order line
			NodeList attributelList = itemDetailsElem.getElementsByTagName("Attribute");
			String variations = "";
			String variation = "";
			for (int j = 0; j < attributelList.getLength(); j++) {
				Element attrElem = (Element) attributelList.item(j);
				variation = "";
				variation = attrElem.getAttribute("Value");
				// Values are joined with the localized PipeSymbol text padded by spaces: for
				// values Red and L the result is Red, space, pipe text, space, L. With no
				// attributes the string stays empty.
				if (j == 0)
					variations = variation;
				else
					variations = variations + " " + SCUILocalizationHelper.getString(uiContext, "PipeSymbol") + " " + variation;
			}
			
			// The OrderLine of the first ShipmentLine receives the joined string as
			// VariationAttrs.
			Element shipmentLineElem=SCXmlUtil.getChildElement(shipmentElem, "ShipmentLine");
			Element orderLine=SCXmlUtil.getChildElement(shipmentLineElem, "OrderLine");
			orderLine.setAttribute("VariationAttrs", variations);
		}	
		return outEl;
	}
}
