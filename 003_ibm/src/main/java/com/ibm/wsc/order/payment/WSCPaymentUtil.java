package com.ibm.wsc.order.payment;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.List;

import org.w3c.dom.Element;

/**
 * <p>
 * A <code>Utility class</code> that contains methods to abstract commonly used
 * Payments methods
 * </p>
 */
public class WSCPaymentUtil {
	
    /**
     * flag name for encrypting the additional credit card attributes
     */
    public static final String SHOULD_ENCRYPT_PAYMENT_ATTR_FLAG = "WSC_ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_ATTRS";

    /**
     * used for masking the credit card name and the cardholder names
     */
    public static final String PAYMENT_ATTR_ENCRYPTED_VALUE = "*******";

    /**
     * separator between month and year of a credit card's expiration date
     */
    public static final String PAYMENT_ATTR_EXP_MONTH_YEAR_SEPARATOR_ENCRYPTED_VALUE = "/";

    /**
     * used for encrypting the expiration date of a credit card
     */
    public static final String PAYMENT_ATTR_EXP_DATE_ENCRYPTED_VALUE = "**/**";

    /**
     * used for encrypting the month of a credit card's expiration date
     */
    public static final String PAYMENT_ATTR_EXP_MONTH_ENCRYPTED_VALUE = "**";

    /**
     * used for encrypting the year of a credit card's expiration date
     */
    public static final String PAYMENT_ATTR_EXP_YEAR_ENCRYPTED_VALUE = "**";

    /**
     * <p>
     * This method returns the RuleValue by calling the
     * <code>wsc_PaymentCapture_getRuleDetails</code> mashup with the
     * <code>eRules</code> element as the input.
     * </p>
     * 
     * @param uiContext
     *            is an <code>SCUIContext</code> containing user specific terms
     *            such as the locale
     * @param sRuleName
     *            is the name of the RuleName to be invoked getRuleDetails API.
     * @param sOrganizationCode
     *            is the calling organization code
     * @param sDocumentType
     *            is the document type
     * @return the RuleValue element
     */
    public static Element getRuleValue(SCUIContext uiContext, String sRuleName, String sOrganizationCode, String sDocumentType) {
        // Only non-void arguments become attributes, so a null organization code or document type
        // is left out of the rule query.
        Element eRules = SCXmlUtil.createDocument("Rules").getDocumentElement();
        if (!SCUtil.isVoid(sRuleName)) {
            eRules.setAttribute("RuleSetFieldName", sRuleName);
        }
        if (!SCUtil.isVoid(sOrganizationCode)) {
            eRules.setAttribute("CallingOrganizationCode", sOrganizationCode);
        }

        if (!SCUtil.isVoid(sDocumentType)) {
            eRules.setAttribute("DocumentType", sDocumentType);
        }
        Element eRuleOutput = null;
        // The wrapper exception is rethrown unchanged, so mashup failures reach the caller as they
        // are.
        try {
            eRuleOutput = (Element) SCUIMashupHelper.invokeMashup("wsc_PaymentCapture_getRuleDetails", eRules, uiContext);
        } catch (APIManager.XMLExceptionWrapper e) {
            throw e;
        }
        return eRuleOutput;
    }

    /**
     * <p>
     * This method sets the credit card expiration month and year on the
     * PaymentMethods of the given element and masks the card attributes when
     * encryption is enabled
     * </p>
     * 
     * @param uiContext
     *            is an <code>SCUIContext</code> containing user specific terms
     *            such as the locale
     * @param outEl
     *            is the xml structure containing the PaymentMethods
     * @return the updated element
     */
    public static Element updatePaymentMethodsElem(SCUIContext uiContext, Element outEl) {
        // Modifies outEl in place and returns the same element. Without a PaymentMethods child, it
        // is returned untouched.
        Element paymentMethods = SCXmlUtil.getChildElement(outEl, "PaymentMethods");
        if (!SCUtil.isVoid(paymentMethods)) {

            List<Element> paymentMethodList = SCXmlUtil.getElements(paymentMethods, "PaymentMethod");

            for (Element paymentMethod : paymentMethodList) {

                // Encrypt payment type group attributes
                String paymentType = SCXmlUtil.getAttribute(paymentMethod, "PaymentTypeGroup");
                // Only CREDIT_CARD payment methods are changed, and every other payment type group
                // passes through as it is.
                if (paymentType.equals("CREDIT_CARD")) {

                    // set expiry date month and year if the value is not void
                    if (!SCUtil.isVoid(paymentMethod.getAttribute("CreditCardExpDate"))) {
                        // isDateEncrypted invokes the rule mashup on every call, so each credit
                        // card can cost up to two rule lookups.
                        if (isDateEncrypted(uiContext)) {
                            // add payment month, year as encrypted values
                            paymentMethod.setAttribute("CreditCardExpDate", PAYMENT_ATTR_EXP_DATE_ENCRYPTED_VALUE);
                            paymentMethod.setAttribute("CreditCardExpMonth", PAYMENT_ATTR_EXP_MONTH_ENCRYPTED_VALUE);
                            paymentMethod.setAttribute("CreditCardExpYear", PAYMENT_ATTR_EXP_YEAR_ENCRYPTED_VALUE);
                        } else {
                            // The stored date is split in one of two ways. "MM/YY" gives month MM
                            // and year YY, while "YYYY-MM-DD" gives month MM and year YYYY. Any
                            // other shape leaves CreditCardExpMonth and CreditCardExpYear unset.
                            String[] exp = paymentMethod.getAttribute("CreditCardExpDate").split(PAYMENT_ATTR_EXP_MONTH_YEAR_SEPARATOR_ENCRYPTED_VALUE);
                            // A month/year date gives month and year directly,
                            // otherwise try a year-month-day date
                            if (exp.length == 2) {
                                paymentMethod.setAttribute("CreditCardExpMonth", exp[0]);
                                paymentMethod.setAttribute("CreditCardExpYear", exp[1]);
                            } else {
                                exp = paymentMethod.getAttribute("CreditCardExpDate").split("-");
                                if (exp.length == 3) {
                                    paymentMethod.setAttribute("CreditCardExpMonth", exp[1]);
                                    paymentMethod.setAttribute("CreditCardExpYear", exp[0]);
                                }
                            }

                        }
                    }

                    // The names are masked only when the rule is true, and this happens even if
                    // CreditCardExpDate is void. Void names stay void, so they never show a masked
                    // value.
                    if (isDateEncrypted(uiContext)) {
                        // Encrypt the Credit card name and Cardholder name
                        if (!SCUtil.isVoid(paymentMethod.getAttribute("CreditCardName"))) {
                            paymentMethod.setAttribute("CreditCardName", PAYMENT_ATTR_ENCRYPTED_VALUE);
                        }

                        if (!SCUtil.isVoid(paymentMethod.getAttribute("FirstName"))) {
                            paymentMethod.setAttribute("FirstName", PAYMENT_ATTR_ENCRYPTED_VALUE);
                        }

                        if (!SCUtil.isVoid(paymentMethod.getAttribute("MiddleName"))) {
                            paymentMethod.setAttribute("MiddleName", PAYMENT_ATTR_ENCRYPTED_VALUE);
                        }

                        if (!SCUtil.isVoid(paymentMethod.getAttribute("LastName"))) {
                            paymentMethod.setAttribute("LastName", PAYMENT_ATTR_ENCRYPTED_VALUE);
                        }
                    }

                }
            }
        }
        return outEl;

    }

    /**
     * <p>
     * This method returns whether the given payment type has the attribute
     * ["NoProcessingRequired"] set to Y in the payment type list
     * </p>
     * 
     * @param paymentType
     *            is {@link String}
     * @param paymentTypeList
     *            is {@link Element} list
     * @return {@link boolean} value based on the Attribute["NoProcessingRequired"]
     */
    public static boolean isPaymentMethodNoProcessReqd(String paymentType, Element paymentTypeList) {

        // A null paymentTypeList gives false. Entries are compared by exact PaymentType, and the
        // first match whose flag is "Y" (any case) returns true. A match without the flag does not
        // stop the search, so a later duplicate can still return true.
        if (!SCUtil.isVoid(paymentTypeList)) {
            for (Element paymentTypeElem : SCXmlUtil.getChildrenList(paymentTypeList)) {
                if (!SCUtil.isVoid(paymentTypeElem)) {
                    String paymentTypeVal = paymentTypeElem.getAttribute("PaymentType");
                    if (paymentTypeVal.equals(paymentType)) {
                        String noProcessReqdFlag = paymentTypeElem.getAttribute("NoProcessingRequired");
                        if ((!SCUtil.isVoid(noProcessReqdFlag)) && noProcessReqdFlag.equalsIgnoreCase("Y")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * <p>
     * This method retrieves and returns the value for the Rule ["ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP"]
     * </p>
     * 
     * @param uiContext
     *            is an <code>SCUIContext</code> containing user specific terms
     *            such as the locale
     * @return {@link boolean} value based on the Rule Attribute["RuleSetValue"]
     */
    public static boolean isDateEncrypted(SCUIContext uiContext) {
        // The same rule value decides the masking of the expiration date and of the card and
        // holder names in updatePaymentMethodsElem.
        Element eRuleOutput = getRuleValue(uiContext, "ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP", null, null);
        return SCXmlUtil.getBooleanAttribute(eRuleOutput, "RuleSetValue");
    }

    /**
     * <p>
     * This method is used to find whether payment is enabled on the enterprise,
     * based on the 'PaymentConfigOnEnterprise' rule.
     * </p>
     * 
     * @param uiContext
     *            is an <code>SCUIContext</code> containing user specific terms
     *            such as the locale
     * @return  {@link boolean} value based on the Rule Attribute["RuleSetValue"]
     */

    public static boolean isPaymentEnabledOnEnterprise(SCUIContext uiContext) {
        // An empty Rules element is sent, so the mashup itself must define which rule is read.
        Element eRules = SCXmlUtil.createDocument("Rules").getDocumentElement();
        Element eRuleOutput  = null;

		try { 
			eRuleOutput = (Element) SCUIMashupHelper
					.invokeMashup("wsc_paymentCapture_getRulesDetails_PaymentConfigOnEnterprise",
							eRules, uiContext); 
			} catch(APIManager.XMLExceptionWrapper e) {
				throw e;
		}

  		// The result depends only on RuleSetValue in the mashup output.
  		return SCXmlUtil.getBooleanAttribute(eRuleOutput, "RuleSetValue"); 
    }
}
