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

/**
 * 
 * This mashup checks for unavailable quantity returned. If so, it returns to the
 * order quantity edit screen. If not, the requested ship date is set on the order line
 * and modify fulfillment options is called.
 *
 */
public class WSCGetItemAvailabilityForStore extends WSCBaseMashup {

	/* (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// Get the whole of modifyFulfillmentOptions Input and store in
		// a UI context. This is used when calling modifyFulfillmentOptions
		// if the item is available at the store
		if (!SCUtil.isVoid(inputEl)) {
			// This nested element is the later modifyFulfillmentOptions request, kept whole in the
			// UI context.
			Element modifyFulfillmentOptionsInput = SCXmlUtil.getChildElement(inputEl, "modifyFulfillmentOptionsInput", true);
			WSCMashupUtils.addAttributeToUIContext(uiContext, "modifyFulfillmentOptionsInput", this,
					modifyFulfillmentOptionsInput);

			// Save the order line key in case we need to go back to order line
			// quantity edit page
			String orderLineKey = SCXmlUtil.getAttribute(inputEl, "OrderLineKey");
			WSCMashupUtils.addAttributeToUIContext(uiContext, "orderLineKey_QtyEdit", this, orderLineKey);
			// The nested element and OrderLineKey are removed only after both are saved, so the
			// availability request carries neither. The saved element is what massageOutput later
			// reads.
			SCXmlUtil.removeNode(modifyFulfillmentOptionsInput);
			inputEl.removeAttribute("OrderLineKey");
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (SCUIUtils.isVoid(outEl)) {
			return null;
		}
		Element modifyFulfillmetnOptionsOutputEl = null;
		// Only the first promise line and its first Availability are read; any others are ignored.
		Element Availabilities = SCXmlUtil.getChildElement(SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(
				outEl, "PromiseLines")), "Availabilities");
		Element availability = SCXmlUtil.getChildElement(Availabilities, "Availability");

		String isUnavailable = SCXmlUtil.getAttribute(availability, "HasAnyUnavailableQty");
		// Any value other than Y, including an absent one, is treated as available.
		if (SCUIUtils.equals(isUnavailable, "Y")) {
			// This is the case where one or more quantities are unavailable.
			// Need to go the order line quantity edit page.
			outEl.setAttribute("IsItemQtyAvailable", "N");

			String orderLineKey_QtyEdit = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderLineKey_QtyEdit", this);

			// redirecting to the order line edit page on the cart
			outEl.setAttribute("OrderLineKey", orderLineKey_QtyEdit);
			// On this path the availability output itself is returned, marked N and carrying the
			// saved line key, and no modify call is made.
			modifyFulfillmetnOptionsOutputEl = outEl;
		} else {
			// This is the case where the quantities are available. Need to call
			// modify fulfillment options
			String deliveryMethod = SCXmlUtil.getAttribute(availability, "DeliveryMethod");
			Element modifyFulfillmentOptionsInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "modifyFulfillmentOptionsInput",
					this);

			// Set the requested ship date on the order line in
			// the input element
			Element apiInput = SCXmlUtil.getChildElement(modifyFulfillmentOptionsInput, "Order");
			Element orderLinesElem = SCXmlUtil.getChildElement(apiInput, "OrderLines");
			Element orderLineElem = SCXmlUtil.getChildElement(orderLinesElem, "OrderLine");

			// ReqShipDate is set only for PICK, from ProductAvailDate, and SHP, from
			// EarliestShipDate. Any other delivery method sends the saved line unchanged.
			if (SCUIUtils.equals(deliveryMethod, "PICK")) {
				orderLineElem.setAttribute("ReqShipDate", SCXmlUtil.getAttribute(availability,
						"ProductAvailDate"));
			} else if (SCUIUtils.equals(deliveryMethod, "SHP")) {
				orderLineElem.setAttribute("ReqShipDate", SCXmlUtil.getAttribute(availability,
						"EarliestShipDate"));
			}

			modifyFulfillmetnOptionsOutputEl = (Element) SCUIMashupHelper.invokeMashup(
					"viewcart_modifyFulfillmentOptions", apiInput, uiContext);
			// The caller gets the modify call's output, not the availability output, flagged Y.
			modifyFulfillmetnOptionsOutputEl.setAttribute("IsItemQtyAvailable", "Y");
		}
		return modifyFulfillmetnOptionsOutputEl;
	}
}
