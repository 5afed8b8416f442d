/*
 * Splits one request into an availability check followed by an order call, sharing the cart
 * payload between the two mashup hooks through the UI context. massageInput takes the
 * addToCartInput child out of the request and parks it in the UI context under this mashup, so
 * only the availability query goes out. massageOutput reads the first promise line's availability
 * and throws if any quantity is short. Otherwise it stamps ship dates on the parked order line for
 * shipping and invokes the modify or create order mashup. massageInput must run before
 * massageOutput, because the output step reads what the input step stored.
 */
package com.ibm.wsc.returns;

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

public class WSCGetRealTimeAvailabilityForExchangeItem extends WSCBaseMashup {
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (!SCUtil.isVoid(inputEl)) {
			Element addToCartInput = SCXmlUtil.getChildElement(inputEl, "addToCartInput", true);
			// Stored before the node is detached so that massageOutput can still fetch the cart
			// payload after the request has been trimmed.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "addToCartInput", this, addToCartInput);
			// Detaching the payload and dropping mashupToCall leaves only the availability query
			// in the request that goes out.
			SCXmlUtil.removeNode(addToCartInput);
			inputEl.removeAttribute("mashupToCall");
		}
		return inputEl;
	}
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Get PromiseLines ->Availabilities->Availability
		// if HasAnyUnavailableQty="Y", show error
		// For DeliveryMethod SHP, stamp the earliest ship date on the order line.
		// Call exchange_modifyFulfillmentOptions if the order already exists, else exchange_createOrder
		if(SCUIUtils.isVoid(outEl)){
			// With empty output no order mashup is called, and the parked cart payload is never
			// read.
			return null;
		}
		// Only the first child of PromiseLines and its first Availability are examined; any
		// further promise lines are not checked.
		Element availabilities = SCXmlUtil.getChildElement(SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "PromiseLines")), "Availabilities");
		Element availability = SCXmlUtil.getChildElement(availabilities, "Availability");
		String isUnavailable = SCXmlUtil.getAttribute(availability,"HasAnyUnavailableQty");
		Element outputElem = null;
		if(SCUIUtils.equals(isUnavailable, "Y")){
			// Thrown before any order mashup runs, so a short quantity leaves the order untouched.
			throw new SCUIMashupException("ApiError_ItemNotAvailbleForSpecifiedQty");
		}
		String deliveryMethod = SCXmlUtil.getAttribute(availability, "DeliveryMethod");
		// Only the first OrderLine under Order/OrderLines in the parked payload is stamped below.
		Element addToCartInput = (Element)WSCMashupUtils.getAttributeFromUIContext(uiContext, "addToCartInput", this);
		Element apiInput = SCXmlUtil.getChildElement(addToCartInput, "Order");
		Element orderLinesElem = SCXmlUtil.getChildElement(apiInput, "OrderLines");
		Element orderLineElem = SCXmlUtil.getChildElement(orderLinesElem, "OrderLine");
		
		if(SCUIUtils.equals(deliveryMethod, "SHP")){
			// Both attributes get the same EarliestShipDate; for any delivery method other than
			// SHP the line is sent as it arrived.
			orderLineElem.setAttribute("ReqShipDate", SCXmlUtil.getAttribute(availability, "EarliestShipDate"));
			orderLineElem.setAttribute("EarliestShipDate", SCXmlUtil.getAttribute(availability, "EarliestShipDate"));
		}
		// The presence of OrderHeaderKey on the Order element, not its value, picks modify over
		// create.
		if(SCXmlUtil.hasAttribute(apiInput, "OrderHeaderKey")){
			outputElem = (Element)SCUIMashupHelper.invokeMashup("exchange_modifyFulfillmentOptions", apiInput, uiContext);
		}else{
			outputElem = (Element)SCUIMashupHelper.invokeMashup("exchange_createOrder", apiInput, uiContext);
		}
		
		// The order mashup's result replaces the availability output as this mashup's response.
		return outputElem;
	}
}
