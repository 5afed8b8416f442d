/*
 * Stamps the mashup input element with the current time and the current day's start and end times,
 * taken from the UI context in yyyy-MM-dd'T'HH:mm:ss form, then passes it on to the base mashup's
 * input handling.
 */
package com.ibm.wsc.common.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.HashMap;

import org.w3c.dom.Element;

public class WSCShipmentCountForStatusMashup extends WSCBaseMashup {

	/**
	 * Any mashup parameter initialization in this method
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		HashMap<String, String> strNameToTimeMap = WSCMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");

		inputEl.setAttribute("CurrentTime", strNameToTimeMap.get("CurrentTime"));
		inputEl.setAttribute("DayStartTime", strNameToTimeMap.get("DayStartTime"));
		inputEl.setAttribute("DayEndTime", strNameToTimeMap.get("DayEndTime"));

		// The three attributes are set first, so the base class sees them when it processes the
		// input.
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

}
