/*
 * Prepares payment-capture input and reshapes its output, sharing state between the two through UI
 * context attributes keyed to this mashup. massageInput keeps an untouched copy of the input and
 * then cleans each PaymentMethod: it joins the expiry month and year, drops masked values and
 * drops attributes such as OrganizationCode and PaymentTypeGroup. It also records whether the
 * bill-to address should be saved on the order. massageOutput reads those attributes back, so it
 * relies on massageInput having run first for the same call. It restores secure authentication
 * codes, reports the newest failed charge per payment, sets ErrorFound and may update the order's
 * bill-to address.
 */
package com.ibm.wsc.order.payment.mashups;

import com.ibm.isccs.order.mashups.SCCSProcessOrderPaymentsMashup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * this class is used as mashup hook for capturePayment api
 *
 */
public class WSCCapturePaymentMashup extends WSCPrepareOrderCouponsWithNotes {

    Element outputElem = null;

    /**
     * Returns the result of a second super.massageInput call on inputEl; the first call's result
     * is only used to find the PaymentMethods to clean.
     */
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        // With no input, builds an empty root element named after the first child of the mashup
        // definition's API/Input element, so the steps below have an element to work on.
        if (SCUtil.isVoid(inputEl)) {
            Element eInput = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API"), "Input");
            if (!SCUtil.isVoid(eInput)) {
                inputEl = SCXmlUtil.createDocument(SCXmlUtil.getFirstChildElement(eInput).getNodeName()).getDocumentElement();
            }
        }
        // The copy is taken before any cleaning, so updateSecureAuth can still read
        // PaymentTypeGroup and the card attributes after they are removed below.
        Element originalInput = SCXmlUtil.getCopy(inputEl);
        WSCMashupUtils.addAttributeToUIContext(uiContext, "capturePaymentInput", this, originalInput);
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
        Element paymentMethods = SCXmlUtil.getChildElement(eInput, "PaymentMethods");

        if (!SCUtil.isVoid(paymentMethods)) {
            for (Element paymentMethod : SCXmlUtil.getChildrenList(paymentMethods)) {
                if (!SCUtil.isVoid(paymentMethod)) {
                    combineExpirationDate(paymentMethod, uiContext);
                    // Attributes that hold masked text ("*******") are removed, so the mask itself
                    // is not passed on as a new value.
                    if (paymentMethod.getAttribute("CreditCardName").contains("*******")) {
                        paymentMethod.removeAttribute("CreditCardName");
                    }
                    if (paymentMethod.getAttribute("FirstName").contains("*******")) {
                        paymentMethod.removeAttribute("FirstName");
                    }
                    if (paymentMethod.getAttribute("MiddleName").contains("*******")) {
                        paymentMethod.removeAttribute("MiddleName");
                    }
                    if (paymentMethod.getAttribute("LastName").contains("*******")) {
                        paymentMethod.removeAttribute("LastName");
                    }
                    if (paymentMethod.getAttribute("CreditCardExpDate").equals("**/**")) {
                        paymentMethod.removeAttribute("CreditCardExpDate");
                    }
                    if (SCXmlUtil.hasAttribute(paymentMethod, "OrganizationCode")) {
                        paymentMethod.removeAttribute("OrganizationCode");
                    }
                    if (SCXmlUtil.hasAttribute(paymentMethod, "NoProcessingRequired")) {
                        paymentMethod.removeAttribute("NoProcessingRequired");
                    }
                    if (SCXmlUtil.hasAttribute(paymentMethod, "SellerOrganizationCode")) {
                        paymentMethod.removeAttribute("SellerOrganizationCode");
                    }
                    if (SCXmlUtil.hasAttribute(paymentMethod, "SaveBillToOnOrder")) {
                        // The flag goes into the UI context only when the value is "Y".
                        // PersonInfoBillTo is stored whenever the attribute is present, and
                        // massageOutput reads it only when the flag is "Y".
                        if (paymentMethod.getAttribute("SaveBillToOnOrder").equals("Y")) {
                            WSCMashupUtils.addAttributeToUIContext(uiContext, "callUpdateBillToOrder", this, "Y");
                        }
                        Element originalPersonInfoBillTo = SCXmlUtil.getChildElement(paymentMethod, "PersonInfoBillTo");
                        if (!SCUIUtils.isVoid(originalPersonInfoBillTo)) {
                            WSCMashupUtils.addAttributeToUIContext(uiContext, "originalPersonInfoBillTo", this, originalPersonInfoBillTo);
                        }
                        // Removed from the element only after its value and the bill-to child have
                        // been saved.
                        paymentMethod.removeAttribute("SaveBillToOnOrder");
                    }
                    if (SCXmlUtil.hasAttribute(paymentMethod, "PaymentTypeGroup")) {
                        paymentMethod.removeAttribute("PaymentTypeGroup");
                    }

                }
            }
        }
        return super.massageInput(inputEl, mashupMetaData, uiContext);
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // The base result is discarded; the steps below change outEl in place.
        super.massageOutput(outEl, mashupMetaData, uiContext);
        Element originalInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "capturePaymentInput", this, true);
        // Copies codes from the input copy saved by massageInput onto the output payment methods.
        updateSecureAuth(outEl, originalInput);
        Element chargeTransactionDetails = SCXmlUtil.getChildElement(outEl, "ChargeTransactionDetails", true);
        List<Element> chargeTransactionDetailsList;
        chargeTransactionDetailsList = SCXmlUtil.getChildrenList(chargeTransactionDetails);
        boolean errorFound = false;
        if (chargeTransactionDetailsList.size() > 0) {
            // Map<paymentkey,ChargeTransactionDetailElement>
            HashMap<String,Element> chargeTransactionsMap = new HashMap<>();
            // For each payment key, keep the charge transaction detail with the latest transaction date.
            for (Element chargeTransactionDetail : chargeTransactionDetailsList ) {
                // Keeps one detail per PaymentKey, the one with the latest TransactionDate. For
                // example, if key K has details at 10:00 and 11:00, the 11:00 one is kept. On
                // equal dates the first one seen stays, because the comparison is strict.
                String paymentKey = chargeTransactionDetail.getAttribute("PaymentKey");
                YTimestamp currentTransactionDate = YTimestamp.newTimestamp(chargeTransactionDetail.getAttribute("TransactionDate"));
                Element mapChargeTransactionDetail = chargeTransactionsMap.get(paymentKey);
                if (!SCUtil.isVoid(mapChargeTransactionDetail) ) {
                    YTimestamp mapTransactionDate = YTimestamp.newTimestamp(mapChargeTransactionDetail.getAttribute("TransactionDate"));
                    if (currentTransactionDate.compareTo(mapTransactionDate) > 0) {
                        chargeTransactionsMap.put(paymentKey, chargeTransactionDetail);
                    }
                }
                else {
                    chargeTransactionsMap.put(paymentKey, chargeTransactionDetail);
                }
            }
            Element paymentMethods = SCXmlUtil.getChildElement(outEl, "PaymentMethods");
            // Only the newest detail per payment is tested. An ERROR followed by a later non-error
            // detail for the same key is therefore not reported.
            for (Element paymentMethod : SCXmlUtil.getChildrenList(paymentMethods)) {
                String paymentKey = SCXmlUtil.getAttribute(paymentMethod, "PaymentKey");
                Element chargeTransactionDetail = chargeTransactionsMap.get(paymentKey);
                if (!SCUtil.isVoid(chargeTransactionDetail)) {
                    String status = SCXmlUtil.getAttribute(chargeTransactionDetail, "Status");
                    if (status.compareTo("ERROR") == 0) {
                        // Make a new element with the name of "ProcessChargeTransactionDetail".
                        Element processChargeTransactionDetail = SCXmlUtil.createChild(paymentMethod, "ProcessChargeTransactionDetail");
                        // importNode always creates a new copy, so the original detail stays under
                        // ChargeTransactionDetails while the copy is nested under the payment
                        // method.
                        Element newChargeTransactionDetail = (Element) processChargeTransactionDetail.getOwnerDocument().importNode(chargeTransactionDetail, true);
                        SCCSProcessOrderPaymentsMashup.mergePaymentTransactionErrorList(newChargeTransactionDetail);
                        SCXmlUtil.setAttribute(newChargeTransactionDetail, "PaymentTransactionSuccessful", "N");
                        processChargeTransactionDetail.appendChild(newChargeTransactionDetail);
                        errorFound = true ;
                        SCXmlUtil.setAttribute(outEl, "ErrorFound", "Y");

                    }
                }
            } // for loop ends here.
        }
        // Marks "N" when no details came back or when no payment's newest detail was an ERROR.
        if (!errorFound) {
            SCXmlUtil.setAttribute(outEl, "ErrorFound", "N");
        }
        Object encryptFlag = WSCMashupUtils.getAttributeFromUIContext(uiContext,
                "WSC_ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_ATTRS", false);
        // A missing flag counts as true, so payment methods are post-processed unless the context
        // explicitly holds false.
        if (SCUtil.isVoid(encryptFlag) || ((Boolean) encryptFlag).booleanValue()) {
            outEl = WSCPaymentUtil.updatePaymentMethodsElem(uiContext, outEl);
        }

        String callUpdateBillToOrder = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
                "callUpdateBillToOrder", this, true);
        // Set only when some input PaymentMethod had SaveBillToOnOrder="Y".
        if ("Y".equals(callUpdateBillToOrder)) {
            Element originalPersonInfoBillTo = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext,
                    "originalPersonInfoBillTo", this, true);
            callForOrderBillToChange(uiContext, outEl, originalPersonInfoBillTo);
        }
        return outEl;
    }

    /**
     * Builds an Order element with the output's OrderHeaderKey and the saved PersonInfoBillTo, and
     * sends it to the bill-to modification mashup. The result is not used, and an
     * XMLExceptionWrapper is rethrown unchanged to the caller of massageOutput.
     */
    private void callForOrderBillToChange(SCUIContext uiContext, Element outEl, Element originalPersonInfoBillTo) {
        Element output = null;
        Element orderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
        orderInput.setAttribute("OrderHeaderKey", outEl.getAttribute("OrderHeaderKey"));
        if (SCUIUtils.isVoid(originalPersonInfoBillTo)) {
            Element paymentmethodsElem = SCXmlUtil.getChildElement(outEl, "PaymentMethods");
            ArrayList<Element> paymentMethodElemList = SCXmlUtil.getChildren(paymentmethodsElem, "PaymentMethod");
            paymentMethodElemList.size();
        }
        SCXmlUtil.importElement(orderInput, originalPersonInfoBillTo);
        try {
            output = (Element) SCUIMashupHelper.invokeMashup("paymentConfirmation_modifyBillToAddressOnOrder", orderInput, uiContext);
        } catch (APIManager.XMLExceptionWrapper e) {
            throw e;
        }
    }
	
	/**
    * This method will combine expiration month AND expiration year to create expiration date.
	* @param paymentMethod paymentMethod element where user enters card details
	* @param uiContext UI context object
	*/
    public static void combineExpirationDate(Element paymentMethod, SCUIContext uiContext) {
		// Acts only when both parts are present; a lone month or year is left as it is.
		if (SCXmlUtil.hasAttribute(paymentMethod, "CreditCardExpMonth") && SCXmlUtil.hasAttribute(paymentMethod, "CreditCardExpYear")) {
			String creditCardExpMonth = SCXmlUtil.getAttribute(paymentMethod, "CreditCardExpMonth");
			String creditCardExpYear = SCXmlUtil.getAttribute(paymentMethod, "CreditCardExpYear");

			// For example, month "04" and year "2027" give CreditCardExpDate "04/2027". If either
			// part is "**", no date is written and any existing CreditCardExpDate is left in
			// place.
			if (!creditCardExpMonth.equals("**") && !creditCardExpYear.equals("**"))
				SCXmlUtil.setAttribute(paymentMethod, "CreditCardExpDate", creditCardExpMonth + "/" + creditCardExpYear);

			// Both parts are removed even when they were masked, so only CreditCardExpDate can
			// carry the expiry onward.
			paymentMethod.removeAttribute("CreditCardExpMonth");
			paymentMethod.removeAttribute("CreditCardExpYear");
		}
	}

     /**
      * @param outEl
      * @param inputElem
      *
      * This function copies the secure authentication code value from the input document to the output.
      */
    private void updateSecureAuth(Element outEl, Element inputElem) {
        // Codes are indexed by PaymentKey for known payments. Credit cards without a key are
        // indexed by a composite key joined with "_", for example type "CC", number "n1", card
        // type "VISA", display "1111", expiry "04/2027" giving "CC_n1_VISA_1111_04/2027".
        Map<String,String> seucreAuthPaymentKeyMap = new HashMap<>();
        Map<String,String> seucreAuthPaymentAttributesMap = new HashMap<>();
        Element paymentMethodsElem = SCXmlUtil.getChildElement(inputElem, "PaymentMethods");
        if (!SCUtil.isVoid(paymentMethodsElem)) {
            List<Element> paymentMethodList = SCXmlUtil.getElements(paymentMethodsElem, "PaymentMethod");
            for (Element paymentMethod : paymentMethodList) {
                String paymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentTypeGroup");
                String paymentKey = paymentMethod.getAttribute("PaymentKey");
                String secureAuthCode = paymentMethod.getAttribute("SecureAuthenticationCode");
                // Only credit-card entries that carry a non-empty SecureAuthenticationCode are
                // recorded.
                if (paymentTypeGroup.equals("CREDIT_CARD")) {
                    String paymentType =  paymentMethod.getAttribute("PaymentType");
                    String creditCardNo =  paymentMethod.getAttribute("CreditCardNo");
                    String creditCardType =  paymentMethod.getAttribute("CreditCardType");
                    String displayCardNo =  paymentMethod.getAttribute("DisplayCreditCardNo");
                    String ccExpDate =  paymentMethod.getAttribute("CreditCardExpDate");
                    if (!SCUIUtils.isVoid(secureAuthCode)) {
                        if (!SCUIUtils.isVoid(paymentKey)) {
                            seucreAuthPaymentKeyMap.put(paymentKey, secureAuthCode) ;
                        } else {
                            seucreAuthPaymentAttributesMap.put(paymentType + "_" + creditCardNo + "_" + creditCardType + "_" + displayCardNo + "_" + ccExpDate, secureAuthCode);
                        }
                    }

                }
            }
        }

        Element paymentMethodsOutElem = SCXmlUtil.getChildElement(outEl, "PaymentMethods");
        if (!SCUtil.isVoid(paymentMethodsOutElem)) {
            List<Element> paymentMethodOutList = SCXmlUtil.getElements(paymentMethodsOutElem, "PaymentMethod");
            for (Element paymentMethod : paymentMethodOutList) {
                String paymentKey = paymentMethod.getAttribute("PaymentKey");
                String paymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentTypeGroup");
                String secureAuthCode = "";
                // The PaymentKey lookup is tried first. Output credit cards with no code found by
                // key fall back to the composite key, built from the same five attributes in the
                // same order.
                if (!SCUIUtils.isVoid(paymentKey)) {
                    secureAuthCode = seucreAuthPaymentKeyMap.get(paymentKey);
                }
                if (!SCUIUtils.isVoid(secureAuthCode)) {
                    paymentMethod.setAttribute("SecureAuthenticationCode", secureAuthCode);
                } else if (paymentTypeGroup.equals("CREDIT_CARD")) {
                    String paymentType =  paymentMethod.getAttribute("PaymentType");
                    String creditCardNo =  paymentMethod.getAttribute("CreditCardNo");
                    String creditCardType =  paymentMethod.getAttribute("CreditCardType");
                    String displayCardNo =  paymentMethod.getAttribute("DisplayCreditCardNo");
                    String ccExpDate =  paymentMethod.getAttribute("CreditCardExpDate");
                    secureAuthCode = seucreAuthPaymentAttributesMap.get(paymentType + "_" + creditCardNo + "_" + creditCardType + "_" + displayCardNo + "_" + ccExpDate) ;
                    if (!SCUIUtils.isVoid(secureAuthCode)) {
                        paymentMethod.setAttribute("SecureAuthenticationCode", secureAuthCode);
                    }
                }
            } // for loop
        }
    } // end of function
}
