/*
 * Returns the credit card types usable for payment by turning a rule lookup into a card type list.
 * massageInput saves the caller's input in the UI context, then sends a Rules query carrying the
 * calling organization and an optional document type. massageOutput then needs that saved input,
 * so it must run after massageInput. It picks the payment organization and reads RuleSetValue. "Y"
 * fetches the organization's payment card types directly. Any other non-empty value uses common
 * codes of type YCD_CREDIT_CARD_TYPE instead, reshaped into PaymentCardTypeList, for the
 * enterprise whose configuration the organization inherits.
 */
package com.ibm.wsc.order.payment.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.payment.WSCPaymentUtil;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSCGetCreditCardType extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		 /** Saving given inputElement for future use, hence it is being added to Context. */
		WSCMashupUtils.addAttributeToUIContext(uiContext, "originalInput", this, inputEl);

        // The rule input carries only these two attributes, so the seller and enterprise codes
        // needed later must come from the saved original.
        Document docRules = SCXmlUtil.createDocument("Rules");
        Element eRules = docRules.getDocumentElement();
        eRules.setAttribute("CallingOrganizationCode", inputEl.getAttribute("CallingOrganizationCode"));
        if(!SCUtil.isVoid(inputEl.getAttribute("DocumentType"))) {
        	eRules.setAttribute("DocumentType", inputEl.getAttribute("DocumentType"));
        }
        return super.massageInput(eRules, mashupMetaData, uiContext);
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext ) {

		// The superclass result is ignored; the original outEl is what gets read.
		super.massageOutput(outEl, mashupMetaData, uiContext);

		/** Retrieve the original input that was given to this mashup. */
		Element originalInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "originalInput", this, true);
        String orderSellerOrgCode = originalInput.getAttribute("CallingSellerOrganizationCode");
        String orderEnterpriseCode = originalInput.getAttribute("CallingEnterpriseCode");

        // The seller organization is the default, and the enterprise replaces it only when payment
        // is enabled on the enterprise.
        String paymentOrg = orderSellerOrgCode;
        /**
	 * Getting the boolean value for payment entity. If true, Enterprise will be the payment entity, otherwise Org will be payment entity.
	 */
	    boolean isPaymentEnabledOnEnterprise = WSCPaymentUtil.isPaymentEnabledOnEnterprise(uiContext);

	    if(isPaymentEnabledOnEnterprise){
		    	paymentOrg = orderEnterpriseCode;
		}

		// The "N" is overwritten at once. getAttribute returns an empty string when the attribute
		// is absent, and that case skips both branches and returns the rule output as is.
		String ruleSetValue = "N";
		Element ruleOutput = outEl;
		/** This will give the returned rule name/value from rule.*/
		ruleSetValue = ruleOutput.getAttribute("RuleSetValue");

		if(!SCUIUtils.isVoid(ruleSetValue))
		{
			if(ruleSetValue.equalsIgnoreCase("Y"))
			{
				Document inDoc = SCXmlUtil.createDocument("PaymentCardType");
				Element inEle = inDoc.getDocumentElement();
				inEle.setAttribute("OrganizationCode", paymentOrg);
				inEle.setAttribute("PaymentType", "CREDIT_CARD");

				outEl = getPaymentCardTypeList(inEle, uiContext);
			}
			else
			{
				/*
				 * First we will get the orgcode of enterprise is configured with organization or its own .
				 * If own , we will take that code else we will take enterprise code and create credit card type list
				 */

				String inheritConfigFromEnterpriseCode = getInheritConfigFromEnterpriseCode(uiContext, paymentOrg);

				// Example: store org S1 inheriting from enterprise E1 queries common codes for E1.
				// With no inherit value, S1 is used.
				if(!SCUIUtils.isVoid(inheritConfigFromEnterpriseCode)){
					paymentOrg = inheritConfigFromEnterpriseCode;
				}

				Document inDoc1 = SCXmlUtil.createDocument("CommonCode");
				Element inputForCommonCodesApi = inDoc1.getDocumentElement();

				inputForCommonCodesApi.setAttribute("OrganizationCode", paymentOrg);
				// Input.CommonCodeList.CodeType = YCD_CREDIT_CARD_TYPE
				inputForCommonCodesApi.setAttribute("CodeType", "YCD_CREDIT_CARD_TYPE");

				// invoke wsc_payment_getCommonPaymentCardTypeList mashup
				outEl = getCommonCodePaymentCardTypeList(inputForCommonCodesApi, uiContext);
			}
		}

		return outEl;
	}


	/**
	 * Maps each child of the common code result to a PaymentCardType element. Example: a child
	 * with CodeValue="VISA" and CodeShortDescription="Visa" becomes <PaymentCardType
	 * PaymentCardType="VISA" ShortDescription="Visa"/>. The method returns null when the input or
	 * the mashup result is void, and an empty PaymentCardTypeList when the result has no children.
	 */
	private static Element getCommonCodePaymentCardTypeList(Element input, SCUIContext uiContext) {

		Element list = null;
		Element paymentCardTypeList = null;
		if(!SCUtil.isVoid(input)) {
			try {
				list = (Element)SCUIMashupHelper.invokeMashup("wsc_payment_getCommonPaymentCardTypeList", input, uiContext);
				if (!SCUtil.isVoid(list)) {
					paymentCardTypeList = SCXmlUtil.createDocument("PaymentCardTypeList").getDocumentElement();
					for (Element commonCode : SCXmlUtil.getChildrenList(list)) {
						Element paymentCardType = SCXmlUtil.createChild(paymentCardTypeList, "PaymentCardType");
						SCXmlUtil.setAttribute(paymentCardType, "ShortDescription", SCXmlUtil.getAttribute(commonCode, "CodeShortDescription"));
						SCXmlUtil.setAttribute(paymentCardType, "PaymentCardType", SCXmlUtil.getAttribute(commonCode, "CodeValue"));
					}
				}
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}

		}
		return paymentCardTypeList;
	}

	/**
	 * Returns the mashup result without reshaping it, or null when the input is void.
	 */
	private static Element getPaymentCardTypeList(Element input, SCUIContext uiContext) {
		Element list = null;
		if(!SCUtil.isVoid(input)) {
			try {
				list = (Element)SCUIMashupHelper.invokeMashup("wsc_paymentCapture_getPaymentCardTypeList", input, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}

		}
		return list;
	}

	/**
	 * Reads the first Organization element anywhere in the result. It returns null when there is
	 * none, and an empty string when that element lacks InheritConfigFromEnterprise.
	 */
	public static String getInheritConfigFromEnterpriseCode(SCUIContext uiContext, String paymentOrg) {

		Document eOrgDoc = SCXmlUtil.createDocument("eOrganization");
		Element eOrgInput = eOrgDoc.getDocumentElement();
		eOrgInput.setAttribute("OrganizationCode", paymentOrg);

		Element eOrgOutput = null;
		String inheritConfigFromEnterpriseCode = null;
		try {
			eOrgOutput = (Element)SCUIMashupHelper.invokeMashup("wsc_paymentCapture_getOrganizationList", eOrgInput, uiContext);
			Element nElement = (Element) eOrgOutput.getElementsByTagName("Organization").item(0);
			if(!SCUIUtils.isVoid(nElement)){
				inheritConfigFromEnterpriseCode = nElement.getAttribute("InheritConfigFromEnterprise");
			}
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		return inheritConfigFromEnterpriseCode;
	}
}
