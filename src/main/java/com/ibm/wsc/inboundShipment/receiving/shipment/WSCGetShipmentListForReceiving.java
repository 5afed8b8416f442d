/*
 * Wraps the shipment-list call used in receiving. On the way in, massageInput moves the
 * InvokedFromEntity attribute off the request and into the UI context. On the way out,
 * massageOutput reads that value back to pick which not-found error to report when no Shipment
 * element comes back. When shipments are found, the response is replaced by what
 * WSCReceivingUtils.getReceivableShipmentsFromShipmentList returns for it. The entity hint only
 * reaches massageOutput if massageInput ran first in the same UI context.
 */
package com.ibm.wsc.inboundShipment.receiving.shipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCGetShipmentListForReceiving extends WSCBaseMashup {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetShipmentListForReceiving.class.getName());
	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) 
	{
		Element eInput = (Element) super.massageInput(inEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eInput)) {
			return null;
		}
		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "InvokedFromEntity", this, SCXmlUtil.getAttribute(eInput, "InvokedFromEntity"));
		// The attribute is taken off after it is saved, so it is not passed on in the request;
		// massageOutput can still read it from the UI context.
		eInput.removeAttribute("InvokedFromEntity");
		
		return eInput;
	
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) 
	{
		Element eOutput = (Element) super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eOutput)) {
			return null;
		}
		
		String invokedFromEntity = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "InvokedFromEntity", this, true);
		
		// getElementsByTagName searches all descendants, so a Shipment element at any depth counts
		// against the empty check.
		NodeList shipmentList = eOutput.getElementsByTagName("Shipment");
		
		if (shipmentList.getLength() == 0)
		{
			// For example, InvokedFromEntity "Order" with zero shipments reports
			// ApiError_noOrderBarcodeTranslation; a missing or unrecognized value falls through to
			// the shipment message.
			if ("Package".equals(invokedFromEntity))
				WSCMashupUtils.throwError("ApiError_noPackageBarcodeTranslation", "Package not found.");
			
			else if ("Order".equals(invokedFromEntity))
				WSCMashupUtils.throwError("ApiError_noOrderBarcodeTranslation", "Order not found.");
			
			else
				WSCMashupUtils.throwError("ApiError_noShipmentBarcodeTranslation", "Shipment not found.");
		}
		else
		{
			eOutput = WSCReceivingUtils.getReceivableShipmentsFromShipmentList(eOutput, uiContext);
		}
		
		if (cat.isVerboseEnabled())
			cat.verbose("Mashup output is: "+ SCXmlUtil.getString(eOutput));
		
		return eOutput;
	
	}

}
