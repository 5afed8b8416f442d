/*
 * Packs every remaining unit of a shipment into one container in a single step. massageInput
 * detaches the Containers element from the request and parks it in the UI context under a
 * class-specific key. After the primary call returns the shipment, massageOutput either flags it
 * as already packed or builds a changeShipment request that fills the parked container with one
 * detail per unpacked line. The existing container's contents are read first, so quantities are
 * added to what is already placed in it. A tracking number on a reused container is voided
 * afterwards when ScacIntegrationRequired is Y.
 */
package com.ibm.wsc.shipment.container.pack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PackAllMashup extends WSCBaseMashup {

	public PackAllMashup() {
		super();
	}

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		Element containers = SCXmlUtil.getChildElement(eInput,
				"Containers", true);
		

		// The element is stored before it is removed, so massageOutput can reuse it; the true
		// argument to getChildElement creates an empty Containers element when the request has
		// none.
		uiContext.setAttribute(this.getClass().getSimpleName()+"_Containers", containers);
		// remove Containers element
		SCXmlUtil.removeNode(containers);
		return eInput;
	}

	private Element getShipmentContainerDetails(String shpContKey,SCUIContext uiContext){
		// chain "getShipmentContainerDetails" to get existing ShipmentContainerDetails
		Element getShipmentContainerDetailsInput = SCXmlUtil
				.createDocument("Container")
				.getDocumentElement();
		getShipmentContainerDetailsInput.setAttribute("ShipmentContainerKey",
				shpContKey);
		Element getShipmentContainerDetailsOutput = (Element) SCUIMashupHelper
				.invokeMashup(
						"containerPack_getShipmentContainerDetails",
						getShipmentContainerDetailsInput, uiContext);
		return getShipmentContainerDetailsOutput;
	}
	
	private Element getUnpackedLines(Element inputEl,SCUIContext uiContext){
		Element getShpLinesInput = SCXmlUtil
		.createDocument("ShipmentLine").getDocumentElement();
		getShpLinesInput.setAttribute("ShipmentKey", inputEl
				.getAttribute("ShipmentKey"));
		// call the api that always returns all the shipment lines that are remaining to be packed
		Element getShpLinesOutput = (Element) SCUIMashupHelper
				.invokeMashup("containerPack_getUnpackedLines",
						getShpLinesInput, uiContext);
		return getShpLinesOutput;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		String shpContFlag = eOutput.getAttribute("ShipmentContainerizedFlag");

		// if shipment is already fully packed, flag it and skip packing
		if("03".equalsIgnoreCase(shpContFlag)){
			eOutput.setAttribute("AlreadyPacked", "Y");
			return eOutput;
		}
	
		// The Containers element parked by massageInput is retrieved here; after the change call,
		// the shipment status is updated from the returned output and the context entry is
		// cleared.
		Element changeShpOutput = callChangeShipment(eOutput,(Element)uiContext.getAttribute(this.getClass().getSimpleName()+"_Containers"),uiContext);
		ISEShipmentUtils.updateStatusAccToContainerizedFlag(changeShpOutput, uiContext, null);
		uiContext.removeAttribute(this.getClass().getSimpleName()+"_Containers");
		return changeShpOutput;
	}
	
	private Element callChangeShipment(Element shipmentOutput,Element containers,SCUIContext uiContext){
		
		
		Element changeShpInput = SCXmlUtil.createDocument("Shipment")
				.getDocumentElement();
		changeShpInput.setAttribute("ShipmentKey", shipmentOutput.getAttribute("ShipmentKey"));
		
		Element cont = SCXmlUtil.getChildElement(containers, "Container", true);
		// The container is always sent with zero actual weight and IsPackProcessComplete N,
		// whatever values the request carried for them.
		SCXmlUtil.setAttribute(cont, "ActualWeight", 0.0d);
		SCXmlUtil.setAttribute(cont,"IsPackProcessComplete","N");
		Element contDetails = SCXmlUtil.getChildElement(cont, "ContainerDetails",true);
		
		String shpContKey = cont.getAttribute("ShipmentContainerKey");
		Element existingShpCont = null;
		
		// A container key means an existing container is being refilled; its current details are
		// fetched so that lines already in it keep their placed quantity and their detail key.
		if(!SCUtil.isVoid(shpContKey)){
			existingShpCont = getShipmentContainerDetails(shpContKey,uiContext);
		}
		
		Element shpLines = getUnpackedLines(shipmentOutput,uiContext);

		NodeList shpLineList = shpLines.getElementsByTagName("ShipmentLine");
		Element shpLine = null;
		Element contDtl = null;
		Element existingContDtl = null;
		double qtyRemaining = 0d;
		double qtyInThisContainer =0d;
		for (int i = 0; i < shpLineList.getLength(); i++) {
			shpLine = (Element) shpLineList.item(i);
			// quantity remaining to be packed = quantity - placed quantity
			qtyRemaining = SCXmlUtil.getDoubleAttribute(shpLine, "Quantity")
					- SCXmlUtil.getDoubleAttribute(shpLine, "PlacedQuantity");
			qtyInThisContainer = 0d;
			// if quantity remaining to be packed is not 0 only then add ContainerDetail for this shipment line
			if (qtyRemaining > 0d) {
				contDtl = SCXmlUtil.createChild(contDetails,
						"ContainerDetail");
				contDtl.setAttribute("ShipmentLineKey", shpLine
						.getAttribute("ShipmentLineKey"));
				if(!SCUtil.isVoid(existingShpCont)){
					// check if this shipment line has already been placed in container (to be able to populate quantity correctly)
					// try to populate ContainerDetailsKey
					existingContDtl =SCXmlUtil.getXpathElement(existingShpCont,"//Container/ContainerDetails/ContainerDetail[@ShipmentLineKey='"+shpLine.getAttribute("ShipmentLineKey")+"']");
					if(!SCUtil.isVoid(existingContDtl)){
						// quantity placed exists in container
						qtyInThisContainer = SCXmlUtil.getDoubleAttribute(existingContDtl, "QuantityPlaced");
						contDtl.setAttribute("ContainerDetailsKey", existingContDtl.getAttribute("ContainerDetailsKey"));
					}
				}
				// Worked example: a line with Quantity 10 and PlacedQuantity 6 has 4 left; if 2 of
				// those 6 already sit in this container, the detail is set to 6, the container's
				// full total for that line. Lines with nothing left get no detail, and lines not
				// yet in the container use just the remaining quantity.
				SCXmlUtil.setAttribute(contDtl, "Quantity", qtyRemaining + qtyInThisContainer);
				SCXmlUtil.setAttribute(contDtl, "QuantityPlaced",qtyRemaining + qtyInThisContainer);				
			}
		}

		// The filled Containers element, including the new ContainerDetail children, becomes the
		// body of the changeShipment request.
		SCXmlUtil.importElement(changeShpInput, containers);
		// call changeShipment 
		Element changeShipOutput = (Element) SCUIMashupHelper
				.invokeMashup("containerPack_packAllChangeShipment",
						changeShpInput, uiContext);
		
		if(!SCUtil.isVoid(existingShpCont) && !SCUtil.isVoid(existingShpCont.getAttribute("TrackingNo")) && 
				"Y".equalsIgnoreCase(shipmentOutput.getAttribute("ScacIntegrationRequired"))){
			//if shipment container is already existing, a tracking number is allotted to the container and shipment is scac enabled
			// we need to void tracking number for the existing container
			voidTrackingNumber(shpContKey,shipmentOutput.getAttribute("ShipmentKey"),uiContext);
		}
		return changeShipOutput;
		
	}
	/**
	 * Runs only after the changeShipment call, so the container is already updated when its
	 * tracking number is voided; the mashup's result is discarded.
	 */
	private void voidTrackingNumber(String shpContKey,String shipmentKey,SCUIContext uiContext){
		Element voidTrackingNoInput = SCXmlUtil.createDocument("Container")
		.getDocumentElement();
		voidTrackingNoInput.setAttribute("ShipmentContainerKey", shpContKey);
		voidTrackingNoInput.setAttribute("ShipmentKey", shipmentKey);
		SCUIMashupHelper.invokeMashup("containerPack_voidTrackingNo", voidTrackingNoInput, uiContext);
	}
}
