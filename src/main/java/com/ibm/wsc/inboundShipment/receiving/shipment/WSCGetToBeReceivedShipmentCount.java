/*
 * Limits a to-be-received shipment count request to the current day. Date attributes already in
 * the request are overwritten with today's start and end times, which WSCMashupUtils supplies for
 * this UI context in the pattern yyyy-MM-dd'T'HH:mm:ss. The response is returned unchanged apart
 * from verbose logging.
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

public class WSCGetToBeReceivedShipmentCount extends WSCBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetToBeReceivedShipmentCount.class.getName());

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eInput)) {
			return null;
		}

		HashMap<String, String> strNameToTimeMap = WSCMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");
		String dayEndTime = strNameToTimeMap.get("DayEndTime");

		// The range is rewritten only when both ends are present, so a request that carries just
		// one of them keeps its original value.
		if (eInput.hasAttribute("FromExpectedDeliveryDate") && eInput.hasAttribute("ToExpectedDeliveryDate")) {
			eInput.setAttribute("FromExpectedDeliveryDate", dayStartTime);
			eInput.setAttribute("ToExpectedDeliveryDate", dayEndTime);
		}
		// A single ExpectedDeliveryDate is pinned to the start of today, the same value used for
		// the From bound above.
		if (eInput.hasAttribute("ExpectedDeliveryDate")) {
			eInput.setAttribute("ExpectedDeliveryDate", dayStartTime);
		}

		if (cat.isVerboseEnabled())
			cat.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));

		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eOutput)) {
			return null;
		}

		if (cat.isVerboseEnabled())
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));

		return eOutput;
	}
}
