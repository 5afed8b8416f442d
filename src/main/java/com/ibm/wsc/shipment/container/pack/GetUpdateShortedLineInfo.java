/*
 * Fetches one shipment line's full details after a shorted-line update and narrows its container
 * details to a single container. massageInput stores the container key and the first shipment
 * line's key in the UI context. massageOutput reads them back, chains a line-list mashup, stamps
 * packing instructions and appends the trimmed line to the response. Without a stored line key the
 * output is returned untouched.
 */
package com.ibm.wsc.shipment.container.pack;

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

public class GetUpdateShortedLineInfo extends WSCBaseMashup{
	
	private static YFCLogCategory logger = YFCLogCategory
			.instance(GetUpdateShortedLineInfo.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String shipmentContainerKey = inputEl.getAttribute("ShipmentContainerKey");
		if(!SCUIUtils.isVoid(shipmentContainerKey)){
			WSCMashupUtils.addAttributeToUIContext(uiContext, "shipmentContainerKey", this, shipmentContainerKey);
			// The container key is removed so the primary API never receives it; it is only needed
			// later to pick the matching container detail.
			inputEl.removeAttribute("ShipmentContainerKey");
		}
		
		Element shipmentLinesElem = SCXmlUtil.getChildElement(inputEl, "ShipmentLines");
		if(!SCUIUtils.isVoid(shipmentLinesElem)){
			Element shipmentLineElem = SCXmlUtil.getChildElement(shipmentLinesElem, "ShipmentLine");
			// Only the first ShipmentLine child is read, so a request carrying several lines keeps
			// just the first key.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLineKey", this, shipmentLineElem.getAttribute("ShipmentLineKey"));
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String shipmentContainerKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "shipmentContainerKey", this);
		String shLineKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentLineKey", this);
		if(SCUtil.isVoid(shLineKey)){
			return outEl;
		}
		Element getShipmentLineListInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShipmentLineListInput.setAttribute("ShipmentLineKey", shLineKey);
		Element getShipmentLineListOutput = (Element) SCUIMashupHelper.invokeMashup("pack_getShipmentLineList",
				getShipmentLineListInput, uiContext);
		Element shipmentLine  = SCXmlUtil.getChildElement(getShipmentLineListOutput, "ShipmentLine");
		ShipmentUtils.stampPackingInstructions(getShipmentLineListOutput, shipmentLine);
		
		Element contDetail = null;
		if (!SCUIUtils.isVoid(shipmentContainerKey)) {
			// The matching detail is captured before the ContainerDetails block is removed below,
			// so it can be added back on its own; with no container key, contDetail stays null and
			// the line ends up with no container details at all.
			contDetail = SCXmlUtil.getXpathElement(shipmentLine,"//ShipmentLine/ContainerDetails/ContainerDetail[@ShipmentContainerKey='"+shipmentContainerKey+"']");
		}
		
		Element containerDetails = SCXmlUtil.getChildElement(shipmentLine, "ContainerDetails");
		if(!SCUIUtils.isVoid(containerDetails)){
			shipmentLine.removeChild(containerDetails);
		}
		if(!SCUtil.isVoid(contDetail)){
			SCXmlUtil.importElement(shipmentLine, contDetail);
		}
		
		if (logger.isVerboseEnabled())
			logger.verbose("shipmentLine:-" + SCXmlUtil.getString(shipmentLine));
		SCXmlUtil.importElement(outEl, shipmentLine);
		return outEl;
	}
}
