/*
 * Helpers that read and update outbound shipments by building small Shipment XML inputs and
 * sending each one to a named mashup through SCUIMashupHelper. The list lookup filters by order
 * number. The other two methods act on a shipment element the caller already holds. One clears the
 * pack-complete flag. The other picks a status transaction from the containerized flag, the status
 * and the document type, and applies it.
 */
package com.ibm.ise.outboundShipment.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class ISEShipmentUtils {
	private static YFCLogCategory logger = YFCLogCategory.instance(ISEShipmentUtils.class.getName());

	/**
	 * Builds Shipment/ShipmentLines/ShipmentLine with only OrderNo set, so the list mashup matches
	 * shipments that have a line for that order, and returns the mashup's root element unchanged.
	 */
	public static Element getOutboundShipmentsForOrderNumber(SCUIContext uiContext, String orderNo) {
		Element eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		Element eShipmentLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eShipment, "ShipmentLines"), "ShipmentLine");
		eShipmentLine.setAttribute("OrderNo", orderNo);
		Element outboundShipments = ((Element) SCUIMashupHelper.invokeMashup(
				"shared.shipment.outboundShipment.getOutboundShipmentList", eShipment, uiContext));
		return outboundShipments;
	}

	/**
	 * Acts only when IsPackProcessComplete is "Y" in any case; otherwise no mashup is called. The
	 * input carries just ShipmentKey and the flag set to "N".
	 */
	public static void updateIsPackProcessCompleteFlag(Element eShipment, SCUIContext uiContext) {
		String isPackProcessComplete = eShipment.getAttribute("IsPackProcessComplete");
		if ("Y".equalsIgnoreCase(isPackProcessComplete)) {
			Element changeeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			changeeShipmentInput.setAttribute("ShipmentKey", eShipment.getAttribute("ShipmentKey"));
			changeeShipmentInput.setAttribute("IsPackProcessComplete", "N");
			SCUIMashupHelper.invokeMashup("store.views.shipment.containerunpack.changeShipmentAfterPackageDelete",
					changeeShipmentInput, uiContext);
		}
	}

	/**
	 * Returns null with no mashup call when the shipment is void, no status can be found, or no
	 * transaction matches; otherwise returns the change-status mashup output.
	 */
	public static Element updateStatusAccToContainerizedFlag(Element shipment, SCUIContext uiContext,
			String changeShipmentMashupId) {
		logger.debug("Inside updateStatusAccToContainerizedFlagForAngularScreens");
		if (SCUtil.isVoid(shipment)) {
			return null;
		}
		String containerizedFlag = shipment.getAttribute("ShipmentContainerizedFlag");
		String status = shipment.getAttribute("Status");
		String documentType = shipment.getAttribute("DocumentType");
		// When the Status attribute is blank, reads it from a child Status element instead.
		if (SCUtil.isVoid(status)) {
			Element statusChild = SCXmlUtil.getChildElement(shipment, "Status", true);
			status = statusChild.getAttribute("Status");
		}
		// A blank mashup id falls back to the unpack change-status mashup.
		if (SCUtil.isVoid(changeShipmentMashupId)) {
			changeShipmentMashupId = "store.views.shipment.containerpack.unpack_changeShipmentStatus";
		}

		String baseDropStatus = "";
		String tranId = "";

		logger.debug("ShipmentContainerizedFlag=" + containerizedFlag + " Status" + status);
		if (SCUtil.isVoid(status)) {
			return null;
		}
		// Trace: flag "02" with status "1100.70.06.50" gives PACK_SHIPMENT_COMPLETE. The same
		// status with flag "01" leaves tranId empty, so null is returned. Any status containing
		// "1300" gives an undo transaction under either flag, and document type "0006" selects its
		// own variant.
		if ("02".equalsIgnoreCase(containerizedFlag)) {
			baseDropStatus = "1100.70.06.70";
			if (status.contains("1300")) {
				if (documentType.equals("0006")) {
					tranId = "UNDO_PACK_SHP_CMP.0006";
				} else {
					tranId = "UNDO_PACK_SHMT_COMPLETE";
				}
			} else if (status.contains("1100.70.06.50")) {
				tranId = "PACK_SHIPMENT_COMPLETE";
			}
		} else if ("01".equalsIgnoreCase(containerizedFlag)) {
			baseDropStatus = "1100.70.06.70";
			if (status.contains("1300")) {
				if (documentType.equals("0006")) {
					tranId = "UNDO_PACK_SHP_CMP.0006";
				} else {
					tranId = "UNDO_PACK_SHMT_COMPLETE";
				}
			}
		}

		Element changeShipmentStatusOutput = null;

		// Both values must be set. baseDropStatus alone happens when the flag matched but the
		// status did not.
		if (!SCUtil.isVoid(baseDropStatus) && !SCUtil.isVoid(tranId)) {
			Element changeShipmentStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			changeShipmentStatusInput.setAttribute("BaseDropStatus", baseDropStatus);
			changeShipmentStatusInput.setAttribute("TransactionId", tranId);
			changeShipmentStatusInput.setAttribute("ShipmentKey", shipment.getAttribute("ShipmentKey"));
			if (logger.isVerboseEnabled()) {
				logger.verbose("Input to changeShipmentStatus:-" + SCXmlUtil.getString(changeShipmentStatusInput));
			}
			changeShipmentStatusOutput = (Element) SCUIMashupHelper.invokeMashup(changeShipmentMashupId,
					changeShipmentStatusInput, uiContext);
			if (logger.isVerboseEnabled()) {
				logger.verbose("UnpackDeleteContainerMashup returning changeShipmentStatusOutput"
						+ SCXmlUtil.getString(changeShipmentStatusOutput));
			}
		}
		return changeShipmentStatusOutput;
	}

}
