/*
 * Finishes a container deletion during packing. massageInput moves the isDraftContainer flag from
 * the request into the UI context. massageOutput updates the shipment status from the output and
 * attaches the shipment's remaining container list. When the containerized flag is 1 and the
 * container is not a draft, it also generates an SCM and adds it as a new Container entry.
 */
package com.ibm.wsc.shipment.container.pack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class PackDeleteContainerMashup extends WSCBaseMashup{

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String action = SCXmlUtil.getAttribute(inputEl, "isDraftContainer");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "isDraftContainer", this, action);
		inputEl.removeAttribute("isDraftContainer");
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String isDraftContainer = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "isDraftContainer", this);
		
		ISEShipmentUtils.updateStatusAccToContainerizedFlag(outEl, uiContext, null);
		// The flag is read as an integer after the status update call, so the output must carry it
		// as a numeric string.
		int shipmentContainerizedFlag = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "ShipmentContainerizedFlag"));
		
		Element getShipmentContainerListInputEl = SCXmlUtil.createDocument("Container").getDocumentElement();
		SCXmlUtil.setAttribute(getShipmentContainerListInputEl, "ShipmentKey", SCXmlUtil.getAttribute(outEl, "ShipmentKey"));

		Element getShipmentContainerListOutput = (Element) SCUIMashupHelper
				.invokeMashup("containerPack_getShipmentContainerList",
						getShipmentContainerListInputEl, uiContext);
		
		// This import is done before the SCM step, which looks up the Containers child of outEl to
		// append the SCM entry.
		SCXmlUtil.importElement(outEl, getShipmentContainerListOutput);
		
		// Comparing with "N" means a missing isDraftContainer value skips SCM generation, just as
		// "Y" does.
		if(shipmentContainerizedFlag == 1 && SCUtil.equals(isDraftContainer, "N")){

		Element inputEl = SCXmlUtil.createDocument("generateSCM").getDocumentElement();
		SCXmlUtil.setAttribute(inputEl, "ShipmentKey", SCXmlUtil.getAttribute(outEl, "ShipmentKey"));
		//get scm from API 
		Element generateScmOutput = (Element) SCUIMashupHelper
				.invokeMashup("containerPack_generateSCM",
						inputEl, uiContext);
		
		Element scmElem = SCXmlUtil.getChildElement(generateScmOutput, "SCM");
		//output container details		
		Element containersElem = SCXmlUtil.getChildElement(outEl, "Containers");
		Element containerElem = SCXmlUtil.createChild(containersElem, "Container");
		SCXmlUtil.setAttribute(containerElem, "ContainerScm", SCXmlUtil.getAttribute(scmElem, "SCM"));
		}
		
		return outEl;
	}
}
