/*
 * Adds exchange details to return order details after the base output processing. Only the first
 * child of ExchangeOrders is used: its lines are fetched by OrderHeaderKey through a second mashup
 * and imported under that exchange order element. GrandTotal is read from the OverallTotals of
 * both the return and the exchange order. Exchange minus return is then written as
 * GrandTotalDifference on the return's OverallTotals, even when there is no exchange order.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCGetReturnOrderDetailsWithExchange extends WSCBaseMashup {

	Logger logger = SCUILoggerHelper.getLogger(WSCGetReturnOrderDetailsWithExchange.class.getName());

	/**
	 * Overriding base MassageOutput to add the exchange order lines and the difference
	 * between the exchange and return grand totals
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		if (SCUIUtils.isVoid(outEl)) {
			return outEl;
		}

		Element returnOverallTotal = SCXmlUtil.getChildElement(outEl, "OverallTotals");

		// Return Order Total
		double returnTotal = SCXmlUtil.getDoubleAttribute(returnOverallTotal, "GrandTotal");

		// Stays 0.0 when there is no exchange order, so the difference becomes the negated return
		// total; a return of 50.0 with no exchange gives -50.0.
		double exchangeTotal = 0.0;

		Element exOrders = SCXmlUtil.getChildElement(outEl, "ExchangeOrders");

		if (!SCUtil.isVoid(exOrders)) {
			// Only the first exchange order is enriched and counted in the total.
			Element exchangeOrder = SCXmlUtil.getFirstChildElement(exOrders);

			if (!SCUtil.isVoid(exchangeOrder)) {
				
				// also get the orderlines
				Element getExchangeOrderLinesInput = SCXmlUtil.createDocument("OrderLine")
						.getDocumentElement();
				
				// DOM getAttribute yields an empty string when the key is absent, and that empty
				// key is passed on to the lines mashup.
				getExchangeOrderLinesInput.setAttribute("OrderHeaderKey", exchangeOrder
						.getAttribute("OrderHeaderKey"));
				
				Element getExchangeOrderLinesOutput = (Element) SCUIMashupHelper.invokeMashup(
						"returnsummary_getExchangeOrderLines", getExchangeOrderLinesInput, uiContext);
				
				// import the exchangeOrder lines to the exchangeOrder element
				SCXmlUtil.importElement(exchangeOrder, getExchangeOrderLinesOutput);

				// The exchange total comes from the OverallTotals already in the output, not from
				// the imported line data.
				Element exchangeOverallTotal = SCXmlUtil.getChildElement(exchangeOrder, "OverallTotals");

				// Exchange Order Total
				exchangeTotal = SCXmlUtil.getDoubleAttribute(exchangeOverallTotal,
						"GrandTotal");
			}

		}

		// Exchange 80.0 against return 50.0 gives 30.0; a negative value means the return is worth
		// more than the exchange.
		SCXmlUtil.setAttribute(returnOverallTotal, "GrandTotalDifference", exchangeTotal
				- returnTotal);

		return outEl;
	}

}
