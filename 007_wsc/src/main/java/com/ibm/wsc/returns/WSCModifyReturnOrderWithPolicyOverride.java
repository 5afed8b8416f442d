/*
 * Modifies a return order line, then applies the order's return policy outcome to the line that
 * changed. On input it moves the line's override code from the request into the UI context and may
 * set the reason code on the line's note. On output it reloads the return order, finds the
 * modified line, and either records an override approval for it or removes it from the order. The
 * result carries IsRecordApprovalError or IsPolicyConfigInvalid flags, and the sales order line is
 * appended only when neither is Y. massageInput must store the override code before massageOutput
 * reads it back.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * This class is used for modifying a return order and processing the return policy violations of the modified order line,
 * recording approval with the override code where the violation can be overridden.
 * 
 *
 */
public class WSCModifyReturnOrderWithPolicyOverride extends
		WSCModifyReturnOrder {

	Logger logger = SCUILoggerHelper.getLogger(WSCModifyReturnOrderWithPolicyOverride.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The parent's massaging runs first, so the rule lookup and override handling below work
		// on its result.
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		Element ruleElement = SCXmlUtil.createDocument("Rules").getDocumentElement();
		ruleElement.setAttribute("RuleSetFieldName",  "YCD_OVERRIDE_RETURN_POLICY_NOTE_TYPE");
		
		// Looks up the configured rule whose RuleSetValue becomes the reason code of the line's
		// note.
		Element ruleDetailsElem = (Element)SCUIMashupHelper.invokeMashup("orderDetails_getRuleDetails", 
																		 ruleElement,
																		 uiContext);
		
		// Only the first OrderLine under OrderLines is read, so the override code comes from a
		// single line.
		Element orderLineElem = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eInput, "OrderLines")
																						   , "OrderLine");
		
		String overrideCode = orderLineElem.getAttribute("OverrideCode");
		// Kept in the UI context so processReturnPolicyViolation can stamp it on the violating
		// line after the modify call returns.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "OverrideCode", this, overrideCode);
		
		// Removed after being saved, so the attribute is not sent with the modify input.
		orderLineElem.removeAttribute("OverrideCode");
		
		
		if(!SCUIUtils.isVoid(ruleDetailsElem)){
			Element notesElem = SCXmlUtil.getChildElement(orderLineElem, "Notes");
			// Only the first Note of the line gets the reason code; when the line has no Notes or
			// no Note, nothing changes.
			if(SCUIUtils.isVoid(notesElem) || SCUIUtils.isVoid(SCXmlUtil.getChildElement(notesElem, "Note"))){
				//Do Nothing
			} else {
				SCXmlUtil.getChildElement(notesElem, "Note").setAttribute("ReasonCode", SCXmlUtil.getAttribute(ruleDetailsElem, "RuleSetValue"));
			}
		}
		
		return eInput;
	

	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = outEl;
        // May replace the output with the approval-error result or the line-removal result, which
        // carry the flags tested next.
        eOutput = processReturnPolicyViolation(eOutput, uiContext);
        if (!SCUIUtils.equals("Y", eOutput.getAttribute("IsRecordApprovalError"))
        		&& !SCUIUtils.equals("Y", eOutput.getAttribute("IsPolicyConfigInvalid"))){
			// Only a non-empty key in the UI context leads to appending the sales order line.
			String derivedFromOrderLineKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "derivedFromOrderLineKey", this, false);
			if (!SCUIUtils.isVoid(derivedFromOrderLineKey))
				appendSalesOrderLineToOutput(eOutput, uiContext);
        }
        OrderUtils.stampNumLinesForMinicart(uiContext, eOutput);
		return eOutput;
	}

	/**
	 * Process the return policy violations of the modified order line. Records approval if the order line allows overrides,
	 * removes the order line if the return policy configuration is invalid.
	 * 
	 * @param eOutput
	 * @param uiContext
	 * @return eOutput
	 */
	private Element processReturnPolicyViolation(Element eOutput,
			SCUIContext uiContext) {
		
        // The reload input holds only the order key and a channel taken from the output's
        // EntryType.
        Element eApiInput = SCXmlUtil.createDocument("Order").getDocumentElement();
        Element eAppCtxInfo = SCXmlUtil.createChild(eApiInput, "AppContextInfo");
		
        //Setting OrderHeaderKey to input
		eApiInput.setAttribute("OrderHeaderKey", eOutput.getAttribute("OrderHeaderKey"));
		eAppCtxInfo.setAttribute("Channel", eOutput.getAttribute("EntryType"));
		
		// The reloaded details, not the modify output, hold the per-line ReturnPolicyViolations
		// and the order-level violation and approver lists.
		Element eReturnOrderDetails = (Element)SCUIMashupHelper.invokeMashup("orderDetails_processReturnOrder", eApiInput, uiContext);
		
		if(!SCUIUtils.isVoid(eReturnOrderDetails)){
			
			Element modifiedReturnOrderLine = null;
			int noOfOrderLines = 0;
			Element eOrderLines = SCXmlUtil.getChildElement(eReturnOrderDetails, "OrderLines");
			if(!SCUIUtils.isVoid(eOrderLines)){
				try{
					// A missing or non-numeric count leaves the value at 0, which skips all policy
					// handling and returns the output as it came.
					noOfOrderLines = Integer.parseInt(SCXmlUtil.getAttribute(eOrderLines, "TotalNumberOfRecords"));
				}
				catch(NumberFormatException nfe){
					//do nothing
				}
				
				if(noOfOrderLines > 0){
					// Only the line found here is handled below; every other line in the details
					// is left alone.
					modifiedReturnOrderLine = getModifiedReturnOrderLine(uiContext, eOutput);
					
					Element eNonApprovalTransactionViolationList = SCXmlUtil.getChildElement(eReturnOrderDetails, "NonApprovalTransactionViolationList");
					Element eTransactionApproverList = SCXmlUtil.getChildElement(eReturnOrderDetails, "TransactionApproverList");
					// The two lists are detached from the order level of the details and passed to
					// the OrderUtils calls for the matching line.
					eReturnOrderDetails.removeChild(SCXmlUtil.getChildElement(eReturnOrderDetails, "NonApprovalTransactionViolationList"));
					eReturnOrderDetails.removeChild(SCXmlUtil.getChildElement(eReturnOrderDetails, "TransactionApproverList"));
					
					Iterator<Element> orderLinesItr = SCXmlUtil.getChildren(eOrderLines, "OrderLine").iterator();
					while(orderLinesItr.hasNext()){
					
						Element eOrderLine = orderLinesItr.next();
						
						// Matching is by OrderLineKey against the line taken from the modify
						// output.
						if(modifiedReturnOrderLine.getAttribute("OrderLineKey").equals(eOrderLine.getAttribute("OrderLineKey"))){
							
							Element eReturnPolicyViolations = SCXmlUtil.getChildElement(eOrderLine, "ReturnPolicyViolations", true);
							
							OrderUtils.appendNonApprovalTransactionViolationListToOrderLine(eOrderLine, eNonApprovalTransactionViolationList);
							OrderUtils.appendTransactionApproverListToOrderLine(eOrderLine, eTransactionApproverList);
							
							String overrideCode = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OverrideCode",
										this, false);
							OrderUtils.stampPolicyViolationDescriptionForOrderLine(eOrderLine);
							
							String hasViolation = eReturnPolicyViolations.getAttribute("HasViolations");
							String cannotBeOverridden= eReturnPolicyViolations.getAttribute("CannotBeOverridden");
							
							// Y/N means the line violates a policy that can be overridden, so the
							// stored override code is stamped on it and an approval is recorded.
							// The comparison ignores case, so "y" and "n" also land here.
							if("Y".equalsIgnoreCase(hasViolation) && "N".equalsIgnoreCase(cannotBeOverridden)){
								
								eOrderLine.setAttribute("OverrideCode", overrideCode);
								
								// getInputForRecordApproval strips the OrderLines of whatever it
								// gets, so it gets this deep clone and the details and lines being
								// iterated stay intact.
								Element eReturnOrderCloned = (Element)eReturnOrderDetails.cloneNode(true);

								Element eReturnOrderPostAprroval = recordApprovalForOrderLine(getInputForRecordApproval(eReturnOrderCloned, eOrderLine), uiContext);
								
								// On an approval error the approval result is returned at once,
								// ending the loop; on success the original output is returned
								// unchanged.
								if(SCUIUtils.equals("Y", eReturnOrderPostAprroval.getAttribute("IsRecordApprovalError"))){
									
									return eReturnOrderPostAprroval;
								}
							}
							else if("N".equalsIgnoreCase(hasViolation) && "Y".equalsIgnoreCase(cannotBeOverridden)){
								
								// N/Y is treated as an invalid policy configuration: the line is
								// removed from the return order and the removal output, flagged
								// with IsPolicyConfigInvalid and an error code, becomes the
								// result.
								Element eChangeOrderInput = getChangeOrderInputToRemoveLine(eReturnOrderDetails.getAttribute("OrderHeaderKey"),
																							eOrderLine.getAttribute("OrderLineKey"));
								eOutput = (Element) SCUIMashupHelper.invokeMashup("orderDetails_removeLineFromReturnOrder", eChangeOrderInput, uiContext);
								eOutput.setAttribute("IsPolicyConfigInvalid", "Y");
								eOutput.setAttribute("ErrorCode", "MSG_InvalidReturnPolicyConfiguration");
								
							}
							else if("N".equalsIgnoreCase(hasViolation) && "N".equalsIgnoreCase(cannotBeOverridden)){
							
							}
							
						}
						
						
					}
					
					
				}
			}
			
		}
		return eOutput;
	}

	
	
	private Element getInputForRecordApproval(Element eReturnOrder,
			Element eOrderLineWithViolation) {
		
		// The clone's lines are replaced by a one-line list holding only the violating line, so
		// the approval input names just that line.
		eReturnOrder.removeChild(SCXmlUtil.getChildElement(eReturnOrder, "OrderLines"));
		Element eOrderLines = SCXmlUtil.createChild(eReturnOrder, "OrderLines");
		eOrderLines.setAttribute("TotalNumberOfRecords", "1");
		SCXmlUtil.importElement(eOrderLines, eOrderLineWithViolation);
				
		return eReturnOrder;
	}

	

	private Element getModifiedReturnOrderLine(SCUIContext uiContext,
			Element eOutput) {
		String childElementName = "ModifiedOrderLines";
		// When the create-order API produced the output, the line is the first child of
		// OrderLines; otherwise it is the first child of ModifiedOrderLines.
		String isCreateOrderAPI = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "IsCreateOrderAPI", 
																					this, false);
		if("Y".equalsIgnoreCase(isCreateOrderAPI)){
			
			childElementName = "OrderLines";
		}
		return SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eOutput, childElementName));
	}

	private Element getChangeOrderInputToRemoveLine(String orderHeaderKey,
			String orderLineKey) {

		// Builds a minimal change input, e.g. keys H1 and L1 give Order OrderHeaderKey="H1" with
		// one OrderLine OrderLineKey="L1".
		Element eApiInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		Element eOrderLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eApiInput, "OrderLines"), "OrderLine");
		
		//Setting OrderHeaderKey to input
		eApiInput.setAttribute("OrderHeaderKey", orderHeaderKey);
		eOrderLine.setAttribute("OrderLineKey", orderLineKey);
		
		return eApiInput;
		
	}

	
	private Element recordApprovalForOrderLine(Element eReturnOrder,
			SCUIContext uiContext) {
		
		// The clone is taken before IsRecordApprovalError is set, so the validation call receives
		// the input without that flag.
		Element eInputCloned = (Element)eReturnOrder.cloneNode(true);
		
		// The default is N. It stays N unless validation reports Y.
		eReturnOrder.setAttribute("IsRecordApprovalError", "N");
		
		Element eValidateCode= (Element)SCUIMashupHelper.invokeMashup("returnOrder_validateOverrideCode", eInputCloned, uiContext);
		
		// A Y from validation means the override code was rejected; the single line is then
		// removed and the result flagged with the validation's error code.
		if(SCUIUtils.equals("Y", eValidateCode.getAttribute("IsRecordApprovalError"))){
			
			// This is the one line placed there by getInputForRecordApproval.
			Element eReturnOrderLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eReturnOrder, "OrderLines"));
		
			if(SCUIUtils.isVoid(eReturnOrderLine) || SCUIUtils.isVoid(eReturnOrderLine.getAttribute("OrderLineKey"))){
				
				logger.error("Unable to delete return orderline for return order - " + eReturnOrder.getAttribute("OrderHeaderKey"));
			}
			else{
				
				Element eChangeOrderInput = getChangeOrderInputToRemoveLine(eReturnOrder.getAttribute("OrderHeaderKey"),
																			eReturnOrderLine.getAttribute("OrderLineKey"));
				// The removal output replaces the return order; if the line or its key is missing,
				// only the log entry is written and the flags go on the input instead.
				eReturnOrder = (Element) SCUIMashupHelper.invokeMashup("orderDetails_removeLineFromReturnOrder", eChangeOrderInput, uiContext);
			
			}
			 
			eReturnOrder.setAttribute("IsRecordApprovalError", "Y");
			eReturnOrder.setAttribute("ErrorCode", eValidateCode.getAttribute("ErrorCode"));
		}
		
		else if(SCUIUtils.equals("N", eValidateCode.getAttribute("IsRecordApprovalError"))){
		
			//Keeping the value as N
			eReturnOrder.setAttribute("IsRecordApprovalError", "N");
			// The validation's ErrorCode is copied even when no error is reported.
			eReturnOrder.setAttribute("ErrorCode", eValidateCode.getAttribute("ErrorCode"));
		}
		
		
		
		// If validation returns neither Y nor N, the result keeps the default N and gets no
		// ErrorCode.
		return eReturnOrder;
		
		
	}

	

}
