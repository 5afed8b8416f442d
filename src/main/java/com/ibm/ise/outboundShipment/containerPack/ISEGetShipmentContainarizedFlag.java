/*
 * Mashup that stores the request's ShipmentKey in the UI context on input; on output it reads the
 * key back, runs the containerPack_getShipmenDetails_AfterWeighing mashup for that shipment, and
 * copies its ShipmentContainerizedFlag onto the output. massageInput must run before massageOutput
 * in the same UI context, because the key reaches massageOutput only through that context.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISEGetShipmentContainarizedFlag extends WSCBaseMashup {
	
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
    	
    	Element getShipmentDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_getShipmenDetails_AfterWeighing", inputElem, uiContext);
    	// If the details output has no ShipmentContainerizedFlag, DOM getAttribute returns an
    	// empty string, so the flag is written as empty.
    	outEl.setAttribute("ShipmentContainerizedFlag", getShipmentDetailsOutput.getAttribute("ShipmentContainerizedFlag"));
    	
    	return outEl;    	
    }
    
}
