/*
 * Handles unpacking one container detail from a shipment. massageInput pulls several values out of
 * the request: the keys, the VoidTrackingNo flag, an optional Note and the follow-up mashup id. It
 * stores them on the UI context under names prefixed with the class simple name, and turns a
 * zero-quantity detail into a delete. massageOutput reads them back, adjusts the shipment status
 * and fetches the affected line. It rebuilds that line's container detail, appends the line to the
 * result and, for SCAC-integrated shipments, voids the container's tracking number. The context
 * attributes are the only state passed between the two methods, so massageInput must run first on
 * the same context.
 */
package com.ibm.wsc.shipment.container.unpack.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * This mashup handles the unpack change of a shipment,
 * handles shipmentStatus according to ContainerizedFlag of Shipment,
 * adds the affected ShipmentLine with its container detail to the output and,
 * in case of integration call, voids the tracking no for the associated container
 */
public class UnpackChangeShipmentMashup extends WSCBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory
			.instance(UnpackChangeShipmentMashup.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.debug("Inside UnpackChangeShipmentMashup massageIntput");
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (!SCUtil.isVoid(inputEl)) {
			// set mashupId
			uiContext.setAttribute(getClass().getSimpleName()
					+ "_GetShipmentLineListMashupId",
					inputEl.getAttribute("GetShipmentLineListMashupId"));
			// The mashup id is stripped so it is not sent to the API; massageOutput falls back to
			// unpack_getShipmentLineList when it is empty.
			inputEl.removeAttribute("GetShipmentLineListMashupId");
			
			// Only the first Container and its first ContainerDetail are read, so a request is
			// expected to carry one detail.
			Element containers = SCXmlUtil.getChildElement(inputEl,
					"Containers");
			Element container = SCXmlUtil.getChildElement(containers,
					"Container");
			Element containerDetails = SCXmlUtil.getChildElement(container,
					"ContainerDetails");
			Element containerDetail = SCXmlUtil.getChildElement(
					containerDetails, "ContainerDetail");
			String contDetailsKey = SCXmlUtil.getAttribute(containerDetail,
					"ContainerDetailsKey");
			String shLineKey = SCXmlUtil.getAttribute(containerDetail,
					"ShipmentLineKey");
			String shipmentContainerKey = SCXmlUtil.getAttribute(container, "ShipmentContainerKey");
			String containerScm = SCXmlUtil.getAttribute(container,
					"ContainerScm");
			String voidTrackingNoFlag = SCXmlUtil.getAttribute(container, "VoidTrackingNo");
			logger.debug("Inside input contDetailsKey:-" + contDetailsKey
					+ " shLineKey:-" + shLineKey + " ShipmentContainerKey:-" + shipmentContainerKey);
			double contDetailsQuantity = SCXmlUtil.getDoubleAttribute(
					containerDetail, "Quantity");
			// A zero quantity turns the detail into a delete request, and both quantity attributes
			// are dropped so they are not sent with it.
			if (contDetailsQuantity == 0.0) {
				containerDetail.setAttribute("Action", "Delete");
				containerDetail.removeAttribute("Quantity");
				containerDetail.removeAttribute("QuantityPlaced");
			}
			// Keys are stored only when present. massageOutput matches by ShipmentContainerKey
			// when ContainerDetailsKey is absent, and returns early when ShipmentLineKey is
			// absent.
			if (!SCUtil.isVoid(contDetailsKey)) {
				uiContext.setAttribute(getClass().getSimpleName()
						+ "_ContainerDetailsKey", contDetailsKey);
			}
			if (!SCUtil.isVoid(shLineKey)) {
				uiContext.setAttribute(getClass().getSimpleName()
						+ "_ShipmentLineKey", shLineKey);
			}
			if (!SCUtil.isVoid(shipmentContainerKey)) {
				uiContext.setAttribute(getClass().getSimpleName()
						+ "_ShipmentContainerKey", shipmentContainerKey);
			}
			// The flag is removed from the request once saved, since only massageOutput uses it.
			if(!SCUtil.isVoid(voidTrackingNoFlag)) {
				uiContext.setAttribute(getClass().getSimpleName()
						+ "_VoidTrackingNo", voidTrackingNoFlag);
				container.removeAttribute("VoidTrackingNo");
			}
			// ContainerScm is kept only when no ShipmentContainerKey was given; massageOutput then
			// finds the container key by matching ContainerScm.
			if (!SCUtil.isVoid(containerScm) && SCUtil.isVoid(shipmentContainerKey)) {
				uiContext.setAttribute(getClass().getSimpleName()
						+ "_ContainerScm", containerScm);
			}
			// The Note is taken out of the request and kept as an element, so it can be added to
			// the order once the line lookup yields an OrderHeaderKey.
			Element note = SCXmlUtil.getChildElement(inputEl, "Note");
			if(!SCUtil.isVoid(note)) {
				uiContext.setAttribute(getClass().getSimpleName()
						+ "_Note", note);
				SCXmlUtil.removeNode(note);
			}
		}
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		logger.debug("Inside UnpackChangeShipmentMashup massageOutput");
		Element shipmentOutput = super.massageOutput(outEl, mashupMetaData,
				uiContext);
		if(logger.isVerboseEnabled()) {
			logger.verbose("Output is :-"
					+ SCXmlUtil.getString(shipmentOutput));
		}

		// Status handling runs on every output, before the early return for a missing line key.
		ISEShipmentUtils.updateStatusAccToContainerizedFlag(shipmentOutput,
				uiContext, null);
		String shLineKey = (String) uiContext.getAttribute(getClass()
				.getSimpleName()
				+ "_ShipmentLineKey");
		// Without a ShipmentLineKey there is no line to rebuild, so only the status handling
		// applies.
		if (SCUtil.isVoid(shLineKey)) {
			return shipmentOutput;
		}

		String getShipmentLineListMashup = (String) uiContext
				.getAttribute(getClass().getSimpleName()
						+ "_GetShipmentLineListMashupId");
		if (SCUtil.isVoid(getShipmentLineListMashup)) {
			getShipmentLineListMashup = "unpack_getShipmentLineList";
		}
		
		Element getShipmentLineListInput = SCXmlUtil.createDocument(
				"ShipmentLine")
				.getDocumentElement();
		getShipmentLineListInput.setAttribute("ShipmentLineKey", shLineKey);
		Element getShipmentLineListOutput = (Element) SCUIMashupHelper
				.invokeMashup(getShipmentLineListMashup,
						getShipmentLineListInput, uiContext);
		// Only the first ShipmentLine in the list is used.
		Element shipmentLine = SCXmlUtil.getChildElement(
				getShipmentLineListOutput, "ShipmentLine");

		// Stamping the packing instructions per shipment Line
		ShipmentUtils.stampPackingInstructions(getShipmentLineListOutput,
				shipmentLine);

		if(logger.isVerboseEnabled()) {
			logger.verbose("shipmentLine:-" + SCXmlUtil.getString(shipmentLine));
		}
		Element note = (Element) uiContext.getAttribute(getClass().getSimpleName() + "_Note");
		if(!SCUtil.isVoid(note)) {
			ShipmentUtils.addNoteToOrder(note, SCXmlUtil.getAttribute(shipmentLine, "OrderHeaderKey"), uiContext);
		}

		String contDetailsKey = (String) uiContext.getAttribute(getClass()
				.getSimpleName()
				+ "_ContainerDetailsKey");
		String shContkey;
		shContkey = (String) uiContext.getAttribute(getClass().getSimpleName() + "_ShipmentContainerKey");
		String containerScm = (String) uiContext.getAttribute(getClass().getSimpleName() + "_ContainerScm");
		// When the container was identified by ContainerScm, the shipment's container list is
		// imported into outEl, and the matching container's key replaces shContkey; e.g.
		// ContainerScm 123 selects Container[@ContainerScm='123'].
		if(!SCUtil.isVoid(containerScm)) {
			Element getShipmentContainerListInputEl = SCXmlUtil.createDocument("Container").getDocumentElement();
			getShipmentContainerListInputEl.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
			Element containerListElem = (Element) SCUIMashupHelper.invokeMashup("containerPack_getShipmentContainerList", getShipmentContainerListInputEl, uiContext);
			SCXmlUtil.importElement(outEl, containerListElem);
			Element container = SCXmlUtil.getXpathElement(outEl, "//Shipment/Containers/Container[@ContainerScm="+ toXpathLiteral(containerScm) +"]");
			shContkey = container.getAttribute("ShipmentContainerKey");
		}

		logger.debug("Inside output ContainerDetailsKey:-" + contDetailsKey
				+ " ShipmentLineKey:-" + shLineKey + " ShipmentContainerKey:-" + shContkey);
		Element contDetail = null;
		// With no ContainerDetailsKey the detail is matched by container key; otherwise it is
		// matched by its own key.
		if (SCUtil.isVoid(contDetailsKey)) {
			contDetail = SCXmlUtil.getXpathElement(shipmentLine,
					"//ShipmentLine/ContainerDetails/ContainerDetail[@ShipmentContainerKey="
							+ toXpathLiteral(shContkey) + "]");
		} else {
			contDetail = SCXmlUtil.getXpathElement(shipmentLine,
					"//ShipmentLine/ContainerDetails/ContainerDetail[@ContainerDetailsKey="
							+ toXpathLiteral(contDetailsKey) + "]");
		}

		Element containerDetails = SCXmlUtil.getChildElement(shipmentLine,
				"ContainerDetails");
		// The whole ContainerDetails list is taken off the line, so the line carries only the
		// single detail added back below.
		shipmentLine.removeChild(containerDetails);

		// When no detail matches, a placeholder with zero Quantity and QuantityPlaced is built for
		// the same line and container.
		if (SCUtil.isVoid(contDetail)) {
			contDetail = SCXmlUtil.createChild(shipmentLine,
					"ContainerDetail");
			contDetail.setAttribute("ShipmentLineKey", shipmentLine.getAttribute("ShipmentLineKey"));
			contDetail.setAttribute("ShipmentContainerKey", shContkey);
			contDetail.setAttribute("ItemID", shipmentLine.getAttribute("ItemID"));
			contDetail.setAttribute("UnitOfMeasure", shipmentLine.getAttribute("UnitOfMeasure"));
			SCXmlUtil.setAttribute(contDetail, "Quantity", 0);
			SCXmlUtil.setAttribute(contDetail, "QuantityPlaced", 0);
			String sHideUOMRule = WSCDataProviderUtils.getUOMDisplayRuleValue(uiContext,shipmentOutput.getAttribute("EnterpriseCode"));
			// A UOM display rule of H hides the unit and gives qtyOnly; any other value adds the
			// unit description and uses formattedQty.
			if (!SCUtil.equals("H", sHideUOMRule)) {
				String uomDesc = WSCDataProviderUtils.getUnitOfMeasureDescription(uiContext, shipmentLine.getAttribute("UnitOfMeasure"), shipmentOutput.getAttribute("EnterpriseCode"), SCXmlUtil.getChildElement(shipmentLine, "OrderLine", true).getAttribute("ItemGroupCode"));
				contDetail.setAttribute("DisplayUnitOfMeasure", uomDesc);
				contDetail.setAttribute("UOMDisplayFormat","formattedQty");
			} else {
				contDetail.setAttribute("UOMDisplayFormat","qtyOnly");
			}
		} else {
			// A matched detail is imported straight under the line in place of its former list.
			SCXmlUtil.importElement(shipmentLine, contDetail);
		}
		// The rebuilt line is appended to the shipment output returned to the caller.
		SCXmlUtil.importElement(shipmentOutput, shipmentLine);
		if(logger.isVerboseEnabled()) {
			logger.verbose("ContainerDetail:-" + SCXmlUtil.getString(contDetail));
			logger.verbose("UnpackChangeShipmentMashup returning eOutput" + SCXmlUtil.getString(shipmentOutput));
		}

		String voidTrackingNoFlag = (String) uiContext.getAttribute(getClass()
				.getSimpleName()
				+ "_VoidTrackingNo");
		logger.debug("Output TrackingNo is:-" + voidTrackingNoFlag);
		// Voiding needs both the shipment's ScacIntegrationRequired and the request's
		// VoidTrackingNo to be Y, compared case-insensitively.
		if("Y".equalsIgnoreCase(shipmentOutput.getAttribute("ScacIntegrationRequired"))
				&& "Y".equalsIgnoreCase(voidTrackingNoFlag)) {
			voidTrackingNumber(uiContext, shipmentOutput, shContkey);
		}
		return shipmentOutput;
	}

	// Quotes a value as an XPath string literal, also when it contains quote characters
	private static String toXpathLiteral(String value) {
		// A value without a single quote is wrapped in single quotes; null yields 'null'.
		if (value == null || value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		// A value with single quotes but no double quotes is wrapped in double quotes.
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		// With both quote kinds, the value is split at each single quote into concat pieces, e.g.
		// a'b"c becomes concat('a',"'",'b"c').
		return "concat('" + value.replace("'", "',\"'\",'") + "')";
	}

	/**
	 * Nothing is voided when the container key is empty or when the fetched container has no
	 * TrackingNo.
	 */
	private void voidTrackingNumber(SCUIContext uiContext,
			Element shipmentOutput, String shContkey) {
		if ((!SCUtil.isVoid(shContkey))) {
			Element input = SCXmlUtil.createDocument(
			"Container").getDocumentElement();
			input.setAttribute("ShipmentContainerKey", shContkey);
			Element containerOutput = (Element)SCUIMashupHelper.invokeMashup(
			"unpack_getContainerDetailsToDisplay", input, uiContext);
			String trackingNo = containerOutput.getAttribute("TrackingNo");
			if(!SCUtil.isVoid(trackingNo)) {
				// ShipmentKey is added to the same element used for the lookup, which is then
				// reused as the void request.
				input.setAttribute("ShipmentKey", shipmentOutput.getAttribute("ShipmentKey"));
				Element element = (Element)SCUIMashupHelper.invokeMashup(
						"unpack_voidTrackingNo", input, uiContext);

			}
		}
	}
}
