/*
 * Sorts a complete order line list for returns after the parent's processing. The line count comes
 * from TotalNumberOfRecords rather than from counting children, and when it is zero or unreadable
 * an error is logged and nothing is changed. Each OrderLine is flagged returnable from
 * ReturnableQty and enriched with image, variation and policy violation text. Returnable,
 * overridable lines with violations are moved after the clean lines, and lines that cannot be
 * returned are moved last. The result is clean lines, then violation lines, then non-returnable
 * lines, each group keeping its original relative order.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCGetSortedCompleteOrderLineList extends WSCGetCompleteOrderLineDetails {

	Logger logger = SCUILoggerHelper.getLogger(WSCGetSortedCompleteOrderLineList.class.getName());
	private static final String ORDER_LINE_HAS_VIOLATION = "Y";
	private static final String ORDER_LINE_CANNOT_BE_RETURNED = "Y";

	/**
	 * Overriding base MassageOutput to enrich the order lines with returnability, images and variation
	 * attributes, and to move lines with violations and non-returnable lines to the end
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		int noOfOrderLines = 0;
		ArrayList<Element> orderLineWithViolationList = new ArrayList<Element>();
		ArrayList<Element> cannotBeReturnedOrderLineList = new ArrayList<Element>();
		if (!SCUIUtils.isVoid(outEl)) {
			try {
			// A missing or non-numeric TotalNumberOfRecords leaves the count at 0, which skips all
			// stamping and sorting below.
			noOfOrderLines = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "TotalNumberOfRecords"));
			} catch (NumberFormatException e) {
			// ignore exception. noOfOrderlines has already been initialized.
			
		}
		}
		if (noOfOrderLines > 0) {
			

			// get individual orderlines to update details
			Iterator<Element> orderLinesItr = SCXmlUtil.getChildren(outEl, "OrderLine").iterator();
			Element orderLineEle;
		
			while (orderLinesItr.hasNext()) {
				orderLineEle = (Element) orderLinesItr.next();
				Double returnableQty = Double.valueOf(0.0);
				try { 
					 // DOM getAttribute returns an empty string for a missing attribute, which
					 // fails to parse and is caught, so the line counts as zero returnable.
					 returnableQty = Double.valueOf(orderLineEle.getAttribute("ReturnableQty"));
				} catch(Exception e) {
					// unparsable quantity counts as zero
				}
				// Strictly greater than zero: a ReturnableQty of "0" or "-2" gives N, and "0.5"
				// gives Y.
				boolean isOrderLineReturnable = returnableQty.doubleValue() > Double.valueOf("0.0").doubleValue();
				orderLineEle.setAttribute("IsOrderLineReturnable", isOrderLineReturnable?"Y":"N");
				OrderUtils.stampItemImageURLForOrderLine(uiContext, orderLineEle);

				OrderUtils.stampVariationAttributeForOrderLine(uiContext, orderLineEle);
				
				OrderUtils.stampPolicyViolationDescriptionForOrderLine(orderLineEle);
				
				Element returnPolicyElement = SCXmlUtil.getChildElement(orderLineEle, "ReturnPolicyViolations");
				
				// A line lands in the last group if CannotBeOverridden is Y or it has no
				// returnable quantity, whether or not it has violations.
				if ((!SCUIUtils.equals(ORDER_LINE_CANNOT_BE_RETURNED, SCXmlUtil.getAttribute(returnPolicyElement, "CannotBeOverridden")))
						&& isOrderLineReturnable)
				{
					// Returnable lines without HasViolations=Y stay where they are, forming the
					// leading group.
					if (SCUIUtils.equals(ORDER_LINE_HAS_VIOLATION, SCXmlUtil.getAttribute(returnPolicyElement, "HasViolations"))) {
						orderLineWithViolationList.add(orderLineEle);
						// removed here and appended again after the other lines
						outEl.removeChild(orderLineEle);
					
					}
				} else {
					cannotBeReturnedOrderLineList.add(orderLineEle);
					// removed here and appended again at the end
					outEl.removeChild(orderLineEle);
				 
				}
			}
			// Violation lines are appended before non-returnable ones, which is what places them
			// ahead of the last group.
			if (orderLineWithViolationList.size() > 0) {
				appendListAsChild(outEl, orderLineWithViolationList);
			}
			if (cannotBeReturnedOrderLineList.size() > 0) {
				appendListAsChild(outEl, cannotBeReturnedOrderLineList);
			}
		} else {
			logger.error("No Order lines for the order");
		}

		return outEl;
	}
	
	/**
	 * Appends the elements under the parent in list order, so each group keeps the order in which
	 * its lines were met.
	 */
	private static void appendListAsChild(Element parentElement, ArrayList<Element> childList) {
		Iterator<Element> eleItr = childList.iterator();
		Element e;
		while (eleItr.hasNext()) {
			e = eleItr.next();
			SCXmlUtil.importElement(parentElement, e);
		}
	}
	
}
