/*
 * Mashup hooks that turn a scanned item barcode into a return-order action on one sales order.
 * massageInput parks the sales order key, the return order key and the entry type in the UI
 * context and strips them from the translation request. massageOutput reads them back once the
 * barcode is translated, looks up the matching lines of the sales order and sets ScanStatus on the
 * output. For each line, processOrderLineForReturns chooses between an override popup, a refusal,
 * or a create or change return order call built by getAddItemToReturnOrderInput. Any check against
 * an existing return order goes through findMatchingReturnOrderLine, which makes its own mashup
 * call, so massageInput must run before massageOutput in the same UI context.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCTranslateBarCodeForItem extends WSCBaseMashup {
	
	Logger logger= SCUILoggerHelper.getLogger(WSCTranslateBarCodeForItem.class.getName());
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {


		// The three keys are read from the base class result, not from the raw inputEl.
		Element eInput= super.massageInput(inputEl, mashupMetaData, uiContext);

		String orderHeaderKey = SCXmlUtil.getAttribute(eInput, "OrderHeaderKey");
		String returnOrderHeaderKey = SCXmlUtil.getAttribute(eInput, "ReturnOrderHeaderKey");
		String entryType = SCXmlUtil.getAttribute(eInput, "EntryType");
		// massageOutput, processOrderLineForReturns and getAddItemToReturnOrderInput read these
		// values back from the UI context, passing this the same way, so the stored values must
		// come from this same object.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "OrderHeaderKey",this, orderHeaderKey);

	    WSCMashupUtils.addAttributeToUIContext(uiContext, "ReturnOrderHeaderKey",this, returnOrderHeaderKey);
	    WSCMashupUtils.addAttributeToUIContext(uiContext, "EntryType",this, entryType);

		//The keys are kept in the UI context; strip them from the translation input.
		eInput.removeAttribute("OrderHeaderKey");
		eInput.removeAttribute("ReturnOrderHeaderKey");
		eInput.removeAttribute("EntryType");

		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		Element eOutput= super.massageOutput(outEl, mashupMetaData, uiContext);

		// Without a Translations child no branch runs, and the output goes back with no ScanStatus
		// at all.
		Element eTranslations= SCXmlUtil.getChildElement(eOutput, "Translations");
		if(!SCUIUtils.isVoid(eTranslations)){
			Integer numOfTranslations=0;
			try{
				// A missing attribute reads as empty text, which makes valueOf throw and leaves
				// the count at 0, giving NO_ITEM_FOUND; a negative count matches no branch and
				// leaves ScanStatus unset.
				numOfTranslations= Integer.valueOf(((Element)eTranslations).getAttribute("TotalNumberOfRecords"));
			}catch(Exception ex){
				//default to zero records.
			}
			if(numOfTranslations.intValue()==0){
				eOutput.setAttribute("ScanStatus", "NO_ITEM_FOUND");

			}else if(numOfTranslations.intValue()==1){
				String orderHeaderKey = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrderHeaderKey",this,true);
				String entryType = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "EntryType", this, false);
				// The lookup input holds the sales order key plus the item ID and inventory unit
				// of measure of the translated item, with the entry type as channel.
				Element eGetOrderListInput= SCXmlUtil.createDocument("OrderLine").getDocumentElement();
				Element eAppCtxInfo = SCXmlUtil.createChild(eGetOrderListInput, "AppContextInfo");

		    	// An empty entry type is sent as the literal text null rather than being left out.
		    	if(SCUIUtils.isVoid(entryType)) {
		    		eAppCtxInfo.setAttribute("Channel", "null");
		    	} else {
		    		eAppCtxInfo.setAttribute("Channel", entryType);
		    	}

				eGetOrderListInput.setAttribute("OrderHeaderKey", orderHeaderKey);
				Element eItem=SCXmlUtil.createChild(eGetOrderListInput, "Item");
				// Only the first Translation is read, which is the only one when the count is 1.
				Element eItemCtxInfo=SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eTranslations, "Translation"), "ItemContextualInfo");
				eItem.setAttribute("ItemID", eItemCtxInfo.getAttribute("ItemID"));
				eItem.setAttribute("UnitOfMeasure", eItemCtxInfo.getAttribute("InventoryUOM"));

				Element eOrderList=(Element) SCUIMashupHelper.invokeMashup("orderDetails_getCompleteOrderLineDetails", eGetOrderListInput, uiContext);
				Integer numOfOrders=0;
				try{
					// Same fallback as for the translations: an unparsable count is treated as
					// zero, so the scan reports ITEM_NOT_PART_OF_ORDER.
					numOfOrders= Integer.valueOf(eOrderList.getAttribute("TotalNumberOfRecords"));
				}catch(Exception ex){
					//default to zero records.
				}

				if(numOfOrders.intValue()==0){
					eOutput.setAttribute("ScanStatus", "ITEM_NOT_PART_OF_ORDER");

				}else if(numOfOrders.intValue()==1){
					// With one record the first child element is taken without checking its name,
					// whereas the branch for several records picks only OrderLine children.
					Element eOrderLine = SCXmlUtil.getFirstChildElement(eOrderList);
					String returnProcessStatus = processOrderLineForReturns(uiContext, eOrderLine, eOutput);
					eOutput.setAttribute("ScanStatus", returnProcessStatus);

				}else if(numOfOrders.intValue()>1){

					// Example: lines that yield LINE_CANNOT_BE_RETURNED and then
					// LINE_HAS_VIOLATION stop at the second line, which gives LINE_HAS_VIOLATION.
					// If every line is unreturnable or already fully added, the last line's status
					// is reported. Only the two stopping outcomes write OrderContextualInfo, so
					// the output holds at most one.
					ArrayList<Element> orderLineList = SCXmlUtil.getChildren(eOrderList, "OrderLine");
					Iterator<Element> orderLineListItr = orderLineList.iterator();
					Element eOrderLine = null;
					// If a count above 1 comes with no OrderLine children, this empty string
					// becomes ScanStatus.
					String returnProcessStatus="";
					while(orderLineListItr.hasNext()){
						//stop at the first line that is neither unreturnable nor completely added.
						eOrderLine = orderLineListItr.next();
						returnProcessStatus = processOrderLineForReturns(uiContext, eOrderLine, eOutput);
						if(!SCUIUtils.equals(returnProcessStatus, "LINE_CANNOT_BE_RETURNED")
								&&!SCUIUtils.equals(returnProcessStatus, "LINE_ADDED_COMPLETELY"))
							break;
					}

					eOutput.setAttribute("ScanStatus", returnProcessStatus);

				}
			}else if(numOfTranslations.intValue()>1){
				eOutput.setAttribute("ScanStatus", "MULTIPLE_TRANSLATIONS_FOUND");
			}

		}
		return eOutput;
	}

	/**
	 * This will return true if the orderline has violations.
	 *
	 * @param eOrderLine
	 * @return
	 */
	private static boolean isOrderLineWithViolations(Element eOrderLine) {
		// A Status of 1100 on any entry counts, whether it sits directly under
		// NonApprovalTransactionViolationList or under an approver's
		// TransactionApprovalStatusList. The approver lists are scanned only when the first list
		// had no match. The loops never stop early, so the result depends only on whether at least
		// one match exists.
		boolean hasViolations = false;
		Element returnPolicyElement = SCXmlUtil.getChildElement(
				eOrderLine, "ReturnPolicyViolations", true);
		Element nonApprTransVioListEle = SCXmlUtil.getChildElement(
				returnPolicyElement, "NonApprovalTransactionViolationList");

		if (!SCUIUtils.isVoid(nonApprTransVioListEle)) {
			for (Element eTransactionViolation : SCXmlUtil
					.getChildrenList(nonApprTransVioListEle)) {
				if (SCUtil.equals(eTransactionViolation
						.getAttribute("Status"),
						"1100")) {
					hasViolations = true;
				}
			}
		}
		if (!hasViolations) {
			Element eTransactionApproverList = SCXmlUtil.getChildElement(
					returnPolicyElement, "TransactionApproverList");
			if (!SCUIUtils.isVoid(eTransactionApproverList)) {
				for (Element eTransactionApprover : SCXmlUtil.getChildrenList(eTransactionApproverList)) {						
					for(Element eTransactionApprovalStatus : SCXmlUtil.getChildrenList(SCXmlUtil.getChildElement(
							eTransactionApprover, "TransactionApprovalStatusList", true))) {
					for (Element eTransactionViolation : SCXmlUtil
							.getChildrenList(eTransactionApprovalStatus)) {
						if (SCUtil.equals(eTransactionViolation
								.getAttribute("Status"),
								"1100")) {
							hasViolations = true;
						}
					}
				}

				}
			}
		}
		return hasViolations;
	}
	/**
	 * This will find if there a matching order line in the return order for this sales order line.
	 *
	 * @param uiContext
	 * @param salesOrderLineKey
	 * @param returnOrderHeaderKey
	 * @return
	 */
	private static Element findMatchingReturnOrderLine(SCUIContext uiContext, String salesOrderLineKey, String returnOrderHeaderKey){
		// Every call fetches the complete return order through a mashup and returns the first
		// OrderLine whose DerivedFromOrderLineKey equals the sales line key, or null. A violating
		// line on an existing return order causes two such fetches, one here and one in
		// getAddItemToReturnOrderInput.
		Element eMatchingReturnOrderLine = null;
		Element eGetReturnOrderDetailsInput = SCXmlUtil
				.createDocument("Order")
				.getDocumentElement();
		eGetReturnOrderDetailsInput.setAttribute(
				"OrderHeaderKey", returnOrderHeaderKey);
		Element eReturnOrderDetails = (Element) SCUIMashupHelper
				.invokeMashup(
						"orderDetails_getCompleteReturnOrderDetails",
						eGetReturnOrderDetailsInput, uiContext);
		ArrayList<Element> eOrderLinesList = SCXmlUtil.getChildren(
				SCXmlUtil.getChildElement(eReturnOrderDetails,
						"OrderLines"),
				"OrderLine");
		Iterator<Element> orderLineListItr = eOrderLinesList.iterator();
		while (orderLineListItr.hasNext()) {
			Element eReturnOrderLine = orderLineListItr.next();
			String derivedFromOrderLineKey = eReturnOrderLine
					.getAttribute("DerivedFromOrderLineKey");
			if (SCUIUtils.equals(salesOrderLineKey,
					derivedFromOrderLineKey)) {
				eMatchingReturnOrderLine = eReturnOrderLine;
				break;
			}
		}
		return eMatchingReturnOrderLine;
	}

	/**
	 * This will process the order line and add it to a new or the existing return order.
	 *
	 * @param uiContext
	 * @param eOrderLine
	 * @param eOutput
	 * @return
	 */
	private String processOrderLineForReturns(SCUIContext uiContext,
			Element eOrderLine, Element eOutput) {
		// This is the status reported by any path that sets no other, including a non-returnable
		// line when there is no return order key or no matching return line.
		String returnProcessStatus = "LINE_CANNOT_BE_RETURNED";
		String mashupId = "orderDetails_createReturnOrder";
		String returnOrderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(
				uiContext, "ReturnOrderHeaderKey", this, false);
		Double returnableQty = 0.0;
		try{
			// A missing ReturnableQty is empty text, which fails to parse and counts as 0, so the
			// line is treated as not returnable.
			returnableQty =Double.valueOf(eOrderLine.getAttribute("ReturnableQty"));
		}catch(NumberFormatException nfe){
			//default to zero.
		}

		boolean isOrderLineReturnable = returnableQty > 0.00;
		if (isOrderLineReturnable) {
			// Violations take precedence, and isOrderLineCannotBeOverridden is consulted only when
			// no 1100 entry is present. A violating line that already has a matching line on the
			// current return order skips the popup and is incremented like any other line.
			if (isOrderLineWithViolations(eOrderLine)) {
				boolean displayOverridePopup = true;
				//check if there is a matching line in the existing return order.
				if(!SCUIUtils.isVoid(returnOrderHeaderKey)){
					String salesOrderLineKey = eOrderLine.getAttribute("OrderLineKey");
					Element eMatchingReturnOrderLine = findMatchingReturnOrderLine(uiContext, salesOrderLineKey, returnOrderHeaderKey);
					if(!SCUIUtils.isVoid(eMatchingReturnOrderLine)){
						mashupId = "orderDetails_changeReturnOrder";
						displayOverridePopup = false;
					}
				}
				if(displayOverridePopup){
					// The popup needs only the sales line key; no mashup is called here, so
					// nothing reaches a return order on this path.
					Element eOrderCtxInfo = SCXmlUtil.createChild(eOutput,
							"OrderContextualInfo");
					eOrderCtxInfo.setAttribute(
							"OrderLineKeyWithViolation",
							eOrderLine.getAttribute("OrderLineKey"));
					//display the overridereasonpopup.
					returnProcessStatus = "LINE_HAS_VIOLATION";
					return returnProcessStatus;
				}

			} else if(isOrderLineCannotBeOverridden(eOrderLine)){
				returnProcessStatus = "LINE_CANNOT_BE_RETURNED";
				return returnProcessStatus;
			}
			// With a return order key the line is added through the change mashup, and without one
			// the create mashup starts a new return order.
			if(!SCUIUtils.isVoid(returnOrderHeaderKey)){
				mashupId = "orderDetails_changeReturnOrder";
			}
			Element eReturnOrder = getAddItemToReturnOrderInput(uiContext, returnOrderHeaderKey, eOrderLine);

			eReturnOrder = (Element) SCUIMashupHelper.invokeMashup(
					mashupId, eReturnOrder, uiContext);

			// The SalesOrderLine from the create or change response goes into a new
			// OrderContextualInfo on the scan output, followed by the whole returned order.
			Element eSalesOrderLine = SCXmlUtil.getChildElement(
					SCXmlUtil.getChildElement(eReturnOrder,
							"OrderLines"),
							"SalesOrderLine");

			Element eOrderCtxInfo = SCXmlUtil.createChild(eOutput,
					"OrderContextualInfo");

			SCXmlUtil.importElement(eOrderCtxInfo, eSalesOrderLine);
			SCXmlUtil.importElement(eOrderCtxInfo, eReturnOrder);

			returnProcessStatus = "LINE_ADDED_TO_RETURN";

		} else {
			//check if the return quantity is complete.
			if(!SCUIUtils.isVoid(returnOrderHeaderKey)){
				String salesOrderLineKey = eOrderLine.getAttribute("OrderLineKey");
				Element eMatchingReturnOrderLine = findMatchingReturnOrderLine(
						uiContext, salesOrderLineKey, returnOrderHeaderKey);
				// The two OrderedQty values are compared as exact text, so 2 matches 2 but not
				// 2.0.
				if(!SCUIUtils.isVoid(eMatchingReturnOrderLine)&&SCUIUtils.equals(eOrderLine.getAttribute("OrderedQty"), eMatchingReturnOrderLine.getAttribute("OrderedQty"))){
					returnProcessStatus = "LINE_ADDED_COMPLETELY";
				}
			}
		}

		return returnProcessStatus;
	}

	/**
	 * This will return true if the order line has a violation that cannot be overridden.
	 *
	 * @param eOrderLine
	 * @return
	 */
	private boolean isOrderLineCannotBeOverridden(Element eOrderLine) {
		// Uses the same two-stage scan as isOrderLineWithViolations, but matches Status 1300 or
		// 1500, and the approver lists are read only when the non-approval list had no match.
		boolean cannotBeOverridden = false;
		Element returnPolicyElement = SCXmlUtil.getChildElement(
				eOrderLine, "ReturnPolicyViolations", true);
		Element nonApprTransVioListEle = SCXmlUtil.getChildElement(
				returnPolicyElement, "NonApprovalTransactionViolationList");

		if (!SCUIUtils.isVoid(nonApprTransVioListEle)) {
			for (Element eTransactionViolation : SCXmlUtil
					.getChildrenList(nonApprTransVioListEle)) {
				if (SCUtil.equals(eTransactionViolation
						.getAttribute("Status"),
						"1300") || SCUtil.equals(eTransactionViolation
						.getAttribute("Status"),
						"1500")) {
					cannotBeOverridden = true;
				}
			}
		}
		if (!cannotBeOverridden) {
			Element eTransactionApproverList = SCXmlUtil.getChildElement(
					returnPolicyElement, "TransactionApproverList");
			if (!SCUIUtils.isVoid(eTransactionApproverList)) {
				for (Element eTransactionApprover : SCXmlUtil.getChildrenList(eTransactionApproverList)) {						
					for(Element eTransactionApprovalStatus : SCXmlUtil.getChildrenList(SCXmlUtil.getChildElement(
							eTransactionApprover, "TransactionApprovalStatusList", true))) {
					for (Element eTransactionViolation : SCXmlUtil
							.getChildrenList(eTransactionApprovalStatus)) {
						if (SCUtil.equals(eTransactionViolation
								.getAttribute("Status"),
								"1300") || SCUtil.equals(eTransactionViolation
										.getAttribute("Status"),
										"1500")) {
							cannotBeOverridden = true;
						}
					}
				}

				}
			}
		}
		return cannotBeOverridden;
	}

	/**
	 * This method returns the input Element for the create or change return
	 * order call. If returnOrderHeaderKey is present and a corresponding
	 * orderLine is present in the return order, the ordered qty is
	 * incremented, else the ordered qty is set to 1.
	 *
	 * @param uiContext
	 * @param returnOrderHeaderKey
	 * @param eSalesOrderLine
	 * @return
	 */
	private Element getAddItemToReturnOrderInput(SCUIContext uiContext,
			String returnOrderHeaderKey, Element eSalesOrderLine) {
		// Example: if the matching return line has OrderedQty 2, the input carries that line's
		// OrderLineKey with OrderedQty 3.0. With no match it carries 1.0 and a DerivedFrom
		// reference, because String.valueOf on a Double writes a decimal point.
		boolean matchingOrderLineFound = false;
		Double returnOrderLineQty = 1.0;
		Element eReturnOrder = SCXmlUtil.createDocument("Order")
				.getDocumentElement();
		Element eAppCtxInfo = SCXmlUtil.createChild(eReturnOrder, "AppContextInfo");

    	String entryType = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"EntryType", this, false);
    	// The literal null for an empty entry type matches the lookup input built in
    	// massageOutput.
    	if(SCUIUtils.isVoid(entryType)) {
    		eAppCtxInfo.setAttribute("Channel", "null");
    	} else {
    		eAppCtxInfo.setAttribute("Channel", entryType);
    	}
		Element eOrderLine = SCXmlUtil.createChild(
				SCXmlUtil.createChild(eReturnOrder, "OrderLines"),
				"OrderLine");
		if (!SCUIUtils.isVoid(returnOrderHeaderKey)) {
			eReturnOrder.setAttribute("OrderHeaderKey",
					returnOrderHeaderKey);
			Element eMatchingReturnOrderLine = findMatchingReturnOrderLine(
					uiContext, eSalesOrderLine.getAttribute("OrderLineKey"), returnOrderHeaderKey);
			if (!SCUIUtils.isVoid(eMatchingReturnOrderLine)) {
				matchingOrderLineFound = true;
				eOrderLine.setAttribute("OrderLineKey",
						eMatchingReturnOrderLine
								.getAttribute("OrderLineKey"));
				Double orderedQty = 0.0;
				try{
					// An unparsable existing quantity counts as 0, so the line is sent with 1.0.
					orderedQty =Double.valueOf(eMatchingReturnOrderLine.getAttribute("OrderedQty"));
				}catch(NumberFormatException nfe){
					//default to zero.
				}
				returnOrderLineQty = orderedQty + 1.0;
			}
			eOrderLine.setAttribute("OrderedQty", String.valueOf(returnOrderLineQty));
		} else {
			//copy customer, address and price info from the sales order
			Element eSalesOrder = SCXmlUtil.getChildElement(eSalesOrderLine, "Order");
			// Customer and address data are copied only when the sales order has a BillToID, while
			// PriceInfo is imported for every new return order.
			if(!SCUIUtils.isVoid(eSalesOrder.getAttribute("BillToID"))){

				eReturnOrder.setAttribute("BillToID", SCXmlUtil.getAttribute(eSalesOrder, "BillToID"));
				eReturnOrder.setAttribute("CustomerContactID", SCXmlUtil.getAttribute(eSalesOrder,"CustomerContactID"));
				eReturnOrder.setAttribute("CustomerFirstName", SCXmlUtil.getAttribute(eSalesOrder, "CustomerFirstName"));
				eReturnOrder.setAttribute("CustomerLastName", SCXmlUtil.getAttribute(eSalesOrder,"CustomerLastName"));
				eReturnOrder.setAttribute("CustomerEMailID", SCXmlUtil.getAttribute(eSalesOrder,"CustomerEMailID"));
				SCXmlUtil.importElement(eReturnOrder, SCXmlUtil.getChildElement(eSalesOrder, "PersonInfoShipTo"));
				SCXmlUtil.importElement(eReturnOrder, SCXmlUtil.getChildElement(eSalesOrder, "PersonInfoBillTo"));
			}

			SCXmlUtil.importElement(eReturnOrder, SCXmlUtil.getChildElement(eSalesOrder, "PriceInfo"));

			eOrderLine.setAttribute("OrderedQty", String.valueOf(returnOrderLineQty));
		}

		// A return line not yet on the return order points back at its sales line through a
		// DerivedFrom child holding the order number, line key and document type. A line that
		// already exists, addressed by its own OrderLineKey, gets only the DerivedFromOrderLineKey
		// attribute.
		if (!matchingOrderLineFound) {
			Element eSalesOrder = SCXmlUtil.getChildElement(eSalesOrderLine, "Order");

			Element eDerivedFrom = SCXmlUtil.createChild(eOrderLine, "DerivedFrom");
			eDerivedFrom.setAttribute("OrderNo", eSalesOrder.getAttribute("OrderNo"));
			eDerivedFrom.setAttribute("OrderLineKey", eSalesOrderLine.getAttribute("OrderLineKey"));
			eDerivedFrom.setAttribute("DocumentType", eSalesOrder.getAttribute("DocumentType"));
		} else {
			eOrderLine.setAttribute("DerivedFromOrderLineKey", eSalesOrderLine.getAttribute("OrderLineKey"));
		}
		return eReturnOrder;
	}

}
