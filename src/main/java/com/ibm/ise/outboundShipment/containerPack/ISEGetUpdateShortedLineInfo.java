/*
 * Mashup that refreshes one shipment line for the container pack screen. On input it moves the
 * container key and the line key from the request into the UI context. On output it fetches the
 * line again via pack_getShipmentLineList and stamps its packing instructions. It then replaces
 * the line's ContainerDetails with only the detail matching the saved container key, or with
 * nothing, and appends the line to the mashup output. massageInput must run first in the same
 * context, since massageOutput reads both keys from it.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * Mashup class to fetch the updated details of a shorted shipment line,
 * keeping only the container detail of the given container
 * 
 */

public class ISEGetUpdateShortedLineInfo extends WSCBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISEGetUpdateShortedLineInfo.class.getName());

	/**
	 * Massage input for mashup
	 * 
	 * @param inputEl
	 *            Input element
	 * @param mashupMetaData
	 *            SCUIMashupMetaData reference
	 * @param uiContext
	 *            SCUIContext reference
	 * @return input element
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String shipmentContainerKey = inputEl.getAttribute("ShipmentContainerKey");
		if (!SCUIUtils.isVoid(shipmentContainerKey)) {
			WSCMashupUtils.addAttributeToUIContext(uiContext,
					"shipmentContainerKey", this, shipmentContainerKey);
			// The key is removed from the request element, so only the UI context carries it on to
			// massageOutput.
			inputEl.removeAttribute("ShipmentContainerKey");
		}
		Element shipmentLinesElem = SCXmlUtil.getChildElement(inputEl, "ShipmentLines");
		if (!SCUIUtils.isVoid(shipmentLinesElem)) {
			Element shipmentLineElem = SCXmlUtil.getChildElement(shipmentLinesElem,
					"ShipmentLine");
			// Only the first ShipmentLine under ShipmentLines has its key recorded; any further
			// lines are ignored.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLineKey", this,
					shipmentLineElem.getAttribute("ShipmentLineKey"));
		}

		return inputEl;
	}

	/**
	 * Massage output for mashup
	 * 
	 * @param outEl
	 *            output element
	 * @param mashupMetaData
	 *            SCUIMashupMetaData reference
	 * @param uiContext
	 *            SCUIContext reference
	 * @return output element
	 */

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String shipmentContainerKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"shipmentContainerKey", this);

		String shLineKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"ShipmentLineKey", this);

		// With no line key recorded, the output is returned as the underlying call produced it,
		// and no refetch is made.
		if (SCUtil.isVoid(shLineKey)) {
			return outEl;
		}

		Element getShipmentLineListInput = SCXmlUtil.createDocument("ShipmentLine")
				.getDocumentElement();
		getShipmentLineListInput.setAttribute("ShipmentLineKey", shLineKey);

		Element getShipmentLineListOutput = (Element) SCUIMashupHelper.invokeMashup(
				"store.views.shipment.containerpack.pack_getShipmentLineList", getShipmentLineListInput, uiContext);
		Element shipmentLine = SCXmlUtil.getChildElement(getShipmentLineListOutput,
				"ShipmentLine");

		ShipmentUtils.stampPackingInstructions(getShipmentLineListOutput, shipmentLine);
		Element contDetail = null;
		// The XPath picks the ContainerDetail whose ShipmentContainerKey equals the saved key.
		// With no saved key, contDetail stays null and the line ends up with no container details.
		if (!SCUIUtils.isVoid(shipmentContainerKey)) {
			contDetail = SCXmlUtil.getXpathElement(shipmentLine,
					"//ShipmentLine/ContainerDetails/ContainerDetail[@ShipmentContainerKey='" + shipmentContainerKey
							+ "']");
		}
		Element containerDetails = SCXmlUtil.getChildElement(shipmentLine,
				"ContainerDetails");
		// The lookup above has to happen before this removal, because the match lives inside the
		// removed subtree. Afterwards the line holds at most that one detail, placed directly
		// under ShipmentLine.
		if (!SCUIUtils.isVoid(containerDetails)) {
			shipmentLine.removeChild(containerDetails);
		}

		if (!SCUtil.isVoid(contDetail)) {
			SCXmlUtil.importElement(shipmentLine, contDetail);
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("shipmentLine:-" + SCXmlUtil.getString(shipmentLine));
		}

		// The rebuilt line is appended as a child of the mashup's output element.
		SCXmlUtil.importElement(outEl, shipmentLine);

		return outEl;
	}

}
