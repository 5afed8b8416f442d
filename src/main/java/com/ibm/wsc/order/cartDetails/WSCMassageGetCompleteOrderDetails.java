/*
 * Tidies an order details reply before the cart shows it. Customer name, phone and zip values that
 * hold only whitespace become empty strings. PromotionsApplied turns Y once any promotion is
 * applied. TotalPromotionAmount sums the absolute values of the applied negative amounts. Each
 * unapplied promotion gets a localized DenialReasonDescription.
 */
package com.ibm.wsc.order.cartDetails;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This mashup does the following
 * 1. Sets the customer first name, last name, phone number and zip code
 * to empty "" if they contain only whitespace
 * 2. Flags whether promotions are applied, totals the applied promotion amounts
 * and adds a localized description for denied promotions
 *
 */
public class WSCMassageGetCompleteOrderDetails extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (!SCUtil.isVoid(outEl)) {

			// Retrieve the customer details. Set each one to empty ""
			// if it is blank
			String customerFirstName = outEl.getAttribute("CustomerFirstName");
			String customerLastName = outEl.getAttribute("CustomerLastName");
			String customerPhoneNo = outEl.getAttribute("CustomerPhoneNo");
			String customerZipCode = outEl.getAttribute("CustomerZipCode");

			
			// DOM getAttribute returns an empty string for a missing attribute, so trim never sees
			// null here; e.g. "   " trims to length 0 and is rewritten as "".
			if (customerFirstName.trim().length() <= 0) {
				outEl.setAttribute("CustomerFirstName", "");
				
			}
			if (customerLastName.trim().length() <= 0) {
				outEl.setAttribute("CustomerLastName", "");
			}
			
			if (customerPhoneNo.trim().length() <= 0) {
				outEl.setAttribute("CustomerPhoneNo","");
			}
			
			if (customerZipCode.trim().length() <= 0) {
				outEl.setAttribute("CustomerZipCode","");
			}
			
			
			// The default N is set first, so it stands when the list is empty or nothing is
			// applied.
			outEl.setAttribute("PromotionsApplied", "N");
		    Element promotions = SCXmlUtil.getChildElement(outEl, "Promotions");
			// getElementsByTagName matches Promotion elements at any depth below Promotions, not
			// only direct children.
			NodeList promotionList = promotions.getElementsByTagName("Promotion");
			if(promotionList.getLength() > 0){
				double TotalPromotionAmount = 0.00;
				Element promotion = null;
				   for (int i=0 ; i<promotionList.getLength();i++){
					   promotion = (Element)promotionList.item(i);
					   String promotionApplied= SCXmlUtil.getAttribute(promotion, "PromotionApplied");
					   if (SCUIUtils.equals(promotionApplied, "Y")) {
						   outEl.setAttribute("PromotionsApplied", "Y");
						   double promotionAmount = SCXmlUtil.getDoubleAttribute(promotion, "PromotionAmount");
						   // Only negative amounts count, and they are added as positive values;
						   // e.g. applied -5.00, -2.50 and 3.00 give 7.50.
						   if(promotionAmount<0.00){
							   TotalPromotionAmount = TotalPromotionAmount + Math.abs(promotionAmount);	
						   }
						   
					   }
					   else{
						   
						   String denialReason = null;
						   String DenialReasonDescription = null;
						   denialReason  = SCXmlUtil.getAttribute(promotion, "DenialReason");
						   // The denial reason serves as a localization key; if it resolves to
						   // nothing, the invalidCoupon text is used.
						   DenialReasonDescription = SCUILocalizationHelper.getString(uiContext, denialReason);
						   if(SCUIUtils.isVoid(DenialReasonDescription)){
							   DenialReasonDescription = SCUILocalizationHelper.getString(uiContext,"invalidCoupon");
						   }
						   
						   promotion.setAttribute("DenialReasonDescription", DenialReasonDescription);
				    	   
					   }
					  
				   }
				   // Written only when at least one Promotion exists, so an order without
				   // promotions carries no TotalPromotionAmount.
				   SCXmlUtil.setAttribute(outEl,"TotalPromotionAmount",TotalPromotionAmount);
			}
		}
		return outEl;
	}
}
