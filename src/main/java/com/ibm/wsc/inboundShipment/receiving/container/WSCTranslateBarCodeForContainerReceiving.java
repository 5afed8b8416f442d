/*
 * Resolves a scanned barcode to a container on the current shipment and passes it to the container
 * search-and-receive mashup. massageInput saves ShipmentKey and DocumentType in the UI context and
 * removes both from the translation request. massageOutput inspects the translations. With none,
 * it falls back to the raw BarCodeData. With one, it takes the case id and container key from
 * ContainerContextualInfo after checking the shipment. With several, it reports an error. It then
 * calls the search mashup, imports its Receipt or else its Container into the output, and copies
 * ShipmentStatus.
 */
package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCTranslateBarCodeForContainerReceiving extends WSCBaseMashup {
	
	private static YFCLogCategory cat= YFCLogCategory.instance(WSCTranslateBarCodeForContainerReceiving.class.getName());


	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eInput)){
			return null;
		}

		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));
		// Both keys are removed after being saved, so they are not sent with the translation
		// request; massageOutput reads them back from the UI context.
		eInput.removeAttribute("ShipmentKey");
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
		// These empty defaults mean the search uses BarCodeData unless a translation supplies a
		// non-empty CaseId.
		String containerScm = "";	
		String shpContainerKey = "";
		String barCodeData = eOutput.getAttribute("BarCodeData");
		boolean isContainerTranslated = false;
		String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
				 "ShipmentKey", this);
		String documentType = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, 
				"DocumentType", this);
		
		// If barcode data is translated for container
		NodeList translationList = outEl
				.getElementsByTagName("Translation");
		// Having no translation is an error only when BarCodeData is also void; otherwise the raw
		// barcode is searched as a ContainerScm.
		if ((SCUIUtils.isVoid(translationList)) || (translationList.getLength() == 0)) {
			isContainerTranslated = false;
			if(SCUtil.isVoid(barCodeData)) {
				//No container match found. Throw exception.
				WSCMashupUtils.throwError("ApiError_NoContainerBarcodeTranslation",
						"Package not found.");
			}
		} else{
			if (translationList.getLength() > 1) {
					// More than one matches found. Throw error
					WSCMashupUtils
							.throwError(
									"ApiError_MultipleContainerBarcodeTranslation",
									"Scanned barcode returned multiple data translations.");
			} else {
				Element eContainerTranslationInfo = SCXmlUtil.getChildElement((Element) translationList
								.item(0), "ContainerContextualInfo");
				// A translation without ContainerContextualInfo leaves isContainerTranslated
				// false, so the raw barcode is used just as if nothing had been translated.
				if (!SCUtil.isVoid(eContainerTranslationInfo)) {
					String translatedShipmentKey = eContainerTranslationInfo.getAttribute("ShipmentKey");
					containerScm = eContainerTranslationInfo.getAttribute("CaseId");
					shpContainerKey = eContainerTranslationInfo.getAttribute("ShipmentContainerKey");
					
					// The shipment is only checked when a translated key is present; for example,
					// stored S1 with translated S2 is reported, while an empty translated key
					// passes.
					if (!SCUtil.isVoid(translatedShipmentKey)
							&& (!translatedShipmentKey.equals(shipmentKey))) {
						WSCMashupUtils
								.throwError(
										"ApiError_ContainerBelongsToDifferentShipment",
										"Scanned container does not belong to this shipment.");
					}
					if (SCUtil.isVoid(containerScm)) {
						isContainerTranslated = false;
					} else {
						isContainerTranslated = true;
					}
				}
			}
		}	
		
		//Look for container in shipment
		Element getShpContListInput = SCXmlUtil.createDocument("Container")
				.getDocumentElement();
		getShpContListInput.setAttribute("ShipmentKey", shipmentKey);
		getShpContListInput.setAttribute("DocumentType", documentType);
		// Untranslated searches send ContainerScm=BarCodeData only; translated searches send
		// ContainerScm=CaseId plus the translated ShipmentContainerKey.
		if(!isContainerTranslated) {
			getShpContListInput.setAttribute("ContainerScm", barCodeData);
		} else {
			getShpContListInput.setAttribute("ContainerScm", containerScm);
			getShpContListInput.setAttribute("ShipmentContainerKey",shpContainerKey);
		}

		Element getShpContListOutput = (Element) SCUIMashupHelper
							.invokeMashup(
									"store.views.receiving.searchAndReceiveShipmentByContainer",
									getShpContListInput,
									uiContext);
							
		Element receiveOrderOutputFromSearch = SCXmlUtil.getChildElement(getShpContListOutput, "Receipt");
		Element containerIfNotReceived = SCXmlUtil.getChildElement(getShpContListOutput, "Container");
		// The receipt takes priority: the container element is imported only when no Receipt came
		// back.
		if(!SCUtil.isVoid(receiveOrderOutputFromSearch)) {
			SCXmlUtil.importElement(eOutput, receiveOrderOutputFromSearch);
		}
		//otherwise import the container if it is present
		else if(!SCUtil.isVoid(containerIfNotReceived)) {
				SCXmlUtil.importElement(eOutput, containerIfNotReceived);			
		}
			
		// ShipmentStatus is copied from the search result's root element; if it is absent, DOM
		// getAttribute yields an empty string.
		eOutput.setAttribute("ShipmentStatus", getShpContListOutput.getAttribute("ShipmentStatus"));
		
		
		if (cat.isVerboseEnabled())	
			cat.verbose("eOutput is:-"+SCXmlUtil.getString(eOutput));
		
		return eOutput;
	}
}
