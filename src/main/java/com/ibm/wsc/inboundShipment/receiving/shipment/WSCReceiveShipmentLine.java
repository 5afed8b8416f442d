/*
 * Receives a shipment line. massageInput stores the request's ShipmentKey in the UI context, along
 * with the ShipmentLineKey of its ShipmentLine child when there is one, and removes that child
 * before the request goes on. massageOutput logs an error and returns null for an empty response.
 * Otherwise it looks up the saved ShipmentKey and hands it, with the response, to
 * WSCReceivingUtils.stampShipmentStatusOnElement. The two methods share data only through the UI
 * context, so massageInput must run first.
 */
package com.ibm.wsc.inboundShipment.receiving.shipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class WSCReceiveShipmentLine extends WSCBaseMashup {

    private static YFCLogCategory cat = YFCLogCategory.instance(WSCReceiveShipmentLine.class.getName());

    @Override
    public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
        if (SCUtil.isVoid(eInput)) {
            return null;
        }

        WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
        Element eShipmentLine = SCXmlUtil.getChildElement(eInput, "ShipmentLine");

        if (!SCUIUtils.isVoid(eShipmentLine)) {
            WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLineKey", this, SCXmlUtil.getAttribute(eShipmentLine, "ShipmentLineKey"));
            // The child is removed only after its key is read, so the request no longer carries
            // the ShipmentLine element.
            SCXmlUtil.removeNode(eShipmentLine);
        }

        return eInput;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    	
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        
        // Checked before stamping, so an empty response is logged and returned as null instead of
        // being passed to the status utility.
        if (SCUIUtils.isVoid(eOutput)) {
        	cat.error("receiveOrder API returned NULL");
        	return null;
        }
        
        // The key is read from the UI context, where massageInput saved it from the request.
        String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this, false);
        WSCReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);

        if (cat.isVerboseEnabled())
            cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));

        return eOutput;
    }

}
