/*
 * Looks up a single container on a shipment and receives it if it has not been received yet.
 * massageInput saves ShipmentKey and DocumentType in the UI context and drops DocumentType from
 * the search request. massageOutput reads both back and requires exactly one Container in the
 * search result. It then either calls the receive mashup and merges the receipt into the output,
 * or flags the container as already received. Both paths end by stamping the shipment status on
 * the output.
 */
package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCSearchAndReceiveShipmentByContainer extends WSCBaseMashup {

	private static YFCLogCategory cat= YFCLogCategory.instance(WSCSearchAndReceiveShipmentByContainer.class.getName());
	
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// A void request yields null rather than a massaged element, and the same holds for a void
		// output below.
		if (SCUtil.isVoid(eInput)){
			return null;
		}

		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));
		eInput.removeAttribute("DocumentType");
		
		if (cat.isVerboseEnabled())
            cat.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));
		
		return eInput;
	}
	
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eOutput)){
			return null;
		}
		Element container = null;
		String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				 "ShipmentKey", this);
		String documentType = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, 
				"DocumentType", this);
		
		// getElementsByTagName searches all descendants, so nested Container elements count too;
		// zero matches or more than one match is reported through throwError.
		NodeList contNL = eOutput.getElementsByTagName("Container");
		if (contNL.getLength() == 0) {
			WSCMashupUtils.throwError("ApiError_NoContainerBarcodeTranslation", "Container not found.");
		} else if(contNL.getLength() >1) {
			WSCMashupUtils.throwError("ApiError_MultipleContainersFound", "Multiple containers found.");
		} else {
			container = (Element) contNL.item(0);
		}
		
		// Only an IsReceived value of exactly N triggers receiving; any other value, including an
		// absent one (an empty string from DOM getAttribute), takes the already-received branch.
		if("N".equals(container.getAttribute("IsReceived"))) {
			Element receiveOrderInput = SCXmlUtil.createDocument("Receipt")
					.getDocumentElement();
			receiveOrderInput.setAttribute("ShipmentKey", shipmentKey);
			receiveOrderInput.setAttribute("DocumentType", documentType);
			// The disposition code is the default for the document type, and the case id sent is
			// the container's ContainerScm.
			receiveOrderInput.setAttribute("DispositionCode", WSCReceivingUtils.getDefaultDispositionCode(documentType, uiContext));
			receiveOrderInput.setAttribute("CaseId", container.getAttribute("ContainerScm"));
			receiveOrderInput.setAttribute("ShipmentContainerKey", container.getAttribute("ShipmentContainerKey"));
			
			Element receiveOrderOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.receiveContainer", receiveOrderInput, uiContext);
			SCXmlUtil.importElement(eOutput, receiveOrderOutput);
		}
		//if container already received we import nothing and add a flag to the container
		else {
			container.setAttribute("ContainerAlreadyReceived", "Y");
		}
		
				
		WSCReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);
		
		if (cat.isVerboseEnabled())
        	cat.verbose("eOutput is:-" + SCXmlUtil.getString(eOutput));

		return eOutput;
	}
}
