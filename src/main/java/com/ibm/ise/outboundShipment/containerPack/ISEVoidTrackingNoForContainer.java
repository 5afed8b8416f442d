/*
 * When the input carries a non-void CallVoidTrackingNo attribute, voids the tracking number of a
 * container before the input is passed on. It calls containerPack_voidTrackingNo with the shipment
 * key and the key of the first Containers/Container child. It then sets that container's
 * IsPackProcessComplete to "N" in the outgoing input and removes the flag; otherwise the input
 * passes through untouched.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ISEVoidTrackingNoForContainer extends WSCBaseMashup {
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String callVoidTrackingNo = SCXmlUtil.getAttribute(inputEl, "CallVoidTrackingNo");
		
		if (!SCUIUtils.isVoid(callVoidTrackingNo)) {
			
			Element containers = SCXmlUtil.getChildElement(inputEl, "Containers");
			// Only the first Container child is used, so any other containers in the list keep
			// their tracking numbers.
			Element container = SCXmlUtil.getChildElement(containers, "Container");
			
			Element voidTrackingNoInput = SCXmlUtil.createDocument("Container").getDocumentElement();
			voidTrackingNoInput.setAttribute("ShipmentKey", inputEl.getAttribute("ShipmentKey"));
			voidTrackingNoInput.setAttribute("ShipmentContainerKey", container.getAttribute("ShipmentContainerKey"));
			SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_voidTrackingNo", voidTrackingNoInput, uiContext);
			// The container is marked not pack-complete in the request that continues to the main
			// mashup, because its tracking number was just voided.
			container.setAttribute("IsPackProcessComplete", "N");
			// The flag is stripped so that it is not sent on with the request.
			inputEl.removeAttribute("CallVoidTrackingNo");
		}
		
		return inputEl;
	}
}
