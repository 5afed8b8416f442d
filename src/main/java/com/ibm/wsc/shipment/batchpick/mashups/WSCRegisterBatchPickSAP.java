/*
 * After a batch pick is registered, the item's store batch line is refreshed through a second
 * mashup and merged into the register output. The refreshed line gets the first shipment's
 * DeliveryMethod and any variation item details before it is imported under the output root. The
 * refresh input is built from the output's StoreBatchKey and the first ShipmentLine's item.
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class WSCRegisterBatchPickSAP extends WSCBaseMashup {
	
	
	private static YFCLogCategory cat = YFCLogCategory.instance(WSCRegisterBatchPickSAP.class.getName());

	public WSCRegisterBatchPickSAP() {

	}

	

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		return inputEl;
	}



	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		// The refreshed details give the current batch line state after the pick.
		Element getSBDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("batchPickup_refreshStoreBatchLineSAP", getStoreBatchDetailsInput(outEl, uiContext), uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("getSBDetailsOutput:-" + SCXmlUtil.getString(getSBDetailsOutput));
		}

		// Only the first refreshed StoreBatchLine is used, and it must exist because it is written
		// to next.
		Element batchLine = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(getSBDetailsOutput, "StoreBatchLines"), "StoreBatchLine");
	
		// The delivery method comes from the register output, because the refreshed line is given
		// it explicitly.
		String delMethod = SCXmlUtil.getXpathAttribute(outEl, "//StoreBatch/ShipmentLines/ShipmentLine/Shipment/@DeliveryMethod");
		batchLine.setAttribute("DeliveryMethod", delMethod);
		// if the item is variation item then append the itemdetails
		ShipmentUtils.appendVariationItemDetails(SCXmlUtil.getChildElement(batchLine, "ItemDetails"), uiContext);
		// The enriched batch line is imported into the register output, so the response holds
		// both.
		SCXmlUtil.importElement(outEl, batchLine);
		if (cat.isVerboseEnabled()) {
			cat.verbose("mashup output is:-" + SCXmlUtil.getString(outEl));
		}
		return outEl;	
	}

	/**
	 * This is the same input shape as the non-SAP register flow: StoreBatchKey, plus the first
	 * shipment line's item ID and unit of measure.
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
