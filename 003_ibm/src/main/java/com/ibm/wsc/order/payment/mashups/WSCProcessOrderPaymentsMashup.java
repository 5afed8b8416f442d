package com.ibm.wsc.order.payment.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.payment.WSCPaymentUtil;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * This mashup updates the payment methods in the output
 * of processOrderPayments. It also checks the output to
 * see if authorization was successful or not.
 */
public class WSCProcessOrderPaymentsMashup extends WSCBaseMashup
{		
	/**
	 * Replaces the processOrderPayments output with a new Order element. When a charge failed, it
	 * holds the full order details plus the errors. Otherwise it holds only the order key, the
	 * flag and the charge details.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		/**
		   * Update the payment methods unless encryption of the
		   * additional credit card attributes is switched off.
		   */
		Object encryptFlag=WSCMashupUtils.getAttributeFromUIContext(uiContext,
					"WSC_ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_ATTRS",
					false);
		// Payment methods are updated when the flag is unset or true and skipped only when it is
		// explicitly false. A set value must be a Boolean or the cast throws.
		if(SCUtil.isVoid(encryptFlag) || ((Boolean) encryptFlag).booleanValue()){
		outEl = WSCPaymentUtil.updatePaymentMethodsElem(uiContext, outEl);
		}
		
		/* Look for a charge transaction that was not successful
		 * and report its errors in the output.
		 */
		boolean errorFound = false;
		
		Element getCompleteOrderDetailsOutput = null;

		Element chargeTransactionsDetails = SCXmlUtil.getChildElement(
				outEl, "ChargeTransactionDetails");
		
		String orderHeaderKey = SCXmlUtil.getAttribute(outEl,
				"OrderHeaderKey");

		// Only the first failed charge transaction is reported. The loop stops there, so later
		// failures are not merged.
		if (!SCUIUtils.isVoid(chargeTransactionsDetails)) {
			for (Iterator iterator = SCXmlUtil.getChildrenList(
					chargeTransactionsDetails).iterator(); iterator.hasNext();) {

				Element chargeTransactionDetail = (Element) iterator.next();
				String paymentTransactionSuccessful = SCXmlUtil.getAttribute(
						chargeTransactionDetail,
						"PaymentTransactionSuccessful");
				if (paymentTransactionSuccessful
						.equalsIgnoreCase("N")) {
					errorFound = true;

					// lets call getCompleteOrderDetails to get the full list of
					// payment methods and then
					// populate the error list and send that in output of
					// processOrderPayments

					getCompleteOrderDetailsOutput = getCompleteOrderDetails(
							orderHeaderKey, uiContext);
					
					// The order details fetched here replace outEl as the output, so anything else
					// in outEl is not returned.
					SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput,"ErrorFound", "Y");

					// This must run before the merge below. The merge deep-copies the charge
					// detail, and the copy only carries error messages that are already present.
					mergePaymentTransactionErrorList(uiContext,
							chargeTransactionDetail);

					mergeInErrorsToProcessOrderPayments(
							getCompleteOrderDetailsOutput, chargeTransactionDetail);

					// we can break as soon as we find one error
					break;
				}
			}
		}

		// The order details are only fetched on the error path, so here the output is always a
		// fresh Order element.
		if(!errorFound){
			
			if(getCompleteOrderDetailsOutput == null){
				getCompleteOrderDetailsOutput = SCXmlUtil.createDocument(
						"Order").getDocumentElement();
			}
			
			SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput, "OrderHeaderKey",
					orderHeaderKey);
			SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput, "ErrorFound",
					"N");
			
			// Copies the charge details into the new document, since outEl itself is not returned.
			SCXmlUtil.importElement(getCompleteOrderDetailsOutput, SCXmlUtil
					.getChildElement(outEl,
							"ChargeTransactionDetails"));
		}
		
		
		return getCompleteOrderDetailsOutput;
	}

	/**
	 * Gets the complete order details for the given order header key.
	 */
	private Element getCompleteOrderDetails(final String orderHeaderKey,
			SCUIContext uiContext) {
		
		Element output = null;
		final Element input = SCXmlUtil.createDocument("Order")
				.getDocumentElement();
		
		SCXmlUtil.setAttribute(input, "OrderHeaderKey",
				orderHeaderKey);
		
		// The details request sets RetrieveDefaultCustomerPaymentMethod to "N".
		SCXmlUtil.setAttribute(input,
				"RetrieveDefaultCustomerPaymentMethod",
				"N");

		if (!SCUtil.isVoid(input)) {
			try {
		
				output = (Element) SCUIMashupHelper.invokeMashup(
						"wsc_paymentConfirmation_getCompleteOrderDetails", input,
						uiContext);
			
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		}
		
		
		return output;
	}

	/**
	 * This method merges the charge transaction detail of process payments
	 * into the matching payment method of the target.
	 */
	private void mergeInErrorsToProcessOrderPayments(
			Element mergeInTarget, Element chargeTransactionDetail) {
		
		final String paymentKeyToMatch = SCXmlUtil.getAttribute(
				chargeTransactionDetail, "PaymentKey");
		
		Element paymentMethods = SCXmlUtil.getChildElement(mergeInTarget, "PaymentMethods");

		for (Element paymentMethod : SCXmlUtil
				.getChildrenList(paymentMethods)) {
			final String paymentKey = SCXmlUtil.getAttribute(paymentMethod,
					"PaymentKey");

			// Keys are compared ignoring case. Every payment method with a matching key gets its
			// own copy.
			if (paymentKeyToMatch.equalsIgnoreCase(paymentKey)) {

				Element processChargeTransactionDetail = SCXmlUtil
						.createChild(paymentMethod, "ProcessChargeTransactionDetail");

				// The charge detail belongs to outEl's document. Appending it directly to a node
				// of another document raises WRONG_DOCUMENT_ERR, so it is deep-imported first.
				Element newChargeTransactionDetail = (Element) processChargeTransactionDetail.getOwnerDocument().importNode(
						chargeTransactionDetail, true);

				processChargeTransactionDetail
						.appendChild(newChargeTransactionDetail);
			}

		}
	}

	
	/**
	 * This method sets the authorization credit card transaction 
	 * error messages into the payment transaction error list of the
	 * charge transaction detail, when that list is missing or empty.
	 * 
	 * @param uiContext
	 * @param chargeTransactionDetail
	 */
	public static void mergePaymentTransactionErrorList(
			SCUIContext uiContext, Element chargeTransactionDetail){
		
		Element paymentTransactionErrorList = SCXmlUtil.getChildElement(chargeTransactionDetail,"PaymentTransactionErrorList");
		
		// Existing error entries are left alone. The list is filled only when missing or without
		// child nodes. Any child node counts, including whitespace text.
		if (SCUIUtils.isVoid(paymentTransactionErrorList) || paymentTransactionErrorList.getChildNodes().getLength()<=0){
			if (SCUIUtils.isVoid(paymentTransactionErrorList)){
				paymentTransactionErrorList = SCXmlUtil.createChild(chargeTransactionDetail, "PaymentTransactionErrorList");
			}		
			
			Element creditCardTransactions = SCXmlUtil.getChildElement(chargeTransactionDetail,"CreditCardTransactions");
			// Each credit card transaction adds one error carrying its InternalReturnMessage. With
			// no transactions, a single localized generic message is added instead.
			if (!SCUIUtils.isVoid(creditCardTransactions) && creditCardTransactions.getChildNodes().getLength() >0){

				for (Element creditCardTransaction : SCXmlUtil.getChildrenList(creditCardTransactions)){
					Element paymentTransactionError = SCXmlUtil.createChild(paymentTransactionErrorList, "PaymentTransactionError");
					SCXmlUtil.setAttribute(paymentTransactionError, "Message", SCXmlUtil.getAttribute(creditCardTransaction, "InternalReturnMessage"));
				}
			} else {
				Element paymentTransactionError = SCXmlUtil.createChild(paymentTransactionErrorList, "PaymentTransactionError");
				SCXmlUtil.setAttribute(paymentTransactionError, "Message", SCUILocalizationHelper.getString(uiContext, "AuthorizationFailedNoAdditionalDetails"));
			}
		}
	}

	
	
}
