/*
 * Decorates store batch output with display data for each batch line, then adds
 * BatchStagingProcessComplete. BatchType goes from massageOutput to the static stamping method
 * through the UI context, so that context attribute must be set before the stamp runs. Each
 * StoreBatchLine may get BatchType, ImageURL, DisplayToteId and, for model items, a variation
 * string.
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.ibm.wsc.shipment.batchpick.WSCBatchPickupMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class WSCGetStoreBatchLines extends WSCBaseMashup {

  @Override
  public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
    String batchType = outEl.getAttribute("BatchType");
    String storeBatchKey = outEl.getAttribute("StoreBatchKey");
    // Must be set before the stamp call below, which reads it and then removes it.
    uiContext.setAttribute("BatchType", batchType);
    Element storeBatchLinesEle = SCXmlUtil.getChildElement(outEl, "StoreBatchLines");
    // The StoreBatchLines child is passed in, so the stamp's outEl parameter here is that element,
    // not the batch root.
    WSCGetStoreBatchLines.stampAdditionalDetailsToBatchLines(storeBatchLinesEle, uiContext);
    outEl.setAttribute("BatchStagingProcessComplete", WSCBatchPickupMashupUtils.getStagingCompleteFlag(storeBatchKey, uiContext));
    return outEl;
  }

  /**
   * Other callers must put BatchType in uiContext first; otherwise lines get no BatchType
   * attribute, though the other stamps still apply.
   */
  public static void stampAdditionalDetailsToBatchLines(Element outEl, SCUIContext uiContext) {
    String batchType = (String) uiContext.getAttribute("BatchType");
    // Removing it at once means a later call on the same context sees no stale batch type.
    uiContext.removeAttribute("BatchType");
    ArrayList<Element> batchLineList = SCXmlUtil.getChildren(outEl, "StoreBatchLine");
    if (!SCUIUtils.isVoid(batchLineList) && batchLineList.size() > 0) {
      Iterator<Element> batchLineItr = batchLineList.iterator();
      while (batchLineItr.hasNext()) {
        Element batchLine = batchLineItr.next();
        if (!SCUIUtils.isVoid(batchType)) {
          batchLine.setAttribute("BatchType", batchType);
        }
        Element eItemDetails = SCXmlUtil.getChildElement(batchLine, "ItemDetails");
        if (!SCUIUtils.isVoid(eItemDetails)) {
          batchLine.setAttribute("ImageURL", WSCMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(eItemDetails, "PrimaryInformation")));
        }
        String toteDisplay = WSCBatchPickupMashupUtils.getToteDisplay(batchLine, uiContext);
        if (!SCUIUtils.isVoid(toteDisplay)) {
          batchLine.setAttribute("DisplayToteId", toteDisplay);
        }
        // For model items, the variation is built from the full item's attribute group list; when
        // no item list comes back, the line gets no variation.
        if (WSCBatchPickupMashupUtils.IsBatchLineAModelItem(batchLine)) {
          Element completeItemListElement = ShipmentUtils.getCompleteItemList(batchLine, uiContext);
          if (!SCUIUtils.isVoid(completeItemListElement)) {
            Element itemElem = SCXmlUtil.getChildElement(completeItemListElement, "Item");
            Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(itemElem, "ItemAttributeGroupTypeList");
            String variation = OrderUtils.getVariantItemAttrs(eItemAttributeGroupTypeList, uiContext);
            batchLine.setAttribute("variation", variation);
          }
        }
      }
    }
  }

}
