/*
 * Records a pick shortage on one shipment line: massageInput keeps a deep copy of the request in
 * the UI context under "MashupInput" and then trims the live request, and massageOutput reads that
 * copy back after the update runs. From the copy it re-reads the shipment line, updates location
 * inventory, adds a shortage note to the order line and cancels the shipment when every line is
 * shorted. The output then gets the refreshed shipment line appended. massageInput must run before
 * massageOutput on the same context, because only the stored copy still carries the reason code
 * and the order keys.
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

/**
 * Updates the inventory and status of a ShipmentLine when a shortage occurs in the Backroom Pick screen.
 * 
 */
public class ISERecordShortageForPick extends WSCBaseMashup {

    @Override
    public Element massageInput( Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext ) {
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

        // Add mashup input element in session to be used in massageOutput method
        WSCMashupUtils.addAttributeToUIContext(uiContext, "MashupInput", this, eInput.cloneNode(true));

        // Only the first child of ShipmentLines is handled, so a request with several lines
        // updates just the first.
        Element eShipmentLines = SCXmlUtil.getChildElement(eInput, "ShipmentLines");
        Element eShipmentLine = SCXmlUtil.getFirstChildElement(eShipmentLines);
        String shortageReasonCode = SCXmlUtil.getAttribute(eInput, "ShortageReasonCode");
        // For "AllInventoryShortage" the root gets BackOrderRemovedQuantity="Y" and the line keeps
        // ShortageQty; for any other reason code ShortageQty is removed from the line instead.
        if (SCUIUtils.equals("AllInventoryShortage", shortageReasonCode)) {
            eInput.setAttribute("BackOrderRemovedQuantity", "Y");
        } else {
            eShipmentLine.removeAttribute("ShortageQty");
        }
        // Cleanup runs after the clone was stored, so the reason code and order keys removed here
        // stay available to addOrderNotesForShortageLines.
        cleanUpMashupInput(eInput);
        return eInput;
    }

    /**
     * Removing the attributes from the input xml which are not required for the mashup call.
     */
    private void cleanUpMashupInput( Element eInput ) {
        eInput.removeAttribute("ShortageReasonCode");
        // As in massageInput, only the first shipment line is stripped.
        Element eShipmentLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eInput, "ShipmentLines"));
        eShipmentLine.removeAttribute("OrderLineKey");
        eShipmentLine.removeAttribute("OrderHeaderKey");
        eShipmentLine.removeAttribute("DocumentType");
    }

    @Override
    public Element massageOutput( Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext ) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        // Passes false to the lookup, the same call addOrderNotesForShortageLines makes, so the
        // copy stored by massageInput can be read again there.
        Element eMashupInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "MashupInput", this, false);
        String shipmentKey = eMashupInput.getAttribute("ShipmentKey");
        String shipmentLineKey = SCXmlUtil.getAttribute(
        		SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eMashupInput, "ShipmentLines")),
        		"ShipmentLineKey");
        // The line is re-read by key after the update, so the inventory step and the returned XML
        // reflect the new quantities.
        Element eUpdatedShipmentLines = WSCMashupUtils.getShipmentLineDetailsByShipmentLineKey(shipmentLineKey, uiContext);
        WSCMashupUtils.updateLocationInventoryForPick(eUpdatedShipmentLines, false, uiContext);
        addOrderNotesForShortageLines(uiContext);
        // When every line of the shipment is shorted, the cancel result replaces the output from
        // super, and the refreshed line is appended to that result instead.
        if (WSCMashupUtils.isAllShipmentLinesShorted(shipmentKey, uiContext)) {
            eOutput = WSCMashupUtils.cancelShipment(shipmentKey, uiContext);
        }
        SCXmlUtil.importElement(eOutput, SCXmlUtil.getFirstChildElement(eUpdatedShipmentLines));
        return eOutput;
    }

    /**
     * Builds an Order with ForShortage="Y" and one OrderLine holding one Note, and sends it to the
     * add-notes mashup.
     */
    private void addOrderNotesForShortageLines( SCUIContext uiContext ) {
        Element eMashupInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "MashupInput", this, false);
        Element eShipmentLineMashupInput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eMashupInput, "ShipmentLines"));
        String orderLineKey = eShipmentLineMashupInput.getAttribute("OrderLineKey");
        String orderHeaderKey = eShipmentLineMashupInput.getAttribute("OrderHeaderKey");
        String documentType = eMashupInput.getAttribute("DocumentType");
        String shortageReasonCode = eMashupInput.getAttribute("ShortageReasonCode");
        // If any of the three keys is blank, all three are reloaded from the shipment line
        // details, even values that were present.
        if (SCUIUtils.isVoid(orderHeaderKey) || SCUIUtils.isVoid(orderLineKey) || SCUIUtils.isVoid(documentType)) {
            String shipmentLineKey = eShipmentLineMashupInput.getAttribute("ShipmentLineKey");
            Element eShipmentLineInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
            eShipmentLineInput.setAttribute("ShipmentLineKey", shipmentLineKey);
            Element eShipmentLineDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.getShipmentLineDetails",
                    eShipmentLineInput, uiContext);
            Element eShipmentLine = SCXmlUtil.getFirstChildElement(eShipmentLineDetails);
            orderLineKey = eShipmentLine.getAttribute("OrderLineKey");
            orderHeaderKey = eShipmentLine.getAttribute("OrderHeaderKey");
            documentType = eShipmentLine.getAttribute("DocumentType");
        }
        Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
        eOrder.setAttribute("ForShortage", "Y");
        eOrder.setAttribute("OrderHeaderKey", orderHeaderKey);
        Element eOrderLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrder, "OrderLines"), "OrderLine");
        eOrderLine.setAttribute("OrderLineKey", orderLineKey);
        Element eNote = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrderLine, "Notes"), "Note");
        eNote.setAttribute("NoteText", getNoteTextForShortageReasonCode(shortageReasonCode, documentType, uiContext));
        // The raw reason code is stored as the note's AuditTransactionId, next to the localized
        // text.
        eNote.setAttribute("AuditTransactionId", shortageReasonCode);
        SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.addShortageNotesToOrderLine", eOrder, uiContext);
    }

    /**
     * Returns the localized shortage note filled by MessageFormat, for example a pattern "{0} by
     * {1}" with description "Damaged" and user "u1" gives "Damaged by u1".
     */
    private String getNoteTextForShortageReasonCode( String shortageReasonCode, String documentType, SCUIContext uiContext ) {
        String noteText = "";
        String loggedInUserId = "";
        Object[] bundleArgs = new Object[2];
        bundleArgs[0] = "";
        // A missing session user leaves the login id as an empty string.
        Element eCurrentUser = ISEMashupUtils.getCurrentUserFromSession(uiContext);
        if (!SCUIUtils.isVoid(eCurrentUser)) {
            loggedInUserId = eCurrentUser.getAttribute("Loginid");
        }
        // The inventory-shortage message fills only slot 0, with the user id; slot 1 stays null.
        if (SCUIUtils.equals("AllInventoryShortage", shortageReasonCode)) {
            noteText = SCUILocalizationHelper.getString(uiContext, "Inventory_Shortage_OrderLine_Note");
            bundleArgs[0] = loggedInUserId;
        } else {
            String codeShortDescription = "";
            noteText = SCUILocalizationHelper.getString(uiContext, "Custom_Shortage_OrderLine_Note");
            Element eCommonCodeInput = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
            eCommonCodeInput.setAttribute("DocumentType", documentType);
            eCommonCodeInput.setAttribute("CodeValue", shortageReasonCode);
            // Looks up the reason code's description by document type and code value, and uses
            // only the first code returned.
            Element eCommonCodeList = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.getPickShortageReasonCodeList",
                    eCommonCodeInput, uiContext);
            Element eCommonCode = SCXmlUtil.getFirstChildElement(eCommonCodeList);
            // If no code is found, slot 0 stays "" and slot 1 stays null.
            if (!SCUIUtils.isVoid(eCommonCode)) {
                codeShortDescription = eCommonCode.getAttribute("CodeShortDescription");
                bundleArgs[0] = codeShortDescription;
                bundleArgs[1] = loggedInUserId;
            }
        }
        // A void message from the bundle is returned unformatted.
        if (!SCUIUtils.isVoid(noteText)) {
            noteText = MessageFormat.format(noteText, bundleArgs);
        }
        return noteText;
    }
}
