/*
 * Follows a shortage recorded against a batch line by reloading that item's batch line details.
 * massageInput saves the request, whose Item child carries ItemID and UnitOfMeasure, in the UI
 * context; massageOutput combines it with the output's StoreBatchKey to call
 * getStoreBatchLineDetailsByItemId and normally returns that result instead of the API output.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class ISERecordShortageForBatchLine extends WSCBaseMashup
{
	private static YFCLogCategory cat = YFCLogCategory.instance(ISERecordShortageForBatchLine.class.getName());
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		WSCMashupUtils.addAttributeToUIContext(uiContext, "StoreBatchItemDetailsEle", this, eInput);
		return eInput;
	}
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		Element mashupInputEle = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "StoreBatchItemDetailsEle", this);

		Element storeBatchLineDetailsEle =(Element)SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.getStoreBatchLineDetailsByItemId",
				getStoreBatchDetailsInput(outEl, mashupInputEle, uiContext), uiContext);

		if(!SCUIUtils.isVoid(storeBatchLineDetailsEle))
		{
			// When zero lines remain for the item, the API output is returned marked
			// ItemRemovedFromBatch=Y, with the item's ID and unit copied from the saved request.
			String numOfRecords = SCXmlUtil.getChildElement(storeBatchLineDetailsEle, "StoreBatchLines").getAttribute("TotalNumberOfRecords");
			if(SCUIUtils.equals(numOfRecords, "0")){
				outEl.setAttribute("ItemID", SCXmlUtil.getChildElement(mashupInputEle, "Item").getAttribute("ItemID"));
				outEl.setAttribute("UnitOfMeasure", SCXmlUtil.getChildElement(mashupInputEle, "Item").getAttribute("UnitOfMeasure"));
				outEl.setAttribute("ItemRemovedFromBatch", "Y");
				return outEl;
			}
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("storeBatchLineDetailsEle : " + SCXmlUtil.getString(storeBatchLineDetailsEle));
		}

		// A void details result skips the zero-records check and is returned as is.
		return storeBatchLineDetailsEle;
	}
	/**
	 * ItemID and UnitOfMeasure come from the Item child of the saved request, not the API output;
	 * only the batch key comes from the output.
	 */
	private Element getStoreBatchDetailsInput(Element outEl, Element mashupInputEle, SCUIContext uiContext) {
		String storeBatchKey = outEl.getAttribute("StoreBatchKey");
		Element inputEle = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
		Element itemEle  = SCXmlUtil.createChild(inputEle, "StoreBatchLine");
		inputEle.setAttribute("StoreBatchKey", storeBatchKey);
		itemEle.setAttribute("ItemID", SCXmlUtil.getChildElement(mashupInputEle, "Item").getAttribute("ItemID"));
		itemEle.setAttribute("UnitOfMeasure", SCXmlUtil.getChildElement(mashupInputEle, "Item").getAttribute("UnitOfMeasure"));
		return inputEle;
	}

}
