/*
 * Resolves a scanned barcode to an item and then to the shipment to pack for that item.
 * massageInput saves the request's BarCodeData in the UI context for massageOutput to read back.
 * If the barcode output has no Translation element, the raw barcode is tried as an ItemID through
 * pack_getItemList with quantity 1. With exactly one Translation, the item, inventory UOM and
 * quantity come from its ItemContextualInfo. With more than one, MultipleItemsFound is set and no
 * shipment is looked up. Once an item ID is found, pack_getShipmentForPackItem is called, and the
 * shipment it returns, tagged with item, UOM and quantity, is imported into the output. Problems
 * are reported through an ErrorCode attribute on the output, not through exceptions.
 */
package com.ibm.wsc.shipment.container.pack;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.core.YFCObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetShipmentByItem extends WSCBaseMashup {

  @Override
  public Element massageInput(final Element inputEl, final SCUIMashupMetaData mashupMetaData, final SCUIContext uiContext) {
    Element input = super.massageInput(inputEl, mashupMetaData, uiContext);
    if (SCUIUtils.isVoid(input) == false) {
      // The value is keyed to this mashup instance, which is what lets the read at 360 find it.
      WSCMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData", this, SCXmlUtil.getAttribute(input, "BarCodeData"));
    }
    return input;
  }

  @Override
  public Element massageOutput(final Element outEl, final SCUIMashupMetaData mashupMetaData, final SCUIContext uiContext) {
    Element output = super.massageOutput(outEl, mashupMetaData, uiContext);
    if (SCUtil.isVoid(output)) {
      return null;
    }

    String barCodeData = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "BarCodeData", this, true);
    // These stay empty on the multiple-translation path and when no item is found, and the check
    // at 382 then skips the shipment lookup.
    String itemID = "";
    String uom = "";
    String qty = "";
    NodeList translationList = output.getElementsByTagName("Translation");

    if (SCUIUtils.isVoid(translationList) || (translationList.getLength() == 0)) {
      // The barcode text itself is used as the ItemID here; the list lookup gives no quantity, so
      // 1 is assumed.
      Element item = getItemList(barCodeData, uiContext, output);
      if(!YFCObject.isVoid(item)) {
    	  itemID = item.getAttribute("ItemID");
    	  uom = item.getAttribute("UnitOfMeasure");
    	  qty = "1";
      }
    } else if (translationList.getLength() > 1) {
      output.setAttribute("ErrorCode", "MultipleItemsFound");
    } else {
      Element itemInfo = SCXmlUtil.getChildElement((Element) translationList.item(0), "ItemContextualInfo");
      itemID = itemInfo.getAttribute("ItemID");
      uom = itemInfo.getAttribute("InventoryUOM");
      qty = itemInfo.getAttribute("Quantity");
    }

    if (!YFCObject.isVoid(itemID)) {
      Element shipment = getShipmentToPack(itemID, uiContext);
      if (!SCUtil.isVoid(shipment)) {
        shipment.setAttribute("ItemID", itemID);
        shipment.setAttribute("UnitOfMeasure", uom);
        shipment.setAttribute("Quantity", qty);
        SCXmlUtil.importElement(output, shipment);
      } else {
        // This overwrites any MultipleItemsFound code that getItemList set earlier.
        output.setAttribute("ErrorCode", "ShipmentNotFoundForItemPack");
      }
    }
    return output;
  }

  /**
   * This method invokes the pack shipment mashup for the given Item ID and
   * returns the first shipment in its output.
   *
   * @param itemID          - Item ID
   * @param uiContext       - UI Context
   * @return first shipment returned by the mashup
   */
  private Element getShipmentToPack(String itemID, SCUIContext uiContext) {
    // Create input doc for the shipment lookup
    Document getShipmentListInputDoc = SCXmlUtil.createDocument("Shipment");
    Element getShipmentListInputDocElem = getShipmentListInputDoc.getDocumentElement();
    Element shipmentLinesElem = SCXmlUtil.createChild(getShipmentListInputDocElem, "ShipmentLines");
    Element shipmentLineElem = SCXmlUtil.createChild(shipmentLinesElem, "ShipmentLine");
    shipmentLineElem.setAttribute("ItemID", itemID);

    Element getShipmentListOutput = (Element) SCUIMashupHelper.invokeMashup("pack_getShipmentForPackItem", getShipmentListInputDocElem, uiContext);
    // Only the first Shipment child of the mashup output is returned.
    return SCXmlUtil.getChildElement(getShipmentListOutput, "Shipment");

  }

  private Element getItemList(String itemID, SCUIContext uiContext, Element output) {
    Document getItemListInput = SCXmlUtil.createDocument("Item");
    Element getItemListInputElem = getItemListInput.getDocumentElement();
    getItemListInputElem.setAttribute("ItemID", itemID);
    Element getItemListOutput = (Element) SCUIMashupHelper.invokeMashup("pack_getItemList", getItemListInputElem, uiContext);
    NodeList itemList = getItemListOutput.getElementsByTagName("Item");
    // With several matches the error code is set, but the first item is still returned, so the
    // caller goes on to look up a shipment for it.
    if(itemList.getLength() > 1) {
        output.setAttribute("ErrorCode", "MultipleItemsFound");
    }
    else if(itemList.getLength() == 0) {
      output.setAttribute("ErrorCode", "ItemNotFound");
    }
    // NodeList.item returns null for an empty list, which leaves the caller's item ID empty.
    return(Element) itemList.item(0);
  }

}
