/*
 * Counts packed containers for a carrier SCAC. On input, the SCAC from the request is saved in the
 * UI context under this mashup's key. On output, the mashup's own result is used only to choose
 * how to build a container-list query. The SCAC is then read back and applied, and the result of a
 * second count mashup replaces the output. massageInput must run first in the same context, or the
 * count is not limited to a SCAC.
 */
package com.ibm.wsc.shipment.confirm;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * 
 * Mashup that returns the count of packed shipment containers for a SCAC.
 * 
 *
 */
@SuppressWarnings("nls")
public class ShipmentContainerListCountByScacMashup extends
		WSCBaseMashup {

	/**
	 * Shipment packed status.
	 */
	private static final String SHIPMENT_PACKED_STATUS = "1300";

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		if(!SCUIUtils.isVoid(inputEl)){
			String scac = SCXmlUtil.getAttribute(inputEl, "SCAC");
			// This is read back in massageOutput, because the output-side call gets no request
			// data.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "SCAC", this, scac);
		}
		return inputEl;
	}

	/**
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput
	 *      (Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext
	 *      uiContext)
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		String scacInContext =(String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "SCAC", this);
		// Build the container list input, based on shipment integration when it is required
		Element getShipmentContainerListInput = getShipmentContainerListAPIInputForPackedStatus();
		// Only when the first call returned records is the first Shipment inspected. A void output
		// or "0" keeps the packed-status default.
		if(!SCUIUtils.isVoid(outEl) && !SCUIUtils.equals(outEl.getAttribute("TotalNumberOfRecords"), "0")) {
			Element shipmentEle = SCXmlUtil.getChildElement(outEl, "Shipment");
			if(SCUIUtils.equals("Y", shipmentEle.getAttribute("ScacIntegrationRequired"))){
				// When the shipment needs SCAC integration, the default query is replaced by one
				// that ShipmentUtils builds from an empty Container and that shipment.
				getShipmentContainerListInput =  ShipmentUtils.updateShipmentContainerListInputBasedOnShipmentIntegration(
						SCXmlUtil.createDocument("Container").getDocumentElement(), shipmentEle);
			}
		}
		if(!SCUIUtils.isVoid(scacInContext)){
			// The SCAC goes on the Shipment child of whichever query was chosen.
			SCXmlUtil.getChildElement(getShipmentContainerListInput, "Shipment").setAttribute("SCAC", scacInContext);
		}
		// The caller gets this count result, not the output of the first call.
		outEl = (Element) SCUIMashupHelper.invokeMashup("confirmShipment_getShipmentContainerListCount", getShipmentContainerListInput, uiContext);
		return outEl;
	}
	
	/**
	 * @return the Container list API input for the packed shipment status
	 */
	private static Element getShipmentContainerListAPIInputForPackedStatus(){
		Element apiInput = null;
		apiInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		SCXmlUtil.createChild(apiInput, "Shipment").setAttribute("Status", SHIPMENT_PACKED_STATUS);
		return apiInput;
	}
}
