/*
 * Decides whether a backroom pick is finished from the count of remaining pick records in the
 * mashup output. massageInput keeps a deep copy of the request under "MashupInput" so that
 * massageOutput can read ShipmentKey and ShipmentDeliveryMethod. With nothing left to pick, the
 * shipment is either cancelled, when every line is shorted, or moved on to pickup or packing. The
 * result is written as ShipmentValidationStatus: "pickNotComplete", "shipmentCancelled" or
 * "pickComplete".
 */
package com.ibm.ise.outboundShipment.backroompick;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Used to check whether there are any pending ShipmentLines and PickTasks are zero or not for the Shipment.
 * 
 */
public class ISEValidateShipmentForPickComplete extends WSCBaseMashup {

	@Override
	public Element massageInput( Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext ) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		// Add mashup input element in session to be used in massageOutput method
		WSCMashupUtils.addAttributeToUIContext(uiContext, "MashupInput", this, eInput.cloneNode(true));

		// remove unnecessary attributes
		inputEl.removeAttribute("ShipmentDeliveryMethod");
		return eInput;
	}

	@Override
	public Element massageOutput( Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext ) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		Element eMashupInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "MashupInput", this, false);

		// If TotalNumberOfRecords for PickTask is 0 then numberOfShipmentLinesToBePicked
		// is 0
		// and
		// If TotalNumberOfRecords for PickTask is non-zero then
		// numberOfShipmentLinesToBePicked is a positive number
		String shipmentValidationStatus = "pickNotComplete";
		int numberOfShipmentLinesToBePicked = 0;
		try {
			// A missing or non-numeric count leaves the value at 0, so the shipment is treated as
			// fully picked.
			numberOfShipmentLinesToBePicked = Integer.parseInt(outEl.getAttribute("TotalNumberOfRecords"));
		} catch (NumberFormatException e) {
			// Do nothing
		}
		if (numberOfShipmentLinesToBePicked == 0) {
			String shipmentKey = eMashupInput.getAttribute("ShipmentKey");
			if (WSCMashupUtils.isAllShipmentLinesShorted(shipmentKey, uiContext)) {
				// The cancel result is not added to the output; only the status attribute reports
				// it.
				WSCMashupUtils.cancelShipment(shipmentKey, uiContext);
				shipmentValidationStatus = "shipmentCancelled";
			} else {
				Element eShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
				eShipmentInput.setAttribute("ShipmentKey", shipmentKey);
				Element eShipmentDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.getShipmentDetailsByShipmentKey",
						eShipmentInput, uiContext);
				String status = eShipmentDetails.getAttribute("Status");
				// The status is changed only when the shipment's Status contains this code;
				// otherwise no update is made, but the result is still "pickComplete".
				if (!SCUIUtils.isVoid(status) && status.contains("1100.70.06.20")) {
					String shipmentDeliveryMethod = eMashupInput.getAttribute("ShipmentDeliveryMethod");
					String documentType = eShipmentDetails.getAttribute("DocumentType");
					String mashupName = "";
					// "PICK" moves the shipment to ready for customer pickup and "SHP" to ready
					// for packing; for document type "0006" the packing call also carries its own
					// TransactionId.
					if (SCUIUtils.equals("PICK", shipmentDeliveryMethod)) {
						mashupName = "store.views.shipment.backroom-pick.changeShipmentStatusToReadyForCustomerPickup";
					} else if (SCUIUtils.equals("SHP", shipmentDeliveryMethod)) {
						mashupName = "store.views.shipment.backroom-pick.changeShipmentStatusToReadyForPacking";
						if (SCUIUtils.equals("0006", documentType)) {
							eShipmentInput.setAttribute("TransactionId", "YCD_BACKROOM_PICK.0006");
						}
					}
					Element eUpdatedShipment = (Element) SCUIMashupHelper.invokeMashup(mashupName, eShipmentInput, uiContext);
					SCXmlUtil.importElement(eOutput, eUpdatedShipment);
				}
				shipmentValidationStatus = "pickComplete";
			}
		}
		// The status attribute is set on every path, so callers can always read it.
		eOutput.setAttribute("ShipmentValidationStatus", shipmentValidationStatus);
		return eOutput;
	}
}
