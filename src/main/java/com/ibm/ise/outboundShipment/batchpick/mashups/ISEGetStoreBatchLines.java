/*
 * Enriches the store batch lines returned by the API for display and flags whether staging of the
 * whole batch is complete. massageOutput parks the batch's BatchType in the UI context so the
 * shared static helper can copy it onto each StoreBatchLine along with an image URL, a display
 * tote ID and, for model items, a variation string.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.ise.outboundShipment.batchpick.ISEBatchPickupMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ISEGetStoreBatchLines extends WSCBaseMashup {
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		String batchType = outEl.getAttribute("BatchType");
		String storeBatchKey = outEl.getAttribute("StoreBatchKey");

		// This attribute is the only way BatchType reaches stampAdditionalDetailsToBatchLines, so
		// it must be set before that call.
		uiContext.setAttribute("BatchType", batchType);

		Element storeBatchLinesEle =SCXmlUtil.getChildElement(outEl, "StoreBatchLines");
		stampAdditionalDetailsToBatchLines(storeBatchLinesEle, uiContext);

		outEl.setAttribute("BatchStagingProcessComplete", ISEBatchPickupMashupUtils.getStagingCompleteFlag(storeBatchKey, uiContext));


		return outEl;
	}

	public static void stampAdditionalDetailsToBatchLines(Element outEl, SCUIContext uiContext) {

		// BatchType is read and then removed, so each stored value serves one call; a caller that
		// did not set it first leaves the lines without BatchType.
		String batchType = (String) uiContext.getAttribute("BatchType");
		uiContext.removeAttribute("BatchType");

		// Although named outEl, this parameter is the StoreBatchLines container; only its direct
		// StoreBatchLine children are processed.
		ArrayList<Element> batchLineList = SCXmlUtil.getChildren(outEl, "StoreBatchLine");
		if(!SCUIUtils.isVoid(batchLineList) && batchLineList.size()>0){
			Iterator<Element> batchLineItr = batchLineList.iterator();
			while(batchLineItr.hasNext()){

				Element batchLine = (Element) batchLineItr.next();

				if(!SCUIUtils.isVoid(batchType))
				{
					batchLine.setAttribute("BatchType", batchType);
				}

				//get item details and retrieve image
				Element eItemDetails = SCXmlUtil.getChildElement(batchLine, "ItemDetails");
				if(!SCUIUtils.isVoid(eItemDetails)){
					batchLine.setAttribute("ImageURL", WSCMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(eItemDetails, "PrimaryInformation")));
				}

				String toteDisplay = ISEBatchPickupMashupUtils.getToteDisplay(batchLine, uiContext);
				if(!SCUIUtils.isVoid(toteDisplay))
				{
					batchLine.setAttribute("DisplayToteId", toteDisplay);
				}

				// Variation text comes from the complete item list's ItemAttributeGroupTypeList
				// and is set only when that list is found.
				if(ISEBatchPickupMashupUtils.IsBatchLineAModelItem(batchLine)) {
						Element completeItemListElement = ShipmentUtils.getCompleteItemList(batchLine, uiContext);
						if(!SCUIUtils.isVoid(completeItemListElement)){
							Element itemElem = SCXmlUtil.getChildElement(completeItemListElement, "Item");
							Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(itemElem, "ItemAttributeGroupTypeList");
							String variation = OrderUtils.getVariantItemAttrs(eItemAttributeGroupTypeList,uiContext);
							batchLine.setAttribute("variation", variation);
						}
					}
			}
		}
	}
}
