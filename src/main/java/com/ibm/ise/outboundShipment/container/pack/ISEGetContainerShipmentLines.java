/*
 * Fills in the shipment lines shown on the pack screen, either for the whole shipment or for one
 * selected container. massageInput saves the shipment and container keys in the UI context, and
 * massageOutput reads them back to choose its path. Both paths give each ShipmentLine its packing
 * instructions and variation item details, and build a VariationAttrs string on its order line. On
 * the container path, each line also receives the matching ContainerDetail from a second mashup
 * call.
 */
package com.ibm.ise.outboundShipment.container.pack;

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

public class ISEGetContainerShipmentLines extends WSCBaseMashup{

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) 
	{
		if(!SCUtil.isVoid(inputEl))
		{
			//Add ShipmentContainerKey and ShipmentKey to UIContext to be used in output XML creation
			WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_ShipmentContainerKey", this,
					inputEl.getAttribute("ShipmentContainerKey"));
			// The keys are saved before ShipmentContainerKey is removed below, so massageOutput
			// can still tell whether a container was chosen even though the main mashup never sees
			// that key.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_ShipmentKey", this,
					inputEl.getAttribute("ShipmentKey"));
			
			//Remove ShipmentContainerKey attribute before the mashup is invoked
			inputEl.removeAttribute("ShipmentContainerKey");
		}
		
		return inputEl;
	}

	@Override
	public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		if(SCUIUtils.isVoid(eOutput))
			return eOutput;
		
		// Both values come from massageInput of this same instance; if no container key was stored
		// there, the shipment-level branch runs.
		String shipmentKey = (String) WSCMashupUtils
				.getAttributeFromUIContext(uiContext, "pack_ShipmentKey", this);
		String shpContKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pack_ShipmentContainerKey", this);

		if(SCUtil.isVoid(shpContKey))
		{
			//No container selected: packing from shipment level
			//Add Packing Instruction details and variation attributes
			NodeList shpLineList = eOutput
					.getElementsByTagName("ShipmentLine");

			// getElementsByTagName searches the whole output tree, so ShipmentLine elements at any
			// depth are handled, not only direct children.
			for (int i = 0; i < shpLineList.getLength(); i++) 
			{
				Element shpLine = (Element) shpLineList.item(i);

				ShipmentUtils.stampPackingInstructions(eOutput, shpLine);

				Element orderLine = SCXmlUtil.getChildElement(shpLine,
						"OrderLine");

				Element itemDetailsElem = null;

				// orderLine can be void, and then itemDetailsElem stays null when it is passed on
				// to the variation helpers.
				if (!SCUtil.isVoid(orderLine)) 
					itemDetailsElem = SCXmlUtil.getChildElement(orderLine,
							"ItemDetails");

				ShipmentUtils.appendVariationItemDetails(itemDetailsElem,
						uiContext);

				prepareVariationAttrs(uiContext, itemDetailsElem, orderLine);

			} 
			return eOutput;

		}
		else
		{
			//Packing container by container
			//Call getShipmentContainerDetails to get ShipmentLines of the selected container
			Element getShipmentContainerDetailsInputElem = SCXmlUtil.createDocument("Container").getDocumentElement();
			getShipmentContainerDetailsInputElem.setAttribute("ShipmentKey", shipmentKey);
			getShipmentContainerDetailsInputElem.setAttribute("ShipmentContainerKey", shpContKey);

			// The container details are fetched once, before the loop, and each shipment line is
			// then matched against this single result.
			Element getShipmentContainerDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.summary.getShipmentContainerDetails", getShipmentContainerDetailsInputElem, uiContext);
			
			NodeList shpLineList = eOutput
					.getElementsByTagName("ShipmentLine");

			for (int i = 0; i < shpLineList.getLength(); i++) 
			{
				Element shpLine = (Element) shpLineList.item(i);
				
				ShipmentUtils.stampPackingInstructions(eOutput, shpLine);

				// The ContainerDetail list is rebuilt for every shipment line, so the cost is
				// lines times details.
				NodeList contDetailList = getShipmentContainerDetailsOutput.getElementsByTagName("ContainerDetail");

				for(int j=0; j<contDetailList.getLength(); j++)
				{
					Element contDetail = (Element) contDetailList.item(j);
					// Only the first ContainerDetail with the same ShipmentLineKey is copied into
					// the line; break skips any later match, and a line with no match gets no
					// detail.
					if(shpLine.getAttribute("ShipmentLineKey").equals(contDetail.getAttribute("ShipmentLineKey")))
					{
						SCXmlUtil.importElement(shpLine, contDetail);
						break;
					}

				}
				Element orderLine = SCXmlUtil.getChildElement(shpLine,
						"OrderLine");

				Element itemDetailsElem = null;

				if (!SCUtil.isVoid(orderLine)) 
					itemDetailsElem = SCXmlUtil.getChildElement(orderLine,
							"ItemDetails");

				ShipmentUtils.appendVariationItemDetails(itemDetailsElem,
						uiContext);

				prepareVariationAttrs(uiContext, itemDetailsElem, orderLine);
			}
			return eOutput;

		}
	}
	
	// For model items, joins the item's attribute values with a localized pipe symbol into VariationAttrs on the order line.
	private void prepareVariationAttrs(SCUIContext uiContext,
			Element itemDetailsElem, Element orderLine) {
		

		Element classificatonCodesElem = SCXmlUtil.getChildElement(
				itemDetailsElem, "ClassificationCodes");
		String model = null;
		if (!SCUIUtils.isVoid(classificatonCodesElem))
			model = SCXmlUtil.getAttribute(classificatonCodesElem,
					"Model");

		if (!SCUIUtils.isVoid(model)) {
			NodeList attributelList = itemDetailsElem
					.getElementsByTagName("Attribute");
			String variations = "";
			String variation = "";
			for (int j = 0; j < attributelList.getLength(); j++) {
				Element attrElem = (Element) attributelList.item(j);
				variation = "";
				variation = attrElem.getAttribute("Value");

				// The first value starts the string and each later value is added after a space,
				// the localized PipeSymbol text and another space; for values A and B and a
				// PipeSymbol of P, the result is "A P B".
				if (j == 0)
					variations = variation;
				else
					variations = variations + " "
							+ SCUILocalizationHelper.getString(uiContext,"PipeSymbol") + " "
							+ variation;
			}

			// Because getElementsByTagName searches all descendants of ItemDetails, Attribute
			// elements at any depth add to the string, in document order.
			orderLine.setAttribute("VariationAttrs", variations);
		}
	}

}
