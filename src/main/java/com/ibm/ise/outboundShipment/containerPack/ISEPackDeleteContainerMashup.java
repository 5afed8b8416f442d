/*
 * Mashup that moves the request's isDraftContainer value into the UI context on input. On output
 * it updates the shipment's pack-complete flag and status, then fetches the shipment's container
 * list and appends it to the output. When ShipmentContainerizedFlag is 1 and isDraftContainer was
 * N, an SCM is generated for the shipment and added as a new Container under the output's
 * Containers.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISEPackDeleteContainerMashup extends WSCBaseMashup {
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {		
		String action = SCXmlUtil.getAttribute(inputEl, "isDraftContainer");		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "isDraftContainer", this, action);
		inputEl.removeAttribute("isDraftContainer");				
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String isDraftContainer=(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "isDraftContainer", this);
		ISEShipmentUtils.updateIsPackProcessCompleteFlag(outEl, uiContext);		
		ISEShipmentUtils.updateStatusAccToContainerizedFlag(outEl, uiContext, null);
		// The flag is read after the two updates above and parsed as an integer, so 01 counts as
		// 1, while an empty or non-numeric value throws NumberFormatException.
		int shipmentContainerizedFlag=Integer.parseInt(SCXmlUtil.getAttribute(outEl, "ShipmentContainerizedFlag"));
		Element getShipmentContainerListInputEl=SCXmlUtil.createDocument("Container").getDocumentElement();
		SCXmlUtil.setAttribute(getShipmentContainerListInputEl, "ShipmentKey", SCXmlUtil.getAttribute(outEl, "ShipmentKey"));
		Element getShipmentContainerListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_getShipmentContainerList", getShipmentContainerListInputEl, uiContext);
		SCXmlUtil.importElement(outEl, getShipmentContainerListOutput);
		
		if(shipmentContainerizedFlag == 1 && SCUtil.equals(isDraftContainer,"N")){
			Element inputEl = SCXmlUtil.createDocument("generateSCM").getDocumentElement();
			SCXmlUtil.setAttribute(inputEl, "ShipmentKey", SCXmlUtil.getAttribute(outEl, "ShipmentKey"));
			
			Element generateScmOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_generateSCM", inputEl, uiContext);
			Element scmElem = SCXmlUtil.getChildElement(generateScmOutput, "SCM");
			// The new Container carries only ContainerScm, taken from the SCM attribute of the SCM
			// child of the generate output.
			Element containersElem = SCXmlUtil.getChildElement(outEl, "Containers");
			Element containerElem = SCXmlUtil.createChild(containersElem, "Container");
			SCXmlUtil.setAttribute(containerElem, "ContainerScm", SCXmlUtil.getAttribute(scmElem, "SCM"));
		}
	
		return outEl;
	}
	
	

}
