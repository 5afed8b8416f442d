/*
 * Deletes a shipment container and, when the request carries a Note, adds that note to each
 * distinct order whose lines were in the container. massageInput stores the note, the order keys
 * and the status mashup id in the UI context under class-prefixed names and strips them from the
 * input. massageOutput reads them back after the delete, so both hooks must run in that order in
 * the same context. The order keys are gathered before the delete, while the container's lines can
 * still be read.
 */
package com.ibm.wsc.shipment.container.unpack.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UnpackDeleteContainerMashup extends WSCBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory.instance(UnpackDeleteContainerMashup.class.getName());

	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		Element note = SCXmlUtil.getChildElement(eInput, "Note");
		if(!SCUtil.isVoid(note)){
			uiContext.setAttribute(this.getClass().getSimpleName()+"_"+ "Note", note);
			SCXmlUtil.removeNode(note);
		
			Element containers = SCXmlUtil.getChildElement(eInput, "Containers");
			Element container = SCXmlUtil.getChildElement(containers, "Container");
			String shipmentContainerKey = SCXmlUtil.getAttribute(container, "ShipmentContainerKey");
			
			Element getShipmentContainerDetailsInput = SCXmlUtil.createDocument("Container").getDocumentElement();
			getShipmentContainerDetailsInput.setAttribute("ShipmentContainerKey", shipmentContainerKey);
			
			Element getShipmentContainerDetailOutput = (Element) SCUIMashupHelper.invokeMashup("unpack_getShipmentContainerDetails", getShipmentContainerDetailsInput, uiContext);
			// getElementsByTagName matches ShipmentLine elements at any depth, and duplicate
			// OrderHeaderKeys are skipped, so lines for orders A, A, B give the list [A, B] and
			// each order gets one note.
			NodeList shpLineList = getShipmentContainerDetailOutput.getElementsByTagName("ShipmentLine");
			
			ArrayList<String> orderHeaderKeyList = new ArrayList<String>();
			for(int i=0; i<shpLineList.getLength(); i++){
				String ohkey = ((Element)shpLineList.item(i)).getAttribute("OrderHeaderKey");
				if(!orderHeaderKeyList.contains(ohkey)){
					orderHeaderKeyList.add(ohkey);
				}
			}
			uiContext.setAttribute(this.getClass().getSimpleName() + "_" + "OrderHeaderKeyList", orderHeaderKeyList);
		}
		// The status mashup id is stored and removed whether or not a Note is present.
		String changeShipmentMashupId = eInput.getAttribute("ChangeShipmentStatusMashupId");
		uiContext.setAttribute(this.getClass().getSimpleName() + "_" + "ChangeShipmentStatusMashupId", changeShipmentMashupId);
		eInput.removeAttribute("ChangeShipmentStatusMashupId");
		return eInput;
	}


	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.beginTimer("UnpackDeleteContainerMashup massageOutput");
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// Status is updated using the stored mashup id; when that call returns nothing, eOutput is
		// returned instead.
		Element returnOutput = ISEShipmentUtils.updateStatusAccToContainerizedFlag(eOutput, uiContext,
				(String) uiContext.getAttribute(this.getClass().getSimpleName() + "_" + "ChangeShipmentStatusMashupId"));
		if(SCUtil.isVoid(returnOutput)) {
			returnOutput = eOutput; 
		}
		// The pack-complete flag is updated on eOutput, which is the element returned when the
		// status update yields nothing.
		ISEShipmentUtils.updateIsPackProcessCompleteFlag(eOutput, uiContext);
		
		Element note = (Element) uiContext.getAttribute(this.getClass().getSimpleName() + "_" + "Note");
		// The order key list is stored only together with the note in massageInput, so it is read
		// here only when a note was saved.
		if(!SCUtil.isVoid(note)){
			@SuppressWarnings("unchecked")
			ArrayList<String> orderHeaderKeyList = (ArrayList<String>) uiContext.getAttribute(this.getClass().getSimpleName() + "_" + "OrderHeaderKeyList");
			Iterator<String> ohKeyItr = orderHeaderKeyList.iterator();
			while(ohKeyItr.hasNext()){
				ShipmentUtils.addNoteToOrder(note, ohKeyItr.next(), uiContext);
			}
		}
		logger.endTimer("UnpackDeleteContainerMashup massageOutput");
		return returnOutput;
	}

}
