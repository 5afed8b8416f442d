/*
 * Records a shortage for a batch line and then reloads that item's batch line details. The input
 * is saved on the UI context in massageInput and read back in massageOutput, so the two calls must
 * run in that order for the same mashup. The saved Item's ID and unit of measure, together with
 * the output's StoreBatchKey, are used to call a second mashup. When that mashup reports zero
 * records, the original output is returned with the item identity and ItemRemovedFromBatch="Y".
 * Otherwise the refreshed details are returned in place of the output.
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * This class Defines WSCRecordShortageForBatchLine to handle record shortage event
 */
public class WSCRecordShortageForBatchLine extends WSCBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(WSCRecordShortageForBatchLine.class.getName());	
	
	public WSCRecordShortageForBatchLine() {
		
	}

	/* This method saves the input to context */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);		
		// The input is kept because the shortage output does not carry the Item ID and unit of
		// measure that are needed to look the line up again.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "StoreBatchItemDetailsEle", this, eInput);		
		return eInput;
	}

	/* This method invoke getStoreBatchLineDetailsByItemID mashup and returns storeBatchLineDetail as output */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
			
		//Get the mashupinput from context
		Element mashupInputEle = (Element)WSCMashupUtils.getAttributeFromUIContext(uiContext, "StoreBatchItemDetailsEle", this);
		
		//invoke getStoreBatchLineDetailsByItemID mashup
		Element storeBatchLineDetailsEle = (Element)SCUIMashupHelper.invokeMashup("batchPickup_getStoreBatchLineDetailsByItemId", getStoreBatchDetailsInput(outEl, mashupInputEle, uiContext), uiContext);
		
		if(!SCUIUtils.isVoid(storeBatchLineDetailsEle)){
			Element storeBatchLinesEle = SCXmlUtil.getChildElement(storeBatchLineDetailsEle, "StoreBatchLines");
			String numOfRecords = storeBatchLinesEle.getAttribute("TotalNumberOfRecords");
			// A count of "0" means the item no longer has a batch line, so the caller gets a
			// flagged response and not an empty details list.
			if(SCUIUtils.equals(numOfRecords, "0")){
				outEl.setAttribute("ItemID", SCXmlUtil.getChildElement(mashupInputEle, "Item").getAttribute("ItemID"));
				outEl.setAttribute("UnitOfMeasure", SCXmlUtil.getChildElement(mashupInputEle, "Item").getAttribute("UnitOfMeasure"));
				outEl.setAttribute("ItemRemovedFromBatch", "Y");
				return outEl;
			}
		}
		
		if (cat.isVerboseEnabled()) {
			cat.verbose("storeBatchLineDetailsEle : "+ SCXmlUtil.getString(storeBatchLineDetailsEle));
		}
		
		// The response is the refreshed batch line details and not the shortage output.
		return storeBatchLineDetailsEle;
	}
	
	/*This method prepares the getStoreBatchLineDetailsByItemID input element and returns it*/
	private Element getStoreBatchDetailsInput(Element outEl, Element mashupInputEle, SCUIContext uiContext) {

		String storeBatchKey = outEl.getAttribute("StoreBatchKey");		

		// This builds StoreBatch with StoreBatchKey and one StoreBatchLine child that carries the
		// item's ID and unit of measure.
		Element inputEle = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
		Element itemEle = SCXmlUtil.createChild(inputEle, "StoreBatchLine");
		inputEle.setAttribute("StoreBatchKey", storeBatchKey);
		itemEle.setAttribute("ItemID", SCXmlUtil.getChildElement(mashupInputEle, "Item").getAttribute("ItemID"));
		itemEle.setAttribute("UnitOfMeasure", SCXmlUtil.getChildElement(mashupInputEle, "Item").getAttribute("UnitOfMeasure"));
		return inputEle;		
	}

}
