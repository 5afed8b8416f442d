/*
 * Limits the receipt-date window of the request to the current day. massageInput gets the day's
 * first and last times from the UI context and writes them over FromReceiptDate and ToReceiptDate.
 */
package com.ibm.wsc.inboundShipment.receiving.shipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Mashup that restricts the receipt date range of its input to the current day.
 */
public class WSCGetReceivedShipmentCount extends WSCBaseMashup{
	
	private static YFCLogCategory cat = YFCLogCategory
	.instance(WSCGetReceivedShipmentCount.class.getName());
	
	/* (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// Base massaging runs first; a void result ends the call with null, and no dates are
		// changed.
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eInput)) {
			return null;
		}
		
		// need the first time and last time of the current day in yyyy-MM-dd'T'HH:mm:ss format
		HashMap<String, String> strNameToTimeMap = WSCMashupUtils.getCurrentStartAndEndDayTimes(
				uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");
		String dayEndTime = strNameToTimeMap.get("DayEndTime");
		
		// Both attributes must already be present for the dates to be changed, so the caller
		// decides whether the date filter applies at all. If either is missing, the input passes
		// through unchanged. Whatever values the two attributes held are replaced by today's
		// bounds.
		if(eInput.hasAttribute("FromReceiptDate") && eInput.hasAttribute("ToReceiptDate")) {
			eInput.setAttribute("FromReceiptDate", dayStartTime);
			eInput.setAttribute("ToReceiptDate", dayEndTime);
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));
		}
		return eInput;
	}
	
}
