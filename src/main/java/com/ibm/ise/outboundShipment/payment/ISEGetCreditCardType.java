/*
 * Turns a rule lookup into a list of credit card types for one organization. massageInput stores
 * the caller's original input in the UI context and sends a new Rules element that carries only
 * the calling organization and, if present, the document type. massageOutput reads RuleSetValue
 * from the rule result and picks the organization: the seller by default, or the enterprise when
 * payment is enabled on the enterprise. It then fetches card types either from the payment card
 * type list or from common codes of type YCD_CREDIT_CARD_TYPE, and reshapes the common-code
 * results into PaymentCardTypeList/PaymentCardType elements.
 */
package com.ibm.ise.outboundShipment.payment;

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

public class ISEGetCreditCardType extends WSCBaseMashup{

	
	@Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
          //save 'inputEl' in UI context so that we can make calls to payment config service call
		  //in massageOutput()
		  WSCMashupUtils.addAttributeToUIContext(uiContext, "originalInput", this, inputEl);
		  // A fresh Rules document replaces inputEl as the mashup input, so the seller and
		  // enterprise codes reach massageOutput only through the stored original.
		  Element eRules = SCXmlUtil.createDocument("Rules").getDocumentElement();
          eRules.setAttribute("CallingOrganizationCode",inputEl.getAttribute("CallingOrganizationCode"));
          if (!SCUtil.isVoid(inputEl.getAttribute("DocumentType"))) {
                eRules.setAttribute("DocumentType",inputEl.getAttribute("DocumentType"));
          }
          return super.massageInput(eRules, mashupMetaData, uiContext);
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
          super.massageOutput(outEl, mashupMetaData, uiContext);
       
          //retrieve 'inputEl' passed to the massageInput() from UI context
          Element originalInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "originalInput", this, true);
          
          String orderSellerOrgCode = originalInput.getAttribute("CallingSellerOrganizationCode");
          String orderEnterpriseCode = originalInput.getAttribute("CallingEnterpriseCode");
          // The seller code is the default; enabling payment on the enterprise switches both
          // lookups to the enterprise code.
          String paymentOrg = orderSellerOrgCode;
          boolean isPaymentEnabledOnEnterprise = WSCPaymentUtil.isPaymentEnabledOnEnterprise(uiContext);
          if(isPaymentEnabledOnEnterprise){
                paymentOrg = orderEnterpriseCode;
          }
                        // The "N" default is overwritten at once. If RuleSetValue is void, neither
                        // lookup runs and the rule result itself is returned. "Y" or "y" reads the
                        // payment card type list; any other value, such as "N", reads common
                        // codes.
                        String ruleSetValue = "N";
                        ruleSetValue = outEl.getAttribute("RuleSetValue");
                        if (!SCUIUtils.isVoid(ruleSetValue)) {
                               if(ruleSetValue.equalsIgnoreCase("Y")){
                                        Element paymentCardTypeInput = SCXmlUtil.createDocument("PaymentCardType").getDocumentElement();
                                        paymentCardTypeInput.setAttribute("OrganizationCode",paymentOrg);
                                        paymentCardTypeInput.setAttribute("PaymentType","CREDIT_CARD");
                                        outEl = getPaymentCardTypeList(paymentCardTypeInput,uiContext);
                               } else {
                                        Element commonCodeInput = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
                                        commonCodeInput.setAttribute("OrganizationCode",paymentOrg);
                                        commonCodeInput.setAttribute("CodeType","YCD_CREDIT_CARD_TYPE");
                                        outEl = getCommonCodePaymentCardTypeList(commonCodeInput,uiContext);
                                 }
                  }
          return outEl;
    }


	/**
	 * Converts each child of the common-code result into a PaymentCardType, with
	 * CodeShortDescription as ShortDescription and CodeValue as PaymentCardType; for example,
	 * CodeValue "VISA" becomes PaymentCardType="VISA". Returns null when the input or the mashup
	 * result is void.
	 */
	private static Element getCommonCodePaymentCardTypeList(Element input, SCUIContext uiContext){
		Element list = null;
		Element paymentCardTypeList = null;
		if (!SCUtil.isVoid(input))
		{
			try{
				list = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.summary.getCommonPaymentCardTypeList", input, uiContext);
				if (!SCUtil.isVoid(list)) {
					paymentCardTypeList = SCXmlUtil.createDocument("PaymentCardTypeList").getDocumentElement();
					for (Element commonCode : SCXmlUtil.getChildrenList(list)) {
						Element paymentCardType = SCXmlUtil.createChild(paymentCardTypeList,"PaymentCardType");
						SCXmlUtil.setAttribute(paymentCardType, "ShortDescription", SCXmlUtil.getAttribute(commonCode, "CodeShortDescription"));
						SCXmlUtil.setAttribute(paymentCardType, "PaymentCardType", SCXmlUtil.getAttribute(commonCode, "CodeValue"));
					}
				}
			}
			catch(APIManager.XMLExceptionWrapper e)
			{
				// Wrapper exceptions from the mashup reach the caller unchanged.
				throw e;
			}
		}
		return paymentCardTypeList;
	}
	/**
	 *@param input
	 *@return list
	 */
	private static Element getPaymentCardTypeList(Element input, SCUIContext uiContext){
		// Returns the mashup result as it is, or null when the input is void.
		Element list = null;
		if (!SCUtil.isVoid(input))
			try{
				list = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.summary.getPaymentCardTypeList", input, uiContext);
			}
			catch(APIManager.XMLExceptionWrapper e)
			{
				throw e;
			}
		return list;
	}
}
