/*
 * Wraps return order creation or modification across both mashup hooks, sharing state through the
 * UI context. massageInput records whether the order is being created, judged by a missing
 * OrderHeaderKey. It also stores the sales order line key the first return line derives from,
 * taken from DerivedFrom/@OrderLineKey or from the DerivedFromOrderLineKey attribute.
 * massageOutput reads that key back and, when one is present, fetches the sales order line,
 * renames its OrderLine elements to SalesOrderLine and imports the result under the output's
 * OrderLines. It then stamps the minicart line count. massageInput must run first, since the
 * output side depends on the stored key.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCModifyReturnOrder extends WSCBaseMashup {

	Logger logger = SCUILoggerHelper.getLogger(WSCModifyReturnOrder.class.getName());

	/**
	 * Records in the UI context whether the order is being created, and stores the derived-from
	 * sales orderLineKey so the sales order line can be appended to the output
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		if (SCUIUtils.isVoid(eInput.getAttribute("OrderHeaderKey"))) {
			// Y when OrderHeaderKey is empty or absent on the request, N when a key is present.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "IsCreateOrderAPI", this, "Y");
		} else {
			WSCMashupUtils.addAttributeToUIContext(uiContext, "IsCreateOrderAPI", this, "N");
		}

		// Only the first OrderLine under OrderLines is checked for a derived-from key.
		Element orderLineElem = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eInput,
				"OrderLines"), "OrderLine");

		Element eDerivedFrom = SCXmlUtil.getChildElement(orderLineElem, "DerivedFrom");

		// The DerivedFrom child takes precedence: if both forms are present, its key is stored and
		// the DerivedFromOrderLineKey attribute is left on the line.
		if (!SCUIUtils.isVoid(eDerivedFrom) && !SCUIUtils.isVoid(eDerivedFrom.getAttribute("OrderLineKey"))) {
			WSCMashupUtils.addAttributeToUIContext(uiContext, "derivedFromOrderLineKey", this,
					eDerivedFrom.getAttribute("OrderLineKey"));
		} else if (!SCUIUtils.isVoid(SCXmlUtil.getAttribute(orderLineElem,
				"DerivedFromOrderLineKey"))) {
			WSCMashupUtils.addAttributeToUIContext(uiContext, "derivedFromOrderLineKey", this, SCXmlUtil
					.getAttribute(orderLineElem, "DerivedFromOrderLineKey"));
			// The attribute is stripped only when it was the source of the key, so the API does
			// not receive it in that case.
			orderLineElem.removeAttribute("DerivedFromOrderLineKey");
		}

		return eInput;

	}

	/**
	 * Override the base MassageOutput in order to append the sales order line to the
	 * return order
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		String derivedFromOrderLineKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"derivedFromOrderLineKey", this, false);

		// Without a stored key the sales line lookup is skipped entirely.
		if (!SCUIUtils.isVoid(derivedFromOrderLineKey)) {
			appendSalesOrderLineToOutput(eOutput, uiContext);
		}
		// Stamped whether or not a sales line was appended.
		OrderUtils.stampNumLinesForMinicart(uiContext, eOutput);
		return eOutput;
	}

	/**
	 * Append the salesOrderline to returnOrderLine.
	 */
	public void appendSalesOrderLineToOutput(Element eOutput, SCUIContext uiContext) {
		// The key is read again from the UI context rather than passed in, so a caller must have
		// stored it first, as massageInput does.
		String derivedFromOrderLineKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"derivedFromOrderLineKey", this, true);

		// prepare apiInput for getCompleteOrderLineList

		Element apiInputElem = SCXmlUtil.createDocument("OrderLine").getDocumentElement();

		apiInputElem.setAttribute("OrderLineKey", derivedFromOrderLineKey);

		// invoke the mashup
		

		Element updatedOrderLineElem = (Element) SCUIMashupHelper.invokeMashup("orderDetails_getCompleteOrderLineList", apiInputElem, uiContext);

		// append updated orderline with return order
		if (!SCUIUtils.isVoid(updatedOrderLineElem)) {
			Document orderLineDoc = updatedOrderLineElem.getOwnerDocument();
			// getElementsByTagName searches the whole result document, so OrderLine elements at
			// any depth are renamed.
			NodeList nodes = orderLineDoc.getElementsByTagName("OrderLine");
			// rename the sales order lines to SalesOrderLine before appending them to the output
			for (int i = nodes.getLength() - 1; i >= 0; i--) {
				if (nodes.item(i) instanceof Element) {
					Element elem = (Element) nodes.item(i);
					orderLineDoc.renameNode(elem, elem.getNamespaceURI(), "SalesOrderLine");
				}
			}
			// Only the first child of the fetched result is imported, and it goes under the
			// return's OrderLines element.
			SCXmlUtil.importElement(SCXmlUtil.getChildElement(eOutput, "OrderLines"), SCXmlUtil
					.getFirstChildElement(updatedOrderLineElem));

		}

	}

}
