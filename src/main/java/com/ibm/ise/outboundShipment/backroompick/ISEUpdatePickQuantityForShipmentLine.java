/*
 * Refreshes one shipment line after its backroom picked quantity is updated. massageInput stores
 * the first line's ShipmentLineKey in the UI context. massageOutput reads the key back, fetches
 * the line details, appends the line to the output and updates location inventory from those
 * details, so the two methods must run in order on the same context.
 */
package com.ibm.ise.outboundShipment.backroompick;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Class used for the updating the BackroomPickedQuantity for ShipmentLine in the input.
 * 
 */
public class ISEUpdatePickQuantityForShipmentLine extends WSCBaseMashup {

	@Override
	public Element massageInput( Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext ) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

        // Only the first child of ShipmentLines is read, so the stored key comes from that line
        // alone.
        Element eShipmentLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eInput, "ShipmentLines"));
		String shipmentLineKey = eShipmentLine.getAttribute("ShipmentLineKey");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLineKey", this, shipmentLineKey);

		return eInput;
	}

	/**
	 * After the quantity is updated, this method fetches the updated details of the ShipmentLine and returns them as part of the output.
	 */
	@Override
	public Element massageOutput( Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext ) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		String shipmentLineKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentLineKey", this);
		Element eShipmentLine = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		eShipmentLine.setAttribute("ShipmentLineKey", shipmentLineKey);

		Element eShipmentLineDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.getShipmentLineDetails", eShipmentLine, uiContext);
		// The details are appended before the inventory update, so the returned line reflects the
		// state just after the quantity change.
		SCXmlUtil.importElement(eOutput, SCXmlUtil.getFirstChildElement(eShipmentLineDetails));
		WSCMashupUtils.updateLocationInventoryForPick(eShipmentLineDetails, false, uiContext);
		return eOutput;
	}
}
