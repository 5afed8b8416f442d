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

    /**
     * Registers the BarCode of the input once per shipment line, each time with that line's ShipmentKey as
     * ShipmentContextualInfo, until a registration returns a BarCode element. Returns the last registration output.
     */
    @Override
    public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // Treats the input as an element whose descendants include a BarCode and a ShipmentLines
        // element.
        Element inputEl = (Element) input;
        Document xmldoc = inputEl.getOwnerDocument();
        Element barCode = (Element) inputEl.getElementsByTagName("BarCode").item(0);
        // One ShipmentContextualInfo is appended and reused. Each pass only overwrites its
        // ShipmentKey, so every call sends the same BarCode element.
        Element shipCont = xmldoc.createElement("ShipmentContextualInfo");
        barCode.appendChild(shipCont);
        Element outputEl = null;
        RuntimeException lastError = null;
        Element shipLines = (Element) inputEl.getElementsByTagName("ShipmentLines").item(0);
        NodeList shipKeys = shipLines.getChildNodes();
        for (int i = 0; i < shipKeys.getLength(); ++i) {
            // This skips whitespace text between shipment lines.
            if (shipKeys.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) shipKeys.item(i);
                shipCont.setAttribute("ShipmentKey", e.getAttribute("ShipmentKey"));
                try {
                    outputEl = (Element) SCUIMashupHelper.invokeMashup("backroomPickUp_registerBarcodeForBackroomPick", barCode, uiContext);
                }
                catch (RuntimeException e1) {
                    outputEl = null;
                    lastError = e1;
                }
                // Stops at the first result whose root is BarCode. A call that throws clears
                // outputEl; if no later line gives a result, that error is rethrown. With no
                // element children, null is returned.
                if (outputEl != null && outputEl.getNodeName().equals("BarCode")) {
                    break;
                }
            }
        }
        if (outputEl == null && lastError != null) {
            throw lastError;
        }
        return outputEl;
    }

}
