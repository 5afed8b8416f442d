/*
 * Adjusts a paginated shipment-line listing for the packing screen. massageAPIInput turns the View
 * and StampPackingInstruction request options into API filters or UI context values, and saves the
 * shipment and container keys. massageAPIOutput then walks each returned ShipmentLine, optionally
 * stamping packing instructions. It attaches the matching container detail when a container key
 * was given and appends variation item details.
 */
package com.ibm.wsc.shipment.container.pack;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PackGetShipmentLineListMashup extends WSCBasePaginatedMashup{

	public PackGetShipmentLineListMashup() {
		super();
	}

	@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// A null input element is passed through unchanged, and nothing is stored in the UI
		// context for the output step to read.
		if(!SCUtil.isVoid(inputEl)){
			String view = SCXmlUtil.getAttribute(inputEl, "View");
			String isPackInstructionReqd = SCXmlUtil.getAttribute(inputEl, "StampPackingInstruction");
			if(!SCUIUtils.isVoid(view)){
				// The short view lists only lines whose IsPackComplete is not Y, using NE as the
				// query type; any other view value only has the View attribute removed.
				if(SCUIUtils.equals(view,"short")){
					inputEl.setAttribute("IsPackComplete", "Y");
					inputEl.setAttribute("IsPackCompleteQryType", "NE");
				}
				inputEl.removeAttribute("View");
			}
			if(!SCUIUtils.isVoid(isPackInstructionReqd)){
				WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_StampPackingInstruction", this, isPackInstructionReqd);
				inputEl.removeAttribute("StampPackingInstruction");
			}
			// Both keys are saved even when empty; the shipment key stays in the API input while
			// the container key is removed from it.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_ShipmentContainerKey", this, inputEl.getAttribute("ShipmentContainerKey"));
			WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_ShipmentKey", this, inputEl.getAttribute("ShipmentKey"));
			inputEl.removeAttribute("ShipmentContainerKey");
		}
	}

	@Override
	public void massageAPIOutput(Element eOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// An empty API output skips all post-processing, including the chained container-details
		// call.
		if(SCUIUtils.isVoid(eOutput)){
			return;
		}
		
		
		String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pack_ShipmentKey", this);
		String shpContKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pack_ShipmentContainerKey", this);
		String isPackInstructionReqd = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pack_StampPackingInstruction", this);
				
		/* if shipment container key is null , there is no need to chain getShipmentContainerDetails
		 * just returned the output as received from the getShipmentlineList API
		 */
		if(SCUtil.isVoid(shpContKey)){
			NodeList shpLineList = eOutput
			.getElementsByTagName("ShipmentLine");
			for (int i = 0; i < shpLineList.getLength(); i++) {
				Element shpLine = (Element) shpLineList.item(i);
				// stamp the packing instructions when requested
				if(SCUIUtils.equals(isPackInstructionReqd,"Y")){
					ShipmentUtils.stampPackingInstructions(eOutput, shpLine);
				}

				Element orderLine = SCXmlUtil
						.getChildElement(shpLine, "OrderLine");
				Element itemDetailsElem = null;
				if(!SCUtil.isVoid(orderLine)){
				 itemDetailsElem = SCXmlUtil
						.getChildElement(orderLine, "ItemDetails");
				}
				 // appendVariationItemDetails is still called when the line has no OrderLine,
				 // receiving a null element.
				 ShipmentUtils.appendVariationItemDetails(itemDetailsElem, uiContext);
			}
			return;
		}
		//chain "getShipmentContainerDetails" to get ShipmentContainerDetails for the shipmentContainerKey passed
		Element getShipmentContainerDetailsInputElem = SCXmlUtil
				.createDocument("Container").getDocumentElement();
		getShipmentContainerDetailsInputElem.setAttribute("ShipmentKey",
				shipmentKey);
		getShipmentContainerDetailsInputElem.setAttribute(
				"ShipmentContainerKey", shpContKey);
		// One container-details call serves all lines on the page, rather than one call per line.
		Element getShipmentContainerDetailsOutput = (Element) SCUIMashupHelper
				.invokeMashup(
						"containerPack_getShipmentContainerDetails",
						getShipmentContainerDetailsInputElem, uiContext);
		
		NodeList shpLineList = eOutput
				.getElementsByTagName("ShipmentLine");
		for (int i = 0; i < shpLineList.getLength(); i++) {
			Element shpLine = (Element) shpLineList.item(i);
			// stamp the packing instructions when requested
			if(SCUIUtils.equals(isPackInstructionReqd,"Y")){
				ShipmentUtils.stampPackingInstructions(eOutput, shpLine);
			}
			// importing each Container detail element to its corresponding shipment line
			NodeList contDetailList = getShipmentContainerDetailsOutput
					.getElementsByTagName("ContainerDetail");

			//find the container detail of this shipment line
			for (int j = 0; j < contDetailList.getLength(); j++) {
				Element contDetail = (Element) contDetailList.item(j);
				// Only the first ContainerDetail with the same ShipmentLineKey is copied under the
				// line; a line that is not in this container gets none.
				if(shpLine.getAttribute("ShipmentLineKey").equals(contDetail.getAttribute("ShipmentLineKey"))){
					SCXmlUtil
							.importElement(shpLine, contDetail);
					break;
				}
			}
			Element orderLine = SCXmlUtil
					.getChildElement(shpLine, "OrderLine");
			Element itemDetailsElem = null;
			if(!SCUtil.isVoid(orderLine)){
			 itemDetailsElem = SCXmlUtil
					.getChildElement(orderLine, "ItemDetails");
			}
			 ShipmentUtils.appendVariationItemDetails(itemDetailsElem, uiContext);
		}
	}
}
