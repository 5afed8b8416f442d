/*
 * Resolves scanned barcode data to an item and finds a shipment to pack that contains it.
 * massageInput saves the raw BarCodeData in the UI context, and massageOutput reads it back after
 * the translation mashup has run. The item ID, unit of measure and quantity come either from a
 * single barcode translation or, when there is none, from an item lookup that uses the barcode as
 * the item ID. The first shipment found for that item is stamped with these three values and
 * imported into the output. Problems are reported through an ErrorCode attribute on the output and
 * not by exceptions.
 */
package com.ibm.ise.outboundShipment.container.pack;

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

public class ISEGetShipmentByItem extends WSCBaseMashup 
{
	
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) 
	{
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		if(!SCUIUtils.isVoid(inputEl))
		{
			//Inject BarCodeData to UIContext, to be used in subsequent function calls
			WSCMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData", this, SCXmlUtil.getAttribute(inputEl, "BarCodeData"));

		}
		
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) 
	{
		
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		if(SCUtil.isVoid(outEl))
			return null;

		// This is the value saved by massageInput on this instance.
		String barCodeData = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "BarCodeData", this, true);

		String itemID = "";
		String uom = "";
		String qty = "";

		//Without barcode translations, look the barcode data up as an item ID
		NodeList translationList = outEl.getElementsByTagName("Translation");
		// No Translation element means the barcode matched no translation rule, so the barcode
		// text itself is tried as an item ID.
		if(SCUIUtils.isVoid(translationList) || translationList.getLength() == 0)
		{
			Element item = getItemList(barCodeData, uiContext, outEl);
			if(!YFCObject.isVoid(item))
			{
				itemID = item.getAttribute("ItemID");
				uom = item.getAttribute("UnitOfMeasure");
				// An item found by direct ID lookup carries no quantity, so one unit is assumed.
				qty = "1";
			}
		}
		else if(translationList.getLength() > 1)
		{
			//Show Multiple item error if multiple translations occur.
			outEl.setAttribute("ErrorCode", "ApiError_multipleBarcodeTranslation");
		}
		else
		{
			//Fetch Item ID, UOM and Quantity from barcodeTranslationOutputElem
			Element itemInfo = SCXmlUtil.getChildElement((Element) translationList.item(0), "ItemContextualInfo");
			// Exactly one translation was found: its ItemContextualInfo child supplies the item,
			// the inventory UOM and the scanned quantity.
			itemID = itemInfo.getAttribute("ItemID");
			uom = itemInfo.getAttribute("InventoryUOM");
			qty = itemInfo.getAttribute("Quantity");
		
		}
		
		// An empty itemID means no item was resolved; the output is then returned with whatever
		// ErrorCode has already been set.
		if(!YFCObject.isVoid(itemID))
		{
			//Find a shipment to pack that contains the item
			Element shipment = getShipmentToPack(itemID, uiContext);
			if(!SCUtil.isVoid(shipment))
			{
				// The item values go on the shipment element before it is imported, so the caller
				// gets them on the shipment itself.
				shipment.setAttribute("ItemID", itemID);
				shipment.setAttribute("UnitOfMeasure", uom);
				shipment.setAttribute("Quantity", qty);
				
				SCXmlUtil.importElement(outEl, shipment);
			}

			else
			{
				outEl.setAttribute("ErrorCode", "ApiError_ShipmentNotFoundForItemPack");

			}

		}
		
		return outEl;
	}
	
	private Element getShipmentToPack(String itemID, SCUIContext uiContext)
	{
		// The query holds only ItemID inside ShipmentLines/ShipmentLine, so any other filtering is
		// left to the getShipmentForPackItem mashup.
		Element getShipmentListInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		Element shipmentLines = SCXmlUtil.createChild(getShipmentListInput, "ShipmentLines");
		Element shipmentLine = SCXmlUtil.createChild(shipmentLines, "ShipmentLine");
		shipmentLine.setAttribute("ItemID", itemID);
		
		Element getShipmentListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.common.outboundShipment.getShipmentForPackItem", getShipmentListInput , uiContext);

		//Take the first shipment of the output
		Element shipment = SCXmlUtil.getChildElement(getShipmentListOutput, "Shipment");
		
		// Returns the first Shipment child of the mashup output; the caller treats a void result
		// as no shipment found.
		return shipment;
	}
	
	private Element getItemList(String itemID, SCUIContext uiContext, Element output)
	{
		Element getItemListInput = SCXmlUtil.createDocument("Item").getDocumentElement();
		getItemListInput.setAttribute("ItemID", itemID);
		Element getItemListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.common.outboundShipment.getItemListForAnItem", getItemListInput , uiContext);
		NodeList itemList = getItemListOutput.getElementsByTagName("Item");
		// Zero or several matching items set an ErrorCode on the caller's output element, but the
		// method still returns item(0).
		if(itemList.getLength() > 1)
		{
			output.setAttribute("ErrorCode", "ApiError_multipleBarcodeTranslation");
		}
		else if(itemList.getLength() ==0)
		{
			output.setAttribute("ErrorCode", "ApiError_noBarcodeTranslation");
		}
		
		// DOM item(0) is null for an empty list, which the caller treats as no item; with several
		// matches the first one is returned, so the shipment search still runs for it even though
		// an error code is set.
		return (Element)itemList.item(0);
	}
}
