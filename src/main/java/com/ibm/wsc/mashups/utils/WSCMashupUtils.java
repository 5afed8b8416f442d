/*
 * Static helpers for store UI mashup handlers build small XML inputs, call named mashups through
 * SCUIMashupHelper with the caller's SCUIContext, and read or rewrite the returned elements in
 * place. The two shipment validators check the ship node and allowed transactions, may reassign
 * the shipment or move its status through further mashups, and report problems by appending an
 * Error child to the output instead of throwing; batched backroom picks go through
 * handleIncludedInBatch. The time helpers turn an expected ship date into remaining minutes,
 * localized due-in text and SLA image attributes, and derive store-day boundaries from a store
 * timezone offset that is computed afresh on each call. The query timeout is cached in a static
 * field shared by every caller once it has been read.
 */
package com.ibm.wsc.mashups.utils;

import com.ibm.ise.utils.ISEMashupUtils;
import com.ibm.wsc.core.WSCConstants;
import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.ibm.wsc.shipment.batchpick.WSCBatchPickupMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCLocale;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCMashupUtils {

	/**
	 * Cached query timeout shared by all threads and sessions; empty means not yet loaded. After
	 * the first load it always holds a non-empty value, so the property mashup runs only until
	 * then.
	 */
	private static String sQueryTimeout = "";
	private static String SHIPMENT_PACKED_STATUS = "1300";
	private static String SHIPMENT_BEING_PACKED_STATUS = "1100.70.06.70";
	
	/**
	 * Returns the cached value when present and otherwise loads it first, so the context is only
	 * needed on the first call.
	 */
	public static String getQueryTimeoutProperty(SCUIContext uiContext){
		if(!SCUtil.isVoid(sQueryTimeout)) {
			return sQueryTimeout;			
		}else {		
			populateQueryTimeout(uiContext);
			return sQueryTimeout;
		}
	}
	
	/**
	 * Falls back to "30" when the property is missing or empty, so the cache never stays empty
	 * after this runs.
	 */
	private static void populateQueryTimeout(SCUIContext uiContext){
		String sProperty = getPropertyValue(uiContext, "yfs.ui.queryTimeout");
		if (!SCUtil.isVoid(sProperty)){
			sQueryTimeout = sProperty;
		}else {
			sQueryTimeout = "30";
		}
	}
	
	/**
	 * Sends a GetProperty element naming the property to the getProperty mashup and returns its
	 * PropertyValue attribute. It returns an empty string when the output is void or carries no
	 * value, so callers cannot tell a missing property from an empty one.
	 */
	public static String getPropertyValue(SCUIContext uiContext, String sProperty)
	throws APIManager.XMLExceptionWrapper {	
		
		Element eGetProperty=SCXmlUtil.createDocument("GetProperty").getDocumentElement();
		eGetProperty.setAttribute("PropertyName", sProperty);
		
		Element eShipment = (Element) SCUIMashupHelper.invokeMashup("getProperty", eGetProperty,
				uiContext);
	
		if (!SCUtil.isVoid(eShipment) && !SCUtil.isVoid(eShipment.getAttribute("PropertyValue"))) {
			return eShipment.getAttribute("PropertyValue");
		} else {
			return "";
		}
	}	
	
	/**
	 * The Rules input holds only the non-empty arguments, so a null or empty rule name,
	 * organization or document type leaves that filter out entirely. The mashup output element is
	 * returned as is, and its failure exception is rethrown unchanged.
	 */
	public static Element getRuleValue(SCUIContext uiContext, String sRuleName, String sOrganizationCode, String sDocumentType) {
		
		Element eRules=SCXmlUtil.createDocument("Rules").getDocumentElement();
		if (!SCUtil.isVoid(sRuleName))
			eRules.setAttribute("RuleSetFieldName", sRuleName);
		if (!SCUtil.isVoid(sOrganizationCode))
			eRules.setAttribute("CallingOrganizationCode", sOrganizationCode);
		if (!SCUtil.isVoid(sDocumentType))
			eRules.setAttribute("DocumentType", sDocumentType);
		
		try {
			return (Element)SCUIMashupHelper.invokeMashup("WSC_getRuleDetails", eRules, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}

	}
	
	/**
	 * Returns the controller input stored on the context under scControllerInput, mapping a void
	 * element to null.
	 */
	public static Element getRequestInput(SCUIContext uiContext) {
		Element temp = (Element) uiContext.getAttribute("scControllerInput");
		if (!SCUIUtils.isVoid(temp)) {
			return temp;
		} else {
			return null;
		}		
	}
	
	/**
	 * The session value is cast to String, so anything else stored under CurrentShipNode fails
	 * with ClassCastException.
	 */
	public static String getCurrentShipNode(SCUIContext uiContext) {
		return (String)WSCSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentShipNode");
	}
	
	public static Element getCurrentUserFromSession(SCUIContext uiContext) {
		return ISEMashupUtils.getCurrentUserFromSession(uiContext);
	}
	
	/**
	 * Subtracts the current time from the parsed expected ship date and divides by 60,000 ms, and
	 * long division truncates toward zero. For example, 90,500 ms ahead gives 1, 30,000 ms past
	 * gives 0 and 61,000 ms past gives -1, so negative results mean the date has passed.
	 */
	public static int calculateRemainingMinutes(Long currentTimeMillis,
			String expectShipDate) {
		YTimestamp expectedDate = YTimestamp.newMutableTimestamp(expectShipDate);
		long expectedDateMillis = expectedDate.getTime();
		
		// Calculate time difference in milliseconds
		long millisDifference = expectedDateMillis - currentTimeMillis;
		
		long minutesDifference = millisDifference / (60 * 1000); // Convert to minutes
		
		return (int) minutesDifference;
	}
	
	public static void addAttributeToUIContext(SCUIContext uiContext, String key, Object value) {
		uiContext.setAttribute(key, value);
	}
	
	/**
	 * Reads a context attribute and, when remove is true, deletes it afterwards so it is consumed
	 * once. The value is returned either way, and is null if the key was absent.
	 */
	public static Object getAttributeFromUIContext(SCUIContext uiContext, String key, boolean remove) {
		Object obj = uiContext.getAttribute(key);
		
		if(remove)
			uiContext.removeAttribute(key);
		
		return obj;
	}
	
	/**
	 * Defaults to remove=true, so a second read of the same key yields null unless the key was
	 * stored again.
	 */
	public static Object getAttributeFromUIContext(SCUIContext uiContext, String key) {
		return getAttributeFromUIContext(uiContext, key, true);
	}
	
	/**
	 * Scopes the key by the simple class name of classObj: key "x" stored with an object of class
	 * Foo becomes "Foo_x", so different classes can use the same key without clashing. classObj
	 * must be non-null.
	 */
	public static void addAttributeToUIContext(SCUIContext uiContext, String key, Object classObj, Object value) {
		uiContext.setAttribute(classObj.getClass().getSimpleName()+"_"+key, value);
	}
	
	/**
	 * Builds the same "SimpleName_key" name for both the read and the optional removal. The object
	 * passed here must be of the same class as the one used when storing, or the lookup misses.
	 */
	public static Object getAttributeFromUIContext(SCUIContext uiContext, String key, Object classObj, boolean remove) {
		Object obj = uiContext.getAttribute(classObj.getClass().getSimpleName()+"_"+key);
		
		if(remove)
			uiContext.removeAttribute(classObj.getClass().getSimpleName()+"_"+key);
		
		return obj;
	}
	
	/**
	 * This scoped read removes the attribute by default.
	 */
	public static Object getAttributeFromUIContext(SCUIContext uiContext, String key, Object classObj) {
		return getAttributeFromUIContext(uiContext, key, classObj, true);
	}
	
	
	/**
	 * Follows the same flow as validateShipment, but without the ngStore flag or backroom-pick
	 * assignment, and it uses a different container-pack status mashup. It mutates outEl and
	 * returns that same element. The session must hold CurrentShipNode and CurrentUser, and outEl
	 * must contain an AllowedTransactions child whenever its ShipNode matches. Errors are reported
	 * by appending an Error element with Action and ErrorDescription to outEl.
	 */
	public static Element validateShipmentForAngularScreen(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext,
			String actionInContext) {
		boolean isTransactionAllowed = false;
		String currentShipNode = (String) uiContext.getSession().getAttribute("CurrentShipNode");
		String shipNode = outEl.getAttribute("ShipNode");
		// The error element is created up front and is imported into outEl only when one of the
		// error branches fills it.
		Element errorElem = SCXmlUtil.createDocument("Error").getDocumentElement();
		// A shipment from another ship node is rejected with InvalidShipmentShipNode before any
		// transaction check. The equals call requires the session value to be non-null.
		if (currentShipNode.equals(shipNode)) {
			Element eAllowedTransactions = SCXmlUtil.getChildElement(outEl, "AllowedTransactions");
			Iterator<Element> itrTransaction = SCXmlUtil.getChildren(eAllowedTransactions);
			String tranid = null;
			// Stops at the first Tranid whose prefix matches the action, and each action has its
			// own prefixes. An action other than the four listed never sets the flag, so it ends
			// in InvalidTransactionAllowed_ followed by the action name.
			while (itrTransaction.hasNext()) {
				Element eTransaction = (Element) itrTransaction.next();
				tranid = SCXmlUtil.getAttribute(eTransaction, "Tranid");
				if(SCUIUtils.equals(actionInContext, "Pack")){
					if(tranid.startsWith("PACK_SHIPMENT_COMPLETE")){
						isTransactionAllowed = true;
						break;
					}
				}else if(SCUIUtils.equals(actionInContext, "Unpack")){
					if(tranid.startsWith("UNDO_PACK_SHMT_COMPLETE")
							|| tranid.startsWith("UNDO_PACK_SHP_CMP")){
						isTransactionAllowed = true;
						break;
					}
				}else if(SCUIUtils.equals(actionInContext, "BackroomPick")){
					if(tranid.startsWith("YCD_BACKROOM_PICK")){
						isTransactionAllowed = true;
						break;
					}
				}else if(SCUIUtils.equals(actionInContext, "CustomerPick")){
					if(tranid.startsWith("CONFIRM_SHIPMENT")){
						isTransactionAllowed = true;
						break;
					}
				}
			}
			// The AllowedTransactions list is stripped from the returned element whether or not
			// the action is allowed.
			eAllowedTransactions.getParentNode().removeChild(eAllowedTransactions);
			
			if(isTransactionAllowed){
				YFCElement userElement = (YFCElement) uiContext.getSession().getAttribute("CurrentUser");
				String loginId = userElement.getAttribute("Loginid");
				String assignedToUserId = SCXmlUtil.getAttribute(outEl, "AssignedToUserId");
				String status = SCXmlUtil.getAttribute(outEl, "Status");
				String isIncludedInBatch = SCXmlUtil.getAttribute(outEl, "IncludedInBatch");
				String documentType = SCXmlUtil.getAttribute(outEl, "DocumentType");
				
				// A backroom pick on a batched shipment is handed to the batch handler and returns
				// at once, skipping reassignment and status changes.
				if(SCUIUtils.equals(actionInContext, "BackroomPick") && isIncludedInBatch.equals("Y")){
					handleIncludedInBatch(outEl, uiContext, errorElem);
					return outEl;
				}else if(!SCUIUtils.isVoid(assignedToUserId)){
					// Status is tested with contains, so a Status that already holds the target
					// code skips the change mashup. DocumentType 0006 selects the transaction id
					// with the .0006 suffix.
					if (SCUIUtils.equals(actionInContext, "Pack") && !status.contains("1100.70.06.70")) {
						Element changeShipmentStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
						changeShipmentStatusInput.setAttribute("BaseDropStatus", "1100.70.06.70");
						changeShipmentStatusInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
						if(SCUIUtils.equals(documentType, "0006")){
							changeShipmentStatusInput.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE.0006");
						}else{
							changeShipmentStatusInput.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE");
						}
						SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.changeShipmentStatus",changeShipmentStatusInput, uiContext);
					}
					// Only a differing assignee matters here. In the two listed statuses, Pack
					// takes over the shipment and other actions do nothing. In any other status,
					// Pack and BackroomPick get AssignedToUserIsDifferent, while Unpack and
					// CustomerPick pass without an error.
					if (!SCUIUtils.equals(loginId, assignedToUserId)) {
						if(status.contains("1100.70.06.50") || status.contains("1100.70.06.10")){
							if(SCUIUtils.equals(actionInContext, "Pack")){
								Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
								changeShipmentInput.setAttribute("AssignedToUserId", loginId);
								changeShipmentInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
								SCUIMashupHelper.invokeMashup("common_changeShipment", changeShipmentInput, uiContext);
							}
						}else if(!SCUIUtils.equals(actionInContext, "Unpack") && !SCUIUtils.equals(actionInContext, "CustomerPick")){
							SCXmlUtil.setAttribute(errorElem, "Action", actionInContext);
							SCXmlUtil.setAttribute(errorElem, "ErrorDescription", "AssignedToUserIsDifferent");
							SCXmlUtil.importElement(outEl, errorElem);
						}
					}
					return outEl;
				}

				// For an unassigned shipment, Pack assigns it to the logged-in user before moving
				// its status, so the two mashups run in that order.
				if(SCUIUtils.equals(actionInContext, "Pack")){
					Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
					changeShipmentInput.setAttribute("AssignedToUserId", loginId);
					changeShipmentInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
					SCUIMashupHelper.invokeMashup("common_changeShipment", changeShipmentInput, uiContext);
				}

				if (SCUIUtils.equals(actionInContext, "Pack") && !status.contains("1100.70.06.70")) {
					Element changeShipmentStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
					changeShipmentStatusInput.setAttribute("BaseDropStatus", "1100.70.06.70");
					changeShipmentStatusInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
					if(SCUIUtils.equals(documentType, "0006")){
						changeShipmentStatusInput.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE.0006");
					}else{
						changeShipmentStatusInput.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE");
					}
					SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.changeShipmentStatus", changeShipmentStatusInput, uiContext);
				}
			}else{
				// The action is not among the allowed transactions, and the error text embeds the
				// action name, for example InvalidTransactionAllowed_Pack.
				SCXmlUtil.setAttribute(errorElem, "Action", actionInContext);
				SCXmlUtil.setAttribute(errorElem, "ErrorDescription", "InvalidTransactionAllowed_" + actionInContext);
				SCXmlUtil.importElement(outEl, errorElem);
			}
		}else{
			SCXmlUtil.setAttribute(errorElem, "Action", actionInContext);
			SCXmlUtil.setAttribute(errorElem, "ErrorDescription", "InvalidShipmentShipNode");
			SCXmlUtil.importElement(outEl, errorElem);
		}
		return outEl;

	}
	
	/**
	 * Follows the same flow as the Angular variant, with one addition: BackroomPick may also
	 * assign the shipment and move it to its own status code. It does so only when the shipment is
	 * not flagged ngStore="Y" and the user holds the permission that matches its DeliveryMethod.
	 * Pack status changes go through containerPack_changeShipmentStatus here.
	 */
	public static Element validateShipment(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext,
			String actionInContext) {
		boolean isTransactionAllowed = false;
		String currentShipNode = (String) uiContext.getSession().getAttribute("CurrentShipNode");
		String shipNode = outEl.getAttribute("ShipNode");
		Element errorElem = SCXmlUtil.createDocument("Error").getDocumentElement();
		
		// True only when ngStore is exactly "Y"; a missing value or any other value counts as
		// false.
		boolean isAngularStore = (!SCUIUtils.isVoid(outEl.getAttribute("ngStore"))) && SCUIUtils.equals(outEl.getAttribute("ngStore"), "Y") ? true : false;
		if (currentShipNode.equals(shipNode)) {
			Element eAllowedTransactions = SCXmlUtil.getChildElement(outEl, "AllowedTransactions");
			Iterator<Element> itrTransaction = SCXmlUtil.getChildren(eAllowedTransactions);
			String tranid = null;
			while (itrTransaction.hasNext()) {
				Element eTransaction = (Element) itrTransaction.next();
				tranid = SCXmlUtil.getAttribute(eTransaction, "Tranid");
				if(SCUIUtils.equals(actionInContext, "Pack")){
					if(tranid.startsWith("PACK_SHIPMENT_COMPLETE")){
						isTransactionAllowed = true;
						break;
					}
				}else if(SCUIUtils.equals(actionInContext, "Unpack")){
					if(tranid.startsWith("UNDO_PACK_SHMT_COMPLETE")
							|| tranid.startsWith("UNDO_PACK_SHP_CMP")){
						isTransactionAllowed = true;
						break;
					}
				}else if(SCUIUtils.equals(actionInContext, "BackroomPick")){
					if(tranid.startsWith("YCD_BACKROOM_PICK")){
						isTransactionAllowed = true;
						break;
					}
				}else if(SCUIUtils.equals(actionInContext, "CustomerPick")){
					if(tranid.startsWith("CONFIRM_SHIPMENT")){
						isTransactionAllowed = true;
						break;
					}
				}
			}
			eAllowedTransactions.getParentNode().removeChild(eAllowedTransactions);

			if(isTransactionAllowed){
				YFCElement userElement = (YFCElement) uiContext.getSession().getAttribute("CurrentUser");
				String loginId = userElement.getAttribute("Loginid");
				String assignedToUserId = SCXmlUtil.getAttribute(outEl, "AssignedToUserId");
				String status = SCXmlUtil.getAttribute(outEl, "Status");
				String isIncludedInBatch = SCXmlUtil.getAttribute(outEl, "IncludedInBatch");
				String documentType = SCXmlUtil.getAttribute(outEl, "DocumentType");
				String deliveryMethod = SCXmlUtil.getAttribute(outEl, "DeliveryMethod");

				// Batched backroom picks bypass assignment, as in the Angular variant.
				if(SCUIUtils.equals(actionInContext, "BackroomPick") && isIncludedInBatch.equals("Y")){
					handleIncludedInBatch(outEl, uiContext, errorElem);
					return outEl;
				}else if(!SCUIUtils.isVoid(assignedToUserId)){
					// For an assigned shipment, Pack moves the status if needed. Otherwise
					// BackroomPick does the same with its own code and transaction id, but only
					// when the store is not ngStore, the permission check passes and the status
					// does not already contain that code.
					if(SCUIUtils.equals(actionInContext, "Pack")){
						if (!status.contains("1100.70.06.70")) {
							Element changeShipmentStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
							changeShipmentStatusInput.setAttribute("BaseDropStatus", "1100.70.06.70");
							changeShipmentStatusInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
							if(SCUIUtils.equals(documentType, "0006")){
								changeShipmentStatusInput.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE.0006");
							}else{
								changeShipmentStatusInput.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE");
							}
							SCUIMashupHelper.invokeMashup("containerPack_changeShipmentStatus",changeShipmentStatusInput, uiContext);
						}
					} else if (SCUIUtils.equals(actionInContext, "BackroomPick") && !isAngularStore
							&& hasPermissionToBackroomPick(uiContext, deliveryMethod)
							&& !status.contains("1100.70.06.20")) {
						Element changeShipmentStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
						changeShipmentStatusInput.setAttribute("BaseDropStatus", "1100.70.06.20");
						changeShipmentStatusInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
						if(SCUIUtils.equals(documentType, "0006")){
							changeShipmentStatusInput.setAttribute("TransactionId", "YCD_BACKROOM_PICK_IN_PROGRESS.0006");
						}else{
							changeShipmentStatusInput.setAttribute("TransactionId", "YCD_BACKROOM_PICK_IN_PROGRESS");
						}
						SCUIMashupHelper.invokeMashup("common_changeShipmentStatus", changeShipmentStatusInput, uiContext);
					}

					// For a differing assignee in the two listed statuses, Pack always takes over
					// the shipment, while BackroomPick takes it over only under the same ngStore
					// and permission conditions. Any other status gives AssignedToUserIsDifferent,
					// except for Unpack and CustomerPick.
					if (!SCUIUtils.equals(loginId, assignedToUserId)) {
						if(status.contains("1100.70.06.50") || status.contains("1100.70.06.10")){
							if(SCUIUtils.equals(actionInContext, "Pack") ||
									(SCUIUtils.equals(actionInContext, "BackroomPick") && !isAngularStore
											&& hasPermissionToBackroomPick(uiContext, deliveryMethod))){
								Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
								changeShipmentInput.setAttribute("AssignedToUserId", loginId);
								changeShipmentInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
								SCUIMashupHelper.invokeMashup("common_changeShipment", changeShipmentInput, uiContext);
							}
						}else if(!SCUIUtils.equals(actionInContext, "Unpack") && !SCUIUtils.equals(actionInContext, "CustomerPick")){
							SCXmlUtil.setAttribute(errorElem, "Action", actionInContext);
							SCXmlUtil.setAttribute(errorElem, "ErrorDescription", "AssignedToUserIsDifferent");
							SCXmlUtil.importElement(outEl, errorElem);
						}
					}
					return outEl;
				}

				// For an unassigned shipment, assignment to the logged-in user happens before the
				// status change, both for Pack and for a qualifying BackroomPick.
				if (SCUIUtils.equals(actionInContext, "Pack") ||
						(SCUIUtils.equals(actionInContext, "BackroomPick") && !isAngularStore
								&& hasPermissionToBackroomPick(uiContext, deliveryMethod))){
					Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
					changeShipmentInput.setAttribute("AssignedToUserId", loginId);
					changeShipmentInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
					SCUIMashupHelper.invokeMashup("common_changeShipment", changeShipmentInput, uiContext);
				}

				if (SCUIUtils.equals(actionInContext, "Pack")) {
					if (!status.contains("1100.70.06.70")) {
						Element changeShipmentStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
						changeShipmentStatusInput.setAttribute("BaseDropStatus", "1100.70.06.70");
						changeShipmentStatusInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
						if(SCUIUtils.equals(documentType, "0006")){
							changeShipmentStatusInput.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE.0006");
						}else{
							changeShipmentStatusInput.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE");
						}
						SCUIMashupHelper.invokeMashup("containerPack_changeShipmentStatus", changeShipmentStatusInput, uiContext);
					}
				}else if(SCUIUtils.equals(actionInContext, "BackroomPick") && !isAngularStore
						&& hasPermissionToBackroomPick(uiContext, deliveryMethod)
						&& !status.contains("1100.70.06.20")) {
					Element changeShipmentStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
					changeShipmentStatusInput.setAttribute("BaseDropStatus", "1100.70.06.20");
					changeShipmentStatusInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
					if(SCUIUtils.equals(documentType, "0006")){
						changeShipmentStatusInput.setAttribute("TransactionId", "YCD_BACKROOM_PICK_IN_PROGRESS.0006");
					}else{
						changeShipmentStatusInput.setAttribute("TransactionId", "YCD_BACKROOM_PICK_IN_PROGRESS");
					}
					SCUIMashupHelper.invokeMashup("common_changeShipmentStatus", changeShipmentStatusInput, uiContext);
				}
			}else{
				SCXmlUtil.setAttribute(errorElem, "Action", actionInContext);
				SCXmlUtil.setAttribute(errorElem, "ErrorDescription", "InvalidTransactionAllowed_" + actionInContext);
				SCXmlUtil.importElement(outEl, errorElem);
			}
		}else{
			SCXmlUtil.setAttribute(errorElem, "Action", actionInContext);
			SCXmlUtil.setAttribute(errorElem, "ErrorDescription", "InvalidShipmentShipNode");
			SCXmlUtil.importElement(outEl, errorElem);
		}
		return outEl;

	}
	
	/**
	 * Both permissions are looked up on every call. SHP needs WSC000017 and PICK needs WSC000006.
	 * Any other or null delivery method returns false, even if the user holds both permissions.
	 */
	private static boolean hasPermissionToBackroomPick(SCUIContext uiContext, String deliveryMethod) {
		boolean brpPickPermission = SCUIAuthorizationHelper.hasPermission(uiContext, "WSC000006");
		boolean brpShipPermission = SCUIAuthorizationHelper.hasPermission(uiContext, "WSC000017");
		if(SCUIUtils.equals(deliveryMethod, "SHP") && brpShipPermission){
			return true;
		}else if(SCUIUtils.equals(deliveryMethod, "PICK") && brpPickPermission){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Looks up the store batches that hold this shipment and attaches them, together with an
	 * error, to outEl. When no shipment line carries a StoreBatchKey, nothing is appended, so the
	 * caller returns outEl with neither an error nor batches.
	 */
	private static void handleIncludedInBatch(Element outEl,
			SCUIContext uiContext, Element errorElem) {
		Element getShipmentLineInputForBatch = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShipmentLineInputForBatch.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
		Element shipmentLineShipment = (Element) SCUIMashupHelper.invokeMashup("common_getShipmentLinesBatch", getShipmentLineInputForBatch, uiContext);
		ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(shipmentLineShipment, "ShipmentLine");
		ArrayList<String> storeBatchKeys = new ArrayList<String>();
		String storeBatchKey;
		// Collects distinct non-empty batch keys in first-seen order. The contains check collapses
		// keys repeated across lines into one query expression.
		if(!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
			Iterator<Element> shipmentItr = shipmentLineList.iterator();
			while(shipmentItr.hasNext()){
				Element shipmentLine = shipmentItr.next();
				storeBatchKey = shipmentLine.getAttribute("StoreBatchKey");
				if(!SCUIUtils.isVoid(storeBatchKey))
					if(!storeBatchKeys.contains(storeBatchKey))
						storeBatchKeys.add(storeBatchKey);
			}
		}
		
		// Builds an Or with one StoreBatchKey expression per key, asking for existing batches of
		// every user but no new batches.
		if(!storeBatchKeys.isEmpty()){
			Element getStoreBatchListInput = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
			getStoreBatchListInput.setAttribute("GetNewBatches", "N");
			getStoreBatchListInput.setAttribute("GetExistingBatches", "Y");
			getStoreBatchListInput.setAttribute("GetBatchesOfAllUsers", "Y");
			
			Element eComplexQuery = SCXmlUtil.createChild(getStoreBatchListInput, "ComplexQuery");
			Element orElement = SCXmlUtil.createChild(eComplexQuery, "Or");
			
			Iterator<String> storeBatchKeysItr = storeBatchKeys.iterator();
			while(storeBatchKeysItr.hasNext()){
				Element eExpression = SCXmlUtil.createChild(orElement, "Exp");
				eExpression.setAttribute("Name", "StoreBatchKey");
				SCXmlUtil.setAttribute(eExpression, "Value", storeBatchKeysItr.next());
			}
			

			Element getStoreBatchListOutput = (Element) SCUIMashupHelper.invokeMashup("common_getStoreBatchList", getStoreBatchListInput, uiContext);
			
			ArrayList<Element> storeBatchList = SCXmlUtil.getChildren(getStoreBatchListOutput, "StoreBatch");
			if(!SCUIUtils.isVoid(storeBatchList) && storeBatchList.size() > 0) {
				Iterator<Element> storeBatchItr = storeBatchList.iterator();
				// Threshold data for both delivery methods is fetched once, before the loop, and
				// reused for every batch.
				Element timeThresholdCodeListForPick = WSCBatchPickupMashupUtils.getTimingThresholdDataByShipmentType(uiContext, "PICK");
				Element timeThresholdCodeListForShip = WSCBatchPickupMashupUtils.getTimingThresholdDataByShipmentType(uiContext, "SHP");
				
				// Each batch is enriched in place with the tote matching this shipment, the
				// shipment's hold location when present, and SLA details; empty values leave the
				// attribute unset.
				while(storeBatchItr.hasNext()){
					Element storeBatch = storeBatchItr.next();
					String toteDisplay = WSCBatchPickupMashupUtils.getMatchingToteDisplayForShipment(storeBatch, uiContext, outEl.getAttribute("ShipmentKey"));
					if(!SCUIUtils.isVoid(toteDisplay))
						storeBatch.setAttribute("DisplayToteId", toteDisplay);
					
					String holdLocation = outEl.getAttribute("HoldLocation");
					if(!SCUIUtils.isVoid(holdLocation))
						storeBatch.setAttribute("HoldLocation", holdLocation);
					
					WSCBatchPickupMashupUtils.stampSLADetailsForBatch(storeBatch, timeThresholdCodeListForPick, timeThresholdCodeListForShip, uiContext);
				}
			}
					
			// The error and then the whole batch list output are imported into outEl, even when
			// the list came back empty.
			SCXmlUtil.setAttribute(errorElem, "Action", "BackroomPickIncludedInBatch");
			SCXmlUtil.setAttribute(errorElem, "ErrorDescription", "ShipmentIncludedInBatch");
			SCXmlUtil.importElement(outEl, errorElem);
			SCXmlUtil.importElement(outEl, getStoreBatchListOutput);
		}
	}
	
	
		/**
		 * Chooses a localized pattern by range and fills in its arguments through MessageFormat.
		 * 1440 minutes or more gives whole days only, dropping the remainder (3000 gives 2 with
		 * Days). 60 to 1439 gives hours and minutes (125 gives 2 and 5 with
		 * MultipleHoursMultipleMinutes, and 60 gives 1 with Hour). 1 to 59 gives minutes. Zero or
		 * negative returns the literal Overdue, which callers in this class compare against.
		 */
		public static String getFormattedTime(int minutesRemaining, SCUIContext uiContext) { 
			
			String bundleString = "";
			Object[] bundleArgs = new Object[2];
			if (minutesRemaining >= 1440) {
					int days = minutesRemaining / 1440;
					bundleArgs[0] = days;
					if (days == 1)
						bundleString = SCUILocalizationHelper.getString(uiContext, "Day");
					else
						bundleString = SCUILocalizationHelper.getString(uiContext, "Days");
			} else if (minutesRemaining >= 60) {
					int hours = minutesRemaining / 60;
					int minutes = minutesRemaining % 60;
					bundleArgs[0] = hours;
					bundleArgs[1] = minutes;
					if (hours == 1) {
						if(minutes == 1)
							bundleString = SCUILocalizationHelper.getString(uiContext, "1Hour1Minute");
						else if (minutes > 0)
							bundleString = SCUILocalizationHelper.getString(uiContext, "1HourMultipleMinutes");
						else
							bundleString = SCUILocalizationHelper.getString(uiContext, "Hour");
					}						
					else if (minutes == 1) {
						bundleString = SCUILocalizationHelper.getString(uiContext, "MultipleHours1Minute");
					}
					else if (minutes > 0) {
						bundleString = SCUILocalizationHelper.getString(uiContext, "MultipleHoursMultipleMinutes");
					}
					else {
						bundleString = SCUILocalizationHelper.getString(uiContext, "Hours");
					}
			} else if (minutesRemaining >= 1) {
					bundleArgs[0] = minutesRemaining;
					if (minutesRemaining == 1)
						bundleString  = SCUILocalizationHelper.getString(uiContext, "Minute");
					else
						bundleString  = SCUILocalizationHelper.getString(uiContext, "Minutes");	
			} else {
					bundleString  = (String) "Overdue";
			}
			
			String formattedTime = MessageFormat.format(bundleString, bundleArgs);
			
			return formattedTime;
		}		
	

	
	/**
	 * Returns a pair of status and text. The status is "" or "Overdue", and the text is a
	 * localized DueIn or OverdueBy message. minutesRemaining is expected to come from
	 * calculateRemainingMinutes for the same times.
	 */
	public static String[] getStatusAndFormattedTime(int minutesRemaining, SCUIContext uiContext, 
			long currentTimeMillis, String sExpectedShipmentDate) { 
			
			String[] statusAndText = new String[2];
			
			long subMinute_ms_remaining = 0;
			// Zero minutes covers any gap under a minute in either direction, because the minutes
			// are truncated toward zero, so the sign of the raw millisecond gap decides. For
			// example, 20,000 ms ahead is due in 0 minutes, and 20,000 ms past is overdue by 0
			// minutes.
			if (minutesRemaining == 0) {
				YTimestamp expectedDate = YTimestamp.newMutableTimestamp(sExpectedShipmentDate);
				long expectedDateMillis = expectedDate.getTime();
				subMinute_ms_remaining = expectedDateMillis - currentTimeMillis;		
				
				Object[] bundleArgs = new Object[1];
				bundleArgs[0]=0;
				String bundleString  = SCUILocalizationHelper.getString(uiContext, "Minutes");
				String formattedTime = MessageFormat.format(bundleString, bundleArgs);
				if (subMinute_ms_remaining >= 0) {
					statusAndText[0] = (String) "";
					statusAndText[1] = (String) MessageFormat.format(SCUILocalizationHelper.getString(uiContext, "DueIn"),formattedTime);
				}
				else {
					statusAndText[0] =  (String) "Overdue";
					statusAndText[1] =  (String) MessageFormat.format(SCUILocalizationHelper.getString(uiContext, "OverdueBy"),formattedTime);
				}
			}
			else {
				// A negative value yields the Overdue sentinel, and its absolute value is
				// formatted again: -125 becomes 2 hours 5 minutes inside OverdueBy. A positive
				// value is wrapped in DueIn with an empty status.
				statusAndText[0] = (String) getFormattedTime(minutesRemaining, uiContext);
				if (statusAndText[0].equals("Overdue")) {
					statusAndText[1] = (String) getFormattedTime(Math.abs(minutesRemaining), uiContext);			
					statusAndText[1] = (String) MessageFormat.format(SCUILocalizationHelper.getString(uiContext, "OverdueBy"),statusAndText[1]);
				}
				else {
					statusAndText[1] = (String) statusAndText[0];
					statusAndText[0] = "";
					statusAndText[1] = (String) MessageFormat.format(SCUILocalizationHelper.getString(uiContext, "DueIn"),statusAndText[1]);
				}
			}
			
			return statusAndText;
		}		
		
		
	    /**
	     * Formats the current instant with the store locale's timestamp format and parses that
	     * text back in the store locale; the offset is the parsed instant minus the original. The
	     * store comes from the request's existing session, and an empty locale code is used when
	     * none is stored. The value is recomputed on every call.
	     */
	    public static long getStoreTimezoneOffsetInMS(SCUIContext uiContext) {

	    	//  Get the current store from the session
	    	YFCElement eStore = (YFCElement) WSCSessionUtils.getObjFromSession(uiContext.getRequest().getSession(false), "CurrentStore");
	    	String storeLocaleCode = null;

	    	if (!SCUIUtils.isVoid(eStore) )
	    		storeLocaleCode = eStore.getAttribute("LocaleCode");
	    	else {
	    		storeLocaleCode = "";
	    	}

	    	YFCLocale storeLocale = YFCLocale.getYFCLocale(storeLocaleCode);
	    	//	Get the current timestamp
	    	YTimestamp currTime = YTimestamp.newMutableTimestamp();

	    	//  Re-read the current timestamp in the store's locale
	    	YTimestamp currTimeStore = new YTimestamp(currTime.getString(storeLocale.getTimestampFormat()),
	    			storeLocale,
	    			false);

	    	long timezoneOffset_ms = currTimeStore.getTime() - currTime.getTime();

	    	return timezoneOffset_ms;
	    }

		/**
		 * Returns CurrentTime, DayStartTime and DayEndTime strings in the given format. The start
		 * is found by shifting now back by the store offset, snapping to the beginning of that day
		 * and shifting forward again. The end adds 59,000 + 3,540,000 + 82,800,000 = 86,399,000 ms
		 * to the start, which is 23:59:59 later. CurrentTime is not shifted.
		 */
		public static HashMap<String, String> getCurrentStartAndEndDayTimes(SCUIContext uiContext, String reqdTimestampFormat) {
			
			HashMap<String, String> strNameToTimeMap = new HashMap<String, String>();

			YTimestamp currTime = YTimestamp.newMutableTimestamp();

			long timezoneOffset_ms = getStoreTimezoneOffsetInMS(uiContext);		 //  offset in milliseconds
			
			//  Set lower limit of range to 00:00:00 of the current/today's date 
			YTimestamp ll = YTimestamp.newMutableTimestamp(currTime.getTime()-timezoneOffset_ms);  
			ll.setBeginOfDay();
			ll = YTimestamp.newMutableTimestamp(ll.getTime()+timezoneOffset_ms);
			
			//  Set upper limit of range to 23:59:59 of the same day
			long ul_ms = ll.getTime() + 59000 + 59*60*1000 + 23*60*60*1000;
			YTimestamp ul = YTimestamp.newMutableTimestamp(ul_ms);
			
			strNameToTimeMap.put("CurrentTime", currTime.getString(reqdTimestampFormat));
			strNameToTimeMap.put("DayStartTime", ll.getString(reqdTimestampFormat));
			strNameToTimeMap.put("DayEndTime", ul.getString(reqdTimestampFormat));

			return strNameToTimeMap;
		}



		/**
		 * Uses the same end rule for a given date, but begin-of-day is applied to the parsed date
		 * with no backward shift first. The start is therefore that date's beginning of day moved
		 * forward by the offset.
		 */
		public static HashMap<String, String> getParticularDateStartAndEndTime(SCUIContext uiContext, 
	    		String reqdTimestampFormat, String clickedDate) {
			
			HashMap<String, String> strNameToTimeMap = new HashMap<String, String>();


			//  Set lower limit of range to 00:00:00 of the given date 
	    	YTimestamp ll = YTimestamp.newMutableTimestamp(YTimestamp.newMutableTimestamp(clickedDate).getTime());  
	    	
	    	ll.setBeginOfDay();
			long timezoneOffset_ms = getStoreTimezoneOffsetInMS(uiContext);		 //  offset in milliseconds
			ll = YTimestamp.newMutableTimestamp(ll.getTime()+timezoneOffset_ms);
			
			//  Set upper limit of range to 23:59:59 of the same day
			long ul_ms = ll.getTime() + 59000 + 59*60*1000 + 23*60*60*1000;
			YTimestamp ul = YTimestamp.newMutableTimestamp(ul_ms);
			
			strNameToTimeMap.put("DayStartTime", ll.getString(reqdTimestampFormat));
			strNameToTimeMap.put("DayEndTime", ul.getString(reqdTimestampFormat));

			return strNameToTimeMap;
		}		
		
		
		/**
		 * Returns an array as long as the input, or an empty one for a void array. Each non-empty
		 * entry is parsed, moved by an offset computed once per call and reformatted, while void
		 * entries become empty strings at the same index.
		 */
		public static String[] getTimezoneAdjustedTimings(SCUIContext uiContext, 
	    		String reqdTimestampFormat, String[] dateStringArray) {
			
			long timezoneOffset_ms = getStoreTimezoneOffsetInMS(uiContext);		 //  offset in milliseconds
			
			YTimestamp aTimestamp;
			String[] dateStringArray_return = new String[SCUIUtils.isVoid(dateStringArray) ? 0:dateStringArray.length];
			
			for (int i=0;i<dateStringArray_return.length;i++) {
				if (!SCUIUtils.isVoid(dateStringArray[i])) {
					aTimestamp = YTimestamp.newMutableTimestamp(YTimestamp.newMutableTimestamp(dateStringArray[i]).getTime()+timezoneOffset_ms);
					dateStringArray_return[i] = aTimestamp.getString(reqdTimestampFormat); 
				}
				else
					dateStringArray_return[i] = "";
			}

			return dateStringArray_return;
		}

		
	
	/**
	 * Prepares an API input before a mashup call. The first child under the mashup definition's
	 * API/Input acts as a template, and only when it exists are sort names rewritten and
	 * person-info elements trimmed. The query-timeout step runs whenever apiInput is non-void, and
	 * ApplyQueryTimeout is always removed so the API never receives it.
	 */
	public static void processBaseMashupInput(Element apiInput,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext, Logger logger){
		Element eMashup = mashupMetaData.getMashupElement();
		if(!SCUIUtils.isVoid(apiInput)){
			Element eApi = SCXmlUtil.getChildElement(eMashup, "API");
			Element eInput = SCXmlUtil.getChildElement(eApi, "Input");
			if(!SCUIUtils.isVoid(eInput)){
				Element eFirst = SCXmlUtil.getFirstChildElement(eInput);
				if(!SCUIUtils.isVoid(eFirst)){
					Element eOrderBy = SCXmlUtil.getChildElement(apiInput, "OrderBy");
					
					if(!SCUIUtils.isVoid(eOrderBy)){
						// Any OrderBy switches ordering on, even when its Attribute has no name.
						apiInput.setAttribute("IgnoreOrdering", "N");
						Element eAttribute = SCXmlUtil.getChildElement(eOrderBy, "Attribute");
						if (!SCUtil.isVoid(eAttribute)) {
							String sName = eAttribute.getAttribute("Name");
								if (!SCUtil.isVoid(sName)) {
									// A sort name such as "Field-Y" is split into Name="Field" and
									// Desc="Y". Names containing "Extn" are moved under a new Extn
									// child, because appendChild moves the node rather than
									// copying it.
									String[] values = sName.split("-");
											if (values.length > 1){
												eAttribute.setAttribute("Name", values[0]);
												eAttribute.setAttribute("Desc", values[1]);
											}
											if (sName.contains("Extn")) {
												Element eExtn = SCXmlUtil.createChild(eOrderBy, "Extn");
												eExtn.appendChild(eAttribute);
											}
								}
						}
					}
					// Each listed element type in the input is cut down to the attributes present
					// on the first element of that name in the template. Types absent from the
					// template are left unchanged.
					cleanElementUsingTemplate(apiInput, eFirst, "PersonInfo");
					cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoBillTo");
					cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoShipTo");
					cleanElementUsingTemplate(apiInput, eFirst, "PersonInfoSoldTo");
					cleanElementUsingTemplate(apiInput, eFirst, "ShipNodePersonInfo");
									
				}
			}
			
			// An explicit QueryTimeout on the input wins; otherwise the cached property is used,
			// and it is loaded on first use.
			if(SCXmlUtil.getBooleanAttribute(apiInput, "ApplyQueryTimeout", false) && SCUtil.isVoid(apiInput.getAttribute("QueryTimeout"))){
				apiInput.setAttribute("QueryTimeout", getQueryTimeoutProperty(uiContext));
			}
			
			if(apiInput.hasAttribute("ApplyQueryTimeout")){
				apiInput.removeAttribute("ApplyQueryTimeout");
			}
			
		}
	}

	/**
	 * Applies the same Name and Desc split as processBaseMashupInput, without setting
	 * IgnoreOrdering or moving Extn sorts. Only the first Attribute is handled, and text after a
	 * second hyphen is ignored: "Date-Y-x" gives Name Date and Desc Y.
	 */
	public static void processOrderBy(Element apiInput){
		Element eOrderBy = SCXmlUtil.getChildElement(apiInput, "OrderBy");
			
		if(!SCUtil.isVoid(eOrderBy)) {
			Element eAttribute = SCXmlUtil.getChildElement(eOrderBy, "Attribute");
			if (!SCUtil.isVoid(eAttribute)) {
				String sName = eAttribute.getAttribute("Name");
					if (!SCUtil.isVoid(sName)) {
						String[] values = sName.split("-");
								if (values.length > 1){
									eAttribute.setAttribute("Name", values[0]);
									eAttribute.setAttribute("Desc", values[1]);
								}
					}
			}
		}
	}
	
	/**
	 * Only descendants named exactly PersonInfo match the tag name, so elements such as
	 * PersonInfoShipTo keep their audit attributes. Removing attributes does not change the node
	 * list, so the index loop visits each element once.
	 */
	public static void processBaseMashupOutput(Element outEl){
		if(!SCUtil.isVoid(outEl)){
			//Code to remove Audit attributes from person info nodes under Person Info element.
			NodeList nl = outEl.getElementsByTagName("PersonInfo");
			for(int i = 0;i < nl.getLength(); i++){
				Element ePersonInfo = (Element)nl.item(i);
				ePersonInfo.removeAttribute("Createts");
				ePersonInfo.removeAttribute("Modifyuserid");
				ePersonInfo.removeAttribute("Modifyprogid");
				ePersonInfo.removeAttribute("Createuserid");
				ePersonInfo.removeAttribute("Createprogid");
				ePersonInfo.removeAttribute("Modifyts");
				ePersonInfo.removeAttribute("Lockid");
			}
			
		}
	}
	
	
	/**
	 * Matches by tag name at any depth in both trees and applies the first template match to every
	 * input match. With no input match or no template match, nothing changes.
	 */
	public static void cleanElementUsingTemplate(Element inputEl, Element eTemplate , String sElementName){
		//get the element from the input.
		NodeList eInputList = inputEl.getElementsByTagName(sElementName);
		if(!SCUtil.isVoid(eInputList) && (eInputList.getLength()  > 0)){
			//get the element from the template.
			NodeList eTemplateList = eTemplate.getElementsByTagName(sElementName);
			if(!SCUtil.isVoid(eTemplateList) && (eTemplateList.getLength() > 0)){
				Element eTemplateElement = (Element) eTemplateList.item(0);
				for(int i =0; i < eInputList.getLength(); i++){
					Element eElement = (Element) eInputList.item(i);
					cleanElement(eElement, eTemplateElement);
				}
			}
		}
	}
	
	/**
	 * The attribute map is live, so removing the attribute at index i shifts the next one into
	 * that index, and the i-- makes the loop test it again. Example: with attributes A, B and C
	 * and only C in the template, A is removed, B moves to 0 and is removed, then C moves to 0 and
	 * is kept.
	 */
	private static void cleanElement(Element eElement, Element eTemplate){
		for(int i=0;i<eElement.getAttributes().getLength(); i++){
			String sAttribute = eElement.getAttributes().item(i).getNodeName();
			if(!eTemplate.hasAttribute(sAttribute)){
				eElement.removeAttribute(sAttribute);
				i--;
			}
		}
	}
	
	
	
	/**
	 * Closes each manifest listed under the DistinctManifestList child of outEl. It returns the
	 * output of the last close call, or null when there are none.
	 */
	public static Element closeManifestUtil(Element outEl , SCUIContext uiContext) {
		Element outputXml = null;
		outputXml = callCloseManifest(outEl, uiContext);
		return outputXml;
	}
	
	
	
	/**
	 * Queries shipments by the carrier code taken from the input's SCAC attribute.
	 */
	private static Element callGetShipmentList(Element inputEl , SCUIContext uiContext){
		
		Element getShipmentEle = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		getShipmentEle.setAttribute("SCAC", inputEl.getAttribute("SCAC"));
		Element outputXml = (Element) SCUIMashupHelper.invokeMashup("confirmShipment_getShipmentList", getShipmentEle, uiContext); 
		return outputXml;
	
	}
	
	/**
	 * Asks for open manifests at the input's ship node whose ManifestKey matches one of the
	 * shipments' keys.
	 */
	private static Element callGetManifestList(Element inputEl , SCUIContext uiContext , Element getShipmentListOutput){
		
		Element getManifestListEle = SCXmlUtil.createDocument("Manifest").getDocumentElement();
		getManifestListEle.setAttribute("ManifestClosedFlag", "N");
		getManifestListEle.setAttribute("ShipNode", inputEl.getAttribute("ShipNode"));
	
		SCXmlUtil.importElement(getManifestListEle, getManifestNosComplexQuery(getShipmentListOutput));
		Element outputXml = (Element) SCUIMashupHelper.invokeMashup("confirmShipment_getManifestList", getManifestListEle, uiContext); 
		return outputXml;
	}
	
	/**
	 * Adds one ManifestKey expression per shipment, duplicates included. When the list is void or
	 * reports zero records, the Or stays empty.
	 */
	private static Element getManifestNosComplexQuery(Element getShipmentListOutput ){
		
		Element complexQueryElement = SCXmlUtil.createDocument("ComplexQuery").getDocumentElement();
		Element orQueryElement = SCXmlUtil.createChild(complexQueryElement, "Or");
		
		if(!SCUIUtils.isVoid(getShipmentListOutput) && !SCUIUtils.equals(getShipmentListOutput.getAttribute("TotalNumberOfRecords"), "0")){
		
			List<Element> shipmentList = SCXmlUtil.getChildren(getShipmentListOutput, "Shipment");
			Iterator<Element> itr = shipmentList.iterator();
			while(itr.hasNext()){
			
				Element shipmentElement = itr.next();
				Element expElement = SCXmlUtil.createDocument("Exp").getDocumentElement();
				expElement.setAttribute("Name", "ManifestKey");
				expElement.setAttribute("Value", shipmentElement.getAttribute("ManifestKey"));
				SCXmlUtil.importElement(orQueryElement, expElement);
			}	
		}
		return complexQueryElement;
	}
	
	
	private static Element callCloseManifest(Element outEl , SCUIContext uiContext){
		Element outputXml = null;
		Element ManifestEleInput = SCXmlUtil.createDocument("Manifest").getDocumentElement();
		Element manifestListElement = SCXmlUtil.getChildElement(outEl,"DistinctManifestList");
		// TotalNumberOfRecords must be a parseable integer; Integer.valueOf throws
		// NumberFormatException on a missing or non-numeric value.
		int numOfRecs = Integer.valueOf(manifestListElement.getAttribute("TotalNumberOfRecords"));
		if(numOfRecs > 0){
			// Every child node is cast to Element, so the list must hold element children only.
			NodeList manifestListNode = manifestListElement.getChildNodes();
			try{
				//Calling the closeManifest mashup for each manifest
				for(int i=0; i<manifestListNode.getLength(); i++){
					Element manifest = (Element) manifestListNode.item(i);
					// One input element is reused, with its ManifestKey overwritten before each
					// call, and only the last call's output survives.
					ManifestEleInput.setAttribute("ManifestKey", manifest.getAttribute("ManifestKey"));
					outputXml = (Element) SCUIMashupHelper.invokeMashup("confirmShipment_closeManifest", ManifestEleInput, uiContext); 
				}
			}catch(Exception e){
				throw e;
			}
		}
		
		return outputXml;
	}
	
	/**
	 * PICK selects the pick threshold code type, and any other value selects the other one. A null
	 * value also selects the other one, because the literal is on the left of equals.
	 */
	public static Element getSLACommonCodeListByDeliveryMethod(String deliveryMethod, SCUIContext uiContext) {
		String codeType = "PICK".equals(deliveryMethod)
				? "YCD_TIME_RMN_THRSH"
				: "YCD_TIME_RMN_SFS";
		Element commonCodeInputElement = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
		commonCodeInputElement.setAttribute("CodeType", codeType);
		return getCommonCodeSLAListByCodeType(uiContext, commonCodeInputElement);
	}
	
	/**
	 * Returns the mashup output for the given CommonCode input; a mashup failure propagates
	 * unchanged.
	 */
	public static Element getCommonCodeSLAListByCodeType(SCUIContext uiContext, Element commonCodeInputElement) {
		Element commonCodeSLAList;
		try {
			commonCodeSLAList = (Element) SCUIMashupHelper.invokeMashup("common_getCommonCodeListForDueInThresholds",
					commonCodeInputElement, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		return commonCodeSLAList;
	}
	
	/**
	 * Returns the short description, long description and code name of the first code, in document
	 * order, whose numeric CodeValue is at least remainingMinutes, so the list's order decides the
	 * match. For example, values 60 then 240 with 100 minutes pick the 240 entry. With no match or
	 * no codes, all three entries are null, and a non-numeric CodeValue throws
	 * NumberFormatException.
	 */
	public static String[] getSLAImageAttributesArray(Element commonCodeSLAList, int remainingMinutes) {
		long codeValue;
		String [] imageAttributes = new String[3];
		
		List<Element> commonCodes = SCXmlUtil.getChildrenList(commonCodeSLAList);
		if(commonCodes != null && commonCodes.size() > 0) {
			for (Element commonCode : commonCodes) {
				codeValue = Long.valueOf(commonCode.getAttribute("CodeValue"));
				if (remainingMinutes <= codeValue) {
					imageAttributes[0] = commonCode.getAttribute("CodeShortDescription");
					imageAttributes[1] = commonCode.getAttribute("CodeLongDescription");
					imageAttributes[2] = commonCode.getAttribute("CodeName");
					break;
				}
			}
		}
		return imageAttributes;
	}
	
	/**
	 * Sets IsOverdue, ImageAltText, ImageUrl and TimeRemaining on the shipment, plus SLACssClass
	 * when a code matched. The code list is fetched even when ExpectedShipmentDate is empty, in
	 * which case no attribute is set.
	 */
	public static void stampSLAAttributesOnShipment(Element eShipment, SCUIContext uiContext) {
		String[] imageAttributes;
		
		Element commonCodeSLAList = null;
		String formattedDueInTime;
		String expectedShipmentDate = eShipment.getAttribute("ExpectedShipmentDate");
		String deliveryMethod = eShipment.getAttribute("DeliveryMethod");
		commonCodeSLAList = getSLACommonCodeListByDeliveryMethod(deliveryMethod, uiContext);
		
		if (!SCUIUtils.isVoid(expectedShipmentDate)) {
			long currentTimeMillis = System.currentTimeMillis();
			int minutesRemaining = calculateRemainingMinutes(currentTimeMillis, expectedShipmentDate);
			formattedDueInTime = getFormattedTime(minutesRemaining, uiContext);
			imageAttributes = getSLAImageAttributesArray(commonCodeSLAList, minutesRemaining);
		
			// An overdue shipment (zero or fewer minutes) gets the fixed overdue icon and
			// localized text. Otherwise the matched code supplies the image, and its short
			// description is looked up as a database string only when it is present.
			if(formattedDueInTime.equals("Overdue")){
				formattedDueInTime = SCUILocalizationHelper.getString(uiContext, "Overdue");
				eShipment.setAttribute("IsOverdue", "true");
				eShipment.setAttribute("ImageAltText", formattedDueInTime);
				eShipment.setAttribute("ImageUrl", "wsc/resources/css/icons/images/timeOverdue.png");
			} else {
				eShipment.setAttribute("IsOverdue", "false");
				if (!SCUtil.isVoid(imageAttributes[0]))
					eShipment.setAttribute("ImageAltText", SCUILocalizationHelper.getDBString(uiContext, imageAttributes[0]));
				else
					eShipment.setAttribute("ImageAltText", imageAttributes[0]);
				eShipment.setAttribute("ImageUrl", imageAttributes[1]);
			}
				
			// The CSS class is the lowercased name of whichever code matched the minutes, so
			// overdue shipments get one too when a code matched their negative value.
			String codeName = imageAttributes[2];
			String cssClass = "";
			
			if(!SCUIUtils.isVoid(codeName)) {
				cssClass = codeName.toLowerCase();
				eShipment.setAttribute("SLACssClass", cssClass);
			}			
			eShipment.setAttribute("TimeRemaining", formattedDueInTime);			
		}
	}
	
	/**
	 * Joins ImageLocation and ImageID with a slash: "img/items" and "123.jpg" give
	 * "img/items/123.jpg". An empty string is returned when the element or either part is missing.
	 */
	public static String getItemImageUrl(Element ePrimaryInfo){
		String sImageUrl = "";
		if (SCUIUtils.isVoid(ePrimaryInfo)  || SCUIUtils.isVoid(ePrimaryInfo)){
			return sImageUrl;
		}
		String sImageLocation = SCXmlUtil.getAttribute(ePrimaryInfo, "ImageLocation");
		String sImageID = SCXmlUtil.getAttribute(ePrimaryInfo, "ImageID");
		
		if(SCUIUtils.isVoid(sImageLocation) || SCUIUtils.isVoid(sImageID)){
			return sImageUrl;
		}
		sImageUrl = sImageLocation + "/" + sImageID;
		return sImageUrl;
	}
	
	/**
	 * Looks up the entity's page size in a session map chosen by device mode. "3" is returned only
	 * when entityType is empty or no map is stored; once a map exists, an entity missing from it
	 * yields null rather than the default.
	 */
	public static String getPageSizeByEntityType(SCUIContext uiContext, String entityType) {
		String pageSize = "3";
		if (!SCUtil.isVoid(entityType)) {
			String deviceMode = (String) uiContext.getSession().getAttribute(WSCConstants.APP_DEVICE_MODE);
			Object obj;
			if (WSCConstants.APP_DEVICE_MODE_MOBILE.equals(deviceMode)) {
				obj = uiContext.getSession().getAttribute("PageSizesMobile");
			} else {
				obj = uiContext.getSession().getAttribute("PageSizes");
			}
			
			if (!SCUtil.isVoid(obj) && obj instanceof Map) {
				Map pageSizeMap = (Map) obj;
				return (String) pageSizeMap.get(entityType);
			}
		}
		return pageSize;
	}
	
	/**
	 * Never returns normally. It builds an Errors element whose Error child carries the code and
	 * description both as attributes and as Name/Value Attribute children, then throws them
	 * wrapped in XMLExceptionWrapper.
	 */
	public static void throwError(String errorCode, String errorDesc) {
		YFCDocument aDoc = YFCDocument.createDocument("Errors");
	    YFCElement root = aDoc.getDocumentElement();
	    YFCElement childElement = root.createChild("Error");
	    childElement.setAttribute("ErrorCode", errorCode);
	    childElement.setAttribute("ErrorDescription", errorDesc);
	    YFCElement attr1 = childElement.createChild("Attribute");
	    attr1.setAttribute("Name", "ErrorCode");
	    attr1.setAttribute("Value", errorCode);
	    YFCElement attr2 = childElement.createChild("Attribute");
	    attr2.setAttribute("Name", "ErrorDescription");
	    attr2.setAttribute("Value", errorDesc);
	    APIManager.XMLExceptionWrapper xe=new APIManager.XMLExceptionWrapper(root);
	    throw xe;
	}
	
	/**
	 * Returns "Y" when the expected ship date falls on the current calendar day in the JVM's
	 * default time zone, and "N" otherwise, including for an empty date. A past date qualifies if
	 * the gap is no more than the time since midnight, and a future date if it is no more than the
	 * time left until midnight. At 10:00, 08:00 today is 2 h back against 10 h passed, so Y; 23:00
	 * is 13 h ahead against 14 h left, so Y; 09:00 yesterday is 25 h back, so N.
	 */
	public static String getAvailabilityAdditionalAttr(String sDeliveryMethod, String sExpectedShipDate){
		long currentTimeMillis = System.currentTimeMillis();

		String  isAvailableToday = "N";
		if(!SCUIUtils.isVoid(sExpectedShipDate)) {
			
			//Convert expected shipment date string to TimeStamp
			YTimestamp expectedDate = YTimestamp.newMutableTimestamp(sExpectedShipDate);
			
			//Convert expected ship date to milliseconds
			long expectedDateMillis = expectedDate.getTime();
			
			// Calculate time difference in milliseconds
			long millisDifference = currentTimeMillis - expectedDateMillis;
			
			//get the midnight time for current date
			Calendar c = Calendar.getInstance();
			long now = c.getTimeInMillis();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long passed = now - c.getTimeInMillis();
			
			// get the number of milliseconds in 24 hours.
			long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
			
			// Calculate milliseconds left until midnight.
			long millisecondsUntilMidnight = MILLIS_IN_DAY - passed;
			if (millisDifference > 0) {
				//Check if the time difference is less than passed time
				if (millisDifference <= passed) {
					//It means expected ship date is today's date
					isAvailableToday = "Y";
				}
			} else {
				millisDifference = Math.abs(millisDifference);
				//Check if time difference is less than time left upto midnight. 
				// AvailableToday flag will be set to Y if condition is satisfied 
				if (millisDifference <= millisecondsUntilMidnight) { 
					//It means expected ship date is today's date
					isAvailableToday = "Y";
				}
			}
		}
		
		
		return isAvailableToday;
	}
	
	/**
	 * Returns true exactly when the count mashup reports a TotalNumberOfRecords of "0"; any other
	 * value, including a missing attribute, gives false.
	 */
	public static boolean isAllShipmentLinesShorted(String shipmentKey, SCUIContext uiContext) {
		boolean allLinesShorted = false;
		Element eShipmentLineInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		eShipmentLineInput.setAttribute("ShipmentKey", shipmentKey);
		
		Element eShipmentLineList = (Element)SCUIMashupHelper.invokeMashup(
				"store.views.shipment.backroom-pick.getCompletelyShortedShipmentLineListCount", eShipmentLineInput, uiContext);
		
		if(SCUIUtils.equals("0", eShipmentLineList.getAttribute("TotalNumberOfRecords"))) {
			allLinesShorted = true;
		}
		return allLinesShorted;
	}
	
	/**
	 * Sends only the ShipmentKey to the cancel mashup and returns its output.
	 */
	public static Element cancelShipment(String shipmentKey, SCUIContext uiContext) {
		Element eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		eShipment.setAttribute("ShipmentKey", shipmentKey);
		
		return (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.cancelShipment", eShipment, uiContext);
	}
	
	public static Element getShipmentLineDetailsByShipmentLineKey(String shipmentLineKey, SCUIContext uiContext) {
		Element eShipmentLine = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		eShipmentLine.setAttribute("ShipmentLineKey", shipmentLineKey);
		
		return (Element)SCUIMashupHelper.invokeMashup(
				"store.views.shipment.backroom-pick.getShipmentLineDetails", eShipmentLine, uiContext);
	}
	
	/**
	 * Builds the user exit input from the given lines and invokes it through the mashup,
	 * discarding the output.
	 */
	public static void updateLocationInventoryForPick(Element eShipmentLines, boolean isStartOverPick, SCUIContext uiContext) {
		SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.invokeUpdateLocationInventoryUE", 
				getUpdateLocationInventoryUEInput(eShipmentLines, isStartOverPick), uiContext);
	}

	/**
	 * Produces InvokeUE/XMLData/UpdateLocationInventory/InventoryList with one Inventory per
	 * ShipmentLine child, each carrying the item id, product class and unit of measure. A
	 * start-over pick sends Quantity 0 for every line instead of the line quantity. With no lines,
	 * the InventoryList is still sent, empty.
	 */
	private static Element getUpdateLocationInventoryUEInput(Element eShipmentLines, boolean isStartOverPick) {
		Element eInvokeUEInput = SCXmlUtil.createDocument("InvokeUE").getDocumentElement(); 
		Element eInventoryList = SCXmlUtil.createChild(
				SCXmlUtil.createChild(
				SCXmlUtil.createChild(eInvokeUEInput, "XMLData"), "UpdateLocationInventory"), "InventoryList");
		
		ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(eShipmentLines, "ShipmentLine");
		if(!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
			Iterator<Element> shipmentLineItr = shipmentLineList.iterator();
			
			while(shipmentLineItr.hasNext()){
				Element eShipmentLine = shipmentLineItr.next();
				Element eInventory = SCXmlUtil.createDocument("Inventory").getDocumentElement();
				
				if(isStartOverPick)	{
					eInventory.setAttribute("Quantity", "0");
				} else {
					eInventory.setAttribute("Quantity", eShipmentLine.getAttribute("Quantity"));
				}
				
				Element invItemElement = SCXmlUtil.createChild(eInventory, "InventoryItem");
				invItemElement.setAttribute("ItemID", eShipmentLine.getAttribute("ItemID"));
				invItemElement.setAttribute("ProductClass", eShipmentLine.getAttribute("ProductClass"));
				invItemElement.setAttribute("UnitOfMeasure", eShipmentLine.getAttribute("UnitOfMeasure"));					
				SCXmlUtil.importElement(eInventoryList, eInventory);
			}
		}
		
		return eInvokeUEInput;
	}
}
