/*
 * Checks real-time availability for an item before it is added to an order, then performs the add.
 * massageInput parks the addToCartInput child in the UI context and strips it and mashupToCall
 * from the availability request. massageOutput rejects the add when any quantity is unavailable
 * and copies the earliest ship date onto the line for shipped delivery. It then sends the parked
 * Order to one of three order mashups and returns that result instead of the availability output.
 */
package com.ibm.wsc.order.addItems;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class WSCGetRealTimeAvailabilityForItem extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (!SCUtil.isVoid(inputEl)) {
			// Keep the add-to-cart input in the UI context for the follow-up mashup
			Element addToCartInput = SCXmlUtil.getChildElement(inputEl, "addToCartInput", true);
			WSCMashupUtils.addAttributeToUIContext(uiContext, "addToCartInput", this, addToCartInput);
			// Removed so the availability API receives only the remaining request; the stashed
			// element is the one read back in massageOutput.
			SCXmlUtil.removeNode(addToCartInput);

			inputEl.removeAttribute("mashupToCall");
		}

		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (SCUIUtils.isVoid(outEl))
			return null;
		// Only the first promise line and its first Availability are checked.
		Element availabilities = SCXmlUtil.getChildElement(SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "PromiseLines")), "Availabilities");
		Element availability = SCXmlUtil.getChildElement(availabilities, "Availability");
		String isUnavailable = SCXmlUtil.getAttribute(availability, "HasAnyUnavailableQty");
		Element outputElem = null;
		if (SCUIUtils.equals(isUnavailable, "Y")) {
			// Any unavailable quantity aborts with this message key, and no order mashup is
			// called.
			throw new SCUIMashupException("ApiError_ItemNotAvailbleForSpecifiedQty");
		}
		String deliveryMethod = SCXmlUtil.getAttribute(availability, "DeliveryMethod");
		Element addToCartInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "addToCartInput", this);
		Element apiInput = SCXmlUtil.getChildElement(addToCartInput, "Order");
		Element ePendingChanges = SCXmlUtil.getChildElement(apiInput, "PendingChanges");
		Element orderLinesElem = SCXmlUtil.getChildElement(apiInput, "OrderLines");
		Element orderLineElem = SCXmlUtil.getChildElement(orderLinesElem, "OrderLine");
		// Only the SHP delivery method sets dates; ReqShipDate and EarliestShipDate both take the
		// promised EarliestShipDate.
		if (SCUIUtils.equals(deliveryMethod, "SHP")) {
			orderLineElem.setAttribute("ReqShipDate", SCXmlUtil.getAttribute(availability, "EarliestShipDate"));
			orderLineElem.setAttribute("EarliestShipDate", SCXmlUtil.getAttribute(availability, "EarliestShipDate"));
		}
		// PendingChanges takes precedence; next, an existing OrderHeaderKey means an order to
		// modify; otherwise a new order is created.
		if (!SCUtil.isVoid(ePendingChanges)) {
			outputElem = (Element) SCUIMashupHelper.invokeMashup("changeVariation_changeOrderPendingChanges", apiInput, uiContext);
		} else if (SCXmlUtil.hasAttribute(apiInput, "OrderHeaderKey")) {
			outputElem = (Element) SCUIMashupHelper.invokeMashup("addItems_modifyFulfillmentOptions", apiInput, uiContext);
		} else {
			outputElem = (Element) SCUIMashupHelper.invokeMashup("addItems_createOrder", apiInput, uiContext);
		}
		return outputElem;
	}
}
