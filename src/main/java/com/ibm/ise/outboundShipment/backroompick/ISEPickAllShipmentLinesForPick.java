/*
 * Marks every line of a shipment as fully picked in backroom pick. massageInput fetches the
 * shipment's lines with the getShipmentLineList mashup and keeps the list and the ShipmentKey in
 * the UI context. It then adds one ShipmentLine per fetched line to the request, with
 * BackroomPickedQuantity set to that line's Quantity. After the change has run, massageOutput
 * reads the stored list back and passes it to updateLocationInventoryForPick.
 */
package com.ibm.ise.outboundShipment.backroompick;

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

public class ISEPickAllShipmentLinesForPick extends WSCBaseMashup {
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, eInput.getAttribute("ShipmentKey"));
		Element eGetShipmentLine = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		eGetShipmentLine.setAttribute("ShipmentKey", eInput.getAttribute("ShipmentKey"));
		Element eShipmentLines = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.backroom-pick.getShipmentLineList", eGetShipmentLine, uiContext);
		// The list is stored so massageOutput can update inventory with the same lines, which
		// makes massageOutput depend on massageInput having run in the same context.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLines", this, eShipmentLines);
		
		//
		// Convert the shipment line list into the input structure for changing the shipment
		getChangeShipmentInputForPickAll(eInput, (Element) eShipmentLines.cloneNode(true));
		return eInput;
	}

	/*
	 * Adds every shipment line to the input, picking its full quantity.
	 */
	private void getChangeShipmentInputForPickAll(Element eInput, Element eShipmentLines) {
		Element eInputShipmentLines = SCXmlUtil.getChildElement(eInput, "ShipmentLines");
		// An existing ShipmentLines element is reused, so lines already in the request stay and
		// the fetched ones are appended after them with no duplicate check.
		if (SCUIUtils.isVoid(eInputShipmentLines)) {
			eInputShipmentLines = SCXmlUtil.createChild(eInput, "ShipmentLines");
		}
		ArrayList<Element> eShipmentLineList = SCXmlUtil.getChildren(eShipmentLines, "ShipmentLine");
		// An empty fetched list adds nothing, which can leave an empty ShipmentLines element in
		// the request.
		if (!SCUIUtils.isVoid(eShipmentLineList) && eShipmentLineList.size() > 0) {
			Iterator<Element> shipmentLineItr = eShipmentLineList.iterator();
			while (shipmentLineItr.hasNext()) {
				Element eShipmentLine = shipmentLineItr.next();
				Element eInputShipmentLine = SCXmlUtil.createChild(eInputShipmentLines, "ShipmentLine");
				// Example: a fetched line with Quantity 3 becomes a ShipmentLine with
				// BackroomPickedQuantity 3 and the same ShipmentLineKey; no other attributes are
				// copied.
				eInputShipmentLine.setAttribute("BackroomPickedQuantity", eShipmentLine.getAttribute("Quantity"));
				eInputShipmentLine.setAttribute("ShipmentLineKey", eShipmentLine.getAttribute("ShipmentLineKey"));
			}
		}
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		Element eShipmentLines = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentLines", this, false);
		// The list is the one fetched before the change, so the quantities are those read in
		// massageInput.
		WSCMashupUtils.updateLocationInventoryForPick(eShipmentLines, false, uiContext);
		return eOutput;
	}
}
