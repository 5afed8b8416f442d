package com.ibm.wsc.common.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * WSC Specific mashup directive for reusing common service in different manner.
 * This directive will take the coupon id and order header key and invoke a change
 * order service to remove promotion(supplied through coupon id) from the order
 * identified with order header key.
 * 
 * Note: Invocation of this class should take in input containing coupon id and 
 *       order header key and should return the complete order details
 * 
 *
 */

public class WSCRemoveCouponDirective extends WSCBaseMashup  {
	
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
    	if (!SCUtil.isVoid(inputEl)) {
    		/*
    		 * Store the OrderDetailsMashupid attribute from the inputEl and save it as 
    		 * wsc context. It needs to be filtered out before invoking actual change order service
    		 */
    		WSCMashupUtils.addAttributeToUIContext(uiContext, "OrderDetailsMashupid", this, SCXmlUtil.getAttribute(inputEl, "OrderDetailsMashupid"));
    		// Removed after being saved in the context so the change order service never receives
    		// it. massageOutput reads it back from the context.
    		inputEl.removeAttribute("OrderDetailsMashupid");
    		
        }
    	return inputEl;
    }

    /**
     * Calls the order details mashup with the order header key
     * to get the updated order information with promotion.
     */
    
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){

        // A void output returns null, and no order details mashup is called.
        if (SCUtil.isVoid(outEl)) {
            return null;  
        }
        
        Element orderDetails = outEl;
		String orderDetailsMashupid = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrderDetailsMashupid", this);
		// If no id was stored, or it is empty, coupon_getCompleteOrderDetails is used.
		if (SCUIUtils.isVoid(orderDetailsMashupid))
			orderDetailsMashupid = "coupon_getCompleteOrderDetails";

		Document getCompleteOrderDetailsInDoc = SCXmlUtil.createDocument("Order");
        Element getCompleteOrderDetailsInput = getCompleteOrderDetailsInDoc
				.getDocumentElement();
        getCompleteOrderDetailsInput.setAttribute("OrderHeaderKey", outEl.getAttribute("OrderHeaderKey"));
        
        // This result replaces the change order output. Callers get the full order details fetched
        // by OrderHeaderKey, not the service's own response.
        orderDetails = (Element) SCUIMashupHelper.invokeMashup(orderDetailsMashupid, getCompleteOrderDetailsInput, uiContext);
        // Puts the promotions applied flag on the order details
        OrderUtils.applyPromotionsAppliedFlag(uiContext, orderDetails);
        
        return orderDetails;
    }
}
