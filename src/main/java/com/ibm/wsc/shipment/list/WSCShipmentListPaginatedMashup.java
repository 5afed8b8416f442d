/*
 * Prepares the paginated shipment list query and decorates its results. massageInput keeps the
 * ComplexQuery Or filter intact through the base class's page handling. massageAPIInput takes the
 * SLA common code list out of the API input, stores it in a field chosen by delivery method, and
 * appends ExpectedShipmentDate constraints to the And element. massageAPIOutput then uses the
 * stored lists to add time-remaining, overdue, SLA icon and status bundle key attributes to each
 * returned Shipment. The output step depends on massageAPIInput having run first on the same
 * instance, because the threshold lists exist only in those fields.
 */
package com.ibm.wsc.shipment.list;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class WSCShipmentListPaginatedMashup extends WSCBasePaginatedMashup {

	/**
	 * Names of the input attributes and query elements that the date constraints are read from and
	 * written to.
	 */
	private String CONST_ATTR_Mode = "Mode";
	private String CONST_ATTR_ThresholdTimeLimit = "ThresholdTimeLimit";
	private String CONST_ATTR_StatusName = "StatusName";
		
	private String CONST_ELEM_ComplexQuery = "ComplexQuery";
	private String CONST_ELEM_And = "And";
	private String CONST_ELEM_Exp = "Exp";
	private String CONST_ELEM_Name = "Name";
	private String CONST_ELEM_QryType = "QryType";
	private String CONST_ELEM_Value = "Value";
	
	private String CONST_ELM_CommonCodeList = "CommonCodeList";
	private String CONST_ATTR_DeliveryMethod = "DeliveryMethod";
	
	private static final String PICK_DELIVERY_METHOD = "PICK";
	private static final String SHIP_DELIVERY_METHOD = "SHP";
	
	/**
	 * Filled by massageAPIInput and read by massageAPIOutput; each input call replaces only the
	 * list for its own delivery method, so the other keeps its earlier value, which is null until
	 * first set.
	 */
	Element commonCodeList_pick = null;
	Element commonCodeList_shp = null;
	
	
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
	
		//
		// keep a copy of the original "Or" under the And element, and after massaging
		// replace the massaged "Or" with that copy.
		// 
		if(inputEl.getNodeName().equalsIgnoreCase("page")){
			// The Or is copied before the base class massages the page input, and the massaged Or
			// is then replaced by this copy, so the Or filter reaches the API as the caller sent
			// it.
			Element orElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment/ComplexQuery/And/Or");
			Element orElem_clone = SCXmlUtil.getCopy(orElem);
	
          	inputEl =  super.massageInput(inputEl,mashupMetaData,uiContext);
            
          	Element andElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment/ComplexQuery/And");
          	orElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment/ComplexQuery/And/Or");
         	andElem.removeChild(orElem);
           	SCXmlUtil.importElement(andElem, orElem_clone);
	
		}else
			inputEl =  super.massageInput(inputEl,mashupMetaData,uiContext);
		
		return inputEl;
	}
	
	
	@Override
	public void massageAPIInput(Element inputEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {	
	
		super.massageAPIInput(inputEl,mashupMetaData,uiContext);
		
		//
		// Keep the common code list passed in the input for the SLA calculations
		// of its delivery method, and remove it from the API input.
		//
		Element commonCodeList = SCXmlUtil.getChildElement(inputEl, CONST_ELM_CommonCodeList);
		
		// Any value other than PICK, including an empty one, is stored as the ship list.
		String deliveryMethod = commonCodeList.getAttribute(CONST_ATTR_DeliveryMethod);
		
		if(deliveryMethod.equals(PICK_DELIVERY_METHOD)){
			commonCodeList_pick = commonCodeList;
		}else{
			commonCodeList_shp = commonCodeList;
		}
		// Removed so the list is not sent to the API as part of the query input.
		SCXmlUtil.removeNode(commonCodeList);
		
		Element complexQuery = SCXmlUtil.getChildElement(inputEl, CONST_ELEM_ComplexQuery);
		Element andElem = SCXmlUtil.getChildElement(complexQuery, CONST_ELEM_And);
		
		// Adds the date Exp elements to the existing ComplexQuery/And; the element returned is
		// that same And.
		andElem = updateAndElemWithDateConstraints(uiContext, inputEl, andElem);
		
	}
	
	
	
	@Override
	public void massageAPIOutput(Element outEl, SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		
		super.massageAPIOutput(outEl,mashupMetaData,uiContext);
		Iterator<Element>  itr = SCXmlUtil.getChildren(outEl);
		
		long currentTimeMillis = System.currentTimeMillis();
		
		while(itr.hasNext()){
			Element aShipment = itr.next();
			// Iteration stops at the first child that is not a Shipment, so any Shipment elements
			// after it are left undecorated.
			if (SCUIUtils.isVoid(aShipment) || !aShipment.getNodeName().equals("Shipment"))
			{
				break;
			}

        	Element commonCodeListToUse = null;
        	
        	String sDeliveryMethod = aShipment.getAttribute("DeliveryMethod");
        	String sExpectedShipmentDate = aShipment.getAttribute("ExpectedShipmentDate");
        	
        	// Delivery methods other than PICK and SHP get no threshold list, which leaves all
        	// four image attributes null.
        	if(!SCUIUtils.isVoid(sDeliveryMethod)&&sDeliveryMethod.equals(PICK_DELIVERY_METHOD)){
        		commonCodeListToUse = commonCodeList_pick;
        	}else if(!SCUIUtils.isVoid(sDeliveryMethod)&&sDeliveryMethod.equals(SHIP_DELIVERY_METHOD)){
        		commonCodeListToUse = commonCodeList_shp;
        	}
			
			if (!SCUIUtils.isVoid(sExpectedShipmentDate)) {
				int minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentTimeMillis, sExpectedShipmentDate);
				// Index 0 holds the status compared with Overdue, and index 1 holds the formatted
				// time written to TimeRemaining.
				String[] formattedDueInTime = WSCMashupUtils.getStatusAndFormattedTime(minutesRemaining, uiContext, currentTimeMillis, sExpectedShipmentDate);
				if (formattedDueInTime[0].equals("Overdue")){
					
					formattedDueInTime[0] = SCUILocalizationHelper.getString(uiContext, "Overdue");
					aShipment.setAttribute("IsOverdue", "true");
				} else {
					aShipment.setAttribute("IsOverdue", "false");
				}
				aShipment.setAttribute("TimeRemaining", formattedDueInTime[1]);
				
				// Four positional values: alt text, image URL, CSS class and SLA attribute name.
				String[] imageAttributes = getImageAttributesArray(commonCodeListToUse, minutesRemaining, currentTimeMillis, sExpectedShipmentDate);

				aShipment.setAttribute("ImageAltText", imageAttributes[0]);
				aShipment.setAttribute("ImageUrl", imageAttributes[1]);
				aShipment.setAttribute("ImageCss", imageAttributes[2]);
				aShipment.setAttribute("SLAAttribute", imageAttributes[3]);
			
			}
			
			
			// Add display attributes to each shipment in the list.
			SCXmlUtil.setAttribute(aShipment, "DisplayOrderNoDesc", ShipmentUtils.getDisplayOrderNo(SCXmlUtil.getAttribute(aShipment, "DisplayOrderNo"), "|", ", ", false));

			Element status = SCXmlUtil.getChildElement(aShipment, "Status");
			if (!SCUtil.isVoid(status) && !SCUtil.isVoid(status.getAttribute("Status"))) {
				String strStatus = status.getAttribute("Status");
				// Dots become underscores, so 1100.70 becomes 1100_70; with the suffix below, 1400
				// on a SHP shipment becomes 1400_SHP.
				status.setAttribute("StatusBundleKey", strStatus.replace(".", "_"));
				
				// For 1400 statuses the bundle key also carries the delivery method
				if (strStatus.startsWith("1400") ) {
					status.setAttribute("StatusBundleKey", status.getAttribute("StatusBundleKey") + "_" + sDeliveryMethod);
				}
			}

		}
	}
	
	/**
	 * Adds ExpectedShipmentDate constraints to the And element, based on the
	 * status name and, in SLA mode, on the threshold time limits.
	 * 
	 * @return andElem element
	 */
	private Element updateAndElemWithDateConstraints(SCUIContext uiContext, Element inputEl, Element andElem) {
		
		// Supplies DayStartTime, DayEndTime and CurrentTime as strings in the given format, used
		// as the bounds below.
		HashMap<String,String> strNameToTimeMap=WSCMashupUtils.getCurrentStartAndEndDayTimes(uiContext,"yyyy-MM-dd'T'HH:mm:ss");
		
		String statusName = inputEl.getAttribute(CONST_ATTR_StatusName);
		
		Element exp =  SCXmlUtil.createChild(andElem, CONST_ELEM_Exp);
		exp.setAttribute(CONST_ELEM_Name, "ExpectedShipmentDate");
		// A complete status, in any letter case, selects shipments expected from the start of
		// today onward; every other status selects those expected by the end of today.
		if(statusName.equalsIgnoreCase("complete")) {
			exp.setAttribute(CONST_ELEM_QryType, "GE");
			exp.setAttribute(CONST_ELEM_Value, strNameToTimeMap.get("DayStartTime"));
		}
		else {
			exp.setAttribute(CONST_ELEM_QryType, "LE");
			exp.setAttribute(CONST_ELEM_Value, strNameToTimeMap.get("DayEndTime"));
		}
		
		
		// In SLA mode, ThresholdTimeLimit holds one or two comma-separated minute counts that are
		// added to the current time.
		if(SCXmlUtil.getAttribute(inputEl, CONST_ATTR_Mode).equalsIgnoreCase("sla")) {
			
			String thresholdTime = inputEl.getAttribute(CONST_ATTR_ThresholdTimeLimit);
			String[] limits =  thresholdTime.split(","); 
	
			Element exp1 = SCXmlUtil.createChild(andElem, CONST_ELEM_Exp);
			exp1.setAttribute(CONST_ELEM_Name, "ExpectedShipmentDate");
			
			long ms = YTimestamp.newMutableTimestamp(strNameToTimeMap.get("CurrentTime")).getTime();
			// Minutes become milliseconds, so a limit of 45 adds 45*60*1000 = 2,700,000 ms; a
			// non-numeric limit makes new Long throw NumberFormatException.
			ms += new Long(limits[0])*60*1000;
			
			// One limit gives only an upper bound; two give a window. For example, 60,120 at 10:00
			// yields GT 11:00 and LE 12:00. Any values after the second are ignored.
			if (limits.length == 1) {
				YTimestamp newUl = YTimestamp.newMutableTimestamp(ms);
				
				exp1.setAttribute(CONST_ELEM_QryType, "LE");
				exp1.setAttribute(CONST_ELEM_Value, newUl.getString("yyyy-MM-dd'T'HH:mm:ss"));
			
			} else {
				YTimestamp newLl = YTimestamp.newMutableTimestamp(ms);
				
				exp1.setAttribute(CONST_ELEM_QryType, "GT");
				exp1.setAttribute(CONST_ELEM_Value, newLl.getString("yyyy-MM-dd'T'HH:mm:ss"));
				
				// The second bound is measured again from the current time, not from the first
				// bound.
				ms = YTimestamp.newMutableTimestamp(strNameToTimeMap.get("CurrentTime")).getTime();
				ms += new Long(limits[1])*60*1000;
				
				YTimestamp newUl = YTimestamp.newMutableTimestamp(ms);
				
				Element exp2 = SCXmlUtil.createChild(andElem, CONST_ELEM_Exp);
				exp2.setAttribute(CONST_ELEM_Name, "ExpectedShipmentDate");
				exp2.setAttribute(CONST_ELEM_QryType, "LE");
				exp2.setAttribute(CONST_ELEM_Value, newUl.getString("yyyy-MM-dd'T'HH:mm:ss"));
			}
		}
		
		return andElem;
		
	}
	
	/**
	 * Takes the image attributes from the first common code whose value is not
	 * below the remaining minutes.
	 * 
	 * @return String[] attributes
	 */
	private String[] getImageAttributesArray(Element commonCodeList,	int remainingMinutes, long currentTimeMillis, String sExpectedShipmentDate) {

		// Less than a minute left reads as 0 minutes; when the due time has not yet passed it is
		// counted as 1, so a code with CodeValue 0 does not match it.
		if (remainingMinutes == 0) {

			YTimestamp expectedDate = YTimestamp.newMutableTimestamp(sExpectedShipmentDate);
			long subMinute_ms_remaining = expectedDate.getTime() - currentTimeMillis;

			if (subMinute_ms_remaining >= 0) {
				remainingMinutes = 1;
			}
		}

		String[] imageAttributes = new String[4];

		// List order decides the match, so thresholds must be ascending for the tightest one to
		// win: with codes 60, 240 and 1440 and 90 minutes left, the 240 entry is used. With a null
		// or empty list, or no match, all four entries stay null; a CodeValue that is not a whole
		// number throws NumberFormatException.
		List<Element> commonCodes = SCXmlUtil.getChildrenList(commonCodeList);
		if (commonCodes != null && commonCodes.size() > 0) {
			for (Element commonCode : commonCodes) {
				long codeValue = Long.valueOf(commonCode.getAttribute("CodeValue"));
				if (remainingMinutes <= codeValue) {
					imageAttributes[0] = commonCode.getAttribute("NonLocalizedCodeShortDescription");
					imageAttributes[1] = commonCode.getAttribute("NonLocalizedCodeLongDescription");
					imageAttributes[2] = commonCode.getAttribute("CssClassName");
					imageAttributes[3] = commonCode.getAttribute("CodeName");
					break;
				}
			}
		}

		return imageAttributes;
	}

	
}
