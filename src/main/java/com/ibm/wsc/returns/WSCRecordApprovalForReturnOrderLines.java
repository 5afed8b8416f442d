/*
 * Records approvals for every line of a return order, not just the first, and afterwards saves the
 * override reason notes. It reuses the inherited massageInput, which stores the request under
 * eMashupInput, along with the inherited request builder, failure check and error-code parser.
 * Approvals are recorded one line at a time and stop at the first failure. Notes are captured only
 * when no line failed.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCRecordApprovalForReturnOrderLines extends WSCRecordApprovalForReturnOrderLine {
	
	/**
	 * Declares its own logger, which hides the parent's field within this class. Inherited methods
	 * such as getErrorCodeFromMashupException still log through the parent's logger.
	 */
	Logger logger = SCUILoggerHelper.getLogger(WSCRecordApprovalForReturnOrderLines.class.getName());

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// Unlike the parent, this uses the output as received without calling super.massageOutput.
		// An invalid override code or an empty OverrideUserID leaves the output unflagged.
		Element eOutput = outEl;
		
		if(!SCUIUtils.isVoid(eOutput)){
			
			boolean abortRecordApproval = false;
			
			String isOverrideCodeValid = eOutput.getAttribute("IsOverrideCodeValid");
			if(SCUIUtils.equals("Y", isOverrideCodeValid)){
				
				//Get the override user ID from the mashup output
				String overrideUserId = eOutput.getAttribute("OverrideUserID");
				
				if(!SCUIUtils.isVoid(overrideUserId)){
					
					Element eInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, 
							"eMashupInput", this, false);
					
					if(!SCUIUtils.isVoid(eInput)){
						
						String returnOrderHeaderKey = eInput.getAttribute("OrderHeaderKey");
						Element eOrderLines = SCXmlUtil.getChildElement(eInput, "OrderLines");
						
						if(!SCUIUtils.isVoid(eOrderLines)){
						
							// Each line with ReturnPolicyViolations gets its own record-approval
							// call, and lines without them are skipped. For example, with three
							// lines where the second fails, the first is recorded, the second
							// flags the error, and the third is never sent.
							for (Element eReturnOrderLine : SCXmlUtil.getChildrenList(eOrderLines)) {
								
								Element eReturnPolicyViolations = SCXmlUtil.getChildElement(eReturnOrderLine, "ReturnPolicyViolations");
								
								//stop recording approvals once one of them has failed
								if(abortRecordApproval){
									break;
								}
								else if(!SCUIUtils.isVoid(eReturnPolicyViolations)){
									try {
										Element eRecordApproval = (Element) SCUIMashupHelper.
												invokeMashup("orderDetails_recordApprovalForReturnOrder",
												getRecordApprovalInput(returnOrderHeaderKey, overrideUserId, eReturnPolicyViolations), uiContext);
											
										if(isApprovalFailed(eRecordApproval)){
											eOutput.setAttribute("IsRecordApprovalError", "Y");
											// A failed status uses the fixed code ApprovalFailed,
											// while an exception takes its code from the
											// exception's XML message.
											eOutput.setAttribute("ErrorCode", "ApprovalFailed");
											abortRecordApproval = true;
										}
										
									} catch (Exception e) {
										logger.error("Exception - Unable to override return policy violation with OverrideUserID " + overrideUserId);
										logger.error(e.getMessage());
										
										eOutput.setAttribute("IsRecordApprovalError", "Y");
										eOutput.setAttribute("ErrorCode", getErrorCodeFromMashupException(e));
										abortRecordApproval = true;
									}
								}
							}
							
							// capture the override reason notes
							if(!abortRecordApproval){
								captureOverrideReasonNotesForReturnOrder(eInput, uiContext);
							}
						}
					}
				}
			}
		}
		
		return eOutput;
	}
	
	/**
	 * This method is to capture the override reason notes for return order
	 * @param eReturnOrder
	 * @param uiContext
	 */
	private void captureOverrideReasonNotesForReturnOrder(Element eReturnOrder, SCUIContext uiContext ) {
		
		Element ruleElement = SCXmlUtil.createDocument("Rules").getDocumentElement();
		ruleElement.setAttribute("RuleSetFieldName", "YCD_OVERRIDE_RETURN_POLICY_NOTE_TYPE");
		// This rule lookup sits outside the try block, so its exceptions reach massageOutput's
		// caller, whereas an SCUIMashupException from the notes mashup below is only logged. If
		// the lookup returns nothing, noteReasonCode stays null.
		Element ruleDetailsElem = (Element)SCUIMashupHelper.invokeMashup("orderDetails_getRuleDetails", ruleElement, uiContext);
		String noteReasonCode = null;
		if (!(SCUIUtils.isVoid(ruleDetailsElem))) {
			noteReasonCode = SCXmlUtil.getAttribute(ruleDetailsElem, "RuleSetValue");
		}
		// call capture notes change order mashup with all order line details
		try {
			SCUIMashupHelper.invokeMashup("returnOrder_captureOverrideReasonNotesInReturnOrder", 
					getChangeOrderNotesInput(eReturnOrder, noteReasonCode), uiContext);
		} catch (SCUIMashupException e) {
			logger.error("Error while capturing override reason notes for Return Order");
			logger.error(e.getMessage());
		}
		
	}

	/**
	 * This method returns the change order notes input 
	 * @param eReturnOrder
	 * @param noteReasonCode
	 * @return the Order input with the notes of each order line
	 */
	private Element getChangeOrderNotesInput(Element eReturnOrder, String noteReasonCode) {
		// Builds an Order with one OrderLine per input line, keyed by OrderLineKey, each carrying
		// a copy of that line's Notes element. Only the first Note under each copied Notes
		// receives the ReasonCode.
		Element eApiInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		eApiInput.setAttribute("OrderHeaderKey", eReturnOrder.getAttribute("OrderHeaderKey"));
		Element eApiInputOrderLines = SCXmlUtil.createChild(eApiInput, "OrderLines");
		Element eApiInputOrderLine = null;
		Element eOrderLines = SCXmlUtil.getChildElement(eReturnOrder, "OrderLines");
		if(!SCUIUtils.isVoid(eOrderLines)){
			for (Element eReturnOrderLine : SCXmlUtil.getChildrenList(eOrderLines)) {
				
				eApiInputOrderLine = SCXmlUtil.createChild(eApiInputOrderLines, "OrderLine");
				eApiInputOrderLine.setAttribute("OrderLineKey", eReturnOrderLine.getAttribute("OrderLineKey"));
				SCXmlUtil.importElement(eApiInputOrderLine, SCXmlUtil.getChildElement(eReturnOrderLine, "Notes", true));
				Element eApiInputNote = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eApiInputOrderLine, "Notes", true));
				if(!SCUIUtils.isVoid(eApiInputNote)){
					eApiInputNote.setAttribute("ReasonCode", noteReasonCode);
				}
			}
		}
		return eApiInput;
	}

}
