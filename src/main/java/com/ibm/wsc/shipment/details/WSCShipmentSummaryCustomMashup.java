/*
 * Enriches the output of a single-shipment summary call with display data: an SLA time-remaining
 * label and icon based on ExpectedShipmentDate and thresholds fetched per delivery method, a
 * CustomerContacts list, the display name, email and phone, and a credit card payment summary.
 * massageOutput changes the returned element in place and calls stampContactDetails for each
 * contact entry. The threshold list is fetched before the due time is checked so the icon lookup
 * can use it. The bill-to contact is added before the shipment lines are walked, so a recipient
 * with the same key is not listed twice.
 */
package com.ibm.wsc.shipment.details;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 
 * <code> WSCShipmentSummaryCustomMashup</code> has the 
 * Massage methods to processing specific to Shipment.
 * 
 *
 */

public class WSCShipmentSummaryCustomMashup extends WSCBaseMashup {

    
	/**
	 * Delivery method codes compared with the shipment's DeliveryMethod attribute to choose which
	 * threshold code type is fetched.
	 */
	private static final String PICK_DELIVERY_METHOD = "PICK";
	private static final String SHIP_DELIVERY_METHOD = "SHP";
	
	/**
	 * Hold the threshold list fetched for each delivery method; massageOutput writes and then
	 * reads them within the same call.
	 */
	Element timeThresholdCodeListForPick = null;
	Element timeThresholdCodeListForShip = null;
	
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		
		// ShipmentLines supplies the mark-for recipient and the order payment methods; the loop
		// further down is skipped when it has no children.
		Element eShipmentLines = SCXmlUtil.getChildElement(outEl, "ShipmentLines");
		List<Element> shipmentLines = SCXmlUtil.getChildrenList(eShipmentLines);
		// These two flags are set once the first credit card summary and the first mark-for
		// recipient are written, so later shipment lines don't replace them.
		boolean paymentMethodSet = false;
		boolean readFromPersonInfoMarkForElement = false;

		
		
		// Both start false on every call, so the common code list for the matching method is
		// fetched once per call.
		boolean pick = false;
		boolean shipInPick = false;

		
		
		// Stays null when DeliveryMethod is neither PICK nor SHP, and the image lookup below then
		// receives null.
		Element commonCodeSLAListOutput = null;
		
		String sDeliveryMethod = SCXmlUtil.getAttribute(outEl, "DeliveryMethod");
		
		long currentTimeMillis = System.currentTimeMillis();
		
		// The CodeType set on this element decides which common code list the fetch returns.
		Element commonCodeInputElement = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
		
		if(!SCUIUtils.isVoid(sDeliveryMethod)&&SCUIUtils.equals(PICK_DELIVERY_METHOD,sDeliveryMethod)){
			if(!pick){
				commonCodeInputElement.setAttribute("CodeType", "YCD_TIME_RMN_THRSH");
				timeThresholdCodeListForPick=WSCMashupUtils.getCommonCodeSLAListByCodeType(uiContext, commonCodeInputElement);
				pick=true;
			}
			commonCodeSLAListOutput=timeThresholdCodeListForPick;
		}else if(!SCUIUtils.isVoid(sDeliveryMethod)&&SCUIUtils.equals(SHIP_DELIVERY_METHOD,sDeliveryMethod)){
			if(!shipInPick){
				commonCodeInputElement.setAttribute("CodeType", "YCD_TIME_RMN_SFS");
				timeThresholdCodeListForShip=WSCMashupUtils.getCommonCodeSLAListByCodeType(uiContext, commonCodeInputElement);
				shipInPick=true;
			}
			commonCodeSLAListOutput=timeThresholdCodeListForShip;
		}
		
		String sExpectedShipmentDate = outEl.getAttribute("ExpectedShipmentDate");
		if (!SCUIUtils.isVoid(sExpectedShipmentDate)) {
			
			int minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentTimeMillis, sExpectedShipmentDate);
			String formattedDueInTime = WSCMashupUtils.getFormattedTime(minutesRemaining, uiContext);
			
			// getFormattedTime signals a passed due time with the literal Overdue, which is
			// swapped for its localized text and paired with a fixed overdue icon.
			if (formattedDueInTime.equals("Overdue")){
				formattedDueInTime = SCUILocalizationHelper.getString(uiContext, "Overdue");
				outEl.setAttribute("IsOverdue", "true");
				outEl.setAttribute("SLAAttribute", "TIME_OVERDUE");
				outEl.setAttribute("ImageAltText", formattedDueInTime);
				outEl.setAttribute("ImageUrl", "wsc/resources/css/icons/images/timeOverdue.png");
			} else {
				outEl.setAttribute("IsOverdue", "false");
				
				// Entries are read by position: 0 is the alt text, 1 the image URL and 2 the SLA
				// attribute.
				String[] imageAttributes = WSCMashupUtils.getSLAImageAttributesArray(commonCodeSLAListOutput, minutesRemaining);
				
				outEl.setAttribute("ImageAltText", imageAttributes[0]);
				outEl.setAttribute("ImageUrl", imageAttributes[1]);
				outEl.setAttribute("SLAAttribute", imageAttributes[2]);
			}
			outEl.setAttribute("TimeRemaining", formattedDueInTime);
		}
		
		
	
		
		
		
		
	
		ArrayList<String> uniqueContactList = new ArrayList<String>();
		
		// Created on every call, so the output always has a CustomerContacts element even when no
		// contact is stamped.
		Element customerContacts = SCXmlUtil.createChild(outEl, "CustomerContacts");
		
		Element oBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");
		String oPersonInfoKey = SCXmlUtil.getAttribute(oBillToAddress, "PersonInfoKey");
	

		// The bill-to person is listed first as CUSTOMER, and its key is remembered so the
		// recipient check below can skip the same person.
		if (!SCUtil.isVoid(oBillToAddress) && !SCUtil.isVoid(oPersonInfoKey) && !uniqueContactList.contains(oPersonInfoKey)) {
	
			stampContactDetails(outEl, customerContacts, oBillToAddress, oPersonInfoKey, "CUSTOMER");
			uniqueContactList.add(oPersonInfoKey);
		}
		
		if (shipmentLines != null && shipmentLines.size() > 0) {
			for (Element shipmentLine: shipmentLines) {
				Element eOrderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
				// Only the first order line whose PersonInfoMarkFor has a PersonInfoKey sets the
				// display fields; after that the flag stops further reads.
				if (!readFromPersonInfoMarkForElement && !SCUtil.isVoid(eOrderLine)) {
					
					Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOrderLine,"PersonInfoMarkFor");
					if (!SCUtil.isVoid(ePersonInfoMarkFor)) {
						
						String sPersonInfoKey = SCXmlUtil.getAttribute(ePersonInfoMarkFor, "PersonInfoKey");
						
						if(sPersonInfoKey != null){
							outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "FirstName"));
							outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "LastName"));
							outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "EMailID"));
							outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "DayPhone"));
							
							readFromPersonInfoMarkForElement = true;
							// A recipient who is also the customer is listed once, as CUSTOMER.
							if (!uniqueContactList.contains(sPersonInfoKey)) {
								stampContactDetails(outEl, customerContacts, ePersonInfoMarkFor, sPersonInfoKey, "RECIPIENT");
							}
						}
						
					}
				}
				
				
				Element eOrder = SCXmlUtil.getChildElement(shipmentLine, "Order");
				if(!SCUtil.isVoid(eOrder)){
					Element ePaymentMethods = SCXmlUtil.getChildElement(eOrder, "PaymentMethods");
					List<Element> paymentMethods = SCXmlUtil.getChildrenList(ePaymentMethods);
					
					// Inside the first order that has a credit card with a DisplayCreditCardNo,
					// the inner loop does not stop, so the last such card in that order is
					// written; later lines are then skipped.
					if(!paymentMethodSet){
						if (paymentMethods != null && paymentMethods.size()>0) {
							for (Element paymentMethod: paymentMethods) {
								String sPaymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentType");
								if("CREDIT_CARD".equals(sPaymentTypeGroup)){
									String sCreditCardNo = SCXmlUtil.getAttribute(paymentMethod, "DisplayCreditCardNo");
									String sCreditCardTypeDesc = SCXmlUtil.getAttribute(paymentMethod, "CreditCardTypeDesc");
									
									if(sCreditCardNo != null){
										outEl.setAttribute("PaymentMethod", sCreditCardNo);
										outEl.setAttribute("CreditCardTypeDesc", sCreditCardTypeDesc);
										
										paymentMethodSet = true;
									}
								}
							}
						}
					}
				}
				
				// Falls back to the bill-to address while no recipient has been read; a recipient
				// found on a later line overwrites these values. With no shipment lines, none of
				// the display fields are set.
				if(!readFromPersonInfoMarkForElement){
					Element eBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");

					if(!SCUtil.isVoid(eBillToAddress)){
						outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "FirstName"));
						outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "LastName"));
						outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "EMailID"));
						outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "DayPhone"));
					}
				}
			}
		
		}
	
		return outEl;
	
	


		
		
	}
	
	/**
	 * Builds one CustomerContact with name, email, phone, key and Type in its own document, then
	 * imports it under customerContacts, because a DOM element from another document has to be
	 * imported before it can be attached.
	 */
	private void stampContactDetails(Element outEl, Element customerContacts, Element addressElem,  String oPersonInfoKey, String Type) {
		
		Element customerContact = SCXmlUtil.createDocument("CustomerContact").getDocumentElement();
		
		customerContact.setAttribute("FirstName", SCXmlUtil.getAttribute(addressElem, "FirstName"));
		customerContact.setAttribute("LastName", SCXmlUtil.getAttribute(addressElem, "LastName"));
		customerContact.setAttribute("Email", SCXmlUtil.getAttribute(addressElem, "EMailID"));
		customerContact.setAttribute("DayPhone", SCXmlUtil.getAttribute(addressElem, "DayPhone"));
			
		customerContact.setAttribute("PersonInfoKey", oPersonInfoKey);
		customerContact.setAttribute("Type", Type);
		
		SCXmlUtil.importElement(customerContacts, customerContact);
	}
	
}
