/*
 * Supports un-receiving a damaged shipment line and returns a Receipt built from that line's
 * current data. massageInput saves the ShipmentLineKey of the request's ShipmentLine child in the
 * UI context and removes that child. massageOutput builds a new Receipt with one ReceiptLine,
 * replacing whatever the base call produced. When a saved key exists, it fills the ReceiptLine by
 * calling getReceivingShipmentLineList for that key and importing the first child of the result.
 * massageInput must run first, because that key reaches massageOutput only through the UI context.
 */
package com.ibm.wsc.inboundShipment.receiving.shipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class WSCUnReceiveDamagedShipmentLine extends  WSCBaseMashup {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(WSCUnReceiveDamagedShipmentLine.class.getName());

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);

		if (SCUtil.isVoid(eInput)) {
			return null;
		}

		Element eShipmentLine = SCXmlUtil.getChildElement(eInput, "ShipmentLine");
		if (!SCUIUtils.isVoid(eShipmentLine))
		{
			WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLineKey", this, SCXmlUtil.getAttribute(eShipmentLine, "ShipmentLineKey"));
			// Detached after its key is saved, so the request passed on carries no ShipmentLine
			// element.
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

		String shipmentLineKey;
		Element eShipmentLineList;
		
		// The response is rebuilt here, so callers always get a Receipt/ReceiptLines/ReceiptLine
		// shape, whatever the API itself returned.
		eOutput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		Element eReceiptLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eOutput, "ReceiptLines"), "ReceiptLine");

		shipmentLineKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentLineKey", this, true);

		// Without a saved key the Receipt is returned with an empty ReceiptLine.
		if(!SCUIUtils.isVoid(shipmentLineKey))
		{
			Element eShipmentLine = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
			eShipmentLine.setAttribute("ShipmentLineKey", shipmentLineKey);
			
			eShipmentLineList = (Element)SCUIMashupHelper.invokeMashup("store.views.receiving.getReceivingShipmentLineList", eShipmentLine, uiContext);
			
			// Only the first child of the list result is copied, so if several lines come back,
			// the ReceiptLine holds just the first.
			SCXmlUtil.importElement(eReceiptLine, SCXmlUtil.getFirstChildElement(eShipmentLineList));
		}

		if (cat.isVerboseEnabled())
			cat.verbose("Mashup output is: "+SCXmlUtil.getString(eOutput));
		
		return eOutput;
	}
	
}
