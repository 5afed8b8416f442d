/*
 * Looks up configuration rules through mashups and masks credit-card details in payment-method
 * XML. getRuleValue builds a Rules element carrying only the filters that are not empty and
 * returns the mashup's output. isDateEncrypted reads one such rule as a boolean.
 * updatePaymentMethodsElem calls isDateEncrypted to decide, for each credit card, whether to mask
 * the expiration date and holder names or to split the date into month and year with a four-digit
 * year. isPaymentMethodNoProcessReqd scans a payment-type list for a "Y" flag, and
 * isPaymentEnabledOnEnterprise reads a boolean from a separate mashup called with an empty Rules
 * input.
 */
package com.ibm.wsc.order.payment;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSCPaymentUtil {


    /**
     * Key of a UI-context attribute; the change-order mashup reads it to decide whether to call
     * updatePaymentMethodsElem on its output.
     */
    public static final String SHOULD_ENCRYPT_PAYMENT_ATTR_FLAG="WSC_ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_ATTRS";
    /**
     * Written over holder-name attributes; the change-order mashup drops any name containing this
     * text, so the mask is never saved as a name.
     */
    public static final String PAYMENT_ATTR_ENCRYPTED_VALUE = "*******";
    /**
     * Joins month and year when a two-digit year is expanded here and when combineExpirationDate
     * rebuilds the date.
     */
    public static final String PAYMENT_ATTR_EXP_MONTH_YEAR_SEPARATOR_ENCRYPTED_VALUE = "/";
    /**
     * The change-order mashup matches this whole-date mask exactly to drop a masked date, and
     * combineExpirationDate matches the month and year masks exactly; changing any of these three
     * values breaks that recognition.
     */
    public static final String PAYMENT_ATTR_EXP_DATE_ENCRYPTED_VALUE = "**/****";
    public static final String PAYMENT_ATTR_EXP_MONTH_ENCRYPTED_VALUE = "**";
    public static final String PAYMENT_ATTR_EXP_YEAR_ENCRYPTED_VALUE = "****";
    /**
     * Prefixed to a two-digit year, so "26" becomes "2026".
     */
    public static final String CREDIT_CARD_EXPIRATION_YEAR_DEFAULT_FIRST_TWO_DIGITS = "20";


	/**
	 * Fetches the value for the rule passed in parameter
	 * @param uiContext
	 * @param sRuleName
	 * @param sOrganizationCode
	 * @param sDocumentType
	 * @return
	 */
	public static Element getRuleValue(SCUIContext uiContext, String sRuleName,String sOrganizationCode, String sDocumentType) {
		// Each attribute is set only when its argument is not void; isDateEncrypted passes null
		// for organization and document type, so only RuleSetFieldName is sent.
		Document docGetRuleInput = SCXmlUtil.createDocument("Rules");
		Element eRules = docGetRuleInput.getDocumentElement();
		if(!SCUtil.isVoid(sRuleName)){
			eRules.setAttribute("RuleSetFieldName", sRuleName);
		}
		if(!SCUtil.isVoid(sOrganizationCode)){
			eRules.setAttribute("CallingOrganizationCode", sOrganizationCode);
		}
		if(!SCUtil.isVoid(sDocumentType)){
			eRules.setAttribute("DocumentType", sDocumentType);		
		}
		try {
			// The mashup output is returned as is; callers read its RuleSetValue attribute.
			Element eRuleOutput = (Element)SCUIMashupHelper.invokeMashup("wsc_PaymentCapture_getRuleDetails", eRules, uiContext);
			return eRuleOutput;
		} 
		catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}

    /**
     *
     * Changes the paymentmethods element by replacing the values with **
     * @param uiContext
     * @param outEl
     * @return
     */
	public static Element updatePaymentMethodsElem(SCUIContext uiContext, Element outEl) {

        // If outEl has no PaymentMethods child, nothing changes and outEl is returned as given.
        Element paymentMethods = SCXmlUtil.getChildElement(outEl, "PaymentMethods");

        if(!SCUtil.isVoid(paymentMethods)){
            List<Element> paymentMethodList = SCXmlUtil.getElements(paymentMethods, "PaymentMethod");

            for(Element paymentMethod : paymentMethodList)
            {
                String paymentType  =SCXmlUtil.getAttribute(paymentMethod, "PaymentTypeGroup");

                // Only the CREDIT_CARD group is touched; other payment methods pass through
                // unchanged.
                if(paymentType.equals("CREDIT_CARD"))
                {

                    // Date handling needs a non-empty CreditCardExpDate, but the name masking
                    // further down runs even when the date is empty.
                    if(!SCUtil.isVoid(paymentMethod.getAttribute("CreditCardExpDate"))){

                        // Do we want to show/encrypt the date ? if yes , then write separate attributes else write the combined date
                        if(isDateEncrypted(uiContext)){

	    						/* Store the date somwhere else */
                            paymentMethod.setAttribute("UnEncryptedCreditCardExpDate", paymentMethod.getAttribute("CreditCardExpDate"));

	    						/* Mask the date and add the month and year */
                            paymentMethod.setAttribute("CreditCardExpDate", PAYMENT_ATTR_EXP_DATE_ENCRYPTED_VALUE);
                            // Month and year also carry masks; combineExpirationDate recognises
                            // these masks and does not rebuild a date from them on the way back
                            // in.
                            paymentMethod.setAttribute("CreditCardExpMonth", PAYMENT_ATTR_EXP_MONTH_ENCRYPTED_VALUE);
                            paymentMethod.setAttribute("CreditCardExpYear", PAYMENT_ATTR_EXP_YEAR_ENCRYPTED_VALUE);

                        }else {
                            // Month-first form: "07/26" gives month "07", year "2026" and the date
                            // rewritten as "07/2026"; "07/2026" keeps its date and gets year
                            // "2026".
                            String[] exp=paymentMethod.getAttribute("CreditCardExpDate").split("/");
                            if (exp.length==2) {
                                paymentMethod.setAttribute("CreditCardExpMonth", exp[0]);
                                if(!SCUtil.isVoid(exp[1]) && exp[1].length()==2) {
                                    paymentMethod.setAttribute("CreditCardExpYear", CREDIT_CARD_EXPIRATION_YEAR_DEFAULT_FIRST_TWO_DIGITS+exp[1]);
                                    paymentMethod.setAttribute("CreditCardExpDate",(exp[0]+ PAYMENT_ATTR_EXP_MONTH_YEAR_SEPARATOR_ENCRYPTED_VALUE+CREDIT_CARD_EXPIRATION_YEAR_DEFAULT_FIRST_TWO_DIGITS+exp[1]));
                                }
                                else {
                                    paymentMethod.setAttribute("CreditCardExpYear",exp[1]);
                                }
                            }
                            else{

                                // Year-first dashed form: "26-07-31" gives year "2026", month "07"
                                // and the date "2026-07-31"; a value that splits into neither two
                                // nor three parts gets no month or year.
                                exp = paymentMethod.getAttribute("CreditCardExpDate").split("-");
                                if (exp.length==3) {
                                    paymentMethod.setAttribute("CreditCardExpMonth", exp[1]);
                                    if(!SCUtil.isVoid(exp[0]) && exp[0].length()==2)
                                    {
                                        paymentMethod.setAttribute("CreditCardExpYear", CREDIT_CARD_EXPIRATION_YEAR_DEFAULT_FIRST_TWO_DIGITS+exp[0]);
                                        paymentMethod.setAttribute("CreditCardExpDate",(CREDIT_CARD_EXPIRATION_YEAR_DEFAULT_FIRST_TWO_DIGITS+exp[0]+"-"+exp[1]+"-"+exp[2]));
                                    }
                                    else {
                                        paymentMethod.setAttribute("CreditCardExpYear",exp[0]);
                                    }
                                }
                            }
                        }

                    }

                    // Only names that already hold a value are masked, so an empty name does not
                    // turn into a mask.
                    if (isDateEncrypted(uiContext)) {

                        // obfuscate the card holder name fields as well
                        if (!SCUtil.isVoid(paymentMethod.getAttribute("CreditCardName"))) {
                            paymentMethod.setAttribute("CreditCardName", PAYMENT_ATTR_ENCRYPTED_VALUE);
                        }
    					/* First Name  */
                        if (!SCUtil.isVoid(paymentMethod.getAttribute("FirstName"))) {
                            paymentMethod.setAttribute("FirstName", PAYMENT_ATTR_ENCRYPTED_VALUE);
                        }
    					/* Middle Name  */
                        if (!SCUtil.isVoid(paymentMethod.getAttribute("MiddleName"))) {
                            paymentMethod.setAttribute("MiddleName", PAYMENT_ATTR_ENCRYPTED_VALUE);
                        }
    					/* Last Name  */
                        if (!SCUtil.isVoid(paymentMethod.getAttribute("LastName"))) {
                            paymentMethod.setAttribute("LastName", PAYMENT_ATTR_ENCRYPTED_VALUE);
                        }
                    }
                }

            }
        }

        // The same element is changed in place and returned.
        return outEl;
    }

    /**
     * Returns true if the given payment type needs to by-pass processing
     *
     * @param paymentType
     * @param paymentTypeList
     * @return
     */
    public static boolean isPaymentMethodNoProcessReqd(String paymentType, Element paymentTypeList){
        // Returns true at the first child whose PaymentType equals paymentType exactly and whose
        // NoProcessingRequired is "Y" in any case; a void list, no match or any other flag gives
        // false.
        if(!SCUtil.isVoid(paymentTypeList)) {
            for(Element paymentTypeElem : SCXmlUtil.getChildrenList(paymentTypeList)) {
                if(!SCUtil.isVoid(paymentTypeElem)) {
                    String paymentTypeVal = paymentTypeElem.getAttribute("PaymentType");
                    if(paymentTypeVal.equals(paymentType)) {
                        String noProcessReqdFlag = paymentTypeElem.getAttribute("NoProcessingRequired");
                        if(!SCUtil.isVoid(noProcessReqdFlag)&&noProcessReqdFlag.equalsIgnoreCase("Y")){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     * Checks the rule to know if we are showing credit card Expiration date as encrypted or not
     */
    public static boolean isDateEncrypted(SCUIContext uiContext){

        // The rule mashup is invoked on every call, and RuleSetValue is read as a boolean.
        Element eRuleOutput = getRuleValue(uiContext, "ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP", null, null);

        return (SCXmlUtil.getBooleanAttribute(eRuleOutput, "RuleSetValue"));

    }
    /**
     * isPaymentEnabledOnEnterprise will return true if payment is enable on enterprise and return false if payment is disable on enterprise
     * @param uiContext
     * @return
     */
    public static boolean isPaymentEnabledOnEnterprise(SCUIContext uiContext){

        // The Rules input carries no attributes; which rule is read is left to the mashup named
        // below.
        Document docGetRuleInput = SCXmlUtil.createDocument("Rules");
        Element eRules = docGetRuleInput.getDocumentElement();

        Element eRuleOutput = null;
        try {
            eRuleOutput = (Element)SCUIMashupHelper.invokeMashup("wsc_paymentCapture_getRulesDetails_PaymentConfigOnEnterprise", eRules, uiContext);
        }
        catch (APIManager.XMLExceptionWrapper e) {
            throw e;
        }

        // The result comes from the RuleSetValue attribute of the mashup output.
        boolean isPaymentEnabledOnEnterprise = SCXmlUtil.getBooleanAttribute(eRuleOutput, "RuleSetValue");
        return isPaymentEnabledOnEnterprise;
    }
}
