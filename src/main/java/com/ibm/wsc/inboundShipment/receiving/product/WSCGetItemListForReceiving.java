/*
 * Handles a scanned item while receiving a known shipment by receiving one line and returning the
 * updated shipment line. massageInput moves ShipmentKey, DocumentType and an optional
 * QuantityToReceive from the request into the UI context, keyed to this mashup, and strips them
 * before the item lookup runs. massageOutput reads them back, so both must run on the same context
 * in that order. The output must hold exactly one Item, which is received against the shipment
 * through WSCReceivingUtils, and the shipment status is stamped on the result.
 */
package com.ibm.wsc.inboundShipment.receiving.product;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCGetItemListForReceiving extends WSCBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetItemListForReceiving.class.getName());

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);

		if (SCUtil.isVoid(eInput)) {
			return null;
		}
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));
		String qtyToReceive = SCXmlUtil.getAttribute(eInput, "QuantityToReceive");
		if (!SCUIUtils.isVoid(qtyToReceive)) {
			WSCMashupUtils.addAttributeToUIContext(uiContext, "QuantityToReceive", this, qtyToReceive);
			// QuantityToReceive is stored and stripped only when present, so a missing value
			// leaves nothing in the context and the output falls back to its default.
			eInput.removeAttribute("QuantityToReceive");
		}
		// ShipmentKey and DocumentType are removed in every case so the item lookup request does
		// not carry them; their values already sit in the context.
		eInput.removeAttribute("ShipmentKey");
		eInput.removeAttribute("DocumentType");
		
		if (cat.isVerboseEnabled())
			cat.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));

		return eInput;

	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (SCUtil.isVoid(eOutput)) {
			return null;
		}

		// The default of one unit applies when no quantity was passed or it cannot be parsed; for
		// example "3" gives 3.0, while "abc" keeps 1.0 because the NumberFormatException is
		// swallowed.
		double quantityToReceive = 1.0;
		Element eItem = null;
		NodeList itemList = eOutput.getElementsByTagName("Item");
		// More than one Item means the barcode matched several items, and none means no item
		// matched; each case reports its own error code.
		if (itemList.getLength() > 1)
			WSCMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
		else if (itemList.getLength() == 0)
			WSCMashupUtils.throwError("YCD00065", "Item not found.");
		eItem = (Element) itemList.item(0);

		String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this, false);
		String documentType = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this, false);
		String qtyToReceive = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "QuantityToReceive", this,
				false);

		if (!SCUIUtils.isVoid(qtyToReceive)) {
			try {
				quantityToReceive = Double.valueOf(qtyToReceive);
			} catch (NumberFormatException e) {
			}
		}

		Element eReceivableShipmentLine = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		eReceivableShipmentLine.setAttribute("ItemID", eItem.getAttribute("ItemID"));
		eReceivableShipmentLine.setAttribute("ShipmentKey", shipmentKey);
		eReceivableShipmentLine.setAttribute("DocumentType", documentType);
		Element eReceipt = WSCReceivingUtils.receiveShipmentLine(eReceivableShipmentLine, quantityToReceive, uiContext);
		if (!SCUIUtils.isVoid(eReceipt)) {
			// The receipt's first ReceiptLine carries the received ShipmentLine, which is copied
			// into the output; with a void receipt nothing is appended.
			Element eReceiptLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eReceipt, "ReceiptLines"));
			SCXmlUtil.importElement(eOutput, SCXmlUtil.getChildElement(eReceiptLine,
					"ShipmentLine"));
		}
		// Status is stamped whether or not a receipt came back.
		WSCReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);
		if (cat.isVerboseEnabled())
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
			
		return eOutput;
	}

}
