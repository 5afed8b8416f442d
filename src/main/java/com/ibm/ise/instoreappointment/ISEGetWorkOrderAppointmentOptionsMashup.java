/*
 * Converts an override delivery date in the appointment-options request into a timezone-adjusted
 * value before the call. The response passes through as received.
 */
package com.ibm.ise.instoreappointment;

import com.ibm.ise.utils.DateUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISEGetWorkOrderAppointmentOptionsMashup extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageInput(inputEl, mashupMetaData, uiContext);

		// Only requests that carry an Overrides element are changed.
		if (!SCUtil.isVoid(SCXmlUtil.getChildElement(inputEl, "Overrides"))) {
			Element overridesElem = SCXmlUtil.getChildElement(inputEl, "Overrides");
			String sDate = overridesElem.getAttribute("ReqDeliveryDate");
			String sTimezone = overridesElem.getAttribute("Timezone");

			// Timezone is needed only for the conversion and is dropped from the request.
			// ReqDeliveryDate is cut to its first 19 characters, the length of
			// yyyy-MM-ddTHH:mm:ss, which drops any fraction or offset before DateUtils applies the
			// zone. A value shorter than 19 characters makes substring throw.
			overridesElem.removeAttribute("Timezone");
			overridesElem.setAttribute("ReqDeliveryDate",
					DateUtils.getDateWithTimezoneOffset(sDate.substring(0, 19), sTimezone));
		}
		
		return inputEl;
	}

	
	@Override
	public Element massageOutput(Element outputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outputEl, mashupMetaData, uiContext);
		return outputEl;
	}

}
