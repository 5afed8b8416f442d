/*
 * Shapes the register batch pick output according to the request's Mode. massageInput stores Mode
 * in the UI context for this mashup and massageOutput reads it back, so both must run on the same
 * context in that order. In UPDATE mode the API output is replaced by fresh batch line details for
 * the registered item; in any other mode the output is kept, with variation text on model-item
 * shipment lines, cumulative picked quantity stamped and the tote list sorted by SLA.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.ise.outboundShipment.batchpick.ISEBatchPickupMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ISEMassageRegisterBatchPickOutput extends WSCBaseMashup {

		@Override
		public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
			inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
			// An absent Mode attribute yields an empty string, which later takes the non-UPDATE
			// path.
			String mode = inputEl.getAttribute("Mode");
			WSCMashupUtils.addAttributeToUIContext(uiContext, "Mode", this, mode);

			return inputEl;
		}

		@Override
		public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

			outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

			String mode = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "Mode", this, true);

			// Only the value UPDATE replaces the output; the lookup input is built from the first
			// shipment line.
			if(SCUIUtils.equals("UPDATE", mode)){
				return (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.getStoreBatchLineDetailsByItemId",
						getStoreBatchDetailsInput(outEl, uiContext), uiContext);
			}else{
				// Otherwise the variation is stamped on the ShipmentLines/ShipmentLine elements, the
				// same lines the UPDATE path reads.
				ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(outEl, "ShipmentLines"), "ShipmentLine");
				if(!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size()>0){
					Iterator<Element> shipmentItr = shipmentLineList.iterator();
					while(shipmentItr.hasNext()){
						Element shipmentLine = (Element) shipmentItr.next();
						if(ShipmentUtils.shipmentLineContainsModelItem(shipmentLine))
						{
							Element completeItemListElement = ShipmentUtils.getCompleteItemList(shipmentLine, uiContext);
							if(!SCUIUtils.isVoid(completeItemListElement)){
								Element itemElem = SCXmlUtil.getChildElement(completeItemListElement, "Item");
								Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(itemElem, "ItemAttributeGroupTypeList");
								String variation = OrderUtils.getVariantItemAttrs(eItemAttributeGroupTypeList,uiContext);
								shipmentLine.setAttribute("variation", variation);

							}
						}
					}
				}

				// These two steps run on every non-UPDATE output, whether or not any line was a
				// model item.
				ISEBatchPickupMashupUtils.stampCumulativePickedQuantity(outEl);
				ISEBatchPickupMashupUtils.getSortedToteListbySLA(outEl,uiContext, "registerBatchPick");
				return outEl;
			}
		}

		/**
		 * Builds StoreBatch input with the batch key and a StoreBatchLine carrying ItemID and
		 * UnitOfMeasure of the first ShipmentLine only, so later shipment lines in the output do
		 * not affect the lookup.
		 */
		private Element getStoreBatchDetailsInput(Element outEl, SCUIContext uiContext) {
			String storeBatchKey = outEl.getAttribute("StoreBatchKey");
			Element shipmentLineEle = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(outEl, "ShipmentLines"),"ShipmentLine");
			Element inputEle = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
			Element itemEle  = SCXmlUtil.createChild(inputEle, "StoreBatchLine");
			inputEle.setAttribute("StoreBatchKey", storeBatchKey);
			itemEle.setAttribute("ItemID", shipmentLineEle.getAttribute("ItemID"));
			itemEle.setAttribute("UnitOfMeasure", shipmentLineEle.getAttribute("UnitOfMeasure"));
			return inputEle;

		}
}
