/*
 * Prepares the processed return order for display: it passes the order-level violation and
 * approver lists to each line and counts lines by policy outcome. Two flags are set from those
 * counts. Lines with neither a violation nor a non-overridable policy are dropped, and the record
 * count is corrected.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * This class is used for processing return policy violations and calculating the number of order line(s) matching with a return policy.
 * 
 *
 */
public class WSCProcessReturnOrder extends WSCBaseMashup {

	Logger logger = SCUILoggerHelper.getLogger(WSCProcessReturnOrder.class.getName());
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The parent's massaging runs first, so the counting below works on its result.
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		boolean resetOrderLinesCount = false;
		int noOfOrderLines = 0;
		int pendingApprovalLinesCount = 0;
		int cannotBeOverriddenLinesCount = 0; 
		Element eOrderLines = SCXmlUtil.getChildElement(outEl,
														  "OrderLines");
        
		// Both flags default to N so they are present even when there are no lines or no matches.
		outEl.setAttribute("ShowOverridePopup", "N");
		outEl.setAttribute("ShowOverriddenLabel", "N");
        
		if(!SCUIUtils.isVoid(eOrderLines)){
			try{
				// A missing or non-numeric count leaves 0, which skips the loop and only logs an
				// error.
				noOfOrderLines = Integer.parseInt(SCXmlUtil.getAttribute(eOrderLines, "TotalNumberOfRecords"));
			}
			catch(NumberFormatException nfe){
				//do nothing
			}
		}
		
		Element eNonApprovalTransactionViolationList = SCXmlUtil.getChildElement(outEl, "NonApprovalTransactionViolationList");
		Element eTransactionApproverList = SCXmlUtil.getChildElement(outEl, "TransactionApproverList");
		// Each list is removed from the order level only when present, and then passed to the
		// per-line OrderUtils calls.
		if(eNonApprovalTransactionViolationList != null) outEl.removeChild(eNonApprovalTransactionViolationList);
		if(eTransactionApproverList != null) outEl.removeChild(eTransactionApproverList);
		
		if(noOfOrderLines > 0){
			
			Iterator<Element> orderLinesItr = SCXmlUtil.getChildren(eOrderLines, "OrderLine").iterator();
			while(orderLinesItr.hasNext()){
			
				Element eOrderLine = orderLinesItr.next();
				
				Element eReturnPolicyViolations = SCXmlUtil.getChildElement(eOrderLine, "ReturnPolicyViolations", true);
				
				OrderUtils.appendNonApprovalTransactionViolationListToOrderLine(eOrderLine, eNonApprovalTransactionViolationList);
				OrderUtils.appendTransactionApproverListToOrderLine(eOrderLine, eTransactionApproverList);
				OrderUtils.stampItemImageURLForOrderLine(uiContext, eOrderLine);
				OrderUtils.stampPolicyViolationDescriptionForOrderLine(eOrderLine);
				
				String hasViolation = eReturnPolicyViolations.getAttribute("HasViolations");
				String cannotBeOverridden= eReturnPolicyViolations.getAttribute("CannotBeOverridden");
				
				// Example with three lines, Y/N, N/Y and N/N: one pending approval, one
				// non-overridable line and one removal, so both flags become Y and
				// TotalNumberOfRecords is reset to 2. Lines with other combinations, such as Y/Y,
				// are kept but not counted.
				if("Y".equalsIgnoreCase(hasViolation) && "N".equalsIgnoreCase(cannotBeOverridden)){
					pendingApprovalLinesCount += 1; 
				}
				else if("N".equalsIgnoreCase(hasViolation) && "Y".equalsIgnoreCase(cannotBeOverridden)){
					cannotBeOverriddenLinesCount += 1;
				}
				else if("N".equalsIgnoreCase(hasViolation) && "N".equalsIgnoreCase(cannotBeOverridden)){
					// Lines without any violation are removed from the output rather than shown.
					eOrderLines.removeChild(eOrderLine);
					resetOrderLinesCount = true;
				}
							
			}
			
			if(pendingApprovalLinesCount > 0){
				outEl.setAttribute("ShowOverridePopup", "Y");
			}
			if(cannotBeOverriddenLinesCount > 0){
				outEl.setAttribute("ShowOverriddenLabel", "Y");
			}
			//If order lines without violations were removed then reset total number of records
			if(resetOrderLinesCount){
				// The count is recomputed from the OrderLine children that remain, not decremented
				// per removal.
				List<Element> orderLinesList = SCXmlUtil.getChildren(eOrderLines, "OrderLine");
				eOrderLines.setAttribute("TotalNumberOfRecords", String.valueOf(orderLinesList.size()));
			
			}
		}
		else{
			
			logger.error("No Order lines for the order");
		}
		
		return outEl;
	}

	

}
