/*
 * Adjusts order output for display of coupons. Each child of Promotions receives the Currency
 * taken from PriceInfo. The Promotion elements are then sorted under new Valid and Invalid
 * children of Promotions. For example, three promotions with PromotionApplied "Y", "N" and "y" end
 * up with two under Valid and one under Invalid.
 */
package com.ibm.wsc.order.payment.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.List;

import org.w3c.dom.Element;

public class WSCPrepareOrderCouponsWithNotes extends WSCPrepareOrderNote {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
	    Element priceInfo = SCXmlUtil.getChildElement(outEl, "PriceInfo");
	    if(!SCUIUtils.isVoid(priceInfo)) {
	    	String currency = "";
		    currency = priceInfo.getAttribute("Currency");
		    // Currency is copied only when PriceInfo exists and its Currency is non-empty;
		    // otherwise promotions are left without it.
		    if(!SCUIUtils.isVoid(currency)) {
			    Element promotions = SCXmlUtil.getChildElement(outEl, "Promotions");
			    for (Element promotion : SCXmlUtil.getChildrenList(promotions))
			    {
			    	SCXmlUtil.setAttribute(promotion, "Currency", currency);
			    }
		    }
	    }
	    
	
	    
	    Element promotions = SCXmlUtil.getChildElement(outEl, "Promotions");

	    if (!SCUtil.isVoid(promotions))
	    {
	      // The list is taken before Valid and Invalid are created, so those two new children are
	      // never sorted into themselves.
	      List<Element> promotionList = SCXmlUtil.getElements(promotions, "Promotion");

	      if (promotionList.size() > 0)
	      {
	        Element valid = SCXmlUtil.createChild(promotions, "Valid");
	        Element invalid = SCXmlUtil.createChild(promotions, "Invalid");

	        for (Element promotion :promotionList)
	        {
	          String promotionApplied = SCXmlUtil.getAttribute(promotion, "PromotionApplied");

	          if (promotionApplied.equalsIgnoreCase("Y"))
	          {
	            // appendChild moves the element, so each promotion ends up under exactly one of
	            // Valid or Invalid and no longer sits directly under Promotions.
	            valid.appendChild(promotion);
	          }
	          else
	          {
	            invalid.appendChild(promotion);
	          }
	        }
	      }

	    }
	    return outEl;
	}

}
