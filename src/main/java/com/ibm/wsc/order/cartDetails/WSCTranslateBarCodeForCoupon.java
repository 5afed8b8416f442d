/*
 * Turns a coupon bar-code translation into an applied coupon on a cart. massageInput saves the
 * order key in the UI context, and massageOutput reads it back after the translation mashup
 * returns. When exactly one translation matches, massageOutput adds its CouponId as a promotion
 * through a change-order mashup. It then returns refreshed order details from a second mashup.
 */
package com.ibm.wsc.order.cartDetails;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A Mashup to translate the bar code for a coupon
 */
public class WSCTranslateBarCodeForCoupon extends WSCBaseMashup {

	/**
	 * Keeps OrderHeaderKey in the UI context under "orderHeaderKey" for massageOutput, which needs
	 * it to build both follow-up mashup inputs.
	 */
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (!SCUtil.isVoid(inputEl)) {
			String orderHeaderKey = SCXmlUtil.getAttribute(inputEl,
					"OrderHeaderKey");
			WSCMashupUtils.addAttributeToUIContext(uiContext,
					"orderHeaderKey", this, orderHeaderKey);
			// The key is taken off the translation request but stays readable from the context.
			inputEl.removeAttribute("OrderHeaderKey");
		}
		return inputEl;

	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (SCUtil.isVoid(outEl)) {
			return null;
		}

		Element translations = SCXmlUtil.getChildElement(outEl,
				"Translations");
		// A missing or empty TotalNumberOfRecords makes parseInt throw NumberFormatException.
		int totalNumRecords = Integer.parseInt(SCXmlUtil.getAttribute(
				translations, "TotalNumberOfRecords"));
		Element apiOutput = null;
		// One record applies the coupon, zero throws ApiError_noCouponTranslation, and any other
		// count returns null because apiOutput is never assigned.
		if (totalNumRecords == 1) {
			String orderHeaderKey = (String) WSCMashupUtils
					.getAttributeFromUIContext(uiContext, "orderHeaderKey",
							this);
			Element firstChild = SCXmlUtil.getFirstChildElement(translations);
			Element orderContextualInfo = SCXmlUtil.getChildElement(
					firstChild, "OrderContextualInfo");

			String couponId = orderContextualInfo.getAttribute("CouponId");

			// The "CREATE" action adds the coupon to the order as a Promotion with PromotionId set
			// to the translated CouponId.
			Element changeOrderInput = prepareChangeOrderInput(orderHeaderKey,
					couponId, "CREATE");

			SCUIMashupHelper.invokeMashup("viewcart_changeOrderForCoupon",
					changeOrderInput, uiContext);

			Element getCompleteOrderDetailsInput = SCXmlUtil.createDocument(
					"Order").getDocumentElement();

			getCompleteOrderDetailsInput.setAttribute("OrderHeaderKey",
					orderHeaderKey);

			Element modifiedOrderLines = SCXmlUtil.getChildElement(outEl,
					"ModifiedOrderLines");

			// The lines in ModifiedOrderLines are sent back as SpecificOrderLines; the import
			// copies them, so outEl's own element stays in place.
			if (!SCUIUtils.isVoid(modifiedOrderLines)) {
				SCXmlUtil
						.importElement(getCompleteOrderDetailsInput,
								modifiedOrderLines);
				Element importedOrderLines = SCXmlUtil.getChildElement(
						getCompleteOrderDetailsInput, "ModifiedOrderLines");
				// The details mashup is sent the copied lines under the name SpecificOrderLines.
				importedOrderLines.getOwnerDocument().renameNode(
						importedOrderLines,
						importedOrderLines.getNamespaceURI(),
						"SpecificOrderLines");

				apiOutput = (Element) SCUIMashupHelper.invokeMashup(
						"viewcart_getCompleteorderDetailsUpdated",
						getCompleteOrderDetailsInput, uiContext);
				
				Element orderLines = SCXmlUtil.getChildElement(
						apiOutput, "OrderLines");
				// getElementsByTagName matches OrderLine elements at any depth under OrderLines,
				// and each one is massaged in place on apiOutput.
				NodeList elmOrderLine = orderLines.getElementsByTagName("OrderLine");
				for (int j = 0; j < elmOrderLine.getLength(); j++) {
					Element elorderln = (Element) elmOrderLine
							.item(j);
					OrderUtils
							.massageOrderLine(elorderln, uiContext);

				}
			} else {
				// With no modified lines, only header details are fetched, using an input that
				// holds just OrderHeaderKey.
				apiOutput = (Element) SCUIMashupHelper.invokeMashup(
						"viewcart_getCompleteorderHeaderDetails",
						getCompleteOrderDetailsInput, uiContext);
			}
		} else if (totalNumRecords == 0) {
			throw new SCUIMashupException("ApiError_noCouponTranslation");
		}
		return apiOutput;
	}

	/**
	 * Builds Order/Promotions/Promotion for the change-order mashup, for example Action="CREATE"
	 * with PromotionId set to the coupon.
	 */
	public Element prepareChangeOrderInput(String orderHeaderKey,
			String couponId, String action) {
		Element changeOrderInput = SCXmlUtil.createDocument("Order")
				.getDocumentElement();
		SCXmlUtil.setAttribute(changeOrderInput, "OrderHeaderKey",
				orderHeaderKey);
		Element promotions = SCXmlUtil
				.createChild(changeOrderInput, "Promotions");
		Element promotion = SCXmlUtil.createChild(promotions, "Promotion");
		// When action is void, the Promotion element is left without attributes, so couponId is
		// dropped as well.
		if (!SCUIUtils.isVoid(action)) {
			SCXmlUtil.setAttribute(promotion, "Action", action);
			SCXmlUtil.setAttribute(promotion, "PromotionId", couponId);
		}
		return changeOrderInput;
	}

}
