package com.ibm.wsc.shipment.containerpack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The <code>WSCGetShipmentContainerList</code> is a common mashup that can be invoked as part of single cycle to recalculate and return appropriate
 * container details.
 * 
 * @se.groups PackAndShip
 */
@SuppressWarnings("serial")
public class WSCGetShipmentContainerList extends WSCBaseMashup {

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

		super.massageInput(inputEl, mashupMetaData, uiContext);

		if (!SCUtil.isVoid(inputEl)) {

			/*
			 * If "isTrackingURLRequired" attribute is passed in the input, then we are adding(stamping on UI context) it to UI context. This will be
			 * checked in the massageOutput() to decide whether we need to stamp the tracking URL or not. We also remove this value from the input
			 * XML to avoid it passed to getShipmentContainerList mashup.
			 */
			String isTrackingURLRequired = SCXmlUtil.getAttribute(inputEl, "isTrackingURLRequired");

			if (!SCUIUtils.isVoid(isTrackingURLRequired)) {
				// This key must match the one read back in massageOutput.
				WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_isTrackingURLRequired", this, isTrackingURLRequired);
				inputEl.removeAttribute("isTrackingURLRequired");
			}

			// In order to set the next day as expectedShipmentDate for all the lines
			ShipmentUtils.stampNextDayAsExpectedShipmentDate(inputEl);
		}

		return inputEl;
	}

	/**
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

		super.massageOutput(outEl, mashupMetaData, uiContext);

		if (SCUtil.isVoid(outEl)) {
			// A void output is returned as null before any tracking URL or UOM stamping.
			return null;
		}

		/*
		 * If "isTrackingURLRequired" attribute is found in UIContext with "Yes" value, then the tracking URL(s) using which the end user can track
		 * the shipment online are stamped on the output through ShipmentUtils.stampTrackingURL().
		 */

		String isTrackingURLRequired = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pack_isTrackingURLRequired", this);

		// Only the exact value Yes stamps tracking URLs. Any other or missing value skips it.
		if (SCUIUtils.equals(isTrackingURLRequired, "Yes")) {
			ShipmentUtils.stampTrackingURL(uiContext, outEl);
		}

		// getElementsByTagName matches Container elements at any depth, not only direct children.
		NodeList containerList = outEl.getElementsByTagName("Container");
		Element container = (Element) containerList.item(0);

		// With no Container element, the output is returned unchanged.
		if (!SCUIUtils.isVoid(container)) {
			// The weight UOM of the first container is looked up and applied to containers
			// without their own ActualWeightUOM, code and description. A container with its own
			// UOM gets that UOM's description in UomDescription.
			String actualWeightUOM = container.getAttribute("ActualWeightUOM");
			String[] actualWeightUOMInfo = WSCDataProviderUtils.getActualWeightUOMDescription(uiContext, actualWeightUOM);
			for (int i = 0; i < containerList.getLength(); i++) {
				Element elContainer = (Element) containerList.item(i);
				String[] elUOMInfo = actualWeightUOMInfo;
				if (SCUIUtils.isVoid(elContainer.getAttribute("ActualWeightUOM"))) {
					elContainer.setAttribute("ActualWeightUOM", actualWeightUOMInfo[0]);
				} else if (!SCUIUtils.equals(elContainer.getAttribute("ActualWeightUOM"), actualWeightUOM)) {
					elUOMInfo = WSCDataProviderUtils.getActualWeightUOMDescription(uiContext, elContainer.getAttribute("ActualWeightUOM"));
				}
				elContainer.setAttribute("UomDescription", elUOMInfo[1]);
			}
		}

		return outEl;
	}

}
