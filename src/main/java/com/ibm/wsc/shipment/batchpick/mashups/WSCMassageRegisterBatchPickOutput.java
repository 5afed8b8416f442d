/*
 * Holds the request's Mode in the UI context from input until output, where Mode decides the
 * result's shape. In UPDATE mode the output is replaced by batch line details for the item of the
 * first shipment line. Otherwise each model-item shipment line gets a variation string. After
 * that, cumulative picked quantities are stamped and totes are sorted by SLA under the
 * registerBatchPick key.
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.order.OrderUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.ibm.wsc.shipment.batchpick.WSCBatchPickupMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class WSCMassageRegisterBatchPickOutput extends WSCBaseMashup {
  @Override
  public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
    String mode = inputEl.getAttribute("Mode");
    // The attribute is stored against this mashup instance and read back under the same key in
    // massageOutput.
    WSCMashupUtils.addAttributeToUIContext(uiContext, "Mode", this, mode);
    return inputEl;
  }

  @Override
  public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
    String mode = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "Mode", this, true);
    // In UPDATE mode nothing else runs: variation, cumulative quantity and tote sorting are all
    // skipped.
    if (SCUIUtils.equals("UPDATE", mode)) {
      return (Element) SCUIMashupHelper.invokeMashup("batchPickup_getStoreBatchLineDetailsByItemId", getStoreBatchDetailsInput(outEl, uiContext), uiContext);
    }
    ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(outEl, "ShipmentLines"), "ShipmentLine");
    if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
      Iterator<Element> shipmentItr = shipmentLineList.iterator();
      while (shipmentItr.hasNext()) {
        Element shipmentLine = shipmentItr.next();
        if (ShipmentUtils.shipmentLineContainsModelItem(shipmentLine)) {
          Element completeItemListElement = ShipmentUtils.getCompleteItemList(shipmentLine, uiContext);
          if (!SCUIUtils.isVoid(completeItemListElement)) {
            Element itemElem = SCXmlUtil.getChildElement(completeItemListElement, "Item");
            Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(itemElem, "ItemAttributeGroupTypeList");
            String variation = OrderUtils.getVariantItemAttrs(eItemAttributeGroupTypeList, uiContext);
            shipmentLine.setAttribute("variation", variation);
          }
        }
      }
    }
    // Runs after the variation loop, on the same output element, and only outside UPDATE mode.
    WSCBatchPickupMashupUtils.stampCumulativePickedQuantity(outEl);
    WSCBatchPickupMashupUtils.getSortedToteListbySLA(outEl, uiContext, "registerBatchPick");
    return outEl;
  }

  /**
   * Uses only the first ShipmentLine. For example, StoreBatchKey B1 with first line ItemID I1 and
   * UnitOfMeasure EACH builds StoreBatch StoreBatchKey=B1 holding one StoreBatchLine with ItemID
   * I1 and UnitOfMeasure EACH.
   */
  private Element getStoreBatchDetailsInput(Element outEl, SCUIContext uiContext) {
    String storeBatchKey = outEl.getAttribute("StoreBatchKey");
    Element shipmentLineEle = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(outEl, "ShipmentLines"), "ShipmentLine");
    Element inputEle = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
    Element itemEle = SCXmlUtil.createChild(inputEle, "StoreBatchLine");
    inputEle.setAttribute("StoreBatchKey", storeBatchKey);
    itemEle.setAttribute("ItemID", shipmentLineEle.getAttribute("ItemID"));
    itemEle.setAttribute("UnitOfMeasure", shipmentLineEle.getAttribute("UnitOfMeasure"));
    return inputEle;
  }
}
