/*
 * Post-processes the result of a payment-processing mashup call and decides what the screen
 * receives. When the UI-context encryption flag is absent or true, the payment methods are first
 * rewritten by WSCPaymentUtil. The first charge transaction whose PaymentTransactionSuccessful is
 * "N" triggers a second mashup that loads full order details, which are flagged ErrorFound="Y".
 * The failed transaction is then given error messages and attached under its matching payment
 * method. With no failure, a new minimal Order element is returned carrying the key,
 * ErrorFound="N", the draft flag and the charge transaction details.
 */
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
import java.util.List;

import org.w3c.dom.Element;

/**
 * Processes payment for the given order.
 */
public class WSCProcessOrderPaymentsMashup extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		// The base class result is not assigned, so the rest of the method keeps working on the
		// element it was given.
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		Object encryptFlag = WSCMashupUtils.getAttributeFromUIContext(uiContext, "WSC_ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_ATTRS", false);
		// A missing flag counts as true, so the payment-method update is skipped only when the
		// context explicitly holds false.
		if(SCUtil.isVoid(encryptFlag) || (Boolean)encryptFlag){
			outEl = WSCPaymentUtil.updatePaymentMethodsElem(uiContext, outEl);
		}
		
		// Stays null until a failed transaction is found; on failure it becomes the method's
		// return value.
		Element getCompleteOrderDetailsOutput = null;
		boolean errorFound = false;

		Element chargeTransactionsDetails = SCXmlUtil.getChildElement(outEl, "ChargeTransactionDetails");
		String orderHeaderKey =  SCXmlUtil.getAttribute(outEl, "OrderHeaderKey");

		if (!SCUIUtils.isVoid(chargeTransactionsDetails)) {
			// Because of the break below, only the first failed transaction is handled; any later
			// failures are not merged into the result.
			for (Iterator it = SCXmlUtil.getChildrenList(chargeTransactionsDetails).iterator(); it.hasNext();) {
				Element chargeTransactionDetail = (Element) it.next();
				String paymentTransactionSuccessful = SCXmlUtil.getAttribute(chargeTransactionDetail, "PaymentTransactionSuccessful");
				// Only "N" in either case marks a failure; any other value is treated as success.
				if (paymentTransactionSuccessful.equalsIgnoreCase("N")) {
					errorFound = true;

					getCompleteOrderDetailsOutput = getCompleteOrderDetails(orderHeaderKey, uiContext);
					
					SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput, "ErrorFound", "Y");

					// Messages are added to the transaction before it is copied into the order
					// details, so the copied transaction already carries them.
					mergePaymentTransactionErrorList(uiContext, chargeTransactionDetail);
					mergeInErrorsToProcessOrderPayments(getCompleteOrderDetailsOutput, chargeTransactionDetail);

					break;
				}
			}
		}

		// On success no order details were fetched, so the result is built from scratch rather
		// than from the mashup output.
		if (!errorFound) {
			if (getCompleteOrderDetailsOutput == null)
				getCompleteOrderDetailsOutput = SCXmlUtil.createDocument("Order").getDocumentElement();

			SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput, "OrderHeaderKey", orderHeaderKey);
			SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput, "ErrorFound", "N");
			SCXmlUtil.setAttribute(getCompleteOrderDetailsOutput, "DraftOrderFlag", SCXmlUtil.getAttribute(outEl, "DraftOrderFlag"));
			// Carries the charge transaction results into the new element so the caller still sees
			// per-payment outcomes.
			SCXmlUtil.importElement(getCompleteOrderDetailsOutput, SCXmlUtil.getChildElement(outEl, "ChargeTransactionDetails"));
		}
		// On failure this is the getCompleteOrderDetails output, not the element this method was
		// given.
		return getCompleteOrderDetailsOutput;
	}

	/**
	 * Invokes getCompleteOrderDetails Mashup
	 * @param orderHeaderKey - Order Header Key
	 * @param uiContext - UI Context
	 * @return getCompleteOrderDetails API Output
	 */
	private Element getCompleteOrderDetails(String orderHeaderKey, SCUIContext uiContext) {
		Element output = null;
		
		Element input = SCXmlUtil.createDocument("Order").getDocumentElement();
		SCXmlUtil.setAttribute(input, "OrderHeaderKey", orderHeaderKey);
		// Asks the order-details call not to return the customer's default payment method, only
		// the order's own.
		SCXmlUtil.setAttribute(input, "RetrieveDefaultCustomerPaymentMethod", "N");
		
		if (!SCUtil.isVoid(input)) {
			try {
				// API failures from this call are rethrown unchanged, so they propagate out of
				// massageOutput instead of producing a result.
				output = (Element) SCUIMashupHelper.invokeMashup("wsc_paymentConfirmation_getCompleteOrderDetails", input, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		}

		return output;
	}

	/**
	 * Merges errors to processOrderPaymentsOutput
	 * @param mergeInTarget - Target Element
	 * @param chargeTransactionDetail
	 */
	private void mergeInErrorsToProcessOrderPayments(Element mergeInTarget, Element chargeTransactionDetail) {
		String paymentKeyToMatch = SCXmlUtil.getAttribute(chargeTransactionDetail, "PaymentKey");
        Element paymentMethods = SCXmlUtil.getChildElement(mergeInTarget, "PaymentMethods");
        // Each payment method whose PaymentKey equals the transaction's key, ignoring case, gets
        // its own ProcessChargeTransactionDetail child, so duplicate keys each receive a copy.
        for (Element paymentMethod : SCXmlUtil.getChildrenList(paymentMethods)) {
            String paymentKey = SCXmlUtil.getAttribute(paymentMethod, "PaymentKey");
            if (paymentKeyToMatch.equalsIgnoreCase(paymentKey)) {
                Element processChargeTransactionDetail = SCXmlUtil.createChild(paymentMethod, "ProcessChargeTransactionDetail");
                // importNode is needed because the transaction belongs to a different document;
                // the deep flag also copies its error list and card transactions.
                Element newChargeTransactionDetail = (Element) processChargeTransactionDetail.getOwnerDocument().importNode(chargeTransactionDetail, true);
                processChargeTransactionDetail.appendChild(newChargeTransactionDetail);
            }
        }
	}
	
	/**
	 * Method to add payment transaction errors
	 * @param uiContext - UI Context
	 * @param chargeTransactionDetail - Charge Transaction Detail Element
	 */
	public static void mergePaymentTransactionErrorList(SCUIContext uiContext, Element chargeTransactionDetail) {
		Element paymentTransactionErrorList = SCXmlUtil.getChildElement(chargeTransactionDetail, "PaymentTransactionErrorList");
		// Messages are generated only when the error list is missing or has no child nodes; any
		// existing list entries are left as they are.
		if (SCUIUtils.isVoid(paymentTransactionErrorList) || (paymentTransactionErrorList.getChildNodes().getLength() <= 0)) {
			if (SCUIUtils.isVoid(paymentTransactionErrorList)) {
				paymentTransactionErrorList = SCXmlUtil.createChild(chargeTransactionDetail, "PaymentTransactionErrorList");
			}
			Element creditCardTransactions = SCXmlUtil.getChildElement(chargeTransactionDetail, "CreditCardTransactions");
			//Use the credit card transaction messages if present, otherwise a generic message
			if (!SCUIUtils.isVoid(creditCardTransactions) && (creditCardTransactions.getChildNodes().getLength() > 0)) {
				// One PaymentTransactionError is created per card-transaction child, for example
				// two CreditCardTransaction elements yield two errors, each with that child's
				// InternalReturnMessage.
				List<Element> creditCardTransactionsList = SCXmlUtil.getChildrenList(creditCardTransactions);
				for (Element creditCardTransaction : creditCardTransactionsList) {
					Element paymentTransactionError = SCXmlUtil.createChild(paymentTransactionErrorList, "PaymentTransactionError");
					SCXmlUtil.setAttribute(paymentTransactionError, "Message",SCXmlUtil.getAttribute(creditCardTransaction, "InternalReturnMessage"));
				}
			} else {
				Element paymentTransactionError = SCXmlUtil.createChild(paymentTransactionErrorList, "PaymentTransactionError");
				// Without card transactions, a single localized generic authorization-failure
				// message is used instead.
				SCXmlUtil.setAttribute(paymentTransactionError, "Message", SCUILocalizationHelper.getString(uiContext, "AuthorizationFailedNoAdditionalDetails"));
			}
		}
	}
}
