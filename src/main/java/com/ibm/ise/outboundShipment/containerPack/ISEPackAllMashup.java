/*
 * Mashup that packs all remaining quantity of a shipment into a single container. massageInput
 * detaches the Containers element from the request and parks it in the UI context under a key
 * built from the class's simple name. massageOutput checks ShipmentContainerizedFlag and, unless
 * it is 03, takes the parked container and adds one ContainerDetail per unpacked line. It then
 * calls the pack-all changeShipment mashup, updates status from the containerized flag and clears
 * the parked element. When an existing container that had a tracking number is repacked and SCAC
 * integration is required, that tracking number is voided after the change.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEPackAllMashup extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		// The true argument asks for a Containers child to be created when the request has none,
		// so an element is stored either way.
		Element containers = SCXmlUtil.getChildElement(eInput, "Containers", true);
		uiContext.setAttribute(getClass().getSimpleName() + "_Containers", containers);
		// Containers is removed here so the underlying call receives the request without it;
		// callChangeShipment attaches it again under the changeShipment input.
		SCXmlUtil.removeNode(containers);
		return eInput;
	}

	private Element getShipmentContainerDetails(String shpContKey, SCUIContext uiContext) {
		Element getShipmentContainerDetailsInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		getShipmentContainerDetailsInput.setAttribute("ShipmentContainerKey", shpContKey);
		Element getShipmentContainerDetailsOutput = (Element) SCUIMashupHelper.invokeMashup(
				"store.views.shipment.containerpack.containerPack_getShipmentContainerDetails",
				getShipmentContainerDetailsInput, uiContext);
		return getShipmentContainerDetailsOutput;
	}

	private Element getUnpackedLines(Element inputEl, SCUIContext uiContext) {
		Element getShpLinesInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShpLinesInput.setAttribute("ShipmentKey", inputEl.getAttribute("ShipmentKey"));
		Element getShpLinesOutput = (Element) SCUIMashupHelper.invokeMashup(
				"store.views.shipment.containerpack.containerPack_getUnpackedLines", getShpLinesInput, uiContext);
		return getShpLinesOutput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		String shpContFlag = eOutput.getAttribute("ShipmentContainerizedFlag");
		// Shipment is already fully containerized, nothing left to pack
		if ("03".equalsIgnoreCase(shpContFlag)) {
			// AlreadyPacked Y tells the caller that no changeShipment was made and the unchanged
			// output is returned.
			eOutput.setAttribute("AlreadyPacked", "Y");
			return eOutput;
		}
		Element changeShpOutput = callChangeShipment(eOutput,
				(Element) uiContext.getAttribute(getClass().getSimpleName() + "_Containers"), uiContext);
		ISEShipmentUtils.updateStatusAccToContainerizedFlag(changeShpOutput, uiContext, null);
		// Removing the parked element keeps a later call in the same context from picking up this
		// request's containers.
		uiContext.removeAttribute(getClass().getSimpleName() + "_Containers");
		return changeShpOutput;
	}

	private Element callChangeShipment(Element shipmentOutput, Element containers, SCUIContext uiContext) {
		Element changeShpInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		
		changeShpInput.setAttribute("ShipmentKey", shipmentOutput.getAttribute("ShipmentKey"));

		// The first Container is used, created if absent, and reset to ActualWeight 0.0 and
		// IsPackProcessComplete N before details are added to it.
		Element cont = SCXmlUtil.getChildElement(containers, "Container", true);
		SCXmlUtil.setAttribute(cont, "ActualWeight", 0.0);
		SCXmlUtil.setAttribute(cont, "IsPackProcessComplete", "N");
		Element contDetails = SCXmlUtil.getChildElement(cont, "ContainerDetails", true);
		
		String shpContKey = cont.getAttribute("ShipmentContainerKey");
		Element existingShpCont = null;
		// A ShipmentContainerKey means an existing container is being filled. Its details are
		// fetched so current quantities and detail keys can be carried over; without a key, the
		// request describes a new container.
		if (!SCUtil.isVoid(shpContKey)) {
			existingShpCont = getShipmentContainerDetails(shpContKey, uiContext);
		}
		Element shpLines = getUnpackedLines(shipmentOutput, uiContext);
		NodeList shpLineList = shpLines.getElementsByTagName("ShipmentLine");
		Element shpLine = null;
		Element contDtl = null;
		Element existingContDtl = null;
		double qtyRemaining;
		double qtyInThisContainer;
		for (int i = 0; i < shpLineList.getLength(); i++) {
			shpLine = (Element) shpLineList.item(i);
			// Remaining quantity is Quantity minus PlacedQuantity. Lines with zero or negative
			// remaining quantity get no ContainerDetail.
			qtyRemaining = SCXmlUtil.getDoubleAttribute(shpLine, "Quantity")
					- SCXmlUtil.getDoubleAttribute(shpLine, "PlacedQuantity");
			qtyInThisContainer = 0.0;
			if (qtyRemaining > 0.0) {
				contDtl = SCXmlUtil.createChild(contDetails, "ContainerDetail");
				contDtl.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
				if (!SCUtil.isVoid(existingShpCont)) {
					existingContDtl = SCXmlUtil.getXpathElement(existingShpCont,
							"//Container/ContainerDetails/ContainerDetail[@ShipmentLineKey='"
									+ shpLine.getAttribute("ShipmentLineKey") + "']");
					if (!SCUtil.isVoid(existingContDtl)) {
						// Example: Quantity 5 and PlacedQuantity 3 leave 2. If the existing
						// container already holds 3 of that line, the detail is sent with Quantity
						// and QuantityPlaced 5 and carries the existing ContainerDetailsKey.
						qtyInThisContainer = SCXmlUtil.getDoubleAttribute(existingContDtl, "QuantityPlaced");
						contDtl.setAttribute("ContainerDetailsKey",
								existingContDtl.getAttribute("ContainerDetailsKey"));
					}
				}
				SCXmlUtil.setAttribute(contDtl, "Quantity", qtyRemaining + qtyInThisContainer);
				SCXmlUtil.setAttribute(contDtl, "QuantityPlaced", qtyRemaining + qtyInThisContainer);
			}
		}
		// Containers, now holding the filled Container, is attached under the Shipment request
		// only after every line has been processed.
		SCXmlUtil.importElement(changeShpInput, containers);
		Element changeShipOutput = (Element) SCUIMashupHelper.invokeMashup(
				"store.views.shipment.containerpack.containerPack_packAllChangeShipment", changeShpInput, uiContext);

		// The void runs after the change call, and only for an existing container with a non-empty
		// TrackingNo on a shipment whose ScacIntegrationRequired is Y.
		if (!SCUtil.isVoid(existingShpCont) && !SCUtil.isVoid(existingShpCont.getAttribute("TrackingNo"))
				&& "Y".equalsIgnoreCase(shipmentOutput.getAttribute("ScacIntegrationRequired"))) {
			voidTrackingNumber(shpContKey, shipmentOutput.getAttribute("ShipmentKey"), uiContext);
		}
		return changeShipOutput;

	}

	private void voidTrackingNumber(String shpContKey, String shipmentKey, SCUIContext uiContext) {
		Element voidTrackingNoInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		voidTrackingNoInput.setAttribute("ShipmentContainerKey", shpContKey);
		voidTrackingNoInput.setAttribute("ShipmentKey", shipmentKey);

		SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_voidTrackingNo",
				voidTrackingNoInput, uiContext);
	}

}
