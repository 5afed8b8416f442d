/*
 * Checks that a scanned shipment-or-order number was supplied and saves it, along with an optional
 * ActionInvoked marker, in the UI context. When the output holds no Shipment elements, it treats
 * the same scanned value as an order number and looks up that order's outbound shipments. The
 * result is tagged with SearchSource (SHIPMENT or ORDER) and the scanned value. massageInput must
 * run before massageOutput in the same UI context, because massageOutput reads both saved values
 * back.
 */
package com.ibm.ise.outboundShipment.barcodeTranslation;

import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEGetListOfShipmentsForShipmentOrOrderNo extends WSCBaseMashup {
	private static YFCLogCategory cat 
	= YFCLogCategory.instance(ISEGetListOfShipmentsForShipmentOrOrderNo.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		String shipmentNo = SCXmlUtil.getAttribute(eInput, "ShipmentNo");
		
		// A missing or empty ShipmentNo stops the mashup before any search, because the value is
		// needed both for the shipment search and for the order fallback.
		if(SCUtil.isVoid(shipmentNo)){
			WSCMashupUtils.throwError(
					"ApiError_MandatoryParamMissing",
					"Shipment or Order number not provided." );
		}
		
		// The scanned value is kept so that the output can fall back to an order number search
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentSearchData", this, shipmentNo);
		
		String actionInvoked = SCXmlUtil.getAttribute(eInput, "ActionInvoked");
		if (!SCUIUtils.isVoid(actionInvoked)) {
			WSCMashupUtils.addAttributeToUIContext(uiContext, "ActionInvoked",
					this, actionInvoked);
			// ActionInvoked is removed after it is saved, so the input returned from here no
			// longer carries it.
			eInput.removeAttribute("ActionInvoked");
		}
		
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl,	SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// This is the default error code; a globalSearch action switches it to the
		// outbound-shipment code below.
		String noResultAPiError = "ApiError_noShipmentOrderBarcodeTranslation";
		String actionInvoked = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ActionInvoked", this,true);
		if("globalSearch".equals(actionInvoked)){
			noResultAPiError = "ApiError_noOBShipmentBarcodeTranslation";
		}
		
		Element outboundShipments=eOutput;
			
		// Starts as SHIPMENT and changes to ORDER only when the fallback below runs.
		String searchSource="SHIPMENT";
		String searchSourceValue=(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentSearchData", this,true);
		
		NodeList shipmentList = null;
		if(!SCUIUtils.isVoid(outboundShipments)){			
			shipmentList = eOutput.getElementsByTagName("Shipment");
		}
		
		// No shipments found for the shipment number, so search by order number
		if(SCUIUtils.isVoid(shipmentList) || shipmentList.getLength()==0){
			searchSource="ORDER";
			// The fallback replaces the whole element to return. For example, if the shipment
			// search yields zero Shipment elements, the result becomes the order lookup for the
			// scanned value and is tagged ORDER.
			outboundShipments=ISEShipmentUtils.getOutboundShipmentsForOrderNumber(uiContext, searchSourceValue);			
		} 
		
		
		// Reads the list again from whichever element is now current; when the first search
		// succeeded, this repeats the same lookup.
		if(!SCUIUtils.isVoid(outboundShipments)) {
			shipmentList = outboundShipments.getElementsByTagName("Shipment");
		}
		// An error is raised when either path ends with no element or no Shipment children.
		if(SCUIUtils.isVoid(outboundShipments) || SCUIUtils.isVoid(shipmentList) || shipmentList.getLength()==0){
			WSCMashupUtils.throwError(noResultAPiError,
					"No shipment or order found for the scanned value." );
		}
		
		outboundShipments.setAttribute("SearchSource", searchSource);
		outboundShipments.setAttribute("SearchSourceValue", searchSourceValue);
		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
		}
		// The returned element is either the original output or the root of the order lookup.
		return outboundShipments;
	}
}
