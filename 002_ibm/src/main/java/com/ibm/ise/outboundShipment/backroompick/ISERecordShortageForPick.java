/*
 * Records a pick shortage on one shipment line by reshaping the request in massageInput and doing
 * follow-up work in massageOutput. massageInput saves a deep copy of the incoming request in the
 * UI context under "MashupInput" before stripping the order keys and reason code. massageOutput
 * and addOrderNotesForShortageLines read that copy back, so input massaging must run before output
 * massaging for the same context. After the backend call, the output step refreshes the line's
 * details and location inventory and writes a localized order-line note naming the reason and the
 * user. It then cancels the shipment when every line is shorted and appends the refreshed line to
 * the response.
 */
package com.ibm.ise.outboundShipment.backroompick;

import com.ibm.ise.utils.ISEMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.text.MessageFormat;

import org.w3c.dom.Element;

public class ISERecordShortageForPick extends WSCBaseMashup{

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {

		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		// The deep clone keeps the attributes that cleanUpMashupInput deletes below, such as
		// ShortageReasonCode and OrderLineKey, so the output step can still use them after the
		// request is stripped.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "MashupInput", this, eInput.cloneNode(true));

		//Adjust the shipment/shipmentLine quantity accordingly and use existing API for cancel.
		Element eShipmentLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eInput, "ShipmentLines"));
		// Only the first ShipmentLine under ShipmentLines is read, here and in every later step of
		// this class.
		String shortageReasonCode = SCXmlUtil.getAttribute(eInput, "ShortageReasonCode");
		if (SCUIUtils.equals("AllInventoryShortage", shortageReasonCode)) { // Remove quantity from shipment and shipmentLine using Back-Order Removed
			eInput.setAttribute("BackOrderRemovedQuantity", "Y");
		}else { // Remove shipmentLine quantity without removing from order
			// Remove the ShortageQty attribute from the shipment line so that it is not part of API input
			eShipmentLine.removeAttribute("ShortageQty");
		}

		// Must run after the reason code is read above, because cleanup deletes it from the
		// request.
		cleanUpMashupInput(eInput);

		return eInput;
	}

	/**
	 * Strips attributes that only the note logic needs, so they are not sent as API input; the
	 * UI-context copy still holds them.
	 */
	private void cleanUpMashupInput(Element eInput) {
		eInput.removeAttribute("ShortageReasonCode");
		Element eShipmentLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eInput, "ShipmentLines"));
		eShipmentLine.removeAttribute("OrderLineKey");
		eShipmentLine.removeAttribute("OrderHeaderKey");
		eShipmentLine.removeAttribute("DocumentType");

	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// Reads the pre-cleanup copy saved by massageInput; the shipment and line keys come from
		// it rather than from the API output.
		Element eMashupInput = (Element)WSCMashupUtils.getAttributeFromUIContext(uiContext, "MashupInput",this,false);
		String shipmentKey = eMashupInput.getAttribute("ShipmentKey");
		String shipmentLineKey = SCXmlUtil.getAttribute(SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eMashupInput,"ShipmentLines")),"ShipmentLineKey");
		// The refreshed line details drive both the pick inventory refresh below and the line
		// appended to the returned output.
		Element eUpdatedShipmentLines = WSCMashupUtils.getShipmentLineDetailsByShipmentLineKey(shipmentLineKey, uiContext);

		// Refresh Inventory for the ship node only for pick.
		WSCMashupUtils.updateLocationInventoryForPick(eUpdatedShipmentLines, false, uiContext);
		//Add OrderNotes
		addOrderNotesForShortageLines(uiContext);
		//Cancel the entire shipment if all lines are shorted.
		if (WSCMashupUtils.isAllShipmentLinesShorted(shipmentKey, uiContext)) {
			// When every line is shorted, the cancel result replaces the API output, so the caller
			// receives the cancelled shipment with the refreshed line added.
			eOutput = WSCMashupUtils.cancelShipment(shipmentKey, uiContext);
		}
		// Appends the first child of the refreshed details, the updated shipment line, to
		// whichever output is returned.
		SCXmlUtil.importElement(eOutput, SCXmlUtil.getFirstChildElement(eUpdatedShipmentLines));
		return eOutput;
	}

	private void addOrderNotesForShortageLines(SCUIContext uiContext) {
		Element eMashupInput = (Element)WSCMashupUtils.getAttributeFromUIContext(uiContext, "MashupInput",this,false);
		Element eShipmentLineMashupInput =  SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eMashupInput,"ShipmentLines"));
		String orderLineKey = eShipmentLineMashupInput.getAttribute("OrderLineKey");
		String orderHeaderKey = eShipmentLineMashupInput.getAttribute("OrderHeaderKey");
		// DocumentType is read from the root of the saved request, while the two order keys come
		// from its first shipment line.
		String documentType = eMashupInput.getAttribute("DocumentType");
		String shortageReasonCode = eMashupInput.getAttribute("ShortageReasonCode");

		//If OrderLineKey, OrderHeaderKey or DocumentType is missing, fetch them using the ShipmentLineKey.

		if(SCUIUtils.isVoid(orderHeaderKey) || SCUIUtils.isVoid(orderLineKey) ||  SCUIUtils.isVoid(documentType)){
			// If any one of the three values is missing, the lookup replaces all three from the
			// shipment line details so they stay consistent.
			String shipmentLineKey = eShipmentLineMashupInput.getAttribute("ShipmentLineKey");
			Element eShipmentLineInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
			eShipmentLineInput.setAttribute("ShipmentLineKey",shipmentLineKey);
			Element eShipmentLineDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.getShipmentLineDetails",eShipmentLineInput, uiContext);
			Element eShipmentLine = SCXmlUtil.getFirstChildElement(eShipmentLineDetails);

			orderLineKey = eShipmentLine.getAttribute("OrderLineKey");
			orderHeaderKey =  eShipmentLine.getAttribute("OrderHeaderKey");
			documentType =  eShipmentLine.getAttribute("DocumentType");
		}

		// Builds a single Order/OrderLines/OrderLine/Notes/Note request that adds one note to the
		// one order line.
		Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		eOrder.setAttribute("OrderHeaderKey", orderHeaderKey);
		Element eOrderLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrder,"OrderLines"),"OrderLine");
		eOrderLine.setAttribute("OrderLineKey", orderLineKey);
		Element eNote = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrderLine,"Notes"),"Note");
		eNote.setAttribute("NoteText", getNoteTextForShortageReasonCode(shortageReasonCode,documentType,uiContext));

		// Add order Note.
		SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.addShortageNotesToOrderLine", eOrder, uiContext);

	}

	/**
	 * Picks a localized pattern by reason code and fills its placeholders through MessageFormat;
	 * bundleArgs holds at most two arguments.
	 */
	private String getNoteTextForShortageReasonCode(String shortageReasonCode, String documentType,
			SCUIContext uiContext) {

		String noteText="";
		String loggedInUserId = "";
		Object[] bundleArgs = new Object[2];
		bundleArgs[0] =  new Object();

		//Get the logged in User.
		Element eCurrentUser = ISEMashupUtils.getCurrentUserFromSession(uiContext);
		if (!SCUIUtils.isVoid(eCurrentUser)) {
			loggedInUserId = eCurrentUser.getAttribute("Loginid");
		}

		// Get ReasonText from CodeShortDescription of Custom Pick/Ship shortage Reason.
		if (SCUIUtils.equals("AllInventoryShortage", shortageReasonCode)) {
			noteText = SCUILocalizationHelper.getString(uiContext, "Inventory_Shortage_OrderLine_Note");
			// For AllInventoryShortage the pattern receives only the login id, as placeholder {0}.
			bundleArgs[0] = loggedInUserId ;

		}else{

			String codeShortDescription ="";

			noteText = SCUILocalizationHelper.getString(uiContext, "Custom_Shortage_OrderLine_Note");
			// Other reason codes are looked up as a common code by document type and code value;
			// the first match's CodeShortDescription fills {0} and the login id fills {1}.
			Element eCommonCodeInput = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
			eCommonCodeInput.setAttribute("DocumentType", documentType);
			eCommonCodeInput.setAttribute("CodeValue", shortageReasonCode);
			Element eCommonCodeList = (Element)SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.getPickShortageReasonCodeList", eCommonCodeInput, uiContext);
			Element eCommonCode = SCXmlUtil.getFirstChildElement(eCommonCodeList);
			if(!SCUIUtils.isVoid(eCommonCode)){
				codeShortDescription = eCommonCode.getAttribute("CodeShortDescription");
				bundleArgs[0] = codeShortDescription;
				bundleArgs[1] = loggedInUserId ;
			}
		}

		// Formatting is skipped when no pattern text was found, so an empty string is returned.
		if(!SCUIUtils.isVoid(noteText)){
			noteText = MessageFormat.format(noteText, bundleArgs);
		}

		return noteText;
	}

}
