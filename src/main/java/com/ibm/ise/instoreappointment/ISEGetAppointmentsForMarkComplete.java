/*
 * Stamps the appointment query with the present moment, read through the store's UI context,
 * before the query runs.
 */
package com.ibm.ise.instoreappointment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.HashMap;

import org.w3c.dom.Element;

public class ISEGetAppointmentsForMarkComplete extends WSCBaseMashup {
	//Sets the current time as the PromisedApptStartDate of the appointment query
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		//Get current start & end timestamps
		HashMap<String, String> strNameToTimeMap =  WSCMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		
		Element eWorkOrderAppnt = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eInput, "WorkOrderAppointments", true), "WorkOrderAppointment", true);
		// Takes the "CurrentTime" entry of the map, formatted as yyyy-MM-dd'T'HH:mm:ss. It
		// overwrites any PromisedApptStartDate already set on the WorkOrderAppointment under
		// WorkOrderAppointments.
		eWorkOrderAppnt.setAttribute("PromisedApptStartDate",  strNameToTimeMap.get("CurrentTime"));
		return eInput;
	}
	

}
