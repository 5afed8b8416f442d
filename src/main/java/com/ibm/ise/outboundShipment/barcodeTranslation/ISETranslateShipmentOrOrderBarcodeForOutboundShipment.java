/*
 * Turns a barcode translation result into a Shipments list for outbound shipment handling. If the
 * first Translation carries ShipmentContextualInfo, each translation that has it becomes a
 * Shipment with its key and number, and the count is recorded. If the first carries
 * OrderContextualInfo instead, the outbound shipments of that OrderNo are looked up. The list is
 * imported into the output together with BarCodeTranslatedEntity and BarCodeTranslatedValue.
 * massageInput saves ActionInvoked in the UI context, and massageOutput reads it back.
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

public class ISETranslateShipmentOrOrderBarcodeForOutboundShipment extends WSCBaseMashup {

	private static YFCLogCategory cat = 
			YFCLogCategory.instance(ISETranslateShipmentOrOrderBarcodeForOutboundShipment.class.getName());
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		String actionInvoked = SCXmlUtil.getAttribute(eInput, "ActionInvoked");
		if (!SCUIUtils.isVoid(actionInvoked)) {
			WSCMashupUtils.addAttributeToUIContext(uiContext, "ActionInvoked",
					this, actionInvoked);
			eInput.removeAttribute("ActionInvoked");
		}
		return eInput;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// An empty output returns null before any translation is examined.
		if(SCUtil.isVoid(eOutput)){
			return null;
		}
		
		String noResultAPiError = "ApiError_noShipmentOrderBarcodeTranslation";
		String actionInvoked = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ActionInvoked", this,true);
		if("globalSearch".equals(actionInvoked)){
			noResultAPiError = "ApiError_noOBShipmentBarcodeTranslation";
		}
		
		Element outboundShipments = null;
		// This empty list with a count of zero is what gets imported when there are no
		// translations or the first one is neither a shipment nor an order.
		Element eShipments = SCXmlUtil.createDocument("Shipments").getDocumentElement();
		
		// Update Total number of records to zero.
		SCXmlUtil.setAttribute(eShipments, "TotalNumberOfRecords", 0);
		
		// The source starts as the Translations element's own attribute and is overwritten only
		// when the first translation is a shipment or an order.
		String barCodeTranslationSrc=SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(eOutput, "Translations"), "BarCodeTranslationSource");
		String barCodeTranslatedValue="";
		
		NodeList translationList = outEl.getElementsByTagName("Translation");
		
		if(!SCUIUtils.isVoid(translationList) && translationList.getLength()!=0){
			Element firstShipmentTranslationInfo = SCXmlUtil.getChildElement((Element)translationList.item(0),"ShipmentContextualInfo");
			
			if(!SCUIUtils.isVoid(firstShipmentTranslationInfo)){
				// The first translation alone decides that the whole list is read as shipments,
				// and the translated value is the first ShipmentNo.
				barCodeTranslationSrc="SHIPMENT";
				barCodeTranslatedValue = SCXmlUtil.getAttribute(firstShipmentTranslationInfo, "ShipmentNo");
				
				for (int i = 0; i < translationList.getLength(); i++) {
					Element oShipmentTranslationInfo = SCXmlUtil.getChildElement((Element)translationList.item(i),"ShipmentContextualInfo");
					
					// Translations without ShipmentContextualInfo are skipped. For example, three
					// translations where the second lacks it give two Shipment children and a
					// TotalNumberOfRecords of 2.
					if (!SCUIUtils.isVoid(oShipmentTranslationInfo)) {
						Element oShipment = SCXmlUtil.createChild(eShipments, "Shipment");
						SCXmlUtil.setAttribute(oShipment, "ShipmentKey",
								SCXmlUtil.getAttribute(oShipmentTranslationInfo, "ShipmentKey"));
						SCXmlUtil.setAttribute(oShipment, "ShipmentNo",
								SCXmlUtil.getAttribute(oShipmentTranslationInfo, "ShipmentNo"));
					}
				}
				// Counts only the translations that produced a Shipment element.
				SCXmlUtil.setAttribute(eShipments, "TotalNumberOfRecords", eShipments.getElementsByTagName("Shipment").getLength());
			} else {
				Element eOrderContextualInfo = SCXmlUtil.getChildElement((Element)translationList.item(0),"OrderContextualInfo");
				if(!SCUIUtils.isVoid(eOrderContextualInfo)){
					barCodeTranslationSrc="ORDER";
					barCodeTranslatedValue=eOrderContextualInfo.getAttribute("OrderNo");
					
					// This replaces the zero-count list with the order lookup result.
					eShipments=ISEShipmentUtils.getOutboundShipmentsForOrderNumber(uiContext, barCodeTranslatedValue);
					
				}
			}
		} 
		
		if(!SCUIUtils.isVoid(eShipments)){
			// If the lookup returned nothing, outboundShipments stays null.
			outboundShipments = eShipments;
		}
		
		SCXmlUtil.importElement(eOutput, outboundShipments);
		// The entity is SHIPMENT, ORDER or the original translation source, and the value stays ""
		// when neither branch matched.
		eOutput.setAttribute("BarCodeTranslatedEntity", barCodeTranslationSrc);
		eOutput.setAttribute("BarCodeTranslatedValue", barCodeTranslatedValue);
	
		if(cat.isVerboseEnabled()){
			cat.verbose("Mashup output is: "
					+ SCXmlUtil.getString(eOutput));
		}
		
		return eOutput;
	}
	
}
