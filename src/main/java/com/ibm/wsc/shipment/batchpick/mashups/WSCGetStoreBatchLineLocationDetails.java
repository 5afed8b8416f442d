/*
 * Stamps the cumulative picked quantity on the first store batch line of the output and then sorts
 * the output's tote list by SLA. The sort is keyed with "getStoreBatchDetails".
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.batchpick.WSCBatchPickupMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Stamps the cumulative picked quantity on the first batch line and sorts the tote list by SLA.
 */
public class WSCGetStoreBatchLineLocationDetails extends WSCBaseMashup {

	public WSCGetStoreBatchLineLocationDetails() {

	}
	
	@Override
	public Element massageOutput (Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){

		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		// Only the first child of StoreBatchLines is stamped, and any other batch lines are left
		// as they are.
		Element batchLineEle = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "StoreBatchLines"));
		WSCBatchPickupMashupUtils.stampCumulativePickedQuantity(batchLineEle);
		// The tag "getStoreBatchDetails" is passed so the sorting utility can tell which flow
		// called it.
		WSCBatchPickupMashupUtils.getSortedToteListbySLA(outEl, uiContext, "getStoreBatchDetails");
		return outEl;
		
	}

}
