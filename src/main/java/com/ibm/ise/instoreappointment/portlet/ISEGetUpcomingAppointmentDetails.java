/*
 * Narrows the upcoming appointment query to the span from now until the end of the current day,
 * then attaches customer details to the first appointment found. massageInput sets
 * FromPromisedApptStartDate to the current time and ToPromisedApptStartDate to the day's last
 * second, using the store's offset when StoreTimezoneOffset is given. massageOutput takes the
 * WorkOrder of the first WorkOrderAppointment and looks up the customer for its OrderHeaderKey
 * through ISEAppointmentUtils. It then imports that customer element under the work order.
 */
package com.ibm.ise.instoreappointment.portlet;

import com.ibm.ise.instoreappointment.ISEAppointmentUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * This class gets the information of the upcoming appointments for the Store.
 * It sets TimeZone offset values to the input, so that appointments from now
 * until the end of the day are fetched, and also gets the customer details
 * for the appointments.
 */

public class ISEGetUpcomingAppointmentDetails extends WSCBaseMashup {

	
    @Override
    public Element massageInput(Element inEl, SCUIMashupMetaData inMashupMetaData, SCUIContext inContext) {
        Element eInput = super.massageInput(inEl, inMashupMetaData, inContext);
        String storeTimezoneOffset = eInput.getAttribute("StoreTimezoneOffset");
        // The offset is read before the removal; it only shapes the end bound and is not passed on
        // with the query.
        eInput.removeAttribute("StoreTimezoneOffset");
        HashMap<String, String> strNameToTimeMap = WSCMashupUtils.getCurrentStartAndEndDayTimes(inContext,"yyyy-MM-dd'T'HH:mm:ss");
        if(!SCUIUtils.isVoid(storeTimezoneOffset)) {
        	// The store's date: the store's clock, not the server's.
        	String currentDateAtStore = YTimestamp.newMutableTimestamp(System.currentTimeMillis() - WSCMashupUtils.getStoreTimezoneOffsetInMS(inContext)).getString("yyyy-MM-dd");
        	// The end bound is the store's date at 23:59:59 with the given offset appended; for
        	// example, offset "+01:00" gives "<store date>T23:59:59+01:00".
        	String dayEndTimestamp = new StringBuilder().append(currentDateAtStore).append("T23:59:59").append(storeTimezoneOffset).toString();
        	inEl.setAttribute("ToPromisedApptStartDate",dayEndTimestamp);
        } else {
        	inEl.setAttribute("ToPromisedApptStartDate", strNameToTimeMap.get("DayEndTime"));
        }
        // On both branches the start bound is the current time from the utility map, so only the
        // end of the range depends on StoreTimezoneOffset.
        inEl.setAttribute("FromPromisedApptStartDate", strNameToTimeMap.get("CurrentTime"));
        return eInput;
    }

    @Override
    public Element massageOutput(Element outputEl, SCUIMashupMetaData inMashupMetaData, SCUIContext inContext) {
        Element eOutput = super.massageOutput(outputEl, inMashupMetaData, inContext);
        
        if(!SCUIUtils.isVoid(eOutput)) {
        	Integer storeAppointmentCount = SCXmlUtil.getIntAttribute(eOutput,"TotalNumberOfRecords");
        	// No customer lookup is made when the query found no appointments.
        	if(storeAppointmentCount > 0) {
        		// Only the first WorkOrderAppointment is enriched; any further appointments in the
        		// list get no customer details.
        		Element eWorkOrder = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eOutput, "WorkOrderAppointment"),"WorkOrder");
        		Element eCustomerDetails = ISEAppointmentUtils.getCustomerDetailsForOrder(eWorkOrder.getAttribute("OrderHeaderKey"),inContext);
        		// The customer details become a child of the WorkOrder element itself.
        		SCXmlUtil.importElement(eWorkOrder, eCustomerDetails);
        	}
        }
        return eOutput;
    }

}
