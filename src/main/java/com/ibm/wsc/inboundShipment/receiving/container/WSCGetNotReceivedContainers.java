package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * Mashup: getNotReceivedContainers Description: Wrapper Mashup to
 * getContainerList by checking if the containers are not received if no result
 * will close the receipt or else it will get the open receipt
 * 
 */
public class WSCGetNotReceivedContainers extends WSCBaseMashup {

	// A YFCLogCategory object is used to log messages of different levels.
	private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetNotReceivedContainers.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// DocumentType and ShipmentKey are kept in the UI context under this mashup, so
		// massageOutput must run on the same instance and context.
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));
		}
		// Keep the input attributes in the context for massageOutput.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));

		// Only DocumentType is removed. ShipmentKey stays in the input passed on.
		eInput.removeAttribute("DocumentType");
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}
		String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"ShipmentKey", this);
		String documentType = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"DocumentType", this);
		// A result of zero containers left to receive means the shipment is fully received, so its
		// receipt is closed. Otherwise the open receipt is fetched using the output.
		if (SCXmlUtil.getIntAttribute(eOutput, "TotalNumberOfRecords") == 0) {
			// close receipt here
			Element closeReceiptInput = SCXmlUtil.createDocument("Receipt")
					.getDocumentElement();
			// closeReceipt identifies the receipt by the shipment key and document type that
			// massageInput kept in the context.
			closeReceiptInput.setAttribute("ShipmentKey", shipmentKey);
			closeReceiptInput.setAttribute("DocumentType", documentType);
			if (cat.isVerboseEnabled()) {
				cat.verbose("receiveOrderOutput in massageOutput:-"
						+ SCXmlUtil.getString(closeReceiptInput));
			}
			SCUIMashupHelper
					.invokeMashup("store.views.receiving.closeReceipt", closeReceiptInput, uiContext);

		} else {
			// get receipt here
			WSCReceivingUtils.getOpenReceipt(eOutput, shipmentKey, uiContext);
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}
}
