/*
 * Adds display fields to a shipment details result. massageOutput first loads the time-threshold
 * common codes for the delivery method, YCD_TIME_RMN_THRSH for PICK and YCD_TIME_RMN_SFS for SHP.
 * Through stampContactDetails it builds a CustomerContacts list from the bill-to address and the
 * first mark-for person found on the order lines. From that same person, or else from the bill-to
 * address, it sets the FirstNameForDisplay, LastNameForDisplay, EmailForDisplay and
 * DayPhoneForDisplay attributes. It also copies a credit card's display number and type
 * description into PaymentMethod and CreditCardTypeDesc.
 */
package com.ibm.ise.outboundShipment.summary;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ISEShipmentSummaryGetShipmentDetails  extends WSCBaseMashup{

	
	/**
	 * These codes are compared with the shipment's DeliveryMethod attribute to choose which common
	 * code type to load.
	 */
	private static final String SHIP_DELIVERY_METHOD = "SHP";
    
    private static final String PICK_DELIVERY_METHOD = "PICK";

	/**
	 * These fields hold the code list fetched for each delivery method. Because pick and
	 * shipInPick start false on every call, each massageOutput call fetches the list for its
	 * method again.
	 */
	Element timeThresholdCodeListForPick = null;
    Element timeThresholdCodeListForShip = null; 	
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		Element eShipmentLines = null;
		Element eOrderLine= null;
		Element ePersonInfoMarkFor = null;
		Element eOrder =null;
		Element ePaymentMethods =null;
		Element eBillToAddress = null;
		List<Element> shipmentLines  = null;
		String sPersonInfoKey =null;
		String sPaymentTypeGroup =null;
		String sCreditCardNo =null;
		String sCreditCardTypeDesc = null;
		String sDeliveryMethod = null;
		List<Element> paymentMethods =null;
		// These two flags let the first qualifying shipment line decide the payment display and
		// the mark-for contact; later lines skip those blocks.
		boolean paymentMethodSet = false;
		boolean readFromPersonInfoMarkForElement = false;
		Element commonCodeInputElement = null;
		Element commonCodeSLAListOutput = null;
		boolean pick=false;
		boolean shipInPick = false;
		
		eShipmentLines = SCXmlUtil.getChildElement(outEl, "ShipmentLines");

		shipmentLines = SCXmlUtil.getChildrenList(eShipmentLines);
		
		System.currentTimeMillis();
		
		//Get the delivery method
		sDeliveryMethod = SCXmlUtil.getAttribute(outEl, "DeliveryMethod");	
		
		commonCodeInputElement = 
        		SCXmlUtil.createDocument("CommonCode").getDocumentElement();
		
		 // For a void delivery method, or any method other than PICK or SHP, no common codes are
		 // fetched.
		 if (!SCUIUtils.isVoid(sDeliveryMethod) && 
		            SCUIUtils.equals(PICK_DELIVERY_METHOD, sDeliveryMethod)) 
		   {
	            if (!pick) {
	            	commonCodeInputElement.setAttribute("CodeType", 
	    	                "YCD_TIME_RMN_THRSH");
	            	timeThresholdCodeListForPick = WSCMashupUtils.getCommonCodeSLAListByCodeType(uiContext, commonCodeInputElement);
	                pick = true;
	            }
	            commonCodeSLAListOutput =timeThresholdCodeListForPick;
		    }
		    else if (!SCUIUtils.isVoid(sDeliveryMethod) && 
		    		SCUIUtils.equals(SHIP_DELIVERY_METHOD, sDeliveryMethod)) {
		        //  Check whether the call has been made        
		        
	            if (!shipInPick) {
	            	commonCodeInputElement.setAttribute("CodeType", 
		                    "YCD_TIME_RMN_SFS");
	            	timeThresholdCodeListForShip = WSCMashupUtils.getCommonCodeSLAListByCodeType(uiContext, commonCodeInputElement);
	            	shipInPick = true;
	            }
	            commonCodeSLAListOutput = timeThresholdCodeListForShip;
		    	
		    }	        
				
		        
	    // uniqueContactList removes duplicates by PersonInfoKey within this call. CustomerContacts
	    // is added to outEl even when no contact follows, so it can stay empty.
	    ArrayList<String> uniqueContactList = new ArrayList<String>();
	    Element customerContacts = SCXmlUtil.createChild(outEl, "CustomerContacts");
		Element oBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");
		String oPersonInfoKey = SCXmlUtil.getAttribute(oBillToAddress, "PersonInfoKey");
		// The bill-to contact is added first, typed CUSTOMER, and only when both the address and
		// its PersonInfoKey are present.
		if(!SCUtil.isVoid(oBillToAddress) && !SCUtil.isVoid(oPersonInfoKey) && !uniqueContactList.contains(oPersonInfoKey)){
			stampContactDetails(outEl, customerContacts, oBillToAddress, oPersonInfoKey,"CUSTOMER");
			uniqueContactList.add(oPersonInfoKey);
		}
		if (shipmentLines != null && shipmentLines.size() > 0) {			
				
			  for (Element shipmentLine : shipmentLines) {
			
			      eOrderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
				
				
				// Once a mark-for person with a PersonInfoKey is found, later lines skip this
				// block. For example, lines with keys K1 and then K2 give display fields and a
				// RECIPIENT entry for K1 only.
				if (!readFromPersonInfoMarkForElement) {
	
					if (!SCUtil.isVoid(eOrderLine)) {
						ePersonInfoMarkFor = SCXmlUtil.getChildElement(
								eOrderLine, "PersonInfoMarkFor");
						if (!SCUtil.isVoid(ePersonInfoMarkFor)) {
						    sPersonInfoKey = SCXmlUtil.getAttribute(
								ePersonInfoMarkFor, "PersonInfoKey");
							if (sPersonInfoKey != null) {
								outEl.setAttribute("FirstNameForDisplay",
										SCXmlUtil.getAttribute(
												ePersonInfoMarkFor,
												"FirstName"));
								outEl.setAttribute("LastNameForDisplay",
										SCXmlUtil.getAttribute(
												ePersonInfoMarkFor, "LastName"));
								outEl.setAttribute("EmailForDisplay",
										SCXmlUtil.getAttribute(ePersonInfoMarkFor,
												"EMailID"));
								outEl.setAttribute("DayPhoneForDisplay",
										SCXmlUtil.getAttribute(ePersonInfoMarkFor,
												"DayPhone"));
								readFromPersonInfoMarkForElement= true;
								// A recipient who is also the customer is listed once, as CUSTOMER.
								if (!uniqueContactList.contains(sPersonInfoKey)) {
									stampContactDetails(outEl, customerContacts, ePersonInfoMarkFor, sPersonInfoKey,"RECIPIENT");
								}
							}
						}
					}
				}
			   
				eOrder = SCXmlUtil.getChildElement(shipmentLine, "Order");
				if(!SCUtil.isVoid(eOrder)){
					ePaymentMethods = SCXmlUtil.getChildElement(eOrder, "PaymentMethods");
					paymentMethods  = SCXmlUtil.getChildrenList(ePaymentMethods);
					// The payment scan runs for the first line whose order has payment methods.
					// Inside that order every credit card with a display number overwrites the
					// attributes, so the last such card wins.
					if(!paymentMethodSet && paymentMethods != null && paymentMethods.size() > 0){
						for (Element paymentMethod : paymentMethods) {
							sPaymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentType");
							if("CREDIT_CARD".equals(sPaymentTypeGroup)){
								sCreditCardNo =  SCXmlUtil.getAttribute(paymentMethod, "DisplayCreditCardNo");
								sCreditCardTypeDesc = SCXmlUtil.getAttribute(paymentMethod, "CreditCardTypeDesc");
								if(sCreditCardNo!=null){
									outEl.setAttribute("PaymentMethod",sCreditCardNo);
									outEl.setAttribute("CreditCardTypeDesc",sCreditCardTypeDesc);
									paymentMethodSet = true;
								}
							}
						}
					}	
				}
				// While no mark-for person has been found, each line writes the bill-to values
				// again. A later line that has a mark-for person overwrites them first and sets
				// the flag, so this block is skipped from then on.
				if(!readFromPersonInfoMarkForElement){
					eBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");
					if(!SCUtil.isVoid(eBillToAddress)){
						outEl.setAttribute("FirstNameForDisplay",
								SCXmlUtil.getAttribute(
										eBillToAddress,
										"FirstName"));
						outEl.setAttribute("LastNameForDisplay",
								SCXmlUtil.getAttribute(
										eBillToAddress, "LastName"));
						outEl.setAttribute("EmailForDisplay",
								SCXmlUtil.getAttribute(eBillToAddress,
										"EMailID"));
						outEl.setAttribute("DayPhoneForDisplay",
								SCXmlUtil.getAttribute(eBillToAddress,
										"DayPhone"));
					}
				 }
				}
			}	   
		
		return outEl;	
	}

	/**
	 * Builds a CustomerContact in its own document, copying names, phones, faxes, address fields
	 * and the commercial flag from addressElem (EMailID becomes Email) together with the key and
	 * type. importElement then brings a copy into the customerContacts document.
	 */
	private void stampContactDetails(Element outEl ,Element customerContacts, Element addressElem, String oPersonInfoKey, String type){
		Element customerContact = SCXmlUtil.createDocument("CustomerContact").getDocumentElement();
		customerContact.setAttribute("FirstName", SCXmlUtil.getAttribute(addressElem, "FirstName"));
		customerContact.setAttribute("LastName", SCXmlUtil.getAttribute(addressElem, "LastName"));
		customerContact.setAttribute("Email", SCXmlUtil.getAttribute(addressElem, "EMailID"));
		customerContact.setAttribute("DayPhone", SCXmlUtil.getAttribute(addressElem, "DayPhone"));
		customerContact.setAttribute("PersonInfoKey", oPersonInfoKey);
		customerContact.setAttribute("Type",type);
		customerContact.setAttribute("AddressLine1",SCXmlUtil.getAttribute(addressElem, "AddressLine1"));
		customerContact.setAttribute("AddressLine2",SCXmlUtil.getAttribute(addressElem, "AddressLine2"));
		customerContact.setAttribute("City",SCXmlUtil.getAttribute(addressElem, "City"));
		customerContact.setAttribute("Country",SCXmlUtil.getAttribute(addressElem, "Country"));
		customerContact.setAttribute("ZipCode",SCXmlUtil.getAttribute(addressElem, "ZipCode"));
		customerContact.setAttribute("DayFaxNo",SCXmlUtil.getAttribute(addressElem, "DayFaxNo"));
		customerContact.setAttribute("EveningFaxNo",SCXmlUtil.getAttribute(addressElem, "EveningFaxNo"));
		customerContact.setAttribute("EveningPhone",SCXmlUtil.getAttribute(addressElem, "EveningPhone"));
		customerContact.setAttribute("MobilePhone",SCXmlUtil.getAttribute(addressElem, "MobilePhone"));
		customerContact.setAttribute("State",SCXmlUtil.getAttribute(addressElem, "State"));
		customerContact.setAttribute("IsCommercialAddress",SCXmlUtil.getAttribute(addressElem, "IsCommercialAddress"));
		SCXmlUtil.importElement(customerContacts, customerContact);
	}
}
