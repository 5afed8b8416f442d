/*
 * Prepares a pack-completion update, then moves the shipment to packed. massageInput looks up the
 * shipment and, for SCAC-integrated shipments, adds all container freight charges to the
 * shipment's own charge. It also sums placed quantities across the shipment lines and writes both
 * totals onto the request. massageOutput then calls a status-change mashup with a transaction
 * chosen by document type. The two methods pass no state between them: massageOutput reads the
 * ShipmentKey back from the API output.
 */
package com.ibm.wsc.shipment.container.pack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Custom mashup used to update containerizedQuantity and actualFreightCharge,
 * then moves the shipment to the packed status.
 */
public class UpdateShipmentWithFreightCharges extends WSCBaseMashup {
	
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element getShipmentDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("containerPack_getShipmenDetails_finishpack", inputEl, uiContext);
		// shipmentKey feeds both list mashups below, including the line quantity sum, which runs
		// even without SCAC integration.
		String shipmentKey = getShipmentDetailsOutput.getAttribute("ShipmentKey");
		String scacIntegrationRequired = getShipmentDetailsOutput.getAttribute("ScacIntegrationRequired");
		// Freight is totalled only when the shipment is flagged for SCAC integration; otherwise
		// ActualFreightCharge on the request is left as sent.
		if (SCUIUtils.equals(scacIntegrationRequired, "Y")){
			double freightChargeAtShipment = SCXmlUtil.getDoubleAttribute(getShipmentDetailsOutput,"ActualFreightCharge");
			// A negative shipment-level charge is floored to zero before container charges are
			// added, e.g. -5 with containers of 10 and 2.5 gives 12.5, not 7.5.
			if (freightChargeAtShipment < 0)
			{
				freightChargeAtShipment = 0;
			}
			
			double freightChargeOfAllContainers=0;
			Element getShipmentContainerListInputElem = SCXmlUtil.createDocument("Container").getDocumentElement();
			getShipmentContainerListInputElem.setAttribute("ShipmentKey", shipmentKey);
			Element getShipmentContainerListOutput = (Element) SCUIMashupHelper.invokeMashup("pack_getShipmentContainerList", getShipmentContainerListInputElem, uiContext);
			NodeList containerList = getShipmentContainerListOutput.getElementsByTagName("Container");
			for (int i = 0; i < containerList.getLength(); i++){
				Element elContainer = (Element) containerList.item(i);
				double freightChargeAtContainer = SCXmlUtil.getDoubleAttribute(elContainer, "ActualFreightCharge");
				freightChargeOfAllContainers += freightChargeAtContainer;
			}

			freightChargeAtShipment += freightChargeOfAllContainers;
			SCXmlUtil.setAttribute(inputEl, "ActualFreightCharge" ,freightChargeAtShipment);
		}
		
		// ContainerizedQuantity is the sum of PlacedQuantity over every returned line, e.g. 3 + 2
		// gives 5; with no lines it stays 0.
		double shipmentContainerizedQuantity=0;
		Element getShipmentLineListInputElem = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShipmentLineListInputElem.setAttribute("ShipmentKey", shipmentKey);
		Element getShipmentLineListOutput = (Element) SCUIMashupHelper.invokeMashup("containerpack_getShipmentLineList", getShipmentLineListInputElem, uiContext);
		NodeList shipmentLineList = getShipmentLineListOutput.getElementsByTagName("ShipmentLine");
		for (int i = 0; i < shipmentLineList.getLength(); i++) {
			Element elShipmentLine = (Element) shipmentLineList.item(i);
			double placedQuantity = SCXmlUtil.getDoubleAttribute(elShipmentLine, "PlacedQuantity");
			shipmentContainerizedQuantity += placedQuantity;
		}
		SCXmlUtil.setAttribute(inputEl, "ContainerizedQuantity" ,shipmentContainerizedQuantity);
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String shipmentKey = outEl.getAttribute("ShipmentKey");
		Element changeShipmentStatusInputElem = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		changeShipmentStatusInputElem.setAttribute("ShipmentKey", shipmentKey);
		
		// Document type 0006 uses its own pack-complete transaction id; every other document type
		// uses the plain one.
		if (SCUIUtils.equals(outEl.getAttribute("DocumentType"),"0006")) {
			
			changeShipmentStatusInputElem.setAttribute("TransactionId","PACK_SHIPMENT_COMPLETE.0006");
		}
		else {
			changeShipmentStatusInputElem.setAttribute("TransactionId","PACK_SHIPMENT_COMPLETE");
			
		}
		// The status change runs only once the main API output exists; its result is not read, and
		// outEl is returned as received.
		SCUIMashupHelper.invokeMashup("containerPack_changeShipmentStatusToPacked", changeShipmentStatusInputElem, uiContext);
		
		return outEl;
	}
}
