/*
 * Reports whether a store offers a service, and its shift hours for one day. massageInput saves a
 * copy of the input in the UI context and removes BusinessDay and BusinessCalendarKey before the
 * call. massageOutput checks the API output only for ResourcePool elements. It builds a new Node
 * carrying ServiceAvailable, a ShipNode taken from the saved input's Node attribute and, when a
 * calendar key was given, the first shift start and last shift end from the calendar-day mashup.
 */
package com.ibm.ise.instoreappointment.changestore;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEGetServiceAvailabilityAndBusinessHours extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		super.massageInput(inputEl, mashupMetaData, uiContext);
		
        if(!SCUIUtils.isVoid(inputEl)){
        	WSCMashupUtils.addAttributeToUIContext(uiContext, "OrigAvlbInput", this, SCXmlUtil.getCopy(inputEl));
			 inputEl.removeAttribute("BusinessDay");
			 inputEl.removeAttribute("BusinessCalendarKey");
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element eOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	    
		super.massageOutput(eOutput,mashupMetaData,uiContext);
		
		Element originalInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrigAvlbInput", this, true);
		
		// The returned element is this fresh Node document, not the API output, so callers see
		// only the attributes set here.
		Element modifiedOutput = SCXmlUtil.createDocument("Node").getDocumentElement();
		

		// ServiceAvailable is Y when at least one ResourcePool appears anywhere beneath the
		// output, and N otherwise, including when the output is void.
		if(!SCUIUtils.isVoid(eOutput) 
				&& eOutput.getElementsByTagName("ResourcePool").getLength() > 0){
			SCXmlUtil.setAttribute(modifiedOutput, "ServiceAvailable", 
					                                "Y");
		}
		else{
			 SCXmlUtil.setAttribute(modifiedOutput, "ServiceAvailable", 
                                                  "N");
		}
		
			if(!SCUtil.isVoid(originalInput)){
				
				SCXmlUtil.setAttribute(modifiedOutput, "ShipNode", SCXmlUtil.getAttribute(originalInput, "Node"));
				
				String businessCalendarKey = SCXmlUtil.getAttribute(originalInput, "BusinessCalendarKey");
				
				String businessDay = SCXmlUtil.getAttribute(originalInput, "BusinessDay");
				
				// Without a BusinessCalendarKey no calendar call is made, and the node gets no
				// shift-hour attributes.
				if(!SCUtil.isVoid(businessCalendarKey)){
					Element eCalendar = SCXmlUtil.createDocument("Calendar").getDocumentElement();
					SCXmlUtil.setAttribute(eCalendar, "CalendarKey", businessCalendarKey);
					// An empty BusinessDay falls back to the store's current date, formatted as
					// yyyy-MM-dd.
					if(SCUIUtils.isVoid(businessDay)){
						businessDay = getBusinessDayForCurrentStore(uiContext).getString("yyyy-MM-dd");
					}
					// FromDate and ToDate are the same day, so the calendar lookup covers exactly
					// one day.
					SCXmlUtil.setAttribute(eCalendar, "FromDate", businessDay);
					SCXmlUtil.setAttribute(eCalendar, "ToDate", businessDay);
					 Element outCalendar = (Element) SCUIMashupHelper.invokeMashup(
							"store.views.appointments.in-store.change-store.getCalendarDayDetails", 
							eCalendar, uiContext);
					 if(!SCUIUtils.isVoid(outCalendar)){
						 stampCalendarDetails(modifiedOutput, outCalendar);
					 }
				}
				
			}
		
		
		return modifiedOutput;
	}

	
	private void stampCalendarDetails(Element nodeElem, 
			                           Element outCalendar) {
		  // Only the first Date element in the calendar response is read; with no Date elements
		  // the node is left without hour attributes.
		  NodeList dates = outCalendar.getElementsByTagName("Date");
		  if(!SCUIUtils.isVoid(dates)
				  &&!SCUIUtils.equals(dates.getLength(), 0)){
			 
			  Element dateElem = (Element) dates.item(0);
			  SCXmlUtil.setAttribute(nodeElem, "EarliestShiftStartTime", SCXmlUtil.getAttribute(dateElem, "EarliestShiftStartTime"));
			  SCXmlUtil.setAttribute(nodeElem, "LastShiftEndTime", SCXmlUtil.getAttribute(dateElem, "LastShiftEndTime"));
		  }
	}
	
	
	/**
	 * Subtracts the value from getStoreTimezoneOffsetInMS from the current time; for example, an
	 * offset of 3,600,000 ms yields a timestamp one hour before now, whose date then becomes the
	 * business day.
	 */
	private YTimestamp getBusinessDayForCurrentStore (SCUIContext uiContext){
		YTimestamp currTime = YTimestamp.newMutableTimestamp();
		
		long timezoneOffset_ms = WSCMashupUtils.getStoreTimezoneOffsetInMS(uiContext);
		YTimestamp storeTime = YTimestamp.newMutableTimestamp((currTime.getTime() - timezoneOffset_ms));
	    return storeTime;
	}
}
