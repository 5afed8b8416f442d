/*
 * Applies return-line changes and returns a refreshed line list. massageInput saves OrderHeaderKey
 * in the UI context. When ApplyToAll is "Y", it also expands the request so that every line of the
 * order carries the chosen ReturnReason. massageOutput replaces the response's OrderLines with a
 * fresh returnsList_getCompleteOrderLineList result for the same order. massageInput must run
 * first in the same context, or the key is not found.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCGetModifiedReturnOrderLines extends WSCBaseMashup {
	Logger logger = SCUILoggerHelper.getLogger(WSCGetModifiedReturnOrderLines.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		String orderHeaderKey = eInput.getAttribute("OrderHeaderKey");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "OrderHeaderKey", this, orderHeaderKey);

		String applyReasonToAllLines = eInput.getAttribute("ApplyToAll");
		eInput.removeAttribute("ApplyToAll");
		
		if(SCUIUtils.equals("Y", applyReasonToAllLines)){
			modifyInputToIncludeAllLines(uiContext, eInput);
		}

		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		String orderLineAction = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrderLineAction", this, true);

		String orderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrderHeaderKey", this, true);
		Element eGetCompleteOrderLineListInput = getCompleteOrderLineListInput(orderHeaderKey);
		// In WSCGetCompleteOrderLineDetails and its list subclass, "true" skips both the reship
		// rule lookup and the policy-violation stamping.
		eGetCompleteOrderLineListInput.setAttribute("SkipRuleAndViolation", "true");
		Element eReturnOrderLinesList = (Element) SCUIMashupHelper.invokeMashup("returnsList_getCompleteOrderLineList", eGetCompleteOrderLineListInput, uiContext);
		// The OrderLines child of the modify response is removed, and the freshly fetched list is
		// imported in its place.
		outEl.removeChild(SCXmlUtil.getChildElement(outEl, "OrderLines"));
		SCXmlUtil.importElement(outEl, eReturnOrderLinesList);

		return outEl;
	}
	
	/**
	 * Builds the OrderLine query keyed by the order header; both the list call and the
	 * complete-list call use it.
	 */
	private Element getCompleteOrderLineListInput(String orderHeaderKey){
		Element eGetCompleteOrderLineListInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
    	eGetCompleteOrderLineListInput.setAttribute("OrderHeaderKey", orderHeaderKey);
    	return eGetCompleteOrderLineListInput;
	}
	
	/**
	 * Fetches the order's lines through returnsList_getOrderLineList. When the count is positive,
	 * it removes ReturnReason and DispositionCode from the header and adds an OrderLines child
	 * holding a copy of each fetched line, stamped with the header's reason. For example, reason
	 * "R1" with 3 lines yields three OrderLine entries, each with ReturnReason R1. With no lines,
	 * or an unparsable count, it logs an error and leaves the request as it was.
	 */
	private void modifyInputToIncludeAllLines(SCUIContext uiContext, Element eInput){
		String orderHeaderKey = eInput.getAttribute("OrderHeaderKey");
		String returnReasonCode = eInput.getAttribute("ReturnReason");
		Element eReturnOrderLinesList = (Element) SCUIMashupHelper.invokeMashup("returnsList_getOrderLineList", getCompleteOrderLineListInput(orderHeaderKey), uiContext);
		int noOfOrderLines = 0;
		if(!SCUIUtils.isVoid(eReturnOrderLinesList)){
			try{
				noOfOrderLines = Integer.parseInt(SCXmlUtil.getAttribute(eReturnOrderLinesList, "TotalNumberOfRecords"));
			} catch(NumberFormatException e){
				//do nothing
			}
		}
		if(noOfOrderLines > 0){
			eInput.removeAttribute("ReturnReason");
			eInput.removeAttribute("DispositionCode");
			Element eOrderLines = SCXmlUtil.createChild(eInput, "OrderLines");
			Iterator<Element> orderLinesItr = SCXmlUtil.getChildren(eReturnOrderLinesList, "OrderLine").iterator();
			while(orderLinesItr.hasNext()){
				Element eOrderLine = orderLinesItr.next();
				// The reason is set on the fetched element before import, so the imported copy
				// carries it.
				eOrderLine.setAttribute("ReturnReason", returnReasonCode);
				SCXmlUtil.importElement(eOrderLines, eOrderLine);
			}
		} else{
			logger.error("No orderlines in return order");
		}
	} 
}
