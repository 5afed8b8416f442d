package com.ibm.wsc.shipment.customerpickup.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * The Mashup is invoked on the application server.
 * This class will be called when in changeshipmentline popup
 */
public class CustomerPickChangeShipmentLineCustomMashup extends WSCBaseMashup {
	
	/**
     * Massages the input for mashup call.
     *
     * @param inputEl The input required for executing the mashup.
     * @param mashupMetaData The mashup meta-data.
     * @param uiContext The SCUIContext object for current page request.
     */
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // Only the first child of ShipmentLines is read. This popup works on a single shipment
        // line.
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
        Element shipmentLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eInput, "ShipmentLines"));
        String shipmentLineKey = shipmentLine.getAttribute("ShipmentLineKey");
        // The key is kept in the UI context so that massageOutput, on the same request, can build
        // its follow-up call. massageInput must run first.
        WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLineKey", this, shipmentLineKey);
        return eInput;
    }
    
    /**
     * Massages the output from mashup call.
     *
     * @param outEl The output element
     * @param mashupMetaData The mashup meta-data.
     * @param uiContext The SCUIContext object for current page request.
     * @return Massaged output.
     */
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element outputEle = super.massageOutput(outEl, mashupMetaData, uiContext);
        // This reads back the key that massageInput stored.
        String shipmentLineKey =(String) WSCMashupUtils.getAttributeFromUIContext(
        		uiContext, "ShipmentLineKey", this);
        Element getShipmentLineListInputEl = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
        
        getShipmentLineListInputEl.setAttribute("ShipmentLineKey", shipmentLineKey);
        
        // A second mashup fetches the full details of that one line.
        Element shipmentLineListElement = (Element) SCUIMashupHelper.invokeMashup(
        		"customerpickup_getShipmentLineDetails", getShipmentLineListInputEl, uiContext);
    	// The fetched details are added under the output root, so callers get both results
    	// together.
    	SCXmlUtil.importElement(outputEle, shipmentLineListElement);
    	return outputEle;
    }
}
