/*
 * Builds a ShipmentLine query whose ComplexQuery Or holds one ShipmentKey expression for each
 * element child of the request input, and wraps API output under a new Shipment root. massageInput
 * ignores its inXML argument and reads the keys from the UI context instead.
 */
package com.ibm.wsc.shipment.backroompick;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSCMultiPickMassager extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inXML, SCUIMashupMetaData svcMetadata, SCUIContext uiContext) {

		// A fresh document is used, so the query shares no nodes with the request input.
		Document outxmldoc = SCXmlUtil.createDocument("ShipmentLine");
		Element shipmentLine = outxmldoc.getDocumentElement();
		
		Element complexQuery = outxmldoc.createElement("ComplexQuery");
		Element or = outxmldoc.createElement("Or");
		
		//read out ship keys from incoming xml
		Element reqInput = WSCMashupUtils.getRequestInput(uiContext);
		NodeList shipKeys = reqInput.getChildNodes();
		
		// Non-element children such as whitespace text nodes are skipped; for example, three
		// shipment children yield three Exp entries ORed together.
		for(int i=0; i < shipKeys.getLength(); i++) {
			Node node = shipKeys.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) shipKeys.item(i);
				
				Element exp = outxmldoc.createElement("Exp");
				exp.setAttribute("Name", "ShipmentKey");
				exp.setAttribute("Value", e.getAttribute("ShipmentKey"));
				
				or.appendChild(exp);				
			}
		}

		// The Or is added even when the request has no element children, leaving it empty.
		complexQuery.appendChild(or);
		shipmentLine.appendChild(complexQuery);

		return outxmldoc.getDocumentElement();
	}

	@Override
	public Element massageOutput(Element inXML, SCUIMashupMetaData svcMetadata, SCUIContext uiContext) {

		Document outxmldoc = SCXmlUtil.createDocument("Shipment");
					
		// import inXML to the above generated output;
		Element rootElement = (Element) outxmldoc.importNode(inXML, true); // true
		// indicates
		// deep copy
		
		Element shipment = outxmldoc.getDocumentElement();
		// The imported copy becomes the only child of Shipment, so callers find the API output one
		// level deeper than returned.
		shipment.appendChild(rootElement);
		
		return shipment;
	}
	
}
