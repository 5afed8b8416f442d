package com.ibm.ise.outboundShipment.confirmShipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Confirms every shipment for one SCAC. The SCAC is saved on the input side because massageOutput
 * only receives the shipment list.
 */
public class ISEShipmentListByScacMashup extends WSCBaseMashup {

	// Store the SCAC from the input in the UIContext so that massageOutput can use it.
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		String scac = SCXmlUtil.getAttribute(eInput, "SCAC");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "SCAC", this, scac);

		return eInput;
	}

	// If the shipment list to be confirmed (output of the base class) has ScacIntegrationRequired=Y, then add the containers to manifest and confirm (using a separate mashup).
	// Otherwise confirm each packed shipment for the SCAC.
	// The number of failed confirmations is set on the output as TotalFailures.
	/*
	 * (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		// Get the SCAC in the uiContext.
		String scacInContext = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "SCAC", this);

		// Now check the Scac Integration required.
		if ( !SCUIUtils.isVoid(eOutput) && !SCUIUtils.equals(eOutput.getAttribute("TotalNumberOfRecords"), "0") )	{

			// Only the first Shipment child decides the branch. ScacIntegrationRequired on any
			// later shipment in the list is not read.
			Element shipmentEle = SCXmlUtil.getChildElement(eOutput, "Shipment");

			if (SCUIUtils.equals("Y", shipmentEle.getAttribute("ScacIntegrationRequired"))) {
				// Add containers to manifest and then confirm it.
				Element addAllContToManifestInputEle = SCXmlUtil.createDocument("Container").getDocumentElement();
				Element shipmentElement = SCXmlUtil.createChild(addAllContToManifestInputEle, "Shipment");
				shipmentElement.setAttribute("SCAC", scacInContext);
				// This mashup's result replaces the base output entirely, so this branch never
				// sets TotalFailures.
				eOutput = (Element)SCUIMashupHelper.invokeMashup("store.views.shipment.confirm.confirmShipment_addContainersToManifestAndConfirm", addAllContToManifestInputEle , uiContext);

			}
			else	{
				// confirm the shipment normally.
				Element shipWithScacInputEle = SCXmlUtil.createDocument("Shipment").getDocumentElement();
				shipWithScacInputEle.setAttribute("SCAC", scacInContext);
				// A second query limits confirmation to packed shipments. The base list only
				// decides the branch and whether there is anything to do.
				Element shipmentListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.confirm.confirmShipment_getShipmentListForPackedStatusOnly",shipWithScacInputEle, uiContext);
				// Now loop through shipmentListOutput's Shipment (if multiple) and call confirm shipment on each shipment.
				// Capture the total number of failures.
				int totalFailures =0;
				totalFailures = confirmShipments(shipmentListOutput, uiContext);
				// TotalFailures is written on the base output, not on the packed list. For
				// example, 5 packed shipments with 2 failing calls gives TotalFailures="2".
				eOutput.setAttribute("TotalFailures", String.valueOf(totalFailures));
			}
		}

		// If the base output is void or TotalNumberOfRecords is "0", it is returned unchanged with
		// no TotalFailures.
		return eOutput;
	}

	/**
	 * Confirm shipments.
	 * 
	 * @param shipmentListOutput the shipment list output
	 * @param uiContext the ui context
	 * 
	 * @return the number of shipments whose confirmation failed
	 */
	private static int confirmShipments(Element shipmentListOutput,	SCUIContext uiContext) {
		int totalFailures = 0 ;
		ArrayList<Element> shipmentList = SCXmlUtil.getChildren(shipmentListOutput, "Shipment");
		// Each shipment is confirmed in its own call. An empty list returns 0.
		for (Iterator<Element> itr = shipmentList.iterator(); itr.hasNext();) {
			Element shipment = (Element) itr.next();
			try {
				SCUIMashupHelper.invokeMashup("store.views.shipment.confirm.confirmShipment_confirmShipment",shipment, uiContext);
			} catch (Exception e) {
				// A failed call is only counted and the exception detail is dropped. The loop goes
				// on, so one failure does not stop the rest.
				totalFailures++;
			}
		}
		return totalFailures;
	}
}
