/*
 * Modifies a return order through the WSCModifyReturnOrder parent, then handles return policy
 * violations for the single line that was just modified. massageInput moves the OverrideCode off
 * the first input order line into the UI context and stamps a rule-configured reason code on that
 * line's note. massageOutput runs the return order through processing and finds the modified line.
 * If its violations can be overridden, an approval is recorded using the stored code. If it is
 * flagged as not overridable without any violation, the line is removed and the output is flagged
 * as an invalid policy configuration. Unless an error flag is set, a linked sales order line is
 * appended, and the output is stamped for the minicart.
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
 * This mashup modifies a return order and records approvals, using the given
 * override code, for return order lines that violate return policies.
 * 
 *
 */

public class WSCModifyReturnOrderWithPolicyOverride extends WSCModifyReturnOrder  {

	Logger logger = SCUILoggerHelper.getLogger(WSCModifyReturnOrderWithPolicyOverride.class.getName());
	
	/**
	 * Reads the override return policy note rule, moves the override code of the order line
	 * into the UI context and stamps the rule value as reason code on the order line note.
	 *  
	 */
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
		// Initialize
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// Asks for the value of the YCD_OVERRIDE_RETURN_POLICY_NOTE_TYPE rule; its RuleSetValue
		// becomes the note reason code below.
		Element ruleElement = SCXmlUtil.createDocument("Rules").getDocumentElement();
	    ruleElement.setAttribute("RuleSetFieldName", "YCD_OVERRIDE_RETURN_POLICY_NOTE_TYPE");
	    Element ruleDetailsElem = (Element)SCUIMashupHelper.invokeMashup("orderDetails_getRuleDetails", ruleElement, uiContext);
		
		// Only the first OrderLine under OrderLines is read, so the input is expected to carry
		// one.
		Element orderLineElem = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eInput, "OrderLines"), "OrderLine");
		String overrideCode = orderLineElem.getAttribute("OverrideCode");
		//Saving override code in the uiContext to use in later method calls
		WSCMashupUtils.addAttributeToUIContext(uiContext, "OverrideCode", this, overrideCode );
		// processReturnPolicyViolation later reads this code back from the UI context under the
		// same key and sets it on the matching output line before approval.
		orderLineElem.removeAttribute("OverrideCode"); // Don't want to send this to API
		
		//Stamp the configured reason code on the order line note
		if(!SCUIUtils.isVoid(ruleDetailsElem)){
			Element notesElem = SCXmlUtil.getChildElement(orderLineElem, "Notes");
			// Only the first Note under Notes gets the reason code; when no rule details come
			// back, the notes are left as sent.
			if(!SCUIUtils.isVoid(notesElem) && !SCUIUtils.isVoid(SCXmlUtil.getChildElement(notesElem, "Note"))){
				SCXmlUtil.getChildElement(notesElem, "Note").setAttribute("ReasonCode", SCXmlUtil.getAttribute(ruleDetailsElem, "RuleSetValue") );
			}
		}
		return eInput;
	}
	
	/**
	 * This method will call appropriate calls for record approval. After that, if a sales order line
	 * is linked, it is appended to the output, and the output is stamped for the minicart.
	 * 
	 */
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		//Calling method to process return policy related approvals
		Element eOutput= outEl;
		
		// The result may be a replacement element: either the remove-line output flagged
		// IsPolicyConfigInvalid, or the approval output flagged IsRecordApprovalError; the check
		// below reads those flags.
		eOutput = processReturnPolicyViolation(eOutput, uiContext);
		
		if(!SCUIUtils.equals("Y", eOutput.getAttribute("IsRecordApprovalError")) && !SCUIUtils.equals("Y", eOutput.getAttribute("IsPolicyConfigInvalid"))){
			// A non-empty derivedFromOrderLineKey in the UI context marks a return line linked to
			// a sales order line; it is appended only when neither error flag is Y.
			String derivedFromOrderLineKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "derivedFromOrderLineKey", this, false);
			if(!SCUIUtils.isVoid(derivedFromOrderLineKey)){
				appendSalesOrderLineToOutput(eOutput, uiContext);
			}
		}
		
		// Set attributes to the output element before sending it to the minicart
 		OrderUtils.stampNumLinesForMinicart(uiContext, eOutput);
		return eOutput;
	}
	
	/**
	 * Calls orderDetails_processReturnOrder with the order key, passing the output's EntryType as
	 * the AppContextInfo Channel, then acts only on the returned line whose OrderLineKey matches
	 * the modified line; with no details or no lines, eOutput comes back unchanged.
	 */
	private Element processReturnPolicyViolation(Element eOutput, SCUIContext uiContext) {
		Element eApiInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		Element eAppCtxInfo = SCXmlUtil.createChild(eApiInput, "AppContextInfo");;
		eApiInput.setAttribute("OrderHeaderKey",eOutput.getAttribute("OrderHeaderKey"));
		eAppCtxInfo.setAttribute("Channel", eOutput.getAttribute("EntryType"));
		
		Element eReturnOrderDetails = (Element) SCUIMashupHelper.invokeMashup("orderDetails_processReturnOrder", eApiInput, uiContext);
		
		if (!SCUIUtils.isVoid(eReturnOrderDetails)) {
			
			Element modifiedReturnOrderLine = null;
			int noOfOrderLines = 0;
			String errorCode="";
			Element eOrderLines = SCXmlUtil.getChildElement(eReturnOrderDetails, "OrderLines");
			if(!SCUIUtils.isVoid(eOrderLines) ) {
				try {
					// A missing or non-numeric TotalNumberOfRecords leaves the count at 0, so all
					// violation handling is skipped.
					noOfOrderLines = Integer.parseInt(SCXmlUtil.getAttribute(eOrderLines, "TotalNumberOfRecords"));
				} catch(NumberFormatException e) {
					// Not a number: treated as no order lines
				}
				if (noOfOrderLines > 0) {
					// Takes the first child of ModifiedOrderLines, or of OrderLines when
					// IsCreateOrderAPI is Y in the UI context.
					modifiedReturnOrderLine = getModifiedReturnOrderLine(uiContext,eOutput);
					//Fetching violation lists from the return order details
					Element eNonApprovalTransactionViolationList = SCXmlUtil.getChildElement(
							eReturnOrderDetails, "NonApprovalTransactionViolationList");
					Element eTransactionApproverList = SCXmlUtil.getChildElement(eReturnOrderDetails,
							"TransactionApproverList");
					// The two lists are detached here so the clone made for each approval input
					// carries neither at order level; they are appended to the matching line
					// instead.
					eReturnOrderDetails.removeChild(SCXmlUtil.getChildElement(eReturnOrderDetails, "NonApprovalTransactionViolationList"));
					eReturnOrderDetails.removeChild(SCXmlUtil.getChildElement(eReturnOrderDetails, "TransactionApproverList"));
					Iterator<Element> orderLinesItr = SCXmlUtil.getChildren(eOrderLines, "OrderLine").iterator();
					
					while (orderLinesItr.hasNext()) {
						Element eOrderLine = orderLinesItr.next();
						// Lines whose key differs from the modified line are skipped entirely.
						if(SCUIUtils.equals(modifiedReturnOrderLine.getAttribute("OrderLineKey"), eOrderLine.getAttribute("OrderLineKey"))){
							Element eReturnPolicyViolations = SCXmlUtil
									.getChildElement(eOrderLine, "ReturnPolicyViolations", true);
							
							OrderUtils.appendNonApprovalTransactionViolationListToOrderLine(
									eOrderLine,
									eNonApprovalTransactionViolationList);
							OrderUtils.appendTransactionApproverListToOrderLine(
									eOrderLine, eTransactionApproverList);
							
							String overrideCode = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OverrideCode",this,false);
							OrderUtils.stampPolicyViolationDescriptionForOrderLine(eOrderLine);

							String hasViolation = eReturnPolicyViolations.getAttribute("HasViolations");
							String cannotBeOverridden = eReturnPolicyViolations.getAttribute("CannotBeOverridden");
							// Case table: HasViolations Y with CannotBeOverridden N records an
							// approval; N with Y removes the line and sets ErrorCode
							// MSG_InvalidReturnPolicyConfiguration; N with N, and any other pair
							// such as Y with Y, changes nothing.
							if ("Y".equalsIgnoreCase(hasViolation)
									&& "N".equalsIgnoreCase(cannotBeOverridden)) {
								eOrderLine.setAttribute("OverrideCode", overrideCode);
								// A deep clone is used so that getInputForRecordApproval can
								// replace the order lines without altering eReturnOrderDetails,
								// which later iterations still read.
								Element eReturnOrderCloned = (Element) eReturnOrderDetails.cloneNode(true);
								Element eReturnOrderPostAprroval = recordApprovalForOrderLine(
										getInputForRecordApproval(eReturnOrderCloned, eOrderLine),
										uiContext);
								// A failed approval ends the loop at once and returns the approval
								// result, after its line removal, as the new output.
								if (SCUIUtils.equals("Y",eReturnOrderPostAprroval.getAttribute("IsRecordApprovalError"))) {
									return eReturnOrderPostAprroval;
								}
							} else if ("N".equalsIgnoreCase(hasViolation) && "Y".equalsIgnoreCase(cannotBeOverridden)) {
								eOutput = (Element) SCUIMashupHelper.invokeMashup("orderDetails_removeLineFromReturnOrder",
										getChangeOrderInputToRemoveLine(
												eReturnOrderDetails.getAttribute("OrderHeaderKey"),
												eOrderLine.getAttribute("OrderLineKey")),
										uiContext);
								eOutput.setAttribute("IsPolicyConfigInvalid", "Y");
								errorCode = "MSG_InvalidReturnPolicyConfiguration";
								eOutput.setAttribute("ErrorCode", errorCode);
							}else if("N".equalsIgnoreCase(hasViolation) && "N".equalsIgnoreCase(cannotBeOverridden)){
								//do nothing
							}
						}
					}
				}
			}
		}
		return eOutput;
	}
	
	/**
	 * Replaces every order line of the given copy with just the violating line and sets
	 * TotalNumberOfRecords to 1, so the approval covers that line alone.
	 */
	private Element getInputForRecordApproval(Element eReturnOrder, Element eOrderLineWithViolation ) {
		// Remove all the orderlines
		eReturnOrder.removeChild(SCXmlUtil.getChildElement(eReturnOrder, "OrderLines"));
		// Create orderlines element
		Element eOrderLines = SCXmlUtil.createChild(eReturnOrder, "OrderLines");
		eOrderLines.setAttribute("TotalNumberOfRecords", "1");
		SCXmlUtil.importElement(eOrderLines, eOrderLineWithViolation);
		return eReturnOrder;
	}
	
	private Element getModifiedReturnOrderLine( SCUIContext uiContext, Element eOutput){
		// Defaults to ModifiedOrderLines, which modify calls return; create calls return plain
		// OrderLines instead.
		String childElementName = "ModifiedOrderLines";
		String isCreateOrderAPI = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "IsCreateOrderAPI",this,false);
		if("Y".equalsIgnoreCase(isCreateOrderAPI)){
			childElementName = "OrderLines";
		}
		return SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eOutput, childElementName));
	}
	
	
	/**
	 * Builds a minimal change-order input, an Order with OrderHeaderKey holding one OrderLine with
	 * OrderLineKey; both line-removal paths use it.
	 */
	private Element getChangeOrderInputToRemoveLine(String orderHeaderKey, String orderLineKey) {
		Element eApiInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		Element eOrderLines = SCXmlUtil.createChild(eApiInput, "OrderLines");
		Element eOrderLine = SCXmlUtil.createChild(eOrderLines, "OrderLine");
		eApiInput.setAttribute("OrderHeaderKey", orderHeaderKey);
		eOrderLine.setAttribute("OrderLineKey", orderLineKey);
		return eApiInput;
	}
	
	/**
	 * Validates the override code through returnOrder_validateOverrideCode on a clone stripped of
	 * DisplayEntryType and SellerOrganizationName. If the result is Y, it removes the first line
	 * and returns the removal output flagged Y with the ErrorCode. If the result is N, it returns
	 * the input flagged N with the ErrorCode. Any other value leaves the N set at the start.
	 */
	private Element recordApprovalForOrderLine(Element eReturnOrder, SCUIContext uiContext) {
		Element eInputCloned = (Element) eReturnOrder.cloneNode(true);
		eReturnOrder.setAttribute("IsRecordApprovalError", "N");
		eInputCloned.removeAttribute("DisplayEntryType");
		eInputCloned.removeAttribute("SellerOrganizationName");
		
		Element eValidateCode = (Element) SCUIMashupHelper.invokeMashup(
				"returnOrder_validateOverrideCode", eInputCloned, uiContext);
		if (SCUIUtils.equals("Y",eValidateCode.getAttribute("IsRecordApprovalError"))) {
			//Delete if there is an error
			Element eReturnOrderLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eReturnOrder, "OrderLines"));
			if(!SCUIUtils.isVoid(eReturnOrderLine) && !SCUIUtils.isVoid(eReturnOrderLine.getAttribute("OrderLineKey"))){
				eReturnOrder = (Element) SCUIMashupHelper.invokeMashup("orderDetails_removeLineFromReturnOrder",
						getChangeOrderInputToRemoveLine(
								eReturnOrder.getAttribute("OrderHeaderKey"),
								eReturnOrderLine.getAttribute("OrderLineKey")),
								uiContext);
			}else{
				// Reached when the first line or its key is empty; the order is still flagged as
				// an approval error below.
				logger.error("Unable to delete return orderline for return order - "+eReturnOrder.getAttribute("OrderHeaderKey"));
			}
			
			eReturnOrder.setAttribute("IsRecordApprovalError", "Y");
			eReturnOrder.setAttribute("ErrorCode", eValidateCode.getAttribute("ErrorCode"));
		} else if(SCUIUtils.equals("N",eValidateCode.getAttribute("IsRecordApprovalError"))){
			eReturnOrder.setAttribute("IsRecordApprovalError", "N");
			eReturnOrder.setAttribute("ErrorCode", eValidateCode.getAttribute("ErrorCode"));
		}
			
		return eReturnOrder;
	}
}
