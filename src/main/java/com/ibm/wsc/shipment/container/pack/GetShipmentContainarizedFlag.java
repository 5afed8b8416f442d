/*
 * Passes a shipment key from a mashup's input step to its output step. After the main call, it
 * reads the shipment's containerized flag through a second mashup and copies that flag onto the
 * response. massageInput must run first in the same UI context, because massageOutput reads the
 * key that massageInput stored there.
 */
package com.ibm.wsc.shipment.container.pack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class GetShipmentContainarizedFlag extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, inputEl.getAttribute("ShipmentKey"));
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
		
		Element inputElem = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		inputElem.setAttribute("ShipmentKey", shipmentKey);
		// The flag comes from this chained call, not from the primary output; outEl otherwise
		// passes through unchanged.
		Element getShipmentDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("containerPack_getShipmenDetails_AfterWeighing",
				inputElem, uiContext);
		outEl.setAttribute("ShipmentContainerizedFlag", getShipmentDetailsOutput.getAttribute("ShipmentContainerizedFlag"));
		return outEl;
	}
}
