/*
 * Registers a scanned barcode for backroom pick by trying it against each shipment in the incoming
 * element in turn. A ShipmentContextualInfo child is added to the first BarCode element, its
 * ShipmentKey is set from each ShipmentLines child element, and that BarCode is sent to the
 * backroomPickUp_registerBarcodeForBackroomPick mashup. The first result whose root is named
 * BarCode is returned at once.
 */
package com.ibm.wsc.shipment.backroompick;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSCMultiBarCode implements ISCUIMashup {

	public Object execute(Object outXml, SCUIMashupMetaData svcMetadata, SCUIContext uiContext) {
		
		Document xmldoc = null;
		
		Element eoutXML = (Element)outXml;
		xmldoc = eoutXML.getOwnerDocument();

		Element barCode = (Element)eoutXML.getElementsByTagName("BarCode").item(0);

		Element shipCont = xmldoc.createElement("ShipmentContextualInfo");
		// The child is appended once and reused, so each pass only overwrites ShipmentKey and the
		// mashup sees the current shipment's key.
		barCode.appendChild(shipCont);
		
		Element resultElement = null;		
		
		//read out ship keys from incoming xml
		Element shipmentLines = (Element) eoutXML.getElementsByTagName("ShipmentLines").item(0);
		NodeList shipKeys = shipmentLines.getChildNodes();
		
		for(int i=0; i < shipKeys.getLength(); i++) {
			Node node = shipKeys.item(i);
			// Skips whitespace text and other non-element children.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) shipKeys.item(i);

				shipCont.setAttribute("ShipmentKey", e.getAttribute("ShipmentKey"));
				try {
					resultElement = (Element)SCUIMashupHelper.invokeMashup("backroomPickUp_registerBarcodeForBackroomPick", barCode, uiContext);
				} catch(Exception exception) {
					//continue in the loop
				}
				//check to see if we can stop looking at other items
				if ((resultElement != null) && (resultElement.getNodeName().equals("BarCode"))) {
					return resultElement; //because we found the shipment that matches
				}
			}
		}

		// Reached when no result was named BarCode: this is the last result from a call that did
		// not throw, or null if none succeeded.
		return resultElement;
	}
	
}
