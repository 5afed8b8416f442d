/*
 * Records an approver's override of return policy violations once the override code has been
 * checked. massageInput saves the massaged request in the UI context under eMashupInput.
 * massageOutput, which runs after the mashup call, reads that request back to find the first order
 * line's ReturnPolicyViolations. When the output says the code is valid and names an
 * OverrideUserID, getRecordApprovalInput turns those violations into an ApproverResponse, and the
 * orderDetails_recordApprovalForReturnOrder mashup is invoked. isApprovalFailed then inspects the
 * reply, and problems are reported by setting IsRecordApprovalError to Y on the output rather than
 * by throwing.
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

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCRecordApprovalForReturnOrderLine extends WSCBaseMashup {
	
	Logger logger = SCUILoggerHelper.getLogger(WSCRecordApprovalForReturnOrderLine.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The parent's massaged element is stored, not the raw inputEl, so massageOutput reads the
		// same element this method returns.
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		//Store the input element in the UI context to use it in massage output
		//specifically, check the Modified order lines <Order>/<ModifiedOrderLines> to get the return policy violations
		WSCMashupUtils.addAttributeToUIContext(uiContext, 
				"eMashupInput", this, eInput);
		
		return eInput;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		if(!SCUIUtils.isVoid(eOutput)){
			
			// IsRecordApprovalError is set when the code is not Y, when Y comes with an empty
			// OverrideUserID, or when recording fails. A missing stored input or a line without
			// ReturnPolicyViolations leaves the output unflagged.
			String isOverrideCodeValid = eOutput.getAttribute("IsOverrideCodeValid");
			if(SCUIUtils.equals("Y", isOverrideCodeValid)){
				
				//Get the override user ID from the mashup output
				String overrideUserId = eOutput.getAttribute("OverrideUserID");
				
				if(!SCUIUtils.isVoid(overrideUserId)){
					
					// Reads back the element saved by massageInput under the same key and owner,
					// so massageInput must have run first in the same UI context.
					Element eInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, 
							"eMashupInput", this, false);
					
					if(!SCUIUtils.isVoid(eInput)){
						
						String returnOrderHeaderKey = eInput.getAttribute("OrderHeaderKey");
						
						Element eModifiedOrderLine = null;
						Element eModifiedOrderLines = null;
						
						// ModifiedOrderLines takes precedence over OrderLines, and only the first
						// child line of whichever is present is examined.
						// WSCRecordApprovalForReturnOrderLines instead loops over every line.
						if(!SCUIUtils.isVoid(eModifiedOrderLines = SCXmlUtil.getChildElement(eInput, "ModifiedOrderLines"))){
						
							eModifiedOrderLine = SCXmlUtil.getFirstChildElement(eModifiedOrderLines);
							
						} else{
						
							Element eOrderLines = SCXmlUtil.getChildElement(eInput, "OrderLines");
							
							if(!SCUIUtils.isVoid(eOrderLines)){
								eModifiedOrderLine = SCXmlUtil.getFirstChildElement(eOrderLines);
							}
						}
						
						Element eReturnPolicyViolations = SCXmlUtil.getChildElement(eModifiedOrderLine, "ReturnPolicyViolations");
						
						if(!SCUIUtils.isVoid(eReturnPolicyViolations)){
							
							try {
								
								// The flag is set only when the reply carries a failing status. An
								// exception also sets it, and additionally sets ErrorCode parsed
								// from the exception's XML message.
								Element eRecordApproval = (Element) SCUIMashupHelper.invokeMashup("orderDetails_recordApprovalForReturnOrder",
										getRecordApprovalInput(returnOrderHeaderKey, overrideUserId, eReturnPolicyViolations), uiContext);
								
								//flag an error only if the approval failed
								if(isApprovalFailed(eRecordApproval))
									eOutput.setAttribute("IsRecordApprovalError", "Y");
								
							} catch (Exception e) {
								logger.error("Exception - Unable to override return policy violation with OverrideUserID " + overrideUserId);
								logger.error(e.getMessage());
								
								eOutput.setAttribute("IsRecordApprovalError", "Y");
								eOutput.setAttribute("ErrorCode", getErrorCodeFromMashupException(e));
							}
						}
					}
				}
				else{
					eOutput.setAttribute("IsRecordApprovalError", "Y");
				}
			}
			else{
				//override code is not valid
				eOutput.setAttribute("IsRecordApprovalError", "Y");
			}
		}
		return eOutput;
	}
	
	/**
	 * Treats the exception message as an XML errors document and returns the ErrorCode of its
	 * first child. It returns null when the message is empty or not XML, when there is no child
	 * error, or when the code contains "Exception".
	 */
	public String getErrorCodeFromMashupException (Exception e){
		
		String errorCode = null; 
		
		if(!SCUIUtils.isVoid(e.getMessage())){
			try {
				Element eErrors = SCXmlUtil.createFromString(e.getMessage()).getDocumentElement();
				Element eError = SCXmlUtil.getFirstChildElement(eErrors);
								
				if(!SCUIUtils.isVoid(eError)){
					errorCode = eError.getAttribute("ErrorCode");
					errorCode = (errorCode.indexOf("Exception") > -1) ? null: errorCode;
				}
			} catch (Exception parseEx) {
				logger.error(parseEx.getMessage());
				errorCode = null;
			}
		}
		
		return errorCode;
	}
	
	/**
	 * Returns true as soon as any Validation in the reply's ValidationList has a
	 * TransactionViolation whose Status is not 1200, compared case-insensitively. A void reply, an
	 * empty list, or validations without a TransactionViolation give false. For example, statuses
	 * 1200 and 1100 on two validations return true at the second.
	 */
	public boolean isApprovalFailed(Element eRecordApproval){
		boolean isApprovalFailed = false;
		
		if(!SCUIUtils.isVoid(eRecordApproval)){
			Element eValidationList = SCXmlUtil.getChildElement(eRecordApproval, "ValidationList", true);
			if(!SCUIUtils.isVoid(eValidationList)){
				List<Element> eValidations = SCXmlUtil.getChildrenList(eValidationList);
				for (Element eValidation : eValidations) {
					if(!SCUIUtils.isVoid(eValidation)){
						// Only the first TransactionViolation under each Validation's list is
						// read.
						Element eTransactionViolation = SCXmlUtil.getChildElement(
								SCXmlUtil.getChildElement(eValidation, "TransactionViolationList", true), 
						"TransactionViolation");
						
						if(!SCUIUtils.isVoid(eTransactionViolation)){
							if ( !"1200".equalsIgnoreCase(eTransactionViolation.getAttribute("Status"))){
								isApprovalFailed = true;
								break;
							}
						}
					}
				}
			}
		}
		
		return isApprovalFailed;
	}
	
	/**
	 * Builds the ApproverResponse request, naming the approver both as ApproverUserID and as
	 * AppContextInfo/OverrideUserID. Violations are grouped by ValidationID: the first violation
	 * with a given ID creates a Validation with a TransactionViolationList, and later ones with
	 * that ID append to that list. For example, violations with IDs A, B, A give two Validation
	 * elements, A holding two TransactionViolation entries and B one.
	 */
	public Element getRecordApprovalInput (String orderHeaderKey, String overrideUserID, Element eReturnPolicyViolations){
		 
		Element eApiInput = SCXmlUtil.createDocument("ApproverResponse").getDocumentElement();
		eApiInput.setAttribute("ApproverUserID", overrideUserID);
		
		Element eAppCtxInfo = SCXmlUtil.createChild(eApiInput, "AppContextInfo");
		eAppCtxInfo.setAttribute("OverrideUserID", overrideUserID);
		
		Element eValidation = null;
		Element eTransactionViolation = null;
		Element eTransactionInfo = null;
		Element eValidationList = null;
		String validationID = null;

		// Maps each ValidationID to its Validation element so that repeated IDs reuse it, while
		// the Validation elements stay in order of first appearance.
		HashMap<String, Element> validationMap = new HashMap<String,Element>();
		eValidationList = SCXmlUtil.createChild(eApiInput, "ValidationList");
		
		for (Element eReturnPolicyViolation : SCXmlUtil.getChildrenList(eReturnPolicyViolations)) {
			
			validationID = eReturnPolicyViolation.getAttribute("ValidationID");

			// Both branches write the same four attributes and a TransactionInfo carrying the
			// return order's OrderHeaderKey. They differ only in whether the
			// TransactionViolationList is found or created.
			if(validationMap.containsKey(validationID)){
				
				eValidation = validationMap.get(validationID);
				eTransactionViolation = SCXmlUtil.createChild(
						SCXmlUtil.getChildElement(eValidation, "TransactionViolationList"), "TransactionViolation");
				
				eTransactionViolation.setAttribute("ApprovalRuleID", eReturnPolicyViolation.getAttribute("ApprovalRuleID"));
				eTransactionViolation.setAttribute("TransactionInfoID", eReturnPolicyViolation.getAttribute("TransactionInfoID"));
				eTransactionViolation.setAttribute("SequenceNumber", eReturnPolicyViolation.getAttribute("SequenceNumber"));
				eTransactionViolation.setAttribute("ValidationID", eReturnPolicyViolation.getAttribute("ValidationID"));
				
				eTransactionInfo = SCXmlUtil.createChild(eTransactionViolation, "TransactionInfo");
				eTransactionInfo.setAttribute("OrderHeaderKey", orderHeaderKey);
				
			}
			else{
			
				eValidation = SCXmlUtil.createChild(eValidationList, "Validation");
				eValidation.setAttribute("ValidationID", validationID);
				validationMap.put(validationID, eValidation);
				
				eTransactionViolation = SCXmlUtil.createChild(
						SCXmlUtil.createChild(eValidation, "TransactionViolationList"), "TransactionViolation");
				
				eTransactionViolation.setAttribute("ApprovalRuleID", eReturnPolicyViolation.getAttribute("ApprovalRuleID"));
				eTransactionViolation.setAttribute("TransactionInfoID", eReturnPolicyViolation.getAttribute("TransactionInfoID"));
				eTransactionViolation.setAttribute("SequenceNumber", eReturnPolicyViolation.getAttribute("SequenceNumber"));
				eTransactionViolation.setAttribute("ValidationID", eReturnPolicyViolation.getAttribute("ValidationID"));
				
				eTransactionInfo = SCXmlUtil.createChild(eTransactionViolation, "TransactionInfo");
				eTransactionInfo.setAttribute("OrderHeaderKey", orderHeaderKey);
			}
		}
		
		return eApiInput;
	}
}
