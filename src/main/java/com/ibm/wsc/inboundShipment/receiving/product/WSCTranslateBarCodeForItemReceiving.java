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

/**
 * Mashup that translates a scanned barcode into an item and receives it.
 * 
 * In this mashup massageInput is used to store shipmentKey and DocumentType in
 * the uicontext which is used in massageOutput to call a
 * WSCReceivingUtils.identifyAndReceiveOrderByItem() method to receive the
 * shipment for the given item in the translation table.
 */
public class WSCTranslateBarCodeForItemReceiving extends WSCBaseMashup {
	private static YFCLogCategory cat = YFCLogCategory
			.instance(WSCTranslateBarCodeForItemReceiving.class.getName());

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.wsc.common.mashups.WSCBaseMashup#massageInput(org.w3c.dom.Element
	 * , com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	public Element massageInput(Element inEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eInput)) {
			return null;
		}

		// ShipmentKey and DocumentType are kept in the UI context under this mashup so that
		// massageOutput can read them back with the same keys after the translation call.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));

		// These attributes are removed only after they are stored above. Removing them first would
		// store empty values, because getAttribute returns an empty string for a missing
		// attribute.
		eInput.removeAttribute("ShipmentKey");
		eInput.removeAttribute("DocumentType");

		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));
		}
		return eInput;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput(org.w3c.dom.Element
	 * , com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super
				.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eOutput)) {
			return null;
		}

		Element eReceivedShipmentLine = null;
		String itemID = null;
		double quantityToReceive = 0.0;

		NodeList translationList = outEl.getElementsByTagName("Translation");
		// With no translation, the raw BarCodeData is used as the item ID and quantityToReceive
		// stays 0.0. An empty barcode raises YCD00065.
		if (SCUIUtils.isVoid(translationList)
				|| translationList.getLength() == 0) {
			String barCodeData = eOutput.getAttribute("BarCodeData");
			if (SCUtil.isVoid(barCodeData)) {
				WSCMashupUtils.throwError("YCD00065", "Item not found.");
			}
			itemID = barCodeData;
		} else if (translationList.getLength() > 1) {
			WSCMashupUtils
					.throwError("YCD00064",
							"Scanned barcode returned multiple data translations.");
		} else {
			Element itemInfo = SCXmlUtil.getChildElement(
					(Element) translationList.item(0), "ItemContextualInfo");
			itemID = itemInfo.getAttribute("ItemID");
			quantityToReceive = SCXmlUtil.getDoubleAttribute(itemInfo,
					"Quantity", 0.0);
			// A missing or zero Quantity receives one unit. For example, Quantity="0" or no
			// Quantity gives 1.0, and Quantity="3" stays 3.0.
			if (quantityToReceive == 0.0) {
				quantityToReceive = 1.0; // putting reasonable Qty on this line
			}
		}

		// These values were stored by massageInput. The keys must match the ones used there.
		String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(
				uiContext, "ShipmentKey", this, true);
		String documentType = (String) WSCMashupUtils.getAttributeFromUIContext(
				uiContext, "DocumentType", this, true);

		// The returned shipment line is copied into the output, and its ShipmentStatus is also set
		// on the output root.
		eReceivedShipmentLine = WSCReceivingUtils.identifyAndReceiveOrderByItem(
				itemID, shipmentKey, quantityToReceive, documentType, uiContext);
		/* copy all the received shipment details into the output */
		SCXmlUtil.importElement(eOutput, eReceivedShipmentLine);
		/* setting the shipmentstatus at the eOutput */
		SCXmlUtil.setAttribute(eOutput, "ShipmentStatus",
				eReceivedShipmentLine.getAttribute("ShipmentStatus"));

		if(cat.isVerboseEnabled())
        {
            cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
        }
		return eOutput;
	}
}
