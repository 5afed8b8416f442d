package com.ibm.wsc.shipment.container.pack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Class to make void tracking no api call for a container.
 * When the CallVoidTrackingNo attribute is present, the tracking number of the first container is voided,
 * the container's IsPackProcessComplete attribute is set to N and the CallVoidTrackingNo attribute is removed.
 */
public class VoidTrackingNoForContainer extends WSCBaseMashup {
	
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String callVoidTrackingNo = SCXmlUtil.getAttribute(inputEl, "CallVoidTrackingNo");
		
		if (SCUIUtils.isVoid(callVoidTrackingNo)) {
			return inputEl;
		}
		Element containers = SCXmlUtil.getChildElement(inputEl, "Containers");
		Element container = SCXmlUtil.getChildElement(containers, "Container");
		
		Element voidTrackingNoInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		voidTrackingNoInput.setAttribute("ShipmentKey", inputEl.getAttribute("ShipmentKey"));
		voidTrackingNoInput.setAttribute("ShipmentContainerKey", container.getAttribute("ShipmentContainerKey"));
		SCUIMashupHelper.invokeMashup("containerPack_voidTrackingNo", voidTrackingNoInput, uiContext);
		
		container.setAttribute("IsPackProcessComplete", "N");
		
		inputEl.removeAttribute("CallVoidTrackingNo");
		
		return inputEl;
	}

}
