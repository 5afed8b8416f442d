/*
 * Records a pick shortage on one shipment line and then carries out the follow-up steps.
 * massageInput keeps a deep copy of the raw input in the UI context under MashupInput, adjusts the
 * quantity attributes by reason code, and strips attributes before the call. massageOutput reads
 * that copy back to refresh the line, update location inventory, add an order line note, and
 * cancel the shipment when every line is shorted. After stripping, the stored copy is the only
 * source of the reason code and order references, so massageInput must run before massageOutput in
 * the same context.
 */
package com.ibm.ise.outboundShipment.backroompick;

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

public class ISENewRecordShortageForPick extends WSCBaseMashup {
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// The copy is cloned before any change, so it keeps ShortageReasonCode, OrderLineKey,
		// OrderHeaderKey and DocumentType, which cleanUpMashupInput removes afterwards.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "MashupInput", this, eInput.cloneNode(true));
		
		// Only the first ShipmentLine is adjusted; any further lines are left as given.
		Element eShipmentLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eInput, "ShipmentLines"));
		String shortageReasonCode = SCXmlUtil.getAttribute(eInput, "ShortageReasonCode");
		// Example: reason "Damaged" keeps ShortageQty and adds BackOrderRemovedQuantity=Y, while
		// any other code, including an empty one, drops ShortageQty and leaves the flag unset.
		if (SCUIUtils.equals("AllInventoryShortage", shortageReasonCode) ||
			SCUIUtils.equals("Damaged", shortageReasonCode)) {
			//
			// Request removal of the backordered quantity for these reason codes
			eInput.setAttribute("BackOrderRemovedQuantity","Y");
		} else {
			//
			// The shortage quantity is only sent for the reason codes above
			eShipmentLine.removeAttribute("ShortageQty");
		}
		
		//
		// Remove the shortage reason code and the order references from the shipment line
		// before the input is passed to the backend
		cleanUpMashupInput(eInput);
		return eInput;
	}
	
	/**
	 * Strips ShortageReasonCode from the root and the order references from the first ShipmentLine
	 * only; the MashupInput copy in the context is untouched because it was cloned.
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
		// Reads back the unstripped clone stored by massageInput; ShipmentKey and ShipmentLineKey
		// are taken from it rather than from the stripped request.
		Element eMashupInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "MashupInput", this, false);
		String shipmentKey = eMashupInput.getAttribute("ShipmentKey");
		String shipmentLineKey = SCXmlUtil.getAttribute(
									SCXmlUtil.getFirstChildElement(
										SCXmlUtil.getChildElement(eMashupInput, "ShipmentLines")), 
											"ShipmentLineKey");
		
		// The line is fetched again after the shortage is recorded, and this fresh copy drives the
		// inventory update and is appended to the output at the end.
		Element eUpdatedShipmentLines = WSCMashupUtils.getShipmentLineDetailsByShipmentLineKey(shipmentLineKey, uiContext);
		WSCMashupUtils.updateLocationInventoryForPick(eUpdatedShipmentLines, false, uiContext);
		//
		// Add the order notes for the shortage creation
		addOrderNotesForShortageLines(uiContext);
		
		//
		// Cancel the shipment if all of its lines have been shorted
		if (WSCMashupUtils.isAllShipmentLinesShorted(shipmentKey, uiContext)) {
			// The cancel result replaces the base output, so the returned element is then the
			// cancelled shipment.
			eOutput = WSCMashupUtils.cancelShipment(shipmentKey, uiContext);
		}
		
		// This runs in both cases, so the refreshed shipment line is always a child of whichever
		// element is returned.
		SCXmlUtil.importElement(eOutput, SCXmlUtil.getFirstChildElement(eUpdatedShipmentLines));
		return eOutput;
	}

	/**
	 * Builds an Order document holding one OrderLine with one Note and sends it through the
	 * addShortageNotesToOrderLine mashup. The order references come from the stored copy, or from
	 * a fresh line lookup when any of them is blank.
	 */
	private void addOrderNotesForShortageLines(SCUIContext uiContext) {
		Element eMashupInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "MashupInput", this, false);
		Element eShipmentLineMashupInput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eMashupInput, "ShipmentLines"));
		String orderLineKey = eShipmentLineMashupInput.getAttribute("OrderLineKey");
		String orderHeaderKey = eShipmentLineMashupInput.getAttribute("OrderHeaderKey");
		// DocumentType is read from the root of the stored input, while the two keys come from its
		// first ShipmentLine.
		String documentType = eMashupInput.getAttribute("DocumentType");
		String shortageReasonCode = eMashupInput.getAttribute("ShortageReasonCode");
		
		// Fetch the missing order references from the shipment line
		if (SCUIUtils.isVoid(orderHeaderKey) || SCUIUtils.isVoid(orderLineKey) || SCUIUtils.isVoid(documentType)) {
			String shipmentLineKey = eShipmentLineMashupInput.getAttribute("ShipmentLineKey"); 
			Element eShipmentLineInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
			eShipmentLineInput.setAttribute("ShipmentLineKey", shipmentLineKey);
			Element eShipmentLineDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.getShipmentLineDetails", eShipmentLineInput, uiContext);
			Element eShipmentLine = SCXmlUtil.getFirstChildElement(eShipmentLineDetails);
			orderLineKey = eShipmentLine.getAttribute("OrderLineKey");
			orderHeaderKey = eShipmentLine.getAttribute("OrderHeaderKey");
			documentType = eShipmentLine.getAttribute("DocumentType");
		}
			
		Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		eOrder.setAttribute("OrderHeaderKey", orderHeaderKey);
		Element eOrderLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrder, "OrderLines"), "OrderLine");
		eOrderLine.setAttribute("OrderLineKey", orderLineKey);
		Element eNote = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrderLine, "Notes"), "Note");
		// The note text depends on the reason code and, for codes other than AllInventoryShortage,
		// on the document type used to find the code's description.
		eNote.setAttribute("NoteText", getNoteTextForShortageReasonCode(shortageReasonCode, documentType, uiContext));
		SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.addShortageNotesToOrderLine", eOrder, uiContext);
	}

	/**
	 * AllInventoryShortage gets its own localized note. Every other code gets the custom template,
	 * filled with the short description of the chosen reason code.
	 */
	private String getNoteTextForShortageReasonCode(String shortageReasonCode, String documentType, SCUIContext uiContext) {
		String noteText = "";
		if (SCUIUtils.equals("AllInventoryShortage", shortageReasonCode)) {
			noteText = SCUILocalizationHelper.getString(uiContext, "Inventory_Shortage_OrderLine_Note");
		} else {
			String codeShortDescription = "";
			// The template is loaded first and is returned unformatted when no common code matches
			// the document type and reason code.
			noteText = SCUILocalizationHelper.getString(uiContext, "Custom_Shortage_OrderLine_Note");
			Element eCommonCodeInput = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
			eCommonCodeInput.setAttribute("DocumentType", documentType);
			eCommonCodeInput.setAttribute("CodeValue", shortageReasonCode);
			Element eCommonCodeList = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.getPickShortageReasonCodeList", eCommonCodeInput, uiContext);
			Element eCommonCode = SCXmlUtil.getFirstChildElement(eCommonCodeList);
			if (!SCUIUtils.isVoid(eCommonCode)) {
				codeShortDescription = eCommonCode.getAttribute("CodeShortDescription");
				Object[] bundleArgs = new Object[2];
				bundleArgs[0] = codeShortDescription;
				// The template's {0} placeholder receives the CodeShortDescription; for example, a
				// description "Item damaged" in a template "Shortage: {0}" gives "Shortage: Item
				// damaged".
				noteText = MessageFormat.format(noteText, bundleArgs);
			}
		}
		return noteText;
	}
}
