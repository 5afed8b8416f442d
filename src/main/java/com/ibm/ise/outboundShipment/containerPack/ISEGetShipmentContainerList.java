package com.ibm.ise.outboundShipment.containerPack;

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
 * Mashup class to process the list of shipment containers.
 * When requested, the containers are stamped with their tracking URL, and each container
 * gets its actual weight UOM and UOM description filled in.
 *
 */

public class ISEGetShipmentContainerList extends WSCBaseMashup {
	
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
		super.massageInput(inputEl, mashupMetaData, uiContext);
		if (!SCUtil.isVoid(inputEl)) {
			String isTrackingURLRequired = SCXmlUtil.getAttribute(inputEl,"isTrackingURLRequired");
			if (!SCUIUtils.isVoid(isTrackingURLRequired)) {
				WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_isTrackingURLRequired", this,
						isTrackingURLRequired);
				// The flag is kept in the UI context and then removed, so it is not part of the
				// input handed back to the framework.
				inputEl.removeAttribute("isTrackingURLRequired");
			}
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
		super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(outEl)) {
			// A void output is returned as null, not as the element.
			return null;
		}

		String isTrackingURLRequired = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"pack_isTrackingURLRequired", this);
		
		// Only the exact value "Yes" stamps tracking URLs. A flag that was absent or void in the
		// input leaves none in context, so stamping is skipped.
		if (SCUIUtils.equals(isTrackingURLRequired, "Yes")) {
			ShipmentUtils.stampTrackingURL(uiContext, outEl);
		}
		
		NodeList containerList = outEl.getElementsByTagName("Container");

		// The first container's weight UOM is the default UOM info for containers without their
		// own. With no containers, item(0) is null and the loop is skipped.
		Element container = (Element) containerList.item(0);

		if (!SCUIUtils.isVoid(container)) {
			String actualWeightUOM = container.getAttribute("ActualWeightUOM");
			String actualWeightUOMInfo[] = WSCDataProviderUtils.getActualWeightUOMDescription(uiContext,
					actualWeightUOM);
			for (int i = 0; i < containerList.getLength(); i++) {
				Element elContainer = (Element) containerList.item(i);
				// A container with its own UOM keeps it, and its UomDescription is set from that UOM.
				String containerUOM = elContainer.getAttribute("ActualWeightUOM");
				String containerUOMInfo[] = (SCUIUtils.isVoid(containerUOM)
						|| SCUIUtils.equals(containerUOM, actualWeightUOM)) ? actualWeightUOMInfo
						: WSCDataProviderUtils.getActualWeightUOMDescription(uiContext, containerUOM);
				if (SCUIUtils.isVoid(containerUOM))
					elContainer.setAttribute("ActualWeightUOM", actualWeightUOMInfo[0]);
				elContainer.setAttribute("UomDescription", containerUOMInfo[1]);
			}
		}
		return outEl;
	}
}
