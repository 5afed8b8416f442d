/*
 * Turns a barcode translation result into the receivable shipments for the scanned code; the
 * request side uses the inherited massageInput. massageOutput inspects the first Translation
 * element. Depending on which contextual-info child it carries (shipment, container, item or
 * order), it builds a search element and calls a receiving mashup through SCUIMashupHelper. The
 * Shipments result is imported into the translation output. The output is then labelled with the
 * entity type and the translated value, and for item scans also with the quantity to receive.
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
import org.w3c.dom.NodeList;

public class WSCTranslateBarCodeForShipmentReceiving extends WSCBaseMashup {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(WSCTranslateBarCodeForShipmentReceiving.class.getName());

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eOutput))
		{
			return null;
		}
		
		Element eReceivableShipments = null;
		Element eShipment = null;
		// Stays 0 unless an item translation is found; it is written to the output only in the
		// PRODUCT case.
		double quantityToReceive=0;
		
		// Starts as the source reported by the translation. Each matched branch below replaces it
		// with SHIPMENT, PACKAGE, PRODUCT or ORDER, and the result becomes
		// BarCodeTranslatedEntity.
		String barCodeTranslationSrc = SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(eOutput, "Translations"),"BarCodeTranslationSource");
		String barCodeTranslatedValue="";

		NodeList translationList = outEl.getElementsByTagName("Translation");

		if (SCUIUtils.isVoid(translationList) || translationList.getLength()==0)
		{
			WSCMashupUtils.throwError("ApiError_noShipmentBarcodeTranslation", "Shipment not found.");
		}
		else if (translationList.getLength()>1 && "ItemID".equals(barCodeTranslationSrc))
		{
			// Multiple translations are rejected only when the source is ItemID; for any other
			// source, only the first Translation is used below.
			WSCMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
		}
		else
		{
			// Contextual-info children are tried in a fixed order (shipment, then container, item
			// and order), and the first one present decides the search.
			Element eShipmentTranslationInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "ShipmentContextualInfo");

			if (!SCUIUtils.isVoid(eShipmentTranslationInfo))
			{
				eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
				barCodeTranslationSrc = "SHIPMENT";

				// ShipmentKey is preferred; ShipmentNo becomes the search key only when the key is
				// blank.
				if (!SCUIUtils.isVoid(eShipmentTranslationInfo.getAttribute("ShipmentKey")))
					eShipment.setAttribute("ShipmentKey", eShipmentTranslationInfo.getAttribute("ShipmentKey"));
				else
					eShipment.setAttribute("ShipmentNo", eShipmentTranslationInfo.getAttribute("ShipmentNo"));
			}
			else
			{
				Element eContainerContextualInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "ContainerContextualInfo");

				if (!SCUIUtils.isVoid(eContainerContextualInfo))
				{
					eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
					// The shipment list reports "Package not found." when no shipment comes back.
					eShipment.setAttribute("InvokedFromEntity", "Package");
					barCodeTranslationSrc = "PACKAGE";
					// For a package scan the translated value is the raw BarCodeData. When no
					// ShipmentKey is known, that same value is searched as the container's
					// ContainerScm.
					barCodeTranslatedValue = eOutput.getAttribute("BarCodeData");

					if (!SCUIUtils.isVoid(eContainerContextualInfo.getAttribute("ShipmentKey")))
						eShipment.setAttribute("ShipmentKey", eContainerContextualInfo.getAttribute("ShipmentKey"));
					else
					{
						Element eContainer = SCXmlUtil.createChild(SCXmlUtil.createChild(eShipment, "Containers"), "Container");
						eContainer.setAttribute("ContainerScm", eOutput.getAttribute("BarCodeData"));
					}
				}
				else
				{
					Element eItemContextualInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "ItemContextualInfo");

					if (!SCUIUtils.isVoid(eItemContextualInfo))
					{
						eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();

						barCodeTranslationSrc = "PRODUCT";
						barCodeTranslatedValue = eItemContextualInfo.getAttribute("ItemID");
						// A missing or zero Quantity defaults to 1, so an item barcode without a
						// quantity yields ProductQuantityToReceive "1.0".
						quantityToReceive = SCXmlUtil.getDoubleAttribute(eItemContextualInfo, "Quantity", 0.0);
						if (quantityToReceive == 0.0)
							quantityToReceive=1.0;

						// The shipment search is filtered by a line with this item and its
						// inventory unit of measure.
						Element eShipmentLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eShipment, "ShipmentLines"), "ShipmentLine");
						eShipmentLine.setAttribute("ItemID", eItemContextualInfo.getAttribute("ItemID"));
						eShipmentLine.setAttribute("UnitOfMeasure", eItemContextualInfo.getAttribute("InventoryUOM"));
					}
					else
					{
						Element eOrderContextualInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "OrderContextualInfo");

						if (!SCUIUtils.isVoid(eOrderContextualInfo))
						{
							// Order scans take their Shipments child straight from the
							// by-order-number mashup, leaving eShipment null.
							barCodeTranslationSrc = "ORDER";

							Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
							eOrder.setAttribute("OrderNo", eOrderContextualInfo.getAttribute("OrderNo"));
							Element eReceivableOrderList = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getReceivingShipmentListByOrderNo", eOrder, uiContext);

							if(!SCUIUtils.isVoid(eReceivableOrderList))
								eReceivableShipments = SCXmlUtil.getChildElement(eReceivableOrderList, "Shipments");
						}
						else
						{
							WSCMashupUtils.throwError("ApiError_noShipmentBarcodeTranslation", "Shipment not found.");
						}
					}
				}
			}
		}

		// The general shipment-list mashup runs only when no order result was found and a search
		// element was built; an order scan with no result makes no second call.
		if (SCUIUtils.isVoid(eReceivableShipments) && !SCUIUtils.isVoid(eShipment))
		{
			eReceivableShipments = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getShipmentListForReceiving", eShipment, uiContext);
		}

		SCXmlUtil.importElement(eOutput, eReceivableShipments);

		eOutput.setAttribute("BarCodeTranslatedEntity", barCodeTranslationSrc);
		eOutput.setAttribute("BarCodeTranslatedValue", barCodeTranslatedValue);

		// The quantity attribute is added only for item scans.
		if ("PRODUCT" == barCodeTranslationSrc)
		{
			eOutput.setAttribute("ProductQuantityToReceive", String.valueOf(quantityToReceive));
		}
			
		if (cat.isVerboseEnabled())
			cat.verbose("Mashup output is: "+ SCXmlUtil.getString(eOutput));

		return eOutput;
	}

}
