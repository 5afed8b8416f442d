package com.ibm.wsc.shipment.containerpack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.core.YFCObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateShipmentDetailsWithContainerInfo extends WSCBaseMashup {

	/**
	 * @return the inputEl updated input to the mashup
	 * @param inputEl
	 *            input element for the mashup
	 * @param mashupMetaData
	 *            meta data for the mashup. Refer the com.sterlingcommerce.ui.web.framework.mashup
	 * @se.browser
	 * @param uiContext
	 *            the context of the application using which resources like locale, lookup data, and variables from session, page or application scope
	 *            can be accessed in the mashup implementation.
	 * @se.browser
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);

		// Item details are kept on the UI context for packing in massageOutput and removed from the input
		if (!SCUIUtils.isVoid(inputEl) && !SCUtil.isVoid(inputEl.getAttribute("ItemID"))) {

			// These keys must match those read back in callChangeShipmentForItemPack. When ItemID
			// is empty, nothing is stored, no item is packed, and UnitOfMeasure and Quantity stay
			// in the input.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "ItemID", this, inputEl.getAttribute("ItemID"));
			WSCMashupUtils.addAttributeToUIContext(uiContext, "UnitOfMeasure", this, inputEl.getAttribute("UnitOfMeasure"));
			WSCMashupUtils.addAttributeToUIContext(uiContext, "Quantity", this, inputEl.getAttribute("Quantity"));

			inputEl.removeAttribute("ItemID");
			inputEl.removeAttribute("UnitOfMeasure");
			inputEl.removeAttribute("Quantity");
		}

		return inputEl;
	}

	/**
	 * Adds the shipment lines and containers of the shipment to the output, packs the scanned item if one was passed in the input, and stamps the
	 * time remaining until the expected shipment date along with the matching SLA image attributes.
	 * 
	 * @return the outEl updated output of the mashup
	 * @param outEl
	 *            output element of the mashup
	 * @param mashupMetaData
	 *            meta data for the mashup. Refer the com.sterlingcommerce.ui.web.framework.mashup
	 * @se.browser
	 * @param uiContext
	 *            the context of the application using which resources like locale, lookup data, and variables from session, page or application scope
	 *            can be accessed in the mashup implementation.
	 * @se.browser
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// ShipmentContainerizedFlag must be present and an integer. An empty or non-numeric value
		// makes parseInt throw before any mashup below is called.
		int shipmentContainerizedFlag = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "ShipmentContainerizedFlag"));
		// To get the ShipmentLineList for the given shipment
		Element getShipmentLineListInputElem = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShipmentLineListInputElem.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));

		Element getShipmentLineListOutput = (Element) SCUIMashupHelper.invokeMashup("ContainerPacking_getShipmentLineList",
				getShipmentLineListInputElem, uiContext);

		SCXmlUtil.importElement(outEl, getShipmentLineListOutput);

		// When the flag is 1, a fresh SCM is stamped on a Container child. The pack step reads it
		// back through the Shipment/Container XPath instead of generating a second one.
		if (shipmentContainerizedFlag == 1) {
			Element containerElem = SCXmlUtil.createChild(outEl, "Container");
			SCXmlUtil.setAttribute(containerElem, "ContainerScm", getNewSCM(uiContext, outEl));
		}

		// Gets the container list
		SCXmlUtil.importElement(outEl, getContainerList(outEl.getAttribute("ShipmentKey"), uiContext));
		// Must run after the container list is imported above, because the pack step reads the
		// Containers child of outEl and may replace it. It also reuses the Container SCM stamped
		// above when the flag is 1.
		callChangeShipmentForItemPack(outEl, shipmentContainerizedFlag, uiContext);
		long currentTimeMillis = System.currentTimeMillis();
		Element commonCodeSLAList = null;
		Element commonCodeInputElement = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
		commonCodeInputElement.setAttribute("CodeType", "YCD_TIME_RMN_SFS");
		commonCodeSLAList = WSCMashupUtils.getCommonCodeSLAListByCodeType(uiContext, commonCodeInputElement);
		String sExpectedShipmentDate = outEl.getAttribute("ExpectedShipmentDate");
		// Without an expected shipment date, IsOverdue, TimeRemaining and the image attributes are
		// not set.
		if (!SCUIUtils.isVoid(sExpectedShipmentDate)) {
			int minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentTimeMillis, sExpectedShipmentDate);
			String formattedDueInTime = WSCMashupUtils.getFormattedTime(minutesRemaining, uiContext);
			// The check compares the unlocalized marker returned by getFormattedTime, so it must
			// stay before the localized lookup replaces it.
			if (formattedDueInTime.equals("Overdue")) {
				formattedDueInTime = SCUILocalizationHelper.getString(uiContext, "Overdue");
				outEl.setAttribute("IsOverdue", "true");
				outEl.setAttribute("ImageAltText", formattedDueInTime);
				outEl.setAttribute("ImageUrl", "wsc/resources/css/icons/images/timeOverdue.png");
			} else {
				outEl.setAttribute("IsOverdue", "false");
				// Index 0 is the alt text and index 1 the image path, picked from the
				// YCD_TIME_RMN_SFS common codes by minutes remaining.
				String[] imageAttributes = WSCMashupUtils.getSLAImageAttributesArray(commonCodeSLAList, minutesRemaining);
				outEl.setAttribute("ImageAltText", imageAttributes[0]);
				outEl.setAttribute("ImageUrl", imageAttributes[1]);
			}
			outEl.setAttribute("TimeRemaining", formattedDueInTime);
		}
		return outEl;
	}

	/**
	 * Returns the SCM attribute of the SCM child in the generate mashup's output.
	 */
	private String getNewSCM(SCUIContext uiContext, Element outEl) {
		Element inputEl = SCXmlUtil.createDocument("generateSCM").getDocumentElement();
		SCXmlUtil.setAttribute(inputEl, "ShipmentKey", SCXmlUtil.getAttribute(outEl, "ShipmentKey"));
		Element generateScmOutput = (Element) SCUIMashupHelper.invokeMashup("containerPack_generateSCM", inputEl, uiContext);
		Element scmElem = SCXmlUtil.getChildElement(generateScmOutput, "SCM");

		return SCXmlUtil.getAttribute(scmElem, "SCM");
	}

	/**
	 * Runs only when massageInput stored both ItemID and UnitOfMeasure. The item is packed through
	 * a draft-container change.
	 */
	private void callChangeShipmentForItemPack(Element outEl, int shipmentContainerizedFlag, SCUIContext uiContext) {

		String itemID = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ItemID", this, true);
		String uom = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "UnitOfMeasure", this, true);

		if (!YFCObject.isVoid(itemID) && !YFCObject.isVoid(uom)) {
			String strBarcodeQty = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "Quantity", this, true);
			// Quantity defaults to 1 when absent or not a number, so "2.5" packs 2.5 and "abc"
			// packs 1.
			double translatedBarcodeQty = 1;

			try {
				if (!SCUIUtils.isVoid(strBarcodeQty))
					translatedBarcodeQty = Double.valueOf(strBarcodeQty);
			} catch (NumberFormatException ex) {
				translatedBarcodeQty = 1;
			}

			Element getShpLineForItemInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();

			getShpLineForItemInput.setAttribute("ItemID", itemID);
			getShpLineForItemInput.setAttribute("UnitOfMeasure", uom);
			getShpLineForItemInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));

			Element getShpLineForItemOutput = (Element) SCUIMashupHelper.invokeMashup("containerpack_getShipmentLineListForItem", getShpLineForItemInput,
					uiContext);
			// The first shipment line returned for the item and unit of measure is the one packed.
			Element shpLine = SCXmlUtil.getChildElement(getShpLineForItemOutput, "ShipmentLine");
			if (SCUtil.isVoid(shpLine)) {
				return;
			}

			String newContainerSCM = "";
			String shpContainerKey = "";
			Element existingContainers = SCXmlUtil.getChildElement(outEl, "Containers");
			// Only the first child of Containers is checked, and it is cast to Element. When it
			// already has a TrackingNo, the item goes into a new container instead.
			Element latestCont = (Element) existingContainers.getFirstChild();
			// An existing container without a tracking number is reused
			if (!SCUtil.isVoid(latestCont) && YFCObject.isVoid(SCXmlUtil.getAttribute(latestCont, "TrackingNo"))) {
				shpContainerKey = latestCont.getAttribute("ShipmentContainerKey");
			}

			// With no reusable container, the SCM stamped earlier in massageOutput is used, and a
			// new one is generated only when none is there.
			if (SCUtil.isVoid(shpContainerKey)) {
				newContainerSCM = SCXmlUtil.getXpathAttribute(outEl, "//Shipment/Container/@ContainerScm");
				if (SCUtil.isVoid(newContainerSCM)) {
					newContainerSCM = getNewSCM(uiContext, outEl);
				}
			}

			Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			changeShipmentInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));

			Element container = SCXmlUtil.createChild(SCXmlUtil.createChild(changeShipmentInput, "Containers"), "Container");
			Element contDet = SCXmlUtil.createChild(SCXmlUtil.createChild(container, "ContainerDetails"), "ContainerDetail");

			contDet.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
			contDet.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
			// A new container gets only the scanned quantity. A reused container gets the line's
			// quantity already in it plus the scan, e.g. 3 placed plus 2 scanned gives 5. The
			// total goes into both Quantity and QuantityPlaced.
			double packedQty = translatedBarcodeQty;
			if (!YFCObject.isVoid(newContainerSCM)) {
				container.setAttribute("ContainerScm", newContainerSCM);
			} else if (!YFCObject.isVoid(shpContainerKey)) {
				container.setAttribute("ShipmentContainerKey", shpContainerKey);
				packedQty = getQtyPlacedForExistingContainer(uiContext, contDet, shpContainerKey, outEl, shpLine) + translatedBarcodeQty;
			}

			SCXmlUtil.setAttribute(contDet, "Quantity", packedQty);
			SCXmlUtil.setAttribute(contDet, "QuantityPlaced", packedQty);

			Element changeShipmentOutput = (Element) SCUIMashupHelper.invokeMashup("pack_changeShipmentForDraftContainer", changeShipmentInput, uiContext);

			// The flag is taken from the shipment as it stands after the change.
			outEl.setAttribute("ShipmentContainerizedFlag", changeShipmentOutput.getAttribute("ShipmentContainerizedFlag"));
			// Only a new container changes the list, so the old Containers node is dropped before
			// the refetched list is imported, leaving one list in the output. A reused container
			// keeps the list fetched before the change.
			if (!YFCObject.isVoid(newContainerSCM)) {
				SCXmlUtil.removeNode(existingContainers);
				SCXmlUtil.importElement(outEl, getContainerList(outEl.getAttribute("ShipmentKey"), uiContext));
			}
		}
	}

	/**
	 * Returns the Quantity of the shipment line already in the given container, or 0 when the line
	 * has no detail for it. The first matching detail's ContainerDetailsKey is copied onto the
	 * request so the change refers to that existing detail.
	 */
	private double getQtyPlacedForExistingContainer(SCUIContext uiContext, Element containerDetail, String shpContainerKey, Element outEl, Element shpLine) {

		double qty = 0;
		NodeList contDetNL = SCXmlUtil.getChildElement(shpLine, "ContainerDetails").getChildNodes();

		for (int i = 0; i < contDetNL.getLength(); i++) {
			Element contDet = (Element) contDetNL.item(i);
			if (shpContainerKey.equals(contDet.getAttribute("ShipmentContainerKey"))) {
				qty = SCXmlUtil.getDoubleAttribute(contDet, "Quantity");
				containerDetail.setAttribute("ContainerDetailsKey", contDet.getAttribute("ContainerDetailsKey"));

				break;
			}
		}
		return qty;
	}

	private Element getContainerList(String shkey, SCUIContext uiContext) {

		Element getContainerListInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		getContainerListInput.setAttribute("ShipmentKey", shkey);

		Element getContainerListOutput = (Element) SCUIMashupHelper.invokeMashup("containerPack_getShipmentContainerList", getContainerListInput, uiContext);

		return getContainerListOutput;
	}

}
