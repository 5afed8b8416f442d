/*
 * Splits an availability check from a follow-up fulfillment change on the same UI context, so
 * massageInput must run before massageOutput. massageInput stores the nested
 * modifyFulfillmentOptionsInput element and the OrderLineKey under this mashup, then strips both
 * from the request. massageOutput reads the first promise line's availability. If any quantity is
 * unavailable, it returns that output flagged N with the stored order line key. Otherwise it dates
 * the stored order line, invokes viewcart_modifyFulfillmentOptions, and returns that result
 * flagged Y.
 */
package com.ibm.wsc.order.cartDetails;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class WSCGetItemAvailabilityForStore extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// A void input is returned as is and nothing is stored, so massageOutput later finds no
		// stored element or key.
		if (!SCUtil.isVoid(inputEl)) {

			Element modifyFulfillmentOptionsInput = SCXmlUtil.getChildElement(inputEl, "modifyFulfillmentOptionsInput", true);

			// The element is kept here because it is removed from the request below, and
			// massageOutput needs it to build the follow-up call.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "modifyFulfillmentOptionsInput", this, modifyFulfillmentOptionsInput);

			String orderLineKey = SCXmlUtil.getAttribute(inputEl, "OrderLineKey");
			WSCMashupUtils.addAttributeToUIContext(uiContext, "orderLineKey_QtyEdit", this, orderLineKey);

			// remove the 'modifyFulfillmentOptionsInput' elemet from inputEl
			SCXmlUtil.removeNode(modifyFulfillmentOptionsInput);

			// remove ATTR from input
			inputEl.removeAttribute("OrderLineKey");
		}
		return inputEl;
	}

	/**
	 * This method calls 'modifyFulfillmentOptions' when the quantity is
	 * available. If quantity is not available then just return the input
	 * without invoking 'modifyFulfillmentOptions'
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (SCUIUtils.isVoid(outEl)) {
			return null;
		}

		// Only the first PromiseLine and its first Availability are read; any other lines are
		// ignored.
		Element eAvailabilities = SCXmlUtil.getChildElement(SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "PromiseLines")), "Availabilities");
		Element eAvailability = SCXmlUtil.getChildElement(eAvailabilities, "Availability");
		String isUnavailable = SCXmlUtil.getAttribute(eAvailability, "HasAnyUnavailableQty");

		Element outputElem = null;

		// Any value other than exactly Y, including a missing attribute, counts as available and
		// takes the modify path.
		if (SCUIUtils.equals(isUnavailable, "Y")) {
			outEl.setAttribute("IsItemQtyAvailable", "N");

			String orderLineKey_QtyEdit = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderLineKey_QtyEdit", this);
			outEl.setAttribute("OrderLineKey", orderLineKey_QtyEdit);

			outputElem = outEl;
		} else {
			String deliveryMethod = SCXmlUtil.getAttribute(eAvailability, "DeliveryMethod");
			Element modifyFulfillmentOptionsInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "modifyFulfillmentOptionsInput", this);
			
			Element apiInput = SCXmlUtil.getChildElement(modifyFulfillmentOptionsInput, "Order");
			SCXmlUtil.getChildElement(apiInput, "PendingChanges");

			Element orderLinesElem = SCXmlUtil.getChildElement(apiInput, "OrderLines");
			Element orderLineElem = SCXmlUtil.getChildElement(orderLinesElem, "OrderLine");

			// PICK lines get ProductAvailDate and SHP lines get EarliestShipDate; any other
			// delivery method leaves ReqShipDate as it was stored.
			if (SCUIUtils.equals(deliveryMethod, "PICK")) {
				orderLineElem.setAttribute("ReqShipDate", SCXmlUtil.getAttribute(eAvailability, "ProductAvailDate"));
			} else if (SCUIUtils.equals(deliveryMethod, "SHP")) {
				orderLineElem.setAttribute("ReqShipDate", SCXmlUtil.getAttribute(eAvailability, "EarliestShipDate"));
			}

			// The stored Order is sent with only the date added. The returned element replaces the
			// availability output entirely.
			outputElem = (Element) SCUIMashupHelper.invokeMashup("viewcart_modifyFulfillmentOptions", apiInput, uiContext);
			outputElem.setAttribute("IsItemQtyAvailable", "Y");
		}

		return outputElem;
	}
}
