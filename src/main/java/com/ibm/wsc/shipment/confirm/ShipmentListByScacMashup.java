/*
 * Confirms the packed shipments of one carrier SCAC. The SCAC from the input is saved in the UI
 * context and read back when the output is processed. If the first result has records, its first
 * Shipment decides the path. With SCAC integration required, a single add-containers-and-confirm
 * mashup call is made for the SCAC, and its result replaces the output. Otherwise the packed
 * shipments for the SCAC are fetched and confirmed one by one, and the number of failures is
 * stamped on the original output as TotalFailures.
 */
package com.ibm.wsc.shipment.confirm;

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
 * 
 * Mashup that confirms the packed shipments for a SCAC, adding containers to the manifest when SCAC integration is required.
 * 
 *
 */
@SuppressWarnings("nls")
public class ShipmentListByScacMashup extends
		WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		String scac = SCXmlUtil.getAttribute(eInput, "SCAC");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "SCAC", this, scac);
		return eInput;
	}

	/**
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput
	 *      (Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext
	 *      uiContext)
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		String scacInContext = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "SCAC", this);
		// A void output, or a TotalNumberOfRecords of "0", is returned as it came, without
		// TotalFailures.
		if(!SCUIUtils.isVoid(eOutput) && !SCUIUtils.equals(eOutput.getAttribute("TotalNumberOfRecords"), "0")) {
			Element shipmentEle = SCXmlUtil.getChildElement(eOutput, "Shipment");
			// Only the first Shipment child is checked, and its flag sets the path for the whole
			// SCAC.
			if(SCUIUtils.equals("Y", shipmentEle.getAttribute("ScacIntegrationRequired"))){
				Element addAllContToManifestInputEle = SCXmlUtil.createDocument("Container").getDocumentElement();
				Element shipmentElement = SCXmlUtil.createChild(addAllContToManifestInputEle, "Shipment");
				shipmentElement.setAttribute("SCAC",scacInContext);
				// The result of this call replaces the original output entirely.
				eOutput = (Element) SCUIMashupHelper.invokeMashup("confirmShipment_addContainersToManifestAndConfirm", addAllContToManifestInputEle, uiContext);
			}
			else {
					Element shipWithScacInputEle = SCXmlUtil.createDocument("Shipment").getDocumentElement();
					shipWithScacInputEle.setAttribute("SCAC",scacInContext);
					// A second query gets only packed shipments, so the loop below never confirms
					// shipments in other statuses.
					Element shipmentListOutput = (Element) SCUIMashupHelper.invokeMashup("confirmShipment_getShipmentListForPackedStatusOnly", shipWithScacInputEle, uiContext);
					int totalFailures = confirmShipments(shipmentListOutput, uiContext);
					eOutput.setAttribute("TotalFailures",String.valueOf(totalFailures));
		}
			
		}
		return eOutput;
	}
	// Confirms each shipment and returns the number of confirmations that failed
	private static int confirmShipments(Element shipmentListOutput, SCUIContext uiContext) {
		int totalFailures = 0;
		ArrayList<Element> shipmentList = SCXmlUtil.getChildren(shipmentListOutput, "Shipment");	
		Iterator<Element> itr = shipmentList.iterator();
		while (itr.hasNext()) {
	    	Element shipment = itr.next();
		try {
			SCUIMashupHelper.invokeMashup("confirmShipment_confirmShipment", shipment, uiContext);
		} catch (Exception e) {
			totalFailures++;
		}
	}
		return totalFailures;
	}
}
