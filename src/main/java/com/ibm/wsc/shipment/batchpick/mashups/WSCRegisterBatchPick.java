/*
 * Registers a batch pick and shapes the response by the request's Mode. massageInput saves Mode on
 * the UI context, and massageOutput reads it back. In UPDATE mode the response is the item's store
 * batch line details from a second mashup. In any other mode, the variation item shipment lines
 * are handled, the cumulative picked quantity is stamped, and totes are sorted by SLA under
 * "registerBatchPick".
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.ibm.wsc.shipment.batchpick.WSCBatchPickupMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class WSCRegisterBatchPick extends WSCBaseMashup {

	public WSCRegisterBatchPick() {

	}

	

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		String mode = inputEl.getAttribute("Mode");
		// Mode is saved because massageOutput has no access to the request element.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "Mode",this, mode );
		
		return inputEl;
	}



	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);		
		String mode = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "Mode",this, true);
		
		if(SCUIUtils.equals("UPDATE", mode)){
			// In this mode the register output is replaced, and the variation, quantity and tote
			// steps below are skipped.
			return (Element)SCUIMashupHelper.invokeMashup("batchPickup_getStoreBatchLineDetailsByItemId", getStoreBatchDetailsInput(outEl, uiContext), uiContext);
		}
		
		ShipmentUtils.handleShipmentLineForVariationItem(SCXmlUtil.getChildElement(outEl, "ShipmentLines"), uiContext);
		// Here the whole output element is stamped, and not a child batch line.
		WSCBatchPickupMashupUtils.stampCumulativePickedQuantity(outEl);
		WSCBatchPickupMashupUtils.getSortedToteListbySLA(outEl, uiContext, "registerBatchPick");
		return outEl;		
	}

	private Element getStoreBatchDetailsInput(Element outEl, SCUIContext uiContext) {

		String storeBatchKey = outEl.getAttribute("StoreBatchKey");
		// The lookup uses only the first ShipmentLine's item ID and unit of measure.
		Element shipmentLineEle = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(outEl, "ShipmentLines"), "ShipmentLine");
		Element inputEle = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
		Element itemEle = SCXmlUtil.createChild(inputEle, "StoreBatchLine");
		inputEle.setAttribute("StoreBatchKey", storeBatchKey);
		itemEle.setAttribute("ItemID", shipmentLineEle.getAttribute("ItemID"));
		itemEle.setAttribute("UnitOfMeasure", shipmentLineEle.getAttribute("UnitOfMeasure"));
		return inputEle;
		
	}

}
