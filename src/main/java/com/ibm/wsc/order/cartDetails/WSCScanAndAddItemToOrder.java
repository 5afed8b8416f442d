/*
 * Adds one scanned item to an order as a new line. massageInput moves OrderHeaderKey from the
 * request into the UI context, along with DraftOrderFlag, IsOrgRoleNode and ShipNode when present.
 * massageOutput takes the item lookup result and requires exactly one match. It rejects BUNDLE and
 * PK kit items and builds an Order with one line of quantity 1. When DraftOrderFlag is N, the line
 * becomes a dated, noted SHP line sent through modifyFulfillmentOptionsForCarry; otherwise it
 * stays CARRY and goes through vc_modifyFulfillmentOptions. The method returns the result of that
 * call.
 */
package com.ibm.wsc.order.cartDetails;

import com.ibm.ise.utils.ISEMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.text.MessageFormat;
import java.util.HashMap;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class WSCScanAndAddItemToOrder extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// read the values from the input and keep them in the UI context
		String orderHeaderKey = SCXmlUtil.getAttribute(inputEl, "OrderHeaderKey");
		String draftOrderFlag = SCXmlUtil.getAttribute(inputEl, "DraftOrderFlag");
		String isOrgRoleNode = SCXmlUtil.getAttribute(inputEl, "IsOrgRoleNode");
		String shipNode = SCXmlUtil.getAttribute(inputEl, "ShipNode");
		

		// The optional attributes are stored and stripped only when an OrderHeaderKey is present;
		// without one, the input passes through with every attribute still in place.
		if (!SCUIUtils.isVoid(orderHeaderKey)) {
			WSCMashupUtils.addAttributeToUIContext(uiContext, "orderHeaderKey", this, orderHeaderKey);
			
			if (!SCUIUtils.isVoid(draftOrderFlag)) {
				WSCMashupUtils.addAttributeToUIContext(uiContext, "DraftOrderFlag", this, draftOrderFlag);
				// remove "DraftOrderFlag" element from inputEl
				inputEl.removeAttribute("DraftOrderFlag");
			}
			
			
			if (!SCUIUtils.isVoid(isOrgRoleNode)) {
                WSCMashupUtils.addAttributeToUIContext(uiContext,
                                "isOrgRoleNode", this, isOrgRoleNode);
                // remove "IsOrgRoleNode" from inputEl
                inputEl.removeAttribute("IsOrgRoleNode");
            }

			if (!SCUIUtils.isVoid(shipNode)) {
                WSCMashupUtils.addAttributeToUIContext(uiContext,
                                "shipNode", this, shipNode);
                //remove "ShipNode" from inputEl
                inputEl.removeAttribute("ShipNode");
            }
			
			// remove ATTR from input
			inputEl.removeAttribute("OrderHeaderKey");
			
		}
		return inputEl;
	}

	// In massage output,complete API call for 'modifyFulfillmentOptions' is prepared
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String loggedInUserId = "";
		// A missing or non-numeric count makes parseInt throw before any of the checks below.
		int totalNumRecords = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "TotalNumberOfRecords"));

		Element apiOutput = null;

		// Get Logged-In User Id from user session
		Element eCurrentUser = ISEMashupUtils.getCurrentUserFromSession(uiContext);

		// With no session user the login id stays empty, and the note below is formatted with an
		// empty second argument.
		if (!SCUIUtils.isVoid(eCurrentUser)) {
			loggedInUserId = eCurrentUser.getAttribute("Loginid");
		}

		// Only exactly one match adds a line; zero or several matches are refused.
		if (totalNumRecords == 1) {

			// With a single match, the output's first child element is taken as the item.
			Element itemObj = SCXmlUtil.getFirstChildElement(outEl);

			Element primaryInfoElem = SCXmlUtil.getChildElement(itemObj, "PrimaryInformation");

			if (!SCUIUtils.isVoid(primaryInfoElem)) {
				String kitCode = SCXmlUtil.getAttribute(primaryInfoElem, "KitCode");

				// Kit items are refused by throwing with a message key, so no order line is built
				// for them.
				if (SCUIUtils.equals(kitCode, "BUNDLE") || SCUIUtils.equals(kitCode, "PK")) {
					throw new SCUIMashupException("MSG_Item_not_supported");
				}
			}

			String orderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderHeaderKey", this);
			String draftOrderFlag = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "DraftOrderFlag", this);

			Element orderElem = SCXmlUtil.createDocument("Order").getDocumentElement();

			orderElem.setAttribute("OrderHeaderKey", orderHeaderKey);

			Element orderLinesElem = SCXmlUtil.createChild(orderElem, "OrderLines");
			Element orderLineElem = SCXmlUtil.createChild(orderLinesElem, "OrderLine");
			// CARRY is the default here; the branch for DraftOrderFlag N overwrites it with SHP.
			orderLineElem.setAttribute("DeliveryMethod", "CARRY");

			Element itemElem = SCXmlUtil.createChild(orderLineElem, "Item");
			SCXmlUtil.setAttribute(itemElem, "ItemID", itemObj.getAttribute("ItemID"));
			SCXmlUtil.setAttribute(itemElem, "UnitOfMeasure", itemObj.getAttribute("UnitOfMeasure"));

			Element orderLineTranQuantity = SCXmlUtil.createChild(orderLineElem, "OrderLineTranQuantity");
			// Each scan adds exactly one unit.
			orderLineTranQuantity.setAttribute("OrderedQty", "1");

			/*
			 * Check for draftOrderFlag and call required API accordingly to add
			 * order line.
			 */

			if (!SCUIUtils.isVoid(draftOrderFlag) && SCUIUtils.equals(draftOrderFlag, "N")) {
				String isOrgRoleNode = (String) WSCMashupUtils.getAttributeFromUIContext(
						uiContext, "isOrgRoleNode", this);
				String shipNode = (String) WSCMashupUtils.getAttributeFromUIContext(
						uiContext, "shipNode", this);
				orderLineElem.setAttribute("DeliveryMethod", "SHP");
				// ShipNode is set only when the seller was flagged as a node and a ship node was
				// stored; otherwise the line carries none.
				if (SCUIUtils.equals(isOrgRoleNode, "Y") && !SCUIUtils.isVoid(shipNode)) {
					orderLineElem.setAttribute("ShipNode", shipNode);
				}
				
				// The CurrentTime entry of the returned map, in the yyyy-MM-dd'T'HH:mm:ss pattern,
				// becomes the requested ship date.
				HashMap<String, String> strNameToTimeMap = WSCMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
				orderLineElem.setAttribute("ReqShipDate", strNameToTimeMap.get("CurrentTime"));

				Element notesElem = SCXmlUtil.createChild(orderElem, "Notes");
				Element noteElem = SCXmlUtil.createChild(notesElem, "Note");

				// The localized NewLineNoteText pattern gets the item ID as {0} and the login id
				// as {1}. For example, a pattern "Item {0} added by {1}" with item A1 and user u1
				// yields "Item A1 added by u1".
				Object[] bundleArgs = new String[2];
				bundleArgs[0] = itemObj.getAttribute("ItemID");
				bundleArgs[1] = loggedInUserId;
				String bundleString = SCUILocalizationHelper.getString(uiContext, "NewLineNoteText");
				String formattedNote = MessageFormat.format(bundleString, bundleArgs);

				noteElem.setAttribute("NoteText", formattedNote);

				apiOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.order.modification.modifyFulfillmentOptionsForCarry", orderElem, uiContext);
			} else {

				/*
				 * When 'DraftOrderFlag' is other than 'N', the same 'orderElem'
				 * is used as input for 'vc_modifyFulfillmentOptions'.
				 */

				apiOutput = (Element) SCUIMashupHelper.invokeMashup("vc_modifyFulfillmentOptions", orderElem, uiContext);
			}
		} else if (totalNumRecords == 0) {
			// Zero and several matches throw different message keys. A negative count matches no
			// branch, so null is returned.
			throw new SCUIMashupException("ApiError_noBarcodeTranslation");
		} else if (totalNumRecords > 1) {
			throw new SCUIMashupException("ApiError_multipleBarcodeTranslation");
		}

		return apiOutput;
	}
}
