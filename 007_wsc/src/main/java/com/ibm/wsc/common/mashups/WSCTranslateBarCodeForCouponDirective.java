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
 * This directive will take the translated identifier and 
 * will get the coupon id from it and 
 * invoke a change order service to add promotion(supplied through coupon id)
 * on the order identified with the order header key from the input.
 * 
 * Note: Invocation of this class should take in input containing a translated 
 * 		 id and should return the complete order details
 * 
 *
 */
public class WSCTranslateBarCodeForCouponDirective extends WSCBaseMashup{

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
    	if (!SCUtil.isVoid(inputEl)) { 
    		String orderHeaderKey=SCXmlUtil.getAttribute(inputEl, "OrderHeaderKey");
    		// The key is saved under the lowercase name orderHeaderKey and then removed from the
    		// input. massageOutput must read that same name.
    		WSCMashupUtils.addAttributeToUIContext(uiContext, "orderHeaderKey", this, orderHeaderKey);
    		WSCMashupUtils.addAttributeToUIContext(uiContext, "OrderDetailsMashupid", this, SCXmlUtil.getAttribute(inputEl, "OrderDetailsMashupid"));
    		// BarCodeData is saved but stays on the input, unlike the two attributes removed
    		// below.
    		WSCMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData", this, SCXmlUtil.getAttribute(inputEl, "BarCodeData"));
    		inputEl.removeAttribute("OrderHeaderKey");
    		inputEl.removeAttribute("OrderDetailsMashupid");
    	}
    	return inputEl;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){

        if (SCUtil.isVoid(outEl)) {
            return null;  
        }
        
        String orderHeaderKey = null;
        
        Element translations= SCXmlUtil.getChildElement(outEl, "Translations");
         
        int totalNumRecords = Integer.parseInt(SCXmlUtil.getAttribute(translations, "TotalNumberOfRecords"));
        Element orderDetails=null;
        String couponId = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "BarCodeData", this);
        
        // Only exactly one translation record replaces the coupon id. With zero or several
        // records, the raw BarCodeData saved from the input is used as the coupon id.
        if(totalNumRecords == 1) {
            Element translation = SCXmlUtil.getFirstChildElement(translations);
            Element contextualInfo=SCXmlUtil.getChildElement(translation, "OrderContextualInfo");
            couponId = contextualInfo.getAttribute("CouponId");
        }
        orderHeaderKey = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderHeaderKey", this);
        
        /* Get the mashup name from wsc context */
        String orderDetailsMashupid = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrderDetailsMashupid", this);
        if (SCUtil.isVoid(orderDetailsMashupid))
        	orderDetailsMashupid = "coupon_getCompleteOrderDetails";
        
        
        // The promotion is added with action CREATE before the order details are read, so the
        // returned details already include it.
        Element changeOrderInput=prepareChangeOrderInput(orderHeaderKey, couponId, "CREATE");
        Element changeOrderOutput= (Element) SCUIMashupHelper.invokeMashup("coupon_changeOrder", changeOrderInput, uiContext);

        Document orderDetailsIndoc = SCXmlUtil.createDocument("Order");
        Element getCompleteOrderDetailsInput = orderDetailsIndoc.getDocumentElement();
        getCompleteOrderDetailsInput.setAttribute("OrderHeaderKey", orderHeaderKey);
        
        // These details, not the change order response, become the mashup output.
        orderDetails = (Element) SCUIMashupHelper.invokeMashup(orderDetailsMashupid, getCompleteOrderDetailsInput, uiContext);
        // Puts the promotions applied flag on the order details
        OrderUtils.applyPromotionsAppliedFlag(uiContext, orderDetails);
        return orderDetails;
    }
    public Element prepareChangeOrderInput(String orderHeaderKey, String couponId, String action) {

        Document changeOrderIndoc = SCXmlUtil.createDocument("Order");
        Element changeOrderInput = changeOrderIndoc.getDocumentElement();
       
        SCXmlUtil.setAttribute(changeOrderInput, "OrderHeaderKey", orderHeaderKey);

        Element promotions = SCXmlUtil.createChild(changeOrderInput, "Promotions");
        Element promotion = SCXmlUtil.createChild(promotions, "Promotion");

        // With an empty action the Promotion element is still created, but it carries neither
        // Action nor PromotionId.
        if (!SCUIUtils.isVoid(action)) {
            SCXmlUtil.setAttribute(promotion, "Action", action);
            SCXmlUtil.setAttribute(promotion, "PromotionId", couponId);
        }
        return changeOrderInput;
    }  
}
