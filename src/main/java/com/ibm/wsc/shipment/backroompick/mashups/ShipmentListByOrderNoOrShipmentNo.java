/*
 * Finds shipments for backroom pick by trying an order-based search first and falling back to a
 * shipment-key search. invokeGetShipmentListByOrder runs
 * backroomPickPortlet_getShipmentListForOrder and moves the children of its result under a new
 * Shipments element carrying TotalNumberOfRecords. When that call fails with error code YFS10003
 * it yields null, and invokeGetShipmentList then queries backroomPickPortlet_getShipmentList.
 */
package com.ibm.wsc.shipment.backroompick.mashups;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShipmentListByOrderNoOrShipmentNo implements ISCUIMashup {

	public Object execute(Object inputXML, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element input = (Element) inputXML;
		Element output = invokeGetShipmentListByOrder(input, uiContext);
		
		// Null comes back only when the order search reported YFS10003; any other failure there
		// propagates out of execute.
		if (output == null)
			output = invokeGetShipmentList(input, uiContext);
		
		return output;
	}
	
	public Element invokeGetShipmentListByOrder(Element input, SCUIContext uiContext)	{

		Element output = null;
		
		try	{
				output = (Element)SCUIMashupHelper.invokeMashup(
						"backroomPickPortlet_getShipmentListForOrder", input, uiContext);

				Document xmldoc = output.getOwnerDocument();
				Element shipments = xmldoc.createElement("Shipments");
				NodeList nl = output.getChildNodes();
				
				// the child list is live, so each move shrinks it
				while (nl.getLength() > 0) {
				      Node newChild = nl.item(0);
				      shipments.appendChild(newChild);
				}
				
				// Copied so the re-wrapped Shipments element still reports the total record count.
				String numRecords = output.getAttribute("TotalNumberOfRecords");
				shipments.setAttribute("TotalNumberOfRecords", numRecords);
				output = shipments;
		}
		catch (APIManager.XMLExceptionWrapper exception) {
			YFCElement errorXML = exception.getXML();
			YFCElement errorElement = errorXML.getFirstChildElement();

			String errorCode = errorElement.getAttribute("ErrorCode");

			if (errorCode.equals("YFS10003"))
				output = null;
			else
				throw exception;
		}
		
		return output;
	}
	
	public Element invokeGetShipmentList(Element input, SCUIContext uiContext)	{

		// The value entered as OrderNo is reused as the ShipmentKey for the fallback search.
		String shipmentKey = input.getAttribute("OrderNo");
		Document xmldoc = input.getOwnerDocument();
		Element shipment = xmldoc.createElement("Shipment");
		shipment.setAttribute("ShipmentKey", shipmentKey);
		
		Element output = (Element) SCUIMashupHelper.invokeMashup(
				"backroomPickPortlet_getShipmentList", shipment, uiContext);
		
		return output;
	}
}
