/*
 * Builds the date range for the store appointment count query so that FromPromisedApptStartDate
 * and ToPromisedApptStartDate span the whole current day, from 00:00:00 to 23:59:59. When the
 * request carries StoreTimezoneOffset, the day is the store's local date with that offset
 * appended. Otherwise the day start and end come from WSCMashupUtils.
 */
package com.ibm.ise.instoreappointment.portlet;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * This class gets the count of all appointments for the Store. It sets TimeZone
 * offset values.
 */

public class ISEGetStoreAppointmentCount extends WSCBaseMashup {

	
    @Override
    public Element massageInput(Element inEl, SCUIMashupMetaData inMashupMetaData, SCUIContext inContext) {
        Element eInput = super.massageInput(inEl, inMashupMetaData, inContext);
        HashMap<String, String> strNameToTimeMap = WSCMashupUtils.getCurrentStartAndEndDayTimes(inContext,"yyyy-MM-dd'T'HH:mm:ss");
        String storeTimezoneOffset = eInput.getAttribute("StoreTimezoneOffset");
        // StoreTimezoneOffset only steers the range calculation, so it is removed from the input
        // before the query runs.
        eInput.removeAttribute("StoreTimezoneOffset");
        if(!SCUIUtils.isVoid(storeTimezoneOffset)) {
        	// The store's date: the store's clock, not the server's.
        	String currentDateAtStore = YTimestamp.newMutableTimestamp(System.currentTimeMillis() - WSCMashupUtils.getStoreTimezoneOffsetInMS(inContext)).getString("yyyy-MM-dd");
        	// Example: with offset "-05:00" the bounds become "<store date>T00:00:00-05:00" and
        	// "<store date>T23:59:59-05:00", so both are read in the store's zone.
        	String dayStartTimestamp = new StringBuilder().append(currentDateAtStore).append("T00:00:00").append(storeTimezoneOffset).toString();
        	String dayEndTimestamp = new StringBuilder().append(currentDateAtStore).append("T23:59:59").append(storeTimezoneOffset).toString();
        	inEl.setAttribute("ToPromisedApptStartDate",dayEndTimestamp);
        	inEl.setAttribute("FromPromisedApptStartDate",dayStartTimestamp);
        	
        } else {
        	// Without an offset, the bounds come from getCurrentStartAndEndDayTimes in the pattern
        	// yyyy-MM-dd'T'HH:mm:ss, with no zone suffix.
        	inEl.setAttribute("FromPromisedApptStartDate", strNameToTimeMap.get("DayStartTime"));
            inEl.setAttribute("ToPromisedApptStartDate", strNameToTimeMap.get("DayEndTime"));
        }
        return eInput;
    }

}
