package com.ibm.wsc.common.mashups;

import com.ibm.wsc.core.WSCConstants;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This mashup class overrides following methods from WSCBaseMashup:
 * 1. massageInput
 * 2. massageOutput
 *
 */
public class WSCTranslateBarCodeForCouponDirective extends WSCBaseMashup {
	
		
	/**
	 * Massage input to remove OrderHeaderKey, OrderDetailsMashupid and set in UIContext
	 *  
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
				
		// A void input is returned unchanged and nothing is stored in the UI context.
		if (!SCUtil.isVoid(inputEl)) {
			String orderHeaderKey = SCXmlUtil.getAttribute(inputEl, WSCConstants.ORDER_HEADER_KEY);
			// Read before its removal below, because massageOutput takes it from the UI context
			// for the duplicate coupon check.
			Element currentOrderModel = SCXmlUtil.getChildElement(inputEl, "CurrentOrderModel", true);
			
			// Adding orderHeaderKey and orderDetailsMashupID in attributes
			WSCMashupUtils.addAttributeToUIContext(uiContext, "orderHeaderKey", this, orderHeaderKey);
			// Values are stored under this mashup so massageOutput can read them back after the
			// translate call.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "OrderDetailsMashupid", this, SCXmlUtil.getAttribute(inputEl, "OrderDetailsMashupid"));
			WSCMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData", this, SCXmlUtil.getAttribute(inputEl, "BarCodeData"));
			WSCMashupUtils.addAttributeToUIContext(uiContext, "RecordPendingChanges", this, SCXmlUtil.getAttribute(inputEl, "RecordPendingChanges"));
			WSCMashupUtils.addAttributeToUIContext(uiContext, "CurrentOrderModel", this, currentOrderModel);
			// Removed only after being stored; BarCodeData is copied but stays on the input.
			inputEl.removeAttribute(WSCConstants.ORDER_HEADER_KEY);
			inputEl.removeAttribute("OrderDetailsMashupid");
			inputEl.removeAttribute("RecordPendingChanges");
			SCXmlUtil.removeNode(currentOrderModel);
		}
		
		// Return the modified input element
		return inputEl;
	
	}

/**
	 * Applies the translated coupon to the order and returns the refreshed order details.
	 *
	 * @param outEl The output Element of the Translate Barcode mashup.
	 * @param mashupMetaData SCUIMashupMetaData   The meta data object for the mashup.
	 * @param uiContext The user context data holding the values stored by massageInput.
	 * @return Element The order details, or the unchanged output if the coupon is already applied.
	 * 
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		if(SCUtil.isVoid(outEl)){
			return null;
		}
		Element translations  = SCXmlUtil.getChildElement(outEl,"Translations");
		
		int totalNumRecords = Integer.parseInt(SCXmlUtil.getAttribute(translations, "TotalNumberOfRecords"));
		Element orderDetails = null;
		
		String couponCode =(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "BarCodeData", this);
		// Only exactly one translation replaces the scanned barcode with its CouponId; zero or
		// several records keep the raw BarCodeData as the coupon code.
		if (totalNumRecords == 1) {
			couponCode = SCXmlUtil.getChildElement(SCXmlUtil.getFirstChildElement(translations),"OrderContextualInfo").getAttribute("CouponId");
			
		}
		
		String orderHeaderKey =(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderHeaderKey", this);
		String orderDetailsMashupid = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrderDetailsMashupid", this);
		String recordPendingChanges = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "RecordPendingChanges", this);
		Element currentOrderDetails = (Element)WSCMashupUtils.getAttributeFromUIContext(uiContext, "CurrentOrderModel", this);
		
		//Duplicate CouponCheck
		
		if (isDuplicateCoupon(currentOrderDetails, couponCode)) {
			// A coupon already on the order skips changeOrder and returns the translate output as
			// is.
			return outEl;
		}	
	// Now prepare input to perform changeOrder as well as getOrder API calls. 
			
		if (SCUtil.isVoid(orderDetailsMashupid)) {
			// Used when the caller passed no order details mashup id.
			orderDetailsMashupid = "coupon_getCompleteOrderDetails";
		}
		
					
		Element changeOrderInput = this.prepareChangeOrderInput(orderHeaderKey,couponCode,"CREATE",recordPendingChanges);
		Element changeOrderOutput = (Element) SCUIMashupHelper.invokeMashup("coupon_changeOrder", changeOrderInput, uiContext);
		
		
		Element getCompleteOrderDetailsInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		getCompleteOrderDetailsInput.setAttribute("OrderHeaderKey", orderHeaderKey);
		
		// Fetched after changeOrder so the returned details include the new promotion.
		orderDetails = (Element)SCUIMashupHelper.invokeMashup(orderDetailsMashupid, getCompleteOrderDetailsInput, uiContext);
		OrderUtils.applyPromotionsAppliedFlag(uiContext, orderDetails);
		
		return orderDetails;
	}
/**
 * True when any Promotion under Order/Promotions of the model has a PromotionId equal to couponId.
 * getElementsByTagName also matches nested Promotion elements. No Promotions element gives false.
 */
private boolean isDuplicateCoupon(Element orderModel,String couponId) {
		
		Element curOrderModel = SCXmlUtil.getChildElement(orderModel, "Order");
		Element promotions    = SCXmlUtil.getChildElement(curOrderModel, "Promotions");
		
			if (!SCUIUtils.isVoid(promotions)) {
				NodeList elPromotion = promotions.getElementsByTagName("Promotion");
					for (int i = 0; i < elPromotion.getLength(); i++) {
						Element ePromotion = (Element) elPromotion.item(i);
						String promotionId = SCXmlUtil.getAttribute(ePromotion, "PromotionId");
							if (promotionId.equals(couponId) ) {
								return true;
							}
					}
			}
		
	return false;
	}

/**
 * This Method is used to prepare the input for the changeOrder call that applies the coupon.
 *
 * @param orderHeaderKey The key of the order to change.
 * @param couponId     The coupon to set as Promotion Id.
 * @param action       The Action for this , like Create,Delete
 * @param recordPendingChanges "Y" or "N" to add a PendingChanges element; any other value adds none.
 * 
 * @return Element The changeOrder input.
 */


public Element prepareChangeOrderInput(String orderHeaderKey,String couponId,String action,String recordPendingChanges ) {
	
// Example: key OHK1, coupon SAVE10, action CREATE and flag Y give <Order
// OrderHeaderKey="OHK1"><Promotions><Promotion Action="CREATE"
// PromotionId="SAVE10"/></Promotions><PendingChanges RecordPendingChanges="Y"/></Order>.
Element changeOrderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
	SCXmlUtil.setAttribute(changeOrderInput, "OrderHeaderKey",orderHeaderKey);
	Element promotions = SCXmlUtil.createChild(changeOrderInput,"Promotions");
	Element promotion = SCXmlUtil.createChild(promotions,"Promotion");
		// A blank action leaves the Promotion element empty, without a PromotionId.
		if(!SCUIUtils.isVoid(action)){
			SCXmlUtil.setAttribute(promotion, "Action",action);
			SCXmlUtil.setAttribute(promotion, "PromotionId",couponId);
		}
	
	if(("Y").equals(recordPendingChanges) || ("N").equals(recordPendingChanges))
	 {
		Element pendingChanges = SCXmlUtil.createChild(changeOrderInput,"PendingChanges");
		SCXmlUtil.setAttribute(pendingChanges, "RecordPendingChanges", recordPendingChanges);
	 }
	return changeOrderInput;
}


}
