/*
 * Prepares and post-processes a paged shipment or receipt list used for receiving. For a "page"
 * wrapper, massageInput copies the ComplexQuery elements under API/Input/Shipment (or Receipt) and
 * under ReceiptLines/ReceiptLine before the paginated base class runs. It then swaps the base
 * class's versions for those copies. massageAPIInput uses a custom flag to choose which
 * expected-delivery-date filters to keep, then converts one surviving date filter to the user's
 * time zone. massageAPIOutput adds to each returned shipment a status key, a receive-UI flag, a
 * current-day flag for one mashup id, a type and tracking details.
 */
package com.ibm.wsc.inboundShipment.receiving.shipment;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

public class WSCGetReceivingShipmentList extends WSCBasePaginatedMashup {

	/* (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBasePaginatedMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// Only a page-wrapped request is searched for the API/Input path; any other input goes
		// straight to the base class.
		if(inputEl.getNodeName().equalsIgnoreCase("page")) {
			// Shipment is looked up first, and Receipt only when no Shipment element exists.
			Element requiredElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
			
			if(SCUIUtils.isVoid(requiredElem)){
				requiredElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Receipt");
			}
			Element complexQryElem = SCXmlUtil.getChildElement(requiredElem, "ComplexQuery");
			// Copies are taken before super.massageInput so that the query as sent by the caller
			// can be put back after the base class has massaged the input.
			Element complexQryElem_clone = SCXmlUtil.getCopy(complexQryElem);
			Element receiptLines_complexQryElem = null;
			Element receiptLines_complexQryElem_clone = null;
			
			// The line-level query is copied only when a ReceiptLines child exists. Otherwise its
			// copy stays null and the line-level swap below is skipped.
			if(!SCUIUtils.isVoid (SCXmlUtil.getChildElement(requiredElem, "ReceiptLines") )){
				receiptLines_complexQryElem = SCXmlUtil.getXpathElement(requiredElem, "ReceiptLines/ReceiptLine/ComplexQuery");
				receiptLines_complexQryElem_clone = SCXmlUtil.getCopy(receiptLines_complexQryElem);
			}
			inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
			/* replace the 'ComplexQuery' elements in the massaged input with the copies taken above */
			requiredElem = null;
			complexQryElem = null;
			receiptLines_complexQryElem = null;
			// The element is looked up again in the massaged input, because from here on the
			// method works on the element the base class returned.
			requiredElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
			
			if(SCUIUtils.isVoid(requiredElem)){
				requiredElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Receipt");
			}
			
			complexQryElem = SCXmlUtil.getChildElement(requiredElem, "ComplexQuery");
			// The base class's ComplexQuery is removed and the saved copy is imported in its
			// place, so the API receives the caller's query.
			requiredElem.removeChild(complexQryElem);
			
			SCXmlUtil.importElement(requiredElem, complexQryElem_clone);
			if(!SCUIUtils.isVoid(receiptLines_complexQryElem_clone)){
				// The same swap is made at the ReceiptLines/ReceiptLine level.
				receiptLines_complexQryElem = SCXmlUtil.getXpathElement(requiredElem, "ReceiptLines/ReceiptLine/ComplexQuery");
				Element receiptLines_complexQryElem_parent = SCXmlUtil.getXpathElement(requiredElem, "ReceiptLines/ReceiptLine");
				receiptLines_complexQryElem_parent.removeChild(receiptLines_complexQryElem);
				SCXmlUtil.importElement(receiptLines_complexQryElem_parent, receiptLines_complexQryElem_clone);
			}
			
		}

		else {
				inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
			}
		
		return inputEl;
	}

	@Override
	public void massageAPIInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageAPIInput(inputEl, mashupMetaData, uiContext);
	
		// The flag is a UI-only attribute and is removed before the API call. "N" drops the
		// From/To expected delivery range, leaving ExpectedDeliveryDate. "Y" drops the single
		// ExpectedDeliveryDate, leaving the range. Any other value, or none, keeps all three.
		String customOnlyConsiderBetweenQryForDates = inputEl.getAttribute("CustomOnlyConsiderBetweenQryForDates");
		inputEl.removeAttribute("CustomOnlyConsiderBetweenQryForDates");
		
		if(!SCUIUtils.isVoid(customOnlyConsiderBetweenQryForDates) && customOnlyConsiderBetweenQryForDates.equalsIgnoreCase("N")) {
			inputEl.removeAttribute("FromExpectedDeliveryDate");
			inputEl.removeAttribute("ToExpectedDeliveryDate");
		} 
		else if(!SCUIUtils.isVoid(customOnlyConsiderBetweenQryForDates) && customOnlyConsiderBetweenQryForDates.equalsIgnoreCase("Y")) {
			inputEl.removeAttribute("ExpectedDeliveryDate");
		}
		
		// Only one date filter is converted, checked in this order: expected delivery range,
		// receipt range, single expected delivery date. For example, if both an expected delivery
		// pair and a receipt pair are present, only the expected delivery pair is adjusted.
		if(inputEl.hasAttribute("FromExpectedDeliveryDate") && inputEl.hasAttribute("ToExpectedDeliveryDate")) {
			String[] dateStringArray = {inputEl.getAttribute("FromExpectedDeliveryDate"), 
										inputEl.getAttribute("ToExpectedDeliveryDate")};
			// The helper returns the adjusted times in the same format and order, so index 0 stays
			// From and index 1 stays To.
			dateStringArray = WSCMashupUtils.getTimezoneAdjustedTimings(uiContext, 
					"yyyy-MM-dd'T'HH:mm:ss", dateStringArray);
			inputEl.setAttribute("FromExpectedDeliveryDate", dateStringArray[0]);
			inputEl.setAttribute("ToExpectedDeliveryDate", dateStringArray[1]);
			
		}
		else if(inputEl.hasAttribute("FromReceiptDate") && inputEl.hasAttribute("ToReceiptDate")) {
			String[] dateStringArray = {inputEl.getAttribute("FromReceiptDate"), 
										inputEl.getAttribute("ToReceiptDate")};
			dateStringArray = WSCMashupUtils.getTimezoneAdjustedTimings(uiContext, 
					"yyyy-MM-dd'T'HH:mm:ss", dateStringArray);
			inputEl.setAttribute("FromReceiptDate", dateStringArray[0]);
			inputEl.setAttribute("ToReceiptDate", dateStringArray[1]);		
		}
		else if(inputEl.hasAttribute("ExpectedDeliveryDate")) {
			String[] dateStringArray = {inputEl.getAttribute("ExpectedDeliveryDate")};
			dateStringArray = WSCMashupUtils.getTimezoneAdjustedTimings(uiContext, 
					"yyyy-MM-dd'T'HH:mm:ss", dateStringArray);
			inputEl.setAttribute("ExpectedDeliveryDate", dateStringArray[0]);
		}
		
	}

	
	
	
	/* (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBasePaginatedMashup#massageAPIOutput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public void massageAPIOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageAPIOutput(outEl, mashupMetaData, uiContext);
		
        // The mashup id decides below whether the current-day flag is computed.
        String mashupId = mashupMetaData.getMashupId();
        
        
		String baseElemName = outEl.getNodeName();
		boolean isShipmentCase = false;
		// With a Shipments root, each child is itself a shipment; for any other root, the Shipment
		// is looked for as a child of each entry.
		if(baseElemName.equals("Shipments")){
			isShipmentCase = true;
		}
		
		Iterator<Element> itr = SCXmlUtil.getChildren(outEl);
		while(itr.hasNext()) {
			Element aChildElem = itr.next();
			
			Element shipmentElem = null;
			
			if(isShipmentCase){
				shipmentElem = aChildElem;
			}else{
				shipmentElem = SCXmlUtil.getChildElement(aChildElem, "Shipment");
			}
			
			// skip over child elements that have no shipment
			if (!SCUIUtils.isVoid(shipmentElem)){
			String statusVal = shipmentElem.getAttribute("Status");
			// Dots in the status become underscores; for example, 1100.10 gives 1100_10 in
			// StatusBundleKey.
			shipmentElem.setAttribute("StatusBundleKey", statusVal.replace(".", "_"));
			
			Element AllowedTransactions_elem = SCXmlUtil.getChildElement(shipmentElem, "AllowedTransactions");
			if(!SCUIUtils.isVoid(AllowedTransactions_elem)) {
				// CustomShowReceiveUI becomes Y as soon as any allowed transaction's Tranid
				// contains INCLUDE_IN_RECEIPT, and N otherwise. It is not set at all when no
				// AllowedTransactions element is returned.
				String customShowReceiveUI_val = "N";
				
				Iterator<Element> tranItr = SCXmlUtil.getChildren(AllowedTransactions_elem);
				while(tranItr.hasNext()) {
					Element aTransactionElem = tranItr.next();
					String aTranid = SCXmlUtil.getAttribute(aTransactionElem, "Tranid");
					
					if(aTranid.indexOf("INCLUDE_IN_RECEIPT") != -1) {
						customShowReceiveUI_val = "Y";
						break;
					}
				}
				shipmentElem.setAttribute("CustomShowReceiveUI", customShowReceiveUI_val);
			}
			
			// Only the incoming list mashup gets IsCurrentDayShipment, and the day bounds are
			// fetched again for each shipment. A shipment is flagged "true" when its
			// ExpectedDeliveryDate lies within the day, both ends inclusive. Otherwise the
			// attribute is left unset rather than set to false.
			if (mashupId.equals("receivingShipmentList_getShipmentList_incoming")) {
				// need the first time and last time of the current day in yyyy-MM-dd'T'HH:mm:ss format
				HashMap<String, String> strNameToTimeMap = WSCMashupUtils.getCurrentStartAndEndDayTimes(
						uiContext, "yyyy-MM-dd'T'HH:mm:ss");
				
				String dayStartTime = strNameToTimeMap.get("DayStartTime");
				long dayStartTime_ms = YTimestamp.newMutableTimestamp(dayStartTime).getTime();
				
				String dayEndTime = strNameToTimeMap.get("DayEndTime");
				long dayEndTime_ms = YTimestamp.newMutableTimestamp(dayEndTime).getTime();
				
				String expectedDeliveryDate = shipmentElem.getAttribute("ExpectedDeliveryDate");
				long expectedDeliveryDate_ms = YTimestamp.newMutableTimestamp(expectedDeliveryDate).getTime();
				
				if(expectedDeliveryDate_ms >= dayStartTime_ms && expectedDeliveryDate_ms <= dayEndTime_ms) {
					shipmentElem.setAttribute("IsCurrentDayShipment", "true");
				}
			}
			// Type and tracking details are added to every shipment found, whatever the mashup id.
			String type = WSCReceivingUtils.getTypeForShipmentElem(shipmentElem, uiContext);
			shipmentElem.setAttribute("Type", type);
			shipmentElem = WSCReceivingUtils.getShipmentElemWithTrackingDetails(shipmentElem, uiContext);
			}
		}
	}

}
