/*
 * Prepares the input and output of a payment-capture mashup. On input it builds an empty root from
 * the mashup's API Input template when no input is given. It stores an untouched copy of the input
 * in the UI context. It then strips masked values and several attributes from each PaymentMethod,
 * and records whether the bill-to address should be saved. On output it restores secure
 * authentication codes from that stored copy and attaches the newest failed charge transaction to
 * each matching payment method. It then sets ErrorFound, optionally runs WSCPaymentUtil's
 * payment-method update, and may invoke a mashup that changes the order's bill-to address. UI
 * context attributes keyed with this instance carry state from massageInput to massageOutput, so
 * massageInput must run first for that state to exist.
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

public class WSCCapturePaymentMashup extends WSCPrepareOrderCouponsWithNotes {

    Element outputElem = null;

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        if (SCUtil.isVoid(inputEl)) {
            // With no input element, the root is named after the first child of the template's
            // API/Input element, so the parent class still receives a root of the expected name.
            Element eInput = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API"), "Input");
            if (!SCUtil.isVoid(eInput)) {
                inputEl = SCXmlUtil.createDocument(SCXmlUtil.getFirstChildElement(eInput).getNodeName()).getDocumentElement();
            }
        }
        // The copy is taken before the parent class and the cleanup below touch the input, so
        // updateSecureAuth later still sees PaymentTypeGroup, expiry month and year, and
        // SecureAuthenticationCode as the caller sent them.
        Element originalInput = SCXmlUtil.getCopy(inputEl);
        WSCMashupUtils.addAttributeToUIContext(uiContext, "capturePaymentInput", this, originalInput);

        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
        Element paymentMethods = SCXmlUtil.getChildElement(eInput, "PaymentMethods");
        if (!SCUtil.isVoid(paymentMethods)) {
            for (Element paymentMethod : SCXmlUtil.getChildrenList(paymentMethods)) {
                if (!SCUtil.isVoid(paymentMethod)) {
                    // Merging month and year first means a fully masked pair leaves no
                    // CreditCardExpDate, and a readable pair such as 05 and 2027 becomes 05/2027.
                    combineExpirationDate(paymentMethod, uiContext);
                    // Any value that contains the mask or is contained in it is dropped; the
                    // reverse check also catches shorter masks such as "***".
                    if (paymentMethod.getAttribute("CreditCardName").contains("*******") || "*******".contains(paymentMethod.getAttribute("CreditCardName"))) {
                        paymentMethod.removeAttribute("CreditCardName");
                    }
                    if (paymentMethod.getAttribute("FirstName").contains("*******") || "*******".contains(paymentMethod.getAttribute("FirstName"))) {
                        paymentMethod.removeAttribute("FirstName");
                    }
                    if (paymentMethod.getAttribute("MiddleName").contains("*******") || "*******".contains(paymentMethod.getAttribute("MiddleName"))) {
                        paymentMethod.removeAttribute("MiddleName");
                    }
                    if (paymentMethod.getAttribute("LastName").contains("*******") || "*******".contains(paymentMethod.getAttribute("LastName"))) {
                        paymentMethod.removeAttribute("LastName");
                    }
                    // Only the exact masked date form is removed; a partly masked date is kept.
                    if (paymentMethod.getAttribute("CreditCardExpDate").equals("**/****")) {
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
                    
                    // A present SaveBillToOnOrder flag is always removed, but only the value Y
                    // schedules the bill-to update in massageOutput.
                    if (SCXmlUtil.hasAttribute(paymentMethod, "SaveBillToOnOrder")) {
                    	
                    	if (paymentMethod.getAttribute("SaveBillToOnOrder").equals("Y")) {
                    		WSCMashupUtils.addAttributeToUIContext(uiContext, "callUpdateBillToOrder", this, "Y");
                    	}
                    	
                        // The PersonInfoBillTo child is stored whenever the flag attribute exists,
                        // whatever its value, so callForOrderBillToChange can send it later.
                        final Element originalPersonInfoBillTo = SCXmlUtil.getChildElement(paymentMethod, "PersonInfoBillTo" );
                        if (!SCUIUtils.isVoid(originalPersonInfoBillTo)) {
                            WSCMashupUtils.addAttributeToUIContext(uiContext, "originalPersonInfoBillTo", this, originalPersonInfoBillTo);                        	
                        }                    	
                        
                    	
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
        super.massageOutput(outEl, mashupMetaData, uiContext);

        Element originalInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "capturePaymentInput", this, true);
        // Codes are restored before encryption and bill-to handling, using the input copy saved in
        // massageInput.
        updateSecureAuth(outEl, originalInput);

        Element chargeTransactionDetails = SCXmlUtil.getChildElement(outEl, "ChargeTransactionDetails", true);
        List<Element> chargeTransactionDetailsList = SCXmlUtil.getChildrenList(chargeTransactionDetails);
        boolean errorFound = false;

        // With no charge transaction details, the block is skipped and ErrorFound ends as N.
        if (chargeTransactionDetailsList.size() > 0) {

           // The map is indexed based on the payment key.
            HashMap<String, Element> chargeTransactionsMap = new HashMap<String, Element>();
            // Keeps only the latest transaction per PaymentKey: for details at 10:00 and 10:05 on
            // the same key, the 10:05 one wins; with equal timestamps the one seen first stays,
            // since the replacement needs a strictly later date.
            for (Element chargeTransactionDetail : chargeTransactionDetailsList) {
                String paymentKey = chargeTransactionDetail.getAttribute("PaymentKey");
                YTimestamp currentTransactionDate = YTimestamp.newTimestamp(chargeTransactionDetail.getAttribute("TransactionDate"));
                Element mapChargeTransactionDetail = chargeTransactionsMap.get(paymentKey);
                if (SCUtil.isVoid(mapChargeTransactionDetail)) {
                    chargeTransactionsMap.put(paymentKey, chargeTransactionDetail);
                } else {
                    YTimestamp mapTransactionDate = YTimestamp.newTimestamp(mapChargeTransactionDetail.getAttribute("TransactionDate"));
                    if (currentTransactionDate.compareTo(mapTransactionDate) > 0) {
                        chargeTransactionsMap.put(paymentKey, chargeTransactionDetail);
                    }
                }
            }

            Element paymentMethods = SCXmlUtil.getChildElement(outEl, "PaymentMethods");
            for (Element paymentMethod : SCXmlUtil.getChildrenList(paymentMethods)) {
                String paymentKey = SCXmlUtil.getAttribute(paymentMethod,"PaymentKey");
                Element chargeTransactionDetail = chargeTransactionsMap.get(paymentKey);
                if (!SCUtil.isVoid(chargeTransactionDetail)) {
                    String status = SCXmlUtil.getAttribute(chargeTransactionDetail,"Status");
                    // Only a status of exactly ERROR is reported; other statuses leave the payment
                    // method unchanged.
                    if (status.compareTo("ERROR")==0) {
                        Element processChargeTransactionDetail = SCXmlUtil.createChild(paymentMethod, "ProcessChargeTransactionDetail");
                        // A deep copy is imported, so the flag set below marks the copy and not
                        // the detail still under ChargeTransactionDetails.
                        Element newChargeTransactionDetail = (Element) processChargeTransactionDetail.getOwnerDocument().importNode(chargeTransactionDetail, true);
                        // The copy is passed to the shared error-list merge before it is marked
                        // unsuccessful and attached.
                        WSCProcessOrderPaymentsMashup.mergePaymentTransactionErrorList(uiContext, newChargeTransactionDetail);
                        SCXmlUtil.setAttribute(newChargeTransactionDetail, "PaymentTransactionSuccessful", "N");
                        processChargeTransactionDetail.appendChild(newChargeTransactionDetail);
                        errorFound = true;
                        // The attribute is set again for each failed payment method; the local
                        // flag stops the N below from overwriting it.
                        SCXmlUtil.setAttribute(outEl, "ErrorFound", "Y");
                    }
                }
            }
        }

        if (!errorFound) {
            SCXmlUtil.setAttribute(outEl, "ErrorFound", "N");
        }

        // Payment attributes are encrypted unless the caller explicitly set the flag to false.
        Object encryptFlag = WSCMashupUtils.getAttributeFromUIContext(uiContext, "WSC_ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_ATTRS", false);
        // Encryption runs when the context value is absent or true; a value that is not a Boolean
        // would throw ClassCastException on the cast.
        if (SCUtil.isVoid(encryptFlag) || (Boolean) encryptFlag) {
            outEl = WSCPaymentUtil.updatePaymentMethodsElem(uiContext, outEl);
        }
        
        // The constant comes first, so an absent flag simply skips the bill-to update.
        if ("Y".equals((String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "callUpdateBillToOrder", this, true))) {
            final Element originalPersonInfoBillTo = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "originalPersonInfoBillTo", this, true);
            callForOrderBillToChange(uiContext, outEl, originalPersonInfoBillTo);
        }                

        return outEl;
    }


    /**
     * Builds an Order element holding the output's OrderHeaderKey and the stored bill-to address,
     * then invokes the bill-to modification mashup with it.
     */
    private void callForOrderBillToChange(final SCUIContext uiContext, final Element outEl, Element originalPersonInfoBillTo) {
        Element output = null;
        final Element orderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
        orderInput.setAttribute("OrderHeaderKey", outEl.getAttribute("OrderHeaderKey"));
        // With no stored address, nothing is sent.
        if ( SCUIUtils.isVoid(originalPersonInfoBillTo) ) {

            return;

        }

        SCXmlUtil.importElement(orderInput, originalPersonInfoBillTo);

        try {
            // An XMLExceptionWrapper from the mashup propagates to the caller of massageOutput.
            output = (Element) SCUIMashupHelper.invokeMashup("paymentConfirmation_modifyBillToAddressOnOrder", orderInput, uiContext);

        } 
        catch (APIManager.XMLExceptionWrapper e) {
        	throw e;		
        }
        
    }
    
    /**
     * Replaces the separate month and year attributes with one CreditCardExpDate in month/year
     * form. Both attributes must exist. If either is exactly its mask, no date is written, but
     * both parts are still removed.
     */
    public static void combineExpirationDate(Element paymentMethod, SCUIContext uiContext) {
        if (SCXmlUtil.hasAttribute(paymentMethod, "CreditCardExpMonth") && SCXmlUtil.hasAttribute(paymentMethod, "CreditCardExpYear")) {
            String creditCardExpMonth = SCXmlUtil.getAttribute(paymentMethod, "CreditCardExpMonth");
            String creditCardExpYear = SCXmlUtil.getAttribute(paymentMethod, "CreditCardExpYear");
            if (!creditCardExpMonth.equals("**") && !creditCardExpYear.equals("****")) {
                SCXmlUtil.setAttribute(paymentMethod, "CreditCardExpDate", creditCardExpMonth + "/" + creditCardExpYear);
            }
            paymentMethod.removeAttribute("CreditCardExpMonth");
            paymentMethod.removeAttribute("CreditCardExpYear");
        }
    }

    /**
     * Copies SecureAuthenticationCode from the saved input onto output payment methods. Codes are
     * matched by PaymentKey when the input had one. Otherwise credit cards are matched by a key
     * joining type, card number, card type, display number and expiry date with underscores. For
     * example, CC, tok, VISA, 1111 and 05/2027 give CC_tok_VISA_1111_05/2027.
     */
    private void updateSecureAuth(Element outEl, Element inputElem) {
        Map<String, String> seucreAuthPaymentKeyMap = new HashMap<String, String>();
        Map<String, String> seucreAuthPaymentAttributesMap = new HashMap<String, String>();
        Element paymentMethodsElem = SCXmlUtil.getChildElement(inputElem, "PaymentMethods");
        if (!SCUtil.isVoid(paymentMethodsElem)) {
            List<Element> paymentMethodList = SCXmlUtil.getElements(paymentMethodsElem, "PaymentMethod");

            for (Element paymentMethod : paymentMethodList) {
                String paymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentTypeGroup");

                String paymentKey = paymentMethod.getAttribute("PaymentKey");
                String secureAuthCode = paymentMethod.getAttribute("SecureAuthenticationCode");

                // Only credit-card payment methods that carry a code are recorded.
                if (paymentTypeGroup.equals("CREDIT_CARD")) {
                    // The expiry is merged on the input copy so the composite key uses the same
                    // month/year form as the output's CreditCardExpDate.
                    combineExpirationDate(paymentMethod, null);
                    String paymentType = paymentMethod.getAttribute("PaymentType");
                    String creditCardNo = paymentMethod.getAttribute("CreditCardNo");
                    String creditCardType = paymentMethod.getAttribute("CreditCardType");
                    String displayCardNo = paymentMethod.getAttribute("DisplayCreditCardNo");
                    String ccExpDate = paymentMethod.getAttribute("CreditCardExpDate");

                    if (!SCUIUtils.isVoid(secureAuthCode)) {
                        if (!SCUIUtils.isVoid(paymentKey)) {
                            seucreAuthPaymentKeyMap.put(paymentKey, secureAuthCode);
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

                // The PaymentKey lookup is tried first; the composite lookup below is used only
                // when it yields no code.
                if (!SCUIUtils.isVoid(paymentKey)) {
                    secureAuthCode = seucreAuthPaymentKeyMap.get(paymentKey);
                } 
                if (!SCUIUtils.isVoid(secureAuthCode)) {
                    paymentMethod.setAttribute("SecureAuthenticationCode", secureAuthCode);
                } else {
                    // The composite fallback applies only to credit cards, matching how the input
                    // side filled that map.
                    if (paymentTypeGroup.equals("CREDIT_CARD")) {
                        String paymentType = paymentMethod.getAttribute("PaymentType");
                        String creditCardNo = paymentMethod.getAttribute("CreditCardNo");
                        String creditCardType = paymentMethod.getAttribute("CreditCardType");
                        String displayCardNo = paymentMethod.getAttribute("DisplayCreditCardNo");
                        String ccExpDate = paymentMethod.getAttribute("CreditCardExpDate");
                        secureAuthCode = seucreAuthPaymentAttributesMap.get(paymentType + "_" + creditCardNo + "_" + creditCardType + "_" + displayCardNo + "_" + ccExpDate);
                        if (!SCUIUtils.isVoid(secureAuthCode)) {
                            paymentMethod.setAttribute("SecureAuthenticationCode", secureAuthCode);
                        }
                    }
                }
            }
        }
    }
}
