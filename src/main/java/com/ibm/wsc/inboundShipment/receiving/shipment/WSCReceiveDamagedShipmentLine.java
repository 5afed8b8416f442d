/*
 * Prepares a request that receives a damaged shipment line and adds shipment status to its
 * response. massageInput saves the request's ShipmentKey in the UI context. When a ShipmentLine
 * child exists, it also saves that child's ShipmentLineKey and then removes the child.
 * massageOutput reads ShipmentKey back and passes it, with the response, to
 * WSCReceivingUtils.stampShipmentStatusOnElement. The UI context is the only link between the two
 * methods, so massageInput has to run first.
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

public class WSCReceiveDamagedShipmentLine extends  WSCBaseMashup {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(WSCReceiveDamagedShipmentLine.class.getName());

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
        
		if (SCUtil.isVoid(eInput)) {
            return null;
        }
		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		Element eShipmentLine = SCXmlUtil.getChildElement(eInput, "ShipmentLine");

		if(!SCUIUtils.isVoid(eShipmentLine))
		{
			WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLineKey", this, SCXmlUtil.getAttribute(eShipmentLine, "ShipmentLineKey"));
			// The line element is detached only after its key is saved, so the request passed on
			// no longer contains ShipmentLine.
			SCXmlUtil.removeNode(eShipmentLine);
		}

		if (cat.isDebugEnabled()) {
			cat.debug("Mashup Input : "+SCXmlUtil.getString(eInput));
		}
		
		return eInput;
	}
	
	@Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
 
        // The key comes from the UI context, where massageInput stored it from the request.
        String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this, false);
        WSCReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);
        
        if (cat.isVerboseEnabled())
            cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));

        return eOutput;
    }

}
