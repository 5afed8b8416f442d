package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup: getContainersForFullReceiving Description: Mashup to get all the not
 * received containers and close receipts for a shipment. It will also mark all
 * the containers received.
 * 
 */
public class WSCGetContainersForFullReceiving extends WSCBaseMashup {

	// A YFCLogCategory object is used to log messages of different levels.
	private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetContainersForFullReceiving.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// These values are kept in the UI context under this mashup, so massageOutput must run on
		// the same instance and context to read them.
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));
		}

		// Keep the input attributes in the context for massageOutput.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DefaultDispositionCode", this,
				SCXmlUtil.getAttribute(eInput, "DefaultDispositionCode"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "NoteText", this,
				SCXmlUtil.getAttribute(eInput, "NoteText"));

		// ShipmentKey is kept in the input passed on, while the other three attributes are used
		// only in massageOutput and are removed.
		eInput.removeAttribute("DocumentType");
		eInput.removeAttribute("DefaultDispositionCode");
		eInput.removeAttribute("NoteText");
		return eInput;
	}

	/**
	 * Forms upto two inputs based on containers response form getContainerList.
	 * 
	 * @param uiContext
	 * 
	 * @param getContListOutput
	 * @param shpKey
	 * @param receiveOrderInput
	 * @param changeShipmentInput
	 */
	private void formInputToReceiveOrderAPI(SCUIContext uiContext, Element getContListOutput, String shpKey,
			Element receiveOrderInput, Element changeShipmentInput) {

		String defDispCode = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"DefaultDispositionCode", this);
		String docType = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType",
				this);
		receiveOrderInput.setAttribute("ShipmentKey", shpKey);
		receiveOrderInput.setAttribute("DocumentType", docType);
		Element receiptLines = SCXmlUtil.createChild(receiveOrderInput, "ReceiptLines");

		changeShipmentInput.setAttribute("ShipmentKey", shpKey);
		Element containersInput = SCXmlUtil.createChild(changeShipmentInput, "Containers");

		// Each Container becomes one changeShipment Container marked IsReceived=Y. Each of its
		// ContainerDetail elements becomes one ReceiptLine with the default disposition code and
		// the container's case id (its ContainerScm) and key. Two details in one container give two
		// receipt lines.
		NodeList contNL = getContListOutput.getElementsByTagName("Container");
		for (int i = 0; i < contNL.getLength(); i++) {
			Element container = (Element) contNL.item(i);
			NodeList contDtlNL = container.getElementsByTagName("ContainerDetail");

			Element contInput = SCXmlUtil.createChild(containersInput, "Container");
			contInput
					.setAttribute("ShipmentContainerKey", container
							.getAttribute("ShipmentContainerKey"));
			contInput.setAttribute("IsReceived", "Y");
			Element contDtl = null;
			Element shpLine = null;
			double qty;
			for (int j = 0; j < contDtlNL.getLength(); j++) {
				contDtl = (Element) contDtlNL.item(j);
				shpLine = SCXmlUtil.getChildElement(contDtl, "ShipmentLine");
				// The quantity comes from the container detail, not the shipment line, so only the
				// packed amount is received.
				qty = SCXmlUtil.getDoubleAttribute(contDtl, "Quantity");
				Element recLine = SCXmlUtil.createChild(receiptLines, "ReceiptLine");
				recLine.setAttribute("ItemID", shpLine.getAttribute("ItemID"));
				recLine.setAttribute("ShipmentLineKey", shpLine
						.getAttribute("ShipmentLineKey"));
				recLine.setAttribute("UnitOfMeasure", shpLine
						.getAttribute("UnitOfMeasure"));
				recLine.setAttribute("DispositionCode", defDispCode);
				SCXmlUtil.setAttribute(recLine, "Quantity", qty);
				recLine.setAttribute("CaseId", container.getAttribute("ContainerScm"));
				recLine.setAttribute("ShipmentContainerKey", container
						.getAttribute("ShipmentContainerKey"));
			}
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("receiveOrderInput in formInputToReceiveOrderAPI:-"
					+ SCXmlUtil.getString(receiveOrderInput));
		}
		NodeList changeShipmentInputContNL = containersInput
				.getElementsByTagName("Container");
		// An empty Containers element is dropped, so changeShipment is not sent an empty list.
		if (changeShipmentInputContNL.getLength() == 0)
			changeShipmentInput.removeChild(containersInput);
		if (cat.isVerboseEnabled()) {
			cat.verbose("changeShipmentInput in formInputToReceiveOrderAPI:-"
					+ SCXmlUtil.getString(changeShipmentInput));
		}
	}

	/**
	 * @param outEl
	 * @param mashupMetaData
	 * @param uiContext
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}

		String shpKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey",
				this);
		String shpNoteText = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "NoteText",
				this);

		// Mashup to get all not received containers will have Containers and
		// possibly no Container record, hence we can create the below 2 inputs
		// from eOutput and invoke changeShipment and receiveOrder APIs.
		Element receiveOrderInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();

		// Both inputs are filled in place by this call.
		formInputToReceiveOrderAPI(uiContext, eOutput, shpKey, receiveOrderInput, changeShipmentInput);

		Element receiveOrderOutput = null;
		// receiveOrder goes first, then changeShipment, and then closeReceipt takes the
		// receiveOrder output as its input.
		if (receiveOrderInput.getElementsByTagName("ReceiptLine").getLength() > 0) {
			// call receiveOrderForFullReceiving only when there are lines to receive.
			receiveOrderOutput = (Element) SCUIMashupHelper.invokeMashup(
					"store.views.receiving.receiveOrderForFullReceiving", receiveOrderInput, uiContext);
		} else {
			// With no lines to receive, the input itself is handed to closeReceipt. Its only
			// child, the empty ReceiptLines element, is removed, so only ShipmentKey and
			// DocumentType remain.
			receiveOrderOutput = receiveOrderInput;
            receiveOrderOutput.removeChild(receiveOrderOutput.getFirstChild());
		}

		// Common util - changeShipment
		Element note = SCXmlUtil
				.createChild(SCXmlUtil.createChild(changeShipmentInput, "Notes"),
						"Note");
		// The note is always added, so changeShipment is invoked even when there are no containers
		// to update.
		note.setAttribute("NoteText", shpNoteText);
		if (cat.isVerboseEnabled()) {
			cat.verbose("changeShipmentInput in massageOutput:-"
					+ SCXmlUtil.getString(changeShipmentInput));
		}
		Element changeShipmentOutput = (Element) SCUIMashupHelper.invokeMashup(
				"store.views.receiving.changeShipmentForFullReceiving", changeShipmentInput, uiContext);		
		if (cat.isVerboseEnabled()) {
			cat.verbose("changeShipmentOutput in massageOutput:-"
					+ SCXmlUtil.getString(changeShipmentOutput));
			cat.verbose("receiveOrderOutput in massageOutput:-"
					+ SCXmlUtil.getString(receiveOrderOutput));
		}

		// Close the receipt.
		SCUIMashupHelper.invokeMashup("store.views.receiving.closeReceipt", receiveOrderOutput, uiContext);

		// ShipmentKey comes from the context because the output does not echo the input.
		eOutput.setAttribute("ShipmentKey", shpKey);

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}
}
