/*
 * Mashup that adds or changes payment methods on an order. massageInput saves a copy of the raw
 * input in the UI context and runs the parent massaging. It then cleans each PaymentMethod: it
 * rebuilds the expiration date, drops masked values and several extra attributes, renames
 * RequestedAmount and records bill-to save requests. massageOutput reads those context entries
 * back. It copies secure authentication codes onto the output methods, attaches each payment key's
 * latest charge transaction when its status is ERROR, sets ErrorFound, masks card data and may
 * update the order's bill-to address. Both phases share state only through UI-context attributes
 * stored with this instance, so massageInput must run before massageOutput.
 */
package com.ibm.wsc.order.payment.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.payment.WSCPaymentUtil;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class WSCAddPaymentWithChangeOrderMashup extends WSCPrepareOrderCouponsWithNotes {
	
	
	Element outputElem = null;
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		// With no input, an empty element is built, named after the first child of the mashup
		// definition's API Input, so the later steps have a root element.
		if(SCUtil.isVoid(inputEl)){
			Element eInput = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API"), "Input");
			if(!SCUtil.isVoid(eInput)){
				inputEl = SCXmlUtil.createDocument(SCXmlUtil.getFirstChildElement(eInput).getNodeName()).getDocumentElement();
			}
		}
		// The copy is taken before any change, so massageOutput can read the original secure
		// authentication codes and card fields.
		Element originalInput = SCXmlUtil.getCopy(inputEl);
		WSCMashupUtils.addAttributeToUIContext(uiContext, "changeOrderPaymentInput", this, originalInput);
		// Parent massaging runs first, and the payment cleanup below works on the element it
		// returns.
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		Element paymentMethods = SCXmlUtil.getChildElement(eInput,"PaymentMethods");		
		
		if(!SCUtil.isVoid(paymentMethods)){
			for(Element paymentMethod: SCXmlUtil.getChildrenList(paymentMethods)){
				if(!SCUtil.isVoid(paymentMethod)){
					combineExpirationDate(paymentMethod, uiContext);
					// A name containing the mask is removed rather than sent, so the mask text
					// never replaces a stored name.
					if(paymentMethod.getAttribute("CreditCardName").contains(WSCPaymentUtil.PAYMENT_ATTR_ENCRYPTED_VALUE)){
						paymentMethod.removeAttribute("CreditCardName");
					}
					if(paymentMethod.getAttribute("FirstName").contains(WSCPaymentUtil.PAYMENT_ATTR_ENCRYPTED_VALUE)){
						paymentMethod.removeAttribute("FirstName");
					}
					if(paymentMethod.getAttribute("MiddleName").contains(WSCPaymentUtil.PAYMENT_ATTR_ENCRYPTED_VALUE)){
						paymentMethod.removeAttribute("MiddleName");
					}
					if(paymentMethod.getAttribute("LastName").contains(WSCPaymentUtil.PAYMENT_ATTR_ENCRYPTED_VALUE)){
						paymentMethod.removeAttribute("LastName");
					}
					if(paymentMethod.getAttribute("CreditCardExpDate").equals(WSCPaymentUtil.PAYMENT_ATTR_EXP_DATE_ENCRYPTED_VALUE))
					{
						paymentMethod.removeAttribute("CreditCardExpDate");
					}
					
					if(SCXmlUtil.hasAttribute(paymentMethod,"OrganizationCode"))
					{
						paymentMethod.removeAttribute("OrganizationCode");
					}
					if(SCXmlUtil.hasAttribute(paymentMethod,"NoProcessingRequired"))
					{
						paymentMethod.removeAttribute("NoProcessingRequired");
					}
					
					if(SCXmlUtil.hasAttribute(paymentMethod,"SellerOrganizationCode"))
					{
						paymentMethod.removeAttribute("SellerOrganizationCode");
					}
					
					// A value of "Y" flags a bill-to update for massageOutput; the
					// PersonInfoBillTo child is stored whenever the attribute exists but is used
					// only when the flag is set, and the attribute itself is always removed.
					if(SCXmlUtil.hasAttribute(paymentMethod,"SaveBillToOnOrder"))
					{
						if(paymentMethod.getAttribute("SaveBillToOnOrder").equals("Y")){
							WSCMashupUtils.addAttributeToUIContext(uiContext, "callUpdateBillToOrder", this, "Y");
						}
						Element originalPersonInfoBillTo = SCXmlUtil.getChildElement(paymentMethod, "PersonInfoBillTo");
						if(!SCUIUtils.isVoid(originalPersonInfoBillTo))
							WSCMashupUtils.addAttributeToUIContext(uiContext, "originalPersonInfoBillTo", this, originalPersonInfoBillTo);
						paymentMethod.removeAttribute("SaveBillToOnOrder");
					}
					
					if(SCXmlUtil.hasAttribute(paymentMethod,"PaymentTypeGroup"))
					{
						paymentMethod.removeAttribute("PaymentTypeGroup");
					}
					
					if(SCXmlUtil.hasAttribute(paymentMethod,"RequestedAmount"))
					{
						// For example, RequestedAmount="50.00" becomes MaxChargeLimit="50.00" and
						// RequestedAmount is removed.
						paymentMethod.setAttribute("MaxChargeLimit", paymentMethod.getAttribute("RequestedAmount"));
						paymentMethod.removeAttribute("RequestedAmount");
					}
					
					
					if(SCXmlUtil.hasAttribute(paymentMethod,"Operation"))
					{
						paymentMethod.removeAttribute("Operation");
					}
				}
				
			}
		}
		
		// Parent massaging is applied again to inputEl, and that result is what gets returned.
		return super.massageInput(inputEl, mashupMetaData, uiContext);
		
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The parent's return value is not used; everything below works on outEl.
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// This is the copy stored by massageInput, taken before the payment cleanup.
		Element originalInput = (Element)WSCMashupUtils.getAttributeFromUIContext(uiContext, "changeOrderPaymentInput", this, true);
		updateSecureAuth(outEl, originalInput);
		
		boolean errorFound = false;
		Element chargeTransactionDetails = SCXmlUtil.getChildElement(outEl, "ChargeTransactionDetails", true);
		List<Element>chargeTransactionDetailsList = SCXmlUtil.getChildrenList(chargeTransactionDetails);
		// Transactions are grouped by PaymentKey, keeping the one with the latest TransactionDate;
		// only a strictly later date replaces the stored one, so on a tie the first seen stays.
		if(chargeTransactionDetailsList.size() > 0){
			HashMap<String, Element> chargeTransactionsMap = new HashMap<String, Element>();
			for(Element chargeTransactionDetail : chargeTransactionDetailsList){
				String paymentKey = chargeTransactionDetail.getAttribute("PaymentKey");
				YTimestamp currentTransactionDate = YTimestamp.newTimestamp(chargeTransactionDetail.getAttribute("TransactionDate"));
				Element mapChargeTransactionDetail = chargeTransactionsMap.get(paymentKey);
				if(SCUtil.isVoid(mapChargeTransactionDetail)){
					chargeTransactionsMap.put(paymentKey, chargeTransactionDetail);
				}
				else{
					YTimestamp mapTransactionDate = YTimestamp.newTimestamp(mapChargeTransactionDetail.getAttribute("TransactionDate"));
					if(currentTransactionDate.compareTo(mapTransactionDate) > 0)
					{
						chargeTransactionsMap.put(paymentKey, chargeTransactionDetail);
					}
				}
			}
			
			Element paymentMethods = SCXmlUtil.getChildElement(outEl, "PaymentMethods");
			for(Element paymentMethod: SCXmlUtil.getChildrenList(paymentMethods))
			{
				String paymentKey = SCXmlUtil.getAttribute(paymentMethod, "PaymentKey");
				Element chargeTransactionDetail = chargeTransactionsMap.get(paymentKey);
				if(!SCUtil.isVoid(chargeTransactionDetail))
				{
					String status = SCXmlUtil.getAttribute(chargeTransactionDetail, "Status");
					// Only the latest transaction per key is checked, so an earlier ERROR followed
					// by a later non-error transaction adds nothing.
					if(status.compareTo("ERROR") == 0){
						Element processChargeTransactionDetail = SCXmlUtil.createChild(paymentMethod, "ProcessChargeTransactionDetail");
						// importNode makes a deep copy owned by the output document, so the
						// original stays under ChargeTransactionDetails.
						Element newChargeTransactionDetail = (Element) processChargeTransactionDetail.getOwnerDocument().importNode(chargeTransactionDetail, true);
						WSCProcessOrderPaymentsMashup.mergePaymentTransactionErrorList(uiContext, newChargeTransactionDetail);
						SCXmlUtil.setAttribute(newChargeTransactionDetail, "PaymentTransactionSuccessful", "N");
						processChargeTransactionDetail.appendChild(newChargeTransactionDetail);
						errorFound = true;
						SCXmlUtil.setAttribute(outEl, "ErrorFound", "Y");
					}
				}
			}
		}
		// ErrorFound is always set, to "Y" when any payment method got an error detail and to "N"
		// otherwise.
		if(!errorFound)
		{
			SCXmlUtil.setAttribute(outEl, "ErrorFound", "N");
		}
		Object encryptFlag = WSCMashupUtils.getAttributeFromUIContext(uiContext, WSCPaymentUtil.SHOULD_ENCRYPT_PAYMENT_ATTR_FLAG, false);
		// Masking runs when the flag is absent or true; only an explicit false skips it.
		if(SCUtil.isVoid(encryptFlag) || (Boolean)encryptFlag==true)
		{
			outEl = WSCPaymentUtil.updatePaymentMethodsElem(uiContext, outEl);
		}
		
		// The bill-to update runs only when massageInput recorded "Y".
		if ("Y".equals((String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "callUpdateBillToOrder", this , true))) {
			Element originalPersonInfoBillTo = (Element)WSCMashupUtils.getAttributeFromUIContext(uiContext, "originalPersonInfoBillTo", this, true);
			callForOrderBillToChange(uiContext, outEl, originalPersonInfoBillTo);
		}
		
		return outEl;
	}
	
	/**
	 * Sends an Order with the output's OrderHeaderKey and a copy of the stored bill-to address;
	 * with no stored address it returns without invoking the mashup. Mashup exceptions propagate
	 * to the caller.
	 */
	private void callForOrderBillToChange(SCUIContext uiContext, Element outEl, Element originalPersonInfoBillTo) {
		Element output = null;
		Element orderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		orderInput.setAttribute("OrderHeaderKey", outEl.getAttribute("OrderHeaderKey"));
		
		if( SCUIUtils.isVoid(originalPersonInfoBillTo) ){
			
			return;

		}
		
		
		SCXmlUtil.importElement(orderInput, originalPersonInfoBillTo);
		
		try{   

			 output = (Element)SCUIMashupHelper.invokeMashup("paymentConfirmation_modifyBillToAddressOnOrder", orderInput, uiContext);
		}
		catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}

	/**
	 * Runs only when both CreditCardExpMonth and CreditCardExpYear exist: "07" and "2026" give
	 * CreditCardExpDate "07/2026". If either one is its mask, the existing date is kept. Both
	 * attributes are then removed, so only CreditCardExpDate remains.
	 */
	public static void combineExpirationDate(Element paymentMethod, SCUIContext uiContext) {

		if(SCXmlUtil.hasAttribute(paymentMethod, "CreditCardExpMonth") && SCXmlUtil.hasAttribute(paymentMethod, "CreditCardExpYear")){

			String creditCardExpMonth = SCXmlUtil.getAttribute(paymentMethod, "CreditCardExpMonth");
			String creditCardExpYear = SCXmlUtil.getAttribute(paymentMethod, "CreditCardExpYear");

			// Only a date that is not masked is written back
			if(!creditCardExpMonth.equals(WSCPaymentUtil.PAYMENT_ATTR_EXP_MONTH_ENCRYPTED_VALUE) && !creditCardExpYear.equals(WSCPaymentUtil.PAYMENT_ATTR_EXP_YEAR_ENCRYPTED_VALUE))
			{
				SCXmlUtil.setAttribute(paymentMethod, "CreditCardExpDate",(creditCardExpMonth + WSCPaymentUtil.PAYMENT_ATTR_EXP_MONTH_YEAR_SEPARATOR_ENCRYPTED_VALUE + creditCardExpYear));
			}

			// Need to remove month and year attributes
			paymentMethod.removeAttribute("CreditCardExpMonth");
			paymentMethod.removeAttribute("CreditCardExpYear");

		}
	}
	/**
	 * Carries secure authentication codes from the original input onto output payment methods.
	 * Credit-card inputs that have a code are keyed by PaymentKey when present; otherwise they are
	 * keyed by a composite of type, number, card type, display number and expiration date. For
	 * example, P, N, T, D and "07/2026" give "P_N_T_D_07/2026".
	 */
	private void updateSecureAuth(Element outEl, Element inputElem){
		Map<String,String> seucreAuthPaymentKeyMap=new HashMap<String, String>();
		Map<String,String> seucreAuthPaymentAttributesMap=new HashMap<String, String>();
		Element paymentMethodsElem=SCXmlUtil.getChildElement(inputElem, "PaymentMethods");
		
		if(!SCUtil.isVoid(paymentMethodsElem)){
			List<Element> paymentMethodList = SCXmlUtil.getElements(paymentMethodsElem, "PaymentMethod");
			for(Element paymentMethod : paymentMethodList){
				String paymentTypeGroup=SCXmlUtil.getAttribute(paymentMethod, "PaymentTypeGroup");
				String paymentKey=paymentMethod.getAttribute("PaymentKey");
				String secureAuthCode=paymentMethod.getAttribute("SecureAuthenticationCode");
				if(paymentTypeGroup.equals("CREDIT_CARD")){
					// The stored copy is changed here so the composite key uses the combined date
					// instead of separate month and year fields.
					combineExpirationDate(paymentMethod, null);
					String paymentType=paymentMethod.getAttribute("PaymentType");
					String creditCardNo=paymentMethod.getAttribute("CreditCardNo");
					String creditCardType=paymentMethod.getAttribute("CreditCardType");
					String displayCardNo=paymentMethod.getAttribute("DisplayCreditCardNo");
					String ccExpDate=paymentMethod.getAttribute("CreditCardExpDate");
					if(!SCUIUtils.isVoid(secureAuthCode)){
						if(!SCUIUtils.isVoid(paymentKey)){
							
							seucreAuthPaymentKeyMap.put(paymentKey, secureAuthCode);
						}else{
							
							seucreAuthPaymentAttributesMap.put(paymentType+"_"+creditCardNo+"_"+creditCardType+"_"+displayCardNo+"_"+ccExpDate, secureAuthCode);
						}
					}	
				}
			}
		}
		Element paymentMethodsOutElem=SCXmlUtil.getChildElement(outEl, "PaymentMethods");
		if(!SCUtil.isVoid(paymentMethodsOutElem)){
			List<Element> paymentMethodOutList = SCXmlUtil.getElements(paymentMethodsOutElem, "PaymentMethod");
			for(Element paymentMethod : paymentMethodOutList){
				String paymentKey=paymentMethod.getAttribute("PaymentKey");
				String paymentTypeGroup=SCXmlUtil.getAttribute(paymentMethod, "PaymentTypeGroup");
				
				// Starts empty, so a method without a PaymentKey falls through to the attribute
				// match.
				String secureAuthCode="";
				if(!SCUIUtils.isVoid(paymentKey)){
					secureAuthCode=seucreAuthPaymentKeyMap.get(paymentKey);
					
				}
				if(!SCUIUtils.isVoid(secureAuthCode)){
					paymentMethod.setAttribute("SecureAuthenticationCode", secureAuthCode);
				}
				else{
					// The composite-key fallback applies only to credit cards, and it builds the
					// key the same way as the input side.
					if(paymentTypeGroup.equals("CREDIT_CARD")){
						String paymentType=paymentMethod.getAttribute("PaymentType");
						String creditCardNo=paymentMethod.getAttribute("CreditCardNo");
						String creditCardType=paymentMethod.getAttribute("CreditCardType");
						String displayCardNo=paymentMethod.getAttribute("DisplayCreditCardNo");
						String ccExpDate=paymentMethod.getAttribute("CreditCardExpDate");
						secureAuthCode=seucreAuthPaymentAttributesMap.get(paymentType+"_"+creditCardNo+"_"+creditCardType+"_"+displayCardNo+"_"+ccExpDate);
						if(!SCUIUtils.isVoid(secureAuthCode)){
							paymentMethod.setAttribute("SecureAuthenticationCode", secureAuthCode);				
						}
					}
				}
			}
		}
	}
	

}
