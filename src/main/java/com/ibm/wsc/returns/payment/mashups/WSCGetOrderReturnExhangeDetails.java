/*
 * Merges a return order and its linked exchange order into one payment view. When the fetched
 * order is a return, meaning its DocumentType matches the context's return type, the first linked
 * exchange order's complete details become the result root and the return order is nested under a
 * Return child. When it is an exchange order, meaning ExchangeType is set, the first linked return
 * order's details are appended under Return instead. In both cases a CustomerDefaultBillTo is
 * copied across when the result lacks one, and the parent's default billing-address update runs
 * only when no linked order is found.
 */
package com.ibm.wsc.returns.payment.mashups;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.ibm.wsc.order.payment.mashups.WSCGetOrderDetailsForPayment;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

public class WSCGetOrderReturnExhangeDetails extends WSCGetOrderDetailsForPayment {

	@SuppressWarnings("unchecked")
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		final String documentType = outEl.getAttribute("DocumentType");
		final String returnType = WSCDataProviderUtils.getReturnOrderType(uiContext);
		// Example: a return with ExchangeOrders/ExchangeOrder OrderHeaderKey K1 yields K1's
		// complete details as the root, with the original return order copied under its Return
		// element. A return with no ExchangeOrder falls through to the billing-address update at
		// the end.
		if(documentType.equals(returnType)){
			final Element exchangeOrders = SCXmlUtil.getChildElement(outEl, "ExchangeOrders");
			if(!SCUIUtils.isVoid(exchangeOrders)){
				final Element exchangeOrder = SCXmlUtil.getChildElement(exchangeOrders, "ExchangeOrder");
				if(!SCUIUtils.isVoid(exchangeOrder)){
					final String orderHeaderKey = exchangeOrder.getAttribute("OrderHeaderKey");
					final Element exchangeOrderDetails = getCompleteOrderDetailsForExchange(orderHeaderKey,uiContext);
					
					//copy the CustomerDefaultBillTo of the exchange order onto the return order when it has none
					final Element custDefaultBillToOnExchangeOrder = SCXmlUtil.getChildElement(exchangeOrderDetails,"CustomerDefaultBillTo");
					// Copies only when the exchange order has a bill-to and the return order has
					// none, so an existing bill-to on the return is never replaced.
					if (!SCUtil.isVoid(custDefaultBillToOnExchangeOrder) && SCUtil.isVoid(SCXmlUtil.getChildElement(outEl, "CustomerDefaultBillTo"))) {
						SCXmlUtil.importElement(outEl, custDefaultBillToOnExchangeOrder);
					}
					
					Element returnOrder = SCXmlUtil.createChild(exchangeOrderDetails, "Return"); 
					SCXmlUtil.importElement(returnOrder, outEl);
					// Swaps the result root, so callers receive the exchange order rather than the
					// return order; this early return also skips the parent's billing-address
					// update.
					outEl = exchangeOrderDetails;
					return outEl;
				}
			}
		}
		else{
			// A non-empty ExchangeType marks the order as an exchange, the only other case
			// handled; any other order goes straight to the billing-address update.
			final String exchangeType = outEl.getAttribute("ExchangeType");
			if(!SCUIUtils.isVoid(exchangeType)){
				final Element returnOrdersForExchange = SCXmlUtil.getChildElement(outEl, "ReturnOrdersForExchange");
				if(!SCUIUtils.isVoid(returnOrdersForExchange)){
					final Element returnOrderForExchange = SCXmlUtil.getChildElement(returnOrdersForExchange, "ReturnOrderForExchange");
					if(!SCUIUtils.isVoid(returnOrderForExchange)){
						final String orderHeaderKey = returnOrderForExchange.getAttribute("OrderHeaderKey");
						final Element returnOrderDetails = getCompleteOrderDetails(orderHeaderKey,uiContext);
						//copy the CustomerDefaultBillTo of the return order onto the exchange order when it has none
						final Element custDefaultBillToOnReturnOrder = SCXmlUtil.getChildElement(returnOrderDetails,"CustomerDefaultBillTo");
						if (!SCUtil.isVoid(custDefaultBillToOnReturnOrder) && SCUtil.isVoid(SCXmlUtil.getChildElement(outEl, "CustomerDefaultBillTo"))) {
							SCXmlUtil.importElement(outEl, custDefaultBillToOnReturnOrder);
						}
						// Unlike the return branch, the root stays the exchange order and the
						// return order's details are added beneath it, again skipping the
						// billing-address update by returning early.
						Element returnElement = SCXmlUtil.createChild(outEl, "Return"); 
						SCXmlUtil.importElement(returnElement, returnOrderDetails);
						return outEl;
					}
				}
			}
		}
		super.updateDefaultBillingAddressOfCustomer(uiContext, outEl);
		return outEl;
	}

	/**
	 * Same lookup as getCompleteOrderDetails except that it sets
	 * RetrieveDefaultCustomerPaymentMethod to N, so the customer's default payment method is not
	 * requested for the exchange order.
	 */
	private Element getCompleteOrderDetailsForExchange(final String orderHeaderKey, final SCUIContext uiContext) {
		Element output = null;
		Element input = SCXmlUtil.createDocument("Order").getDocumentElement();
		SCXmlUtil.setAttribute(input, "OrderHeaderKey", orderHeaderKey);
		SCXmlUtil.setAttribute(input, "RetrieveDefaultCustomerPaymentMethod","N");
		if (!SCUtil.isVoid(input)) {
			try {
				output = (Element) SCUIMashupHelper.invokeMashup("wsc_paymentConfirmation_getCompleteOrderDetails", input, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		}
		return output;
	}

	/**
	* Calls XAPI Mashup with given input.
	*/
	@SuppressWarnings( { "unchecked", "static-access" })
	protected Element callXAPIMashup(final String mashupId, final Element input, final SCUIContext uiContext)
	{
		Element output = (Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext);
		return output;
	}

	/**
	 * This method is used to return complete order details
	 * 
	 * @param orderHeaderKey
	 * @param uiContext
	 * @return
	 */
	private Element getCompleteOrderDetails(final String orderHeaderKey, final SCUIContext uiContext) {

		Element output = null;
		Element input = SCXmlUtil.createDocument("Order").getDocumentElement();
		SCXmlUtil.setAttribute(input, "OrderHeaderKey", orderHeaderKey);
		if (!SCUtil.isVoid(input)) {
			try {
				output = (Element) SCUIMashupHelper.invokeMashup("wsc_paymentConfirmation_getCompleteOrderDetails", input, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		}
		return output;
	}

	/**
	 * Answers false to the parent's hook that decides whether the customer's default bill-to is
	 * updated.
	 */
	@Override
	protected boolean shouldUpdateCustDefBillTo()
	{
		return false;
	}
	
}
