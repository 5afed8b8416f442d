/*
 * Moves the isTrackingURLRequired flag from the request into the UI context on input, then on
 * output uses it to decide whether tracking URLs are stamped and fills ActualWeightUOM and
 * UomDescription on every returned Container. The flag is stored under a class-scoped key, so it
 * reaches massageAPIOutput only if massageAPIInput ran first in the same context.
 */
package com.ibm.wsc.shipment.container.pack;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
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

public class PackGetShipmentContainerListMashup extends WSCBasePaginatedMashup{

	public PackGetShipmentContainerListMashup() {
		super();
	}

	@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if(!SCUtil.isVoid(inputEl)){
			String isTrackingURLRequired= SCXmlUtil.getAttribute(inputEl, "isTrackingURLRequired");
			// Stored only when present. With no value, tracking URLs are not stamped.
			if(!SCUIUtils.isVoid(isTrackingURLRequired)){
				WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_isTrackingURLRequired", this, isTrackingURLRequired);
				// Removed so the API input never carries the flag.
				inputEl.removeAttribute("isTrackingURLRequired");
			}
		}
	}

	@Override
	public void massageAPIOutput(Element eOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// A void output returns at once, so neither tracking URLs nor UOM fields are set.
		if(SCUtil.isVoid(eOutput)){
			return;
		}
		
		String isTrackingURLRequired = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pack_isTrackingURLRequired", this);
		
		// Matches the literal "Yes", not "Y".
		if (SCUIUtils.equals(isTrackingURLRequired, "Yes")) {
			ShipmentUtils.stampTrackingURL(uiContext, eOutput);
		}

		
		NodeList containerList = eOutput.getElementsByTagName("Container");
		// item(0) is null when no Container exists, and the check below then skips all UOM work.
		Element container = (Element) containerList.item(0);
		// The UOM description is looked up from the first container for containers with no
		// ActualWeightUOM, which get the UOM code returned with it. A container with its own UOM
		// gets that UOM's description.
		if (!SCUIUtils.isVoid(container)) {
			String actualWeightUOM = container
					.getAttribute("ActualWeightUOM");
			// Index 0 of the result is used as the UOM code and index 1 as its description.
			String[] actualWeightUOMInfo = WSCDataProviderUtils
					.getActualWeightUOMDescription(uiContext, actualWeightUOM);
			for (int i = 0; i < containerList.getLength(); i++) {
				Element elContainer = (Element) containerList.item(i);
				// Each container starts with the first container's lookup and only triggers
				// another lookup when its UOM differs, so containers repeating that UOM cost no
				// extra call.
				String[] elUOMInfo = actualWeightUOMInfo;
				if (SCUIUtils.isVoid(elContainer.getAttribute("ActualWeightUOM")))
					elContainer.setAttribute("ActualWeightUOM", actualWeightUOMInfo[0]);
				else if (!SCUIUtils.equals(elContainer.getAttribute("ActualWeightUOM"), actualWeightUOM))
					elUOMInfo = WSCDataProviderUtils
							.getActualWeightUOMDescription(uiContext, elContainer.getAttribute("ActualWeightUOM"));
				elContainer.setAttribute("UomDescription",
						elUOMInfo[1]);
			}
		}

	}

}
