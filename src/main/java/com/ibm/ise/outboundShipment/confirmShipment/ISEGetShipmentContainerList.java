/*
 * Prepares requests for a shipment container list and enriches the results. massageInput moves the
 * isTrackingURLRequired flag from the input into the UI context and stamps a next-day expected
 * shipment date. massageOutput reads the flag back to add tracking URLs, then fills in each
 * container's weight UOM and its description.
 */
package com.ibm.ise.outboundShipment.confirmShipment;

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

public class ISEGetShipmentContainerList extends WSCBaseMashup {

	@Override
	public Element massageInput(final Element inputEl, final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		if (!SCUtil.isVoid(inputEl)) {

			final String isTrackingURLRequired = SCXmlUtil.getAttribute(inputEl, "isTrackingURLRequired");

			if (!SCUIUtils.isVoid(isTrackingURLRequired)) {
				WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_isTrackingURLRequired", this,
						isTrackingURLRequired);
				// The flag is removed from the input once saved, so only the context carries it on
				// to massageOutput.
				inputEl.removeAttribute("isTrackingURLRequired");
			}
            ShipmentUtils.stampNextDayAsExpectedShipmentDate(inputEl);
		}

		return inputEl;
	}

	@Override
	public Element massageOutput(final Element outEl, final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {

		super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(outEl)) {
			// A void output returns null before the context flag is read.
			return null;
		}
		
		String isTrackingURLRequired = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				"pack_isTrackingURLRequired", this);
		
		// Only the exact value Yes adds tracking URLs; any other value, or no value, skips them.
		if(SCUIUtils.equals(isTrackingURLRequired, "Yes")){
			ShipmentUtils.stampTrackingURL(uiContext, outEl);
		}
		
		NodeList containerList = outEl.getElementsByTagName("Container");
		Element container = (Element) containerList.item(0);
		if(!SCUIUtils.isVoid(container))
		{
			String actualWeightUOM = container.getAttribute("ActualWeightUOM");
			// The UOM is looked up from the first container. Containers without a UOM get
			// the first container's UOM and description; others get their own UOM's description.
			String[] actualWeightUOMInfo = WSCDataProviderUtils.getActualWeightUOMDescription(uiContext, actualWeightUOM);
			// Slot 0 of the lookup result is used as the UOM code and slot 1 as its description.
			// For example, with a first container in LBS, a second container with no UOM becomes
			// LBS with the LBS description, and a third in KG gets the KG description from its own
			// lookup.
			for(int i =0; i<containerList.getLength(); i++ ){
				Element elContainer = (Element)containerList.item(i);
				String[] elUOMInfo = actualWeightUOMInfo;
				if(SCUIUtils.isVoid(elContainer.getAttribute("ActualWeightUOM")))
				{
					elContainer.setAttribute("ActualWeightUOM",actualWeightUOMInfo[0]);
				}
				else if(!SCUIUtils.equals(elContainer.getAttribute("ActualWeightUOM"), actualWeightUOM))
				{
					elUOMInfo = WSCDataProviderUtils.getActualWeightUOMDescription(uiContext, elContainer.getAttribute("ActualWeightUOM"));
				}
				elContainer.setAttribute("UomDescription",elUOMInfo[1]);
			}
		}
		return outEl;
	}
}
