/*
 * Returns the credit card types for an order's paying organization. massageInput stores the
 * caller's input in the UI context and sends only a Rules query with CallingOrganizationCode.
 * massageOutput reads RuleSetValue from the rule result. "Y" fetches the organization's payment
 * card types; any other non-empty value reads the YCD_CREDIT_CARD_TYPE common codes and reshapes
 * them into the same PaymentCardTypeList form. An empty RuleSetValue returns the rule output
 * unchanged.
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

import org.w3c.dom.Element;

public class WSCGetCreditCardType extends WSCBaseMashup {

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // Stored so massageOutput can read the seller and enterprise codes, which are not part of
        // the Rules input.
        WSCMashupUtils.addAttributeToUIContext(uiContext, "originalInput", this, inputEl);
        Element eRules = SCXmlUtil.createDocument("Rules").getDocumentElement();
        eRules.setAttribute("CallingOrganizationCode", inputEl.getAttribute("CallingOrganizationCode"));
        return super.massageInput(eRules, mashupMetaData, uiContext);
    }
    
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageOutput(outEl, mashupMetaData, uiContext);
		Element originalInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "originalInput",
				this, true);
		String orderSellerOrgCode = originalInput.getAttribute("CallingSellerOrganizationCode");
		String orderEnterpriseCode = originalInput.getAttribute("CallingEnterpriseCode");
		// The seller organization is used unless payment is enabled on the enterprise, in which
		// case the enterprise code is used.
		String paymentOrg = orderSellerOrgCode;
		
		boolean isPaymentEnabledOnEnterprise = WSCPaymentUtil.isPaymentEnabledOnEnterprise(uiContext);
		if(isPaymentEnabledOnEnterprise) {
	    	paymentOrg = orderEnterpriseCode;
	    }
		  
		String ruleSetValue = "N";
		ruleSetValue = outEl.getAttribute("RuleSetValue");
		
		// An empty RuleSetValue skips both lookups, so the caller receives the rule output itself.
		if(!SCUIUtils.isVoid(ruleSetValue)) {
			
			if(ruleSetValue.equalsIgnoreCase("Y")) {
				Element paymentCardTypeInput = SCXmlUtil.createDocument("PaymentCardType").getDocumentElement();
	            paymentCardTypeInput.setAttribute("OrganizationCode", paymentOrg);
	            paymentCardTypeInput.setAttribute("PaymentType", "CREDIT_CARD");
				outEl = getPaymentCardTypeList(paymentCardTypeInput, uiContext);
			}
			else
			{
				Element commonCodeInput = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
				commonCodeInput.setAttribute("OrganizationCode", paymentOrg);
				commonCodeInput.setAttribute("CodeType", "YCD_CREDIT_CARD_TYPE");
				outEl = getCommonCodePaymentCardTypeList(commonCodeInput, uiContext);
			} 
		}
			
		return outEl;
	}
	
	/**
	 * Returns null when the input is void or the mashup returns nothing. Otherwise each common
	 * code becomes a PaymentCardType: CodeValue "VISA" with description "Visa" becomes
	 * PaymentCardType="VISA" ShortDescription="Visa". This matches the element shape returned by
	 * getPaymentCardTypeList.
	 */
	private static Element getCommonCodePaymentCardTypeList(Element input, SCUIContext uiContext)
    {
		Element list = null;
		Element paymentCardTypeList = null;
		if (!SCUtil.isVoid(input))
	    {
	      try
	      {
	        list = (Element) SCUIMashupHelper.invokeMashup("wsc_payment_getCommonPaymentCardTypeList", input, uiContext);
	        if(!SCUtil.isVoid(list)) {
	        	paymentCardTypeList = SCXmlUtil.createDocument("PaymentCardTypeList").getDocumentElement();
	        	for (Element commonCode : SCXmlUtil.getChildrenList(list)) {
		        	Element paymentCardType = SCXmlUtil.createChild(paymentCardTypeList, "PaymentCardType");
		        	SCXmlUtil.setAttribute(paymentCardType, "ShortDescription", SCXmlUtil.getAttribute(commonCode, "CodeShortDescription"));
		        	SCXmlUtil.setAttribute(paymentCardType, "PaymentCardType", SCXmlUtil.getAttribute(commonCode, "CodeValue"));
	        	}
	        }
	         
	      } 
	      catch (APIManager.XMLExceptionWrapper e)
	      {
	        throw e;
	      }
	    } 
	    return paymentCardTypeList;
    }
	
	  /**
	   * Returns the mashup result as is, or null when the input is void; XMLExceptionWrapper is
	   * rethrown.
	   */
	  private static Element getPaymentCardTypeList(Element input, SCUIContext uiContext)
	  {
	    Element list = null;
	    if (!SCUtil.isVoid(input))
	    {
	      try
	      {
	        list = (Element) SCUIMashupHelper.invokeMashup("wsc_paymentCapture_getPaymentCardTypeList", input, uiContext);
	      } 
	      catch (APIManager.XMLExceptionWrapper e)
	      {
	        throw e;
	      }
	    } 
	    return list;
	  }

}
