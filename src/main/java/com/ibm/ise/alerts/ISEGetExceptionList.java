/*
 * Limits an alert inbox query to the current user and adds shipment data to the returned alerts.
 * massageInput widens the request's existing Or clause so that it matches alerts in any queue the
 * user subscribes to, or alerts assigned to the user's key. massageOutput gathers the ShipmentKey
 * of every returned row and fetches those shipments in one mashup call. It then indexes them by
 * key and imports the matching shipment into each row, changing the output in place.
 */
package com.ibm.ise.alerts;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEGetExceptionList extends WSCBaseMashup {

    Element timeThresholdCodeListForPick = null;
    Element timeThresholdCodeListForShip = null;


    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    	if(!SCUtil.isVoid(inputEl))
    	{ 
	        // The Or clause must already be in the request. New Exp conditions are appended to it,
	        // so any conditions it already held stay alongside them.
	        Element orElem = SCXmlUtil.getXpathElement(inputEl, "//Inbox/ComplexQuery/Or");
	        Element userInput = SCXmlUtil.createDocument("User").getDocumentElement();
	        Element userOutput = (Element)SCUIMashupHelper.invokeMashup("getUserQueuesForAlerts", userInput, uiContext);
	        NodeList queues = userOutput.getElementsByTagName("QueueSubscription");
	        // Adds one QueueKey condition per QueueSubscription found anywhere in the mashup
	        // output; for example, two subscriptions give two Exp elements.
	        for(int i = 0; i < queues.getLength(); i++) {
	        	Element newExp = SCXmlUtil.createChild(orElem, "Exp");
	        	newExp.setAttribute("Name", "QueueKey");
	        	newExp.setAttribute("Value",((Element)queues.item(i)).getAttribute("QueueKey"));
	        }
	        HttpSession session = uiContext.getSession();
	        // The session's CurrentUser element supplies the UserKey, which matches alerts
	        // assigned directly to this user as one more alternative in the same Or.
	        YFCElement userSessionElement = (YFCElement)session.getAttribute("CurrentUser");
	        Element userKeyExp = SCXmlUtil.createChild(orElem, "Exp");
	    	userKeyExp.setAttribute("Name", "AssignedToUserKey");
	    	userKeyExp.setAttribute("Value",userSessionElement.getAttribute("UserKey"));
    	}
    	return inputEl;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        HashMap<String, Element> shipmentMap = new HashMap<String, Element>();
        Element shipmentElem = SCXmlUtil.createDocument("Shipment").getDocumentElement();
        Element complexQuery = SCXmlUtil.createChild(shipmentElem, "ComplexQuery");
        Element or = SCXmlUtil.createChild(complexQuery, "Or");
        // Adds one ShipmentKey condition per inbox row, so a single shipment list call covers all
        // rows. Rows that share a key add repeated conditions.
        for (Iterator inboxItr = SCXmlUtil.getChildren(outEl); inboxItr.hasNext();) {
            Element inboxElem = (Element)inboxItr.next();
            String shipmentKey = inboxElem.getAttribute("ShipmentKey");
            Element expElem = SCXmlUtil.createChild(or, "Exp");
            expElem.setAttribute("Name", "ShipmentKey");
            expElem.setAttribute("Value", shipmentKey);

        }
        Element shipmentOutput = (Element)SCUIMashupHelper.invokeMashup("getShipmentListForExceptions", shipmentElem, uiContext);
        // The map must be filled before massageExceptionData runs, because that step only reads
        // from it.
        createShipmentAddressMap(shipmentOutput, shipmentMap, uiContext);
        massageExceptionData(outEl, shipmentMap);
        return outEl;
    }

    private void createShipmentAddressMap(Element shipmentOutput, HashMap<String, Element> shipmentMap, SCUIContext uiContext) {
        for (Iterator shipmentItr = SCXmlUtil.getChildren(shipmentOutput); shipmentItr.hasNext();) {
            Element shipmentElem = (Element)shipmentItr.next();
            String shipmentKeyToCompare = shipmentElem.getAttribute("ShipmentKey");
            // When the shipment output repeats a key, only the first shipment element with that
            // key is kept.
            if (!shipmentMap.containsKey(shipmentKeyToCompare)) {
                shipmentMap.put(shipmentKeyToCompare, shipmentElem);
            }
        }
    }



    /**
     * Copies the shipment element with the same ShipmentKey into each inbox row that has a match.
     */
    private void massageExceptionData(Element outEl, HashMap<String, Element> shipmentMap) {
        for (Iterator inboxItr = SCXmlUtil.getChildren(outEl); inboxItr.hasNext();) {
            Element inboxElem = (Element)inboxItr.next();
            String shipmentKey = inboxElem.getAttribute("ShipmentKey");
            Element shipmentElem = shipmentMap.get(shipmentKey);
            if (shipmentElem != null) {
                SCXmlUtil.importElement(inboxElem, shipmentElem);
            }
        }
    }
}
