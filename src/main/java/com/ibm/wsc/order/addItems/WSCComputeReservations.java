package com.ibm.wsc.order.addItems;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * This mashup performs a reserve inventory and returns a flag to indicate whether
 * any line in the order is unavailable.
 * 
 * The reserve inventory will be performed only if the following two conditions holds good -
 * 1) The size of the order is within the configured limit
 * 2) The store is configured to require reservations
 */
public class WSCComputeReservations extends WSCBaseMashup {

	/* (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		//Add order header key to UI context
		WSCMashupUtils.addAttributeToUIContext(uiContext, "orderHeaderKey", this, inputEl
				.getAttribute("OrderHeaderKey"));

		// The key is only copied into the UI context here, because massageOutput has to read it
		// back from there; the request itself goes out unchanged.
		return inputEl;
	}

	/* (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		//Get the order header key from the UI context
		String orderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderHeaderKey", this);

		//Number of records in the order
		int noOfRecords = SCXmlUtil.getIntAttribute(outEl, "TotalNumberOfRecords");

		//Find out if large order constraint threshold is reached during order creation
		Element rulesElem = SCXmlUtil.createDocument("Rules").getDocumentElement();
		// WSC_STORE_LARGE_ORDER holds the record limit used as the large order threshold.
		rulesElem.setAttribute("RuleSetFieldName", "WSC_STORE_LARGE_ORDER");
		Element rulesOutput = (Element) SCUIMashupHelper.invokeMashup("vc_getRuleDetails", rulesElem, uiContext);
		
		int ruleSetValue = SCXmlUtil.getIntAttribute(rulesOutput, "RuleSetValue");
		// At or above the limit, no reservation and no availability check are done, and the flag
		// is N. For example, with a limit of 50, 50 records skips both steps and 49 goes on.
		if (noOfRecords >= ruleSetValue) {
			outEl.setAttribute("IsAnyLineUnAvailable", "N");
			return outEl;
		}

		//Find out if the store requires inventory reservations
		Element resReqInput = SCXmlUtil.createDocument("Rules").getDocumentElement();
		resReqInput.setAttribute("RuleSetFieldName", "WSC_STORE_RESERVATION_REQUIRED");
		Element resReqOutput = (Element) SCUIMashupHelper.invokeMashup("vc_getRuleDetails", resReqInput, uiContext);
		String isResReq = resReqOutput.getAttribute("RuleSetValue");

		//If required, invoke reserve order to perform inventory reservations
		if (isResReq.equalsIgnoreCase("Y")) {
			Element reserveOrderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
			reserveOrderInput.setAttribute("OrderHeaderKey", orderHeaderKey);
			SCUIMashupHelper.invokeMashup("vc_reserveOrder", reserveOrderInput, uiContext);
			// The reservation result is not inspected; on this path the flag is always N.
			outEl.setAttribute("IsAnyLineUnAvailable", "N");
			return outEl;
		}
		
		//Otherwise, obtain the order fulfillment details
		Element orderFulfillmentInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		orderFulfillmentInput.setAttribute("OrderHeaderKey", orderHeaderKey);
		Element orderFulfillmentOutput = (Element) SCUIMashupHelper.invokeMashup(
				"vc_getOrderFulfillmentDetails", orderFulfillmentInput, uiContext);
		processReserveOrderOutput(uiContext, orderFulfillmentOutput, outEl);
					
		return outEl;
	}

	/**
	 * Sets IsAnyLineUnAvailable to Y when a non-CARRY line has unavailable quantity. CARRY lines
	 * never set it, and with no lines the flag is N.
	 */
	private void processReserveOrderOutput(SCUIContext uiContext, Element orderFulfillmentOutput, Element outEl) {

		Element orderLines = SCXmlUtil.getChildElement(orderFulfillmentOutput, "OrderLines", true);
		boolean IsAnyLineUnAvailable = false;
		Iterator<Element> it = SCXmlUtil.getChildren(orderLines);
		while (it.hasNext()) {

			Element orderLineElem = it.next();
			if (!SCUIUtils.equals(orderLineElem.getAttribute("DeliveryMethod"), "CARRY")) {
				if (SCXmlUtil.getBooleanAttribute(orderLineElem, "HasAnyUnavailableQty")) {
					IsAnyLineUnAvailable = true;
					// One unavailable line decides the result, so the remaining lines are not
					// checked.
					break;
				}
			}
		}
		if (IsAnyLineUnAvailable) {
			outEl.setAttribute("IsAnyLineUnAvailable", "Y");
		} else {
			outEl.setAttribute("IsAnyLineUnAvailable", "N");
		}
	}

}
