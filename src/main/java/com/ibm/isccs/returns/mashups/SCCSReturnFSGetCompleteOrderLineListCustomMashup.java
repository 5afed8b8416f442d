/*
 * Paginated mashup for a return order's lines. massageAPIInput stores the OrderHeaderKey in the UI
 * context, and massageAPIOutput reads it back, so the input step must run first. After the base
 * class handles the output, the returnFSDetails_getReturnMethod mashup is invoked for that order.
 * Its lines are indexed by OrderLineKey and merged onto the matching output lines, which also take
 * a missing ShipNode from that data. The root element is then renamed to OrderLines.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * If ShipNode is missing on an order line, it is taken from the matching
 * getReturnMethod order line.
 */

public class SCCSReturnFSGetCompleteOrderLineListCustomMashup extends WSCBasePaginatedMashup {

	@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The input element is left unchanged; the key is kept under "orderHeaderKey", scoped to
		// this mashup, for use when the output arrives.
		String orderHeaderKey = inputEl.getAttribute("OrderHeaderKey");
		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "orderHeaderKey", this, orderHeaderKey);
	}
	
	@Override
	public void massageAPIOutput(Element apiOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The superclass processes the output first, then the lines are enriched.
		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		
		if(!SCUIUtils.isVoid(apiOutput)){
			updateAdditionalLineAttributes(apiOutput, uiContext);
			// The rename comes after enrichment and keeps the original namespace URI, since the
			// enrichment walks the children of apiOutput whatever the root is called.
			apiOutput.getOwnerDocument().renameNode(apiOutput, apiOutput.getNamespaceURI(), "OrderLines");
		}
	}
	
	private void updateAdditionalLineAttributes(final Element apiOutput, final SCUIContext uiContext){
		// Get Return Method of Order
		// Create input
		String orderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderHeaderKey", this,true);
		Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		eOrder.setAttribute("OrderHeaderKey", orderHeaderKey);
		// A second mashup call, made per output, that returns the order with its return-method
		// order lines.
		Element getReturnMethodOutput = (Element) SCUIMashupHelper.invokeMashup("returnFSDetails_getReturnMethod", eOrder ,uiContext); 
		
	    // Get OrderLines  from output 
		Element getReturnMethodOutputOrderLines = SCXmlUtil.getChildElement(getReturnMethodOutput, "OrderLines");
		List<Element> getReturnMethodOutputOrderLineList = SCXmlUtil.getChildrenList(getReturnMethodOutputOrderLines);
		
		// Iterate over List and store it in HashMap with key as OrderLineKey
		Map<String, Element> getReturnMethodOutputOrderLinesMap = new HashMap<String, Element>();
		for (Element orderLine : getReturnMethodOutputOrderLineList) {
			String sOrderLineKey = SCXmlUtil.getAttribute(orderLine, "OrderLineKey");
			getReturnMethodOutputOrderLinesMap.put(sOrderLineKey, orderLine);
		}
		
		// Iterate over the API output lines and set missing attributes
		List<Element> apiOutputrderLineList = SCXmlUtil.getChildrenList(apiOutput);
		// Every child of the output root is treated as an order line and matched by its
		// OrderLineKey.
		for (Element apiOutputOrderLine : apiOutputrderLineList) {
			String sOrderLineKey = SCXmlUtil.getAttribute(apiOutputOrderLine, "OrderLineKey");
			Element getReturnMethodOutputOrderLine = getReturnMethodOutputOrderLinesMap.get(sOrderLineKey);
			
			// Attributes from the matching return-method line are merged onto the output line
			// before the ShipNode check.
			SCXmlUtil.mergeAttributes(getReturnMethodOutputOrderLine, apiOutputOrderLine, false);
						
			//Set Missing OrderLine shipNode
			if(!SCUtil.isVoid(getReturnMethodOutputOrderLine) && !SCUtil.isVoid(SCXmlUtil.getChildElement(getReturnMethodOutputOrderLine, "ShipNode")) && SCUtil.isVoid(apiOutputOrderLine.getAttribute("ShipNode")) )
			{
				// Runs only when a match exists, it has a ShipNode child, and the output line's
				// ShipNode is void. For example, output line L1 with no ShipNode and a matching
				// line holding a ShipNode child with ShipNode="N1" ends with ShipNode="N1".
				String orderLineShpNode = SCXmlUtil.getChildElement(getReturnMethodOutputOrderLine, "ShipNode").getAttribute("ShipNode");
				apiOutputOrderLine.setAttribute("ShipNode", orderLineShpNode);
			
			}
		}
	}
	
}
