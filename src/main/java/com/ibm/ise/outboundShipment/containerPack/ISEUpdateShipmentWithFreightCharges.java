/*
 * Completes packing of a shipment. Before the main mashup runs, the input step reads the shipment
 * details. When ScacIntegrationRequired is Y, it sets ActualFreightCharge to the shipment's own
 * charge plus the charges of its containers. It always sets ContainerizedQuantity to the total
 * placed quantity of the shipment lines. After the main mashup, the output step moves the shipment
 * to packed status with a transaction chosen by document type.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEUpdateShipmentWithFreightCharges extends WSCBaseMashup{

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		//Get the shipment details
		Element getShipmentDetailsOutput=(Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_getShipmenDetails_finishpack", inputEl, uiContext);
		// The ShipmentKey from the details response keys the container and line lookups below.
		String shipmentKey = getShipmentDetailsOutput.getAttribute("ShipmentKey");
		
		//get freight charge only when ScacIntegrationRequired is selected.
		String scacIntegrationRequired = getShipmentDetailsOutput.getAttribute("ScacIntegrationRequired");
		
		if(SCUIUtils.equals(scacIntegrationRequired,"Y")){
			//get freight charge at shipment level
			double freightChargeAtShipment = SCXmlUtil.getDoubleAttribute(getShipmentDetailsOutput,"ActualFreightCharge");
			// A negative shipment-level charge counts as 0 before container charges are added;
			// container charges are summed as they are.
			if(freightChargeAtShipment < 0d)
				freightChargeAtShipment = 0d;

			//get freight charge of all containers
			double freightChargeOfAllContainers = 0d;
			Element getShipmentContainerListInputElem = SCXmlUtil.createDocument("Container").getDocumentElement();
			getShipmentContainerListInputElem.setAttribute("ShipmentKey", shipmentKey);
			Element getShipmentContainerListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.pack_getShipmentContainerList", getShipmentContainerListInputElem, uiContext);
			// getElementsByTagName gathers Container elements at any depth of the list response.
			NodeList containerList = getShipmentContainerListOutput.getElementsByTagName("Container");
			for(int i=0; i<containerList.getLength(); i++) {
				Element elContainer = (Element)containerList.item(i);
				double freightChargeAtContainer = SCXmlUtil.getDoubleAttribute(elContainer,"ActualFreightCharge");
				freightChargeOfAllContainers += freightChargeAtContainer;
			}
			// For a shipment charge of -1 and containers at 5.5 and 4, ActualFreightCharge becomes
			// 0 + 9.5 = 9.5.
			freightChargeAtShipment += freightChargeOfAllContainers;
			
			//update ActualFreightCharge
			SCXmlUtil.setAttribute(inputEl, "ActualFreightCharge", freightChargeAtShipment);
		}

		// Sum the placed quantity of all shipment lines
		double shipmentContainerizedQuantity = 0d;
		Element getShipmentLineListInputElem = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShipmentLineListInputElem.setAttribute("ShipmentKey", shipmentKey);
		Element getShipmentLineListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerpack_getShipmentLineList", getShipmentLineListInputElem, uiContext);
		NodeList shipmentLineList = getShipmentLineListOutput.getElementsByTagName("ShipmentLine");
		for(int i=0; i<shipmentLineList.getLength(); i++) {
			Element elShipmentLine = (Element)shipmentLineList.item(i);
			double placedQuantity  = SCXmlUtil.getDoubleAttribute(elShipmentLine,"PlacedQuantity");
			// Lines with PlacedQuantity 2 and 3 give ContainerizedQuantity 5; with no lines it
			// stays 0.
			shipmentContainerizedQuantity += placedQuantity;
		}

		SCXmlUtil.setAttribute(inputEl, "ContainerizedQuantity", shipmentContainerizedQuantity);

		
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		//Change shipment status to packed
		String shipmentKey = outEl.getAttribute("ShipmentKey");
		Element changeShipmentStatusInputElem = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		changeShipmentStatusInputElem.setAttribute("ShipmentKey", shipmentKey);
		// Document type 0006 uses the PACK_SHIPMENT_COMPLETE.0006 transaction; every other type
		// uses PACK_SHIPMENT_COMPLETE.
		if(SCUIUtils.equals(outEl.getAttribute("DocumentType"),"0006")){
			changeShipmentStatusInputElem.setAttribute("TransactionId","PACK_SHIPMENT_COMPLETE.0006");
		}
		else{
			changeShipmentStatusInputElem.setAttribute("TransactionId","PACK_SHIPMENT_COMPLETE");
		}
		// The status change response is discarded, and the main mashup's output is returned
		// unchanged.
		SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.containerPack_changeShipmentStatusToPacked",changeShipmentStatusInputElem, uiContext);		
		return outEl;
	}
}
