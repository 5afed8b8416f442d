package com.ibm.wsc.order.modification;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Checks availability for an edited line quantity. Unlike the store variant, it never modifies the
 * order.
 */
@SuppressWarnings("serial")
public class WSCGetItemAvailabilityForQuantityChange extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (!SCUtil.isVoid(inputEl)) {
			// For lines shipped with 'SHP' the ShipNode is dropped from the input
			boolean removeShipNode = removeShipNodeFromInput(inputEl);
			if(removeShipNode)
			{
				inputEl.removeAttribute("ShipNode");
			}
			// Get the 'modifyFulfillmentOptionsInput' element child from input XML
			Element modifyFulfillmentOptionsInput = SCXmlUtil.getChildElement(inputEl, "modifyFulfillmentOptionsInput", true);

			// Copy the 'modifyFulfillmentOptionsInput' element from inputEl to UIContext
			WSCMashupUtils.addAttributeToUIContext(uiContext, "modifyFulfillmentOptionsInput", this, modifyFulfillmentOptionsInput);

			// add 'OrderLineKey' attribute from input to UIContext
			String orderLineKey = SCXmlUtil.getAttribute(inputEl, "OrderLineKey");
			// massageOutput reads this key back to stamp the line on a shortfall.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "orderLineKey_QtyEdit", this, orderLineKey);

			// remove the 'modifyFulfillmentOptionsInput' elemet from inputEl
			SCXmlUtil.removeNode(modifyFulfillmentOptionsInput);

			// remove ATTR from input
			inputEl.removeAttribute("OrderLineKey");
		}
		return inputEl;
	}

	/*
	 * Returns true when the first promise line's order line has
	 * DeliveryMethod 'SHP'.
	 */
	protected boolean removeShipNodeFromInput(Element inputEl) {
		boolean removeShipNode = false;
		Element ePromiseLines = SCXmlUtil.getChildElement(inputEl, "PromiseLines");
		// A missing PromiseLines or OrderLine yields false, so ShipNode is kept.
		if (!SCUtil.isVoid(ePromiseLines)) {
			Element ePromise = SCXmlUtil.getChildElement(ePromiseLines, "PromiseLine");
			Element eOrderLine = SCXmlUtil.getChildElement(ePromise, "OrderLine");
			if (!SCUtil.isVoid(eOrderLine)) {
				String sDeliveryMethod = eOrderLine.getAttribute("DeliveryMethod");
				if ("SHP".equals(sDeliveryMethod)) {
					removeShipNode=true;
				}
			}
		}
		return removeShipNode;
	}

	/**
	 * Marks whether the requested quantity is available. If it is not, the
	 * order line key is stamped on the output as well.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (SCUIUtils.isVoid(outEl)) {
			return null;
		}

		// Only the first promise line and its first Availability are read.
		Element eAvailabilities = SCXmlUtil.getChildElement(SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "PromiseLines")), "Availabilities");
		Element eAvailability = SCXmlUtil.getChildElement(eAvailabilities, "Availability");
		String isUnavailable = SCXmlUtil.getAttribute(eAvailability, "HasAnyUnavailableQty");

		Element outputElem = null;

		// On a shortfall the output is flagged "N" and carries the edited line's key.
		if (SCUIUtils.equals(isUnavailable, "Y")) {
			outEl.setAttribute("IsItemQtyAvailable", "N");

			String orderLineKey_QtyEdit = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderLineKey_QtyEdit", this);
			outEl.setAttribute("OrderLineKey", orderLineKey_QtyEdit);

			outputElem = outEl;
		} else {
			// Both branches return the same outEl, flagged "Y" or "N".
			outEl.setAttribute("IsItemQtyAvailable", "Y");		
		}
		return outEl;
	}
}
