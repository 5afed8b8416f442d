/*
 * Appends a translated staging-location barcode to a shipment's hold-location list. massageInput
 * moves ShipmentKey out of the request into the UI context, and massageOutput reads it back to
 * fetch the shipment's current HoldLocation. The translated HoldLocationId is checked for a comma,
 * a duplicate entry and the combined length. It is then joined to the existing value with the
 * localized ToteSeparator and saved through the manageStagingLocationShipment mashup, whose result
 * is imported into the output.
 */
package com.ibm.ise.outboundShipment.barcodeTranslation;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.WSCConstants;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISERegisterStagingLocationBarCode extends WSCBaseMashup {
	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// The key is kept in the UI context rather than in the request, and massageOutput reads it
		// back under the same name.
		WSCMashupUtils.addAttributeToUIContext(uiContext,"ShipmentKey",this,eInput.getAttribute("ShipmentKey"));
		eInput.removeAttribute("ShipmentKey");
		return eInput;
	}
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// get hold location separator
		String holdLocationSeparator=SCUILocalizationHelper.getString(uiContext, "ToteSeparator");
		
		//Below element must exist
		NodeList translationNodeList = outEl.getElementsByTagName("Translation");
		
		// Exactly one Translation is required; zero and several translations raise different
		// messages.
		if(translationNodeList.getLength()==0){
			WSCMashupUtils.throwError("MSG_StagingTranslationNotFound", "Staging location not found."); 
		} else if(translationNodeList.getLength()>1){
			WSCMashupUtils.throwError("MSG_MultipleHoldLocationsFound", "Scanned barcode returned multiple data translations."); 
		} else {
			Element eTranslation=(Element)translationNodeList.item(0);				
			String shipmentKey = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext,"ShipmentKey", this);
			// This single-attribute Shipment element feeds both the details lookup and, once
			// HoldLocation is added, the update call.
			Element eShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			eShipmentInput.setAttribute("ShipmentKey", shipmentKey);
			Element eShipmentDetails = (Element) SCUIMashupHelper.invokeMashup("store.view.shipment.getShipmentStagingLocationDetails", eShipmentInput, uiContext);
			String translatedHoldLocation = SCXmlUtil.getAttribute(
					SCXmlUtil.getChildElement(eTranslation,"LocationContextualInfo"), "HoldLocationId");
			String existingStagingLocation = eShipmentDetails.getAttribute("HoldLocation");
			// The existing value may be empty; in that case the translated location becomes the
			// whole list.
			if(isStagingLocationValid(translatedHoldLocation, existingStagingLocation, holdLocationSeparator)){
				String updatedStagingLocation = translatedHoldLocation;
				if(!SCUIUtils.isVoid(existingStagingLocation)){
					// Example: with existing "A1", a separator of ";" and translated "B2", the
					// saved value is "A1;B2".
					updatedStagingLocation = existingStagingLocation+holdLocationSeparator+updatedStagingLocation;
				}
				eShipmentInput.setAttribute("HoldLocation", updatedStagingLocation);
				eShipmentDetails=(Element)SCUIMashupHelper.invokeMashup("store.view.shipment.manageStagingLocationShipment", eShipmentInput, uiContext);
				// The update mashup's result is copied into this mashup's output.
				SCXmlUtil.importElement(eOutput,eShipmentDetails);
			}
		}
		
		return eOutput;

	}
	/**
	 * The checks run in order and the first failing one raises its message; true is returned only
	 * when none fail.
	 */
	private static boolean isStagingLocationValid(String translatedHoldLocation, String existingHoldLocation, String holdLocationSeparator) {
		boolean isValid = true;
		//validate comma
		if(translatedHoldLocation.indexOf(",")>-1){
			isValid = false;
			WSCMashupUtils.throwError("MSG_InvalidHoldLocationText", "Hold Location cannot contain invalid character comma(,).");
		}else if(isDuplicate(existingHoldLocation,translatedHoldLocation)){
			isValid = false;
			WSCMashupUtils.throwError("MSG_DuplicateHoldLocation", "Duplicate Hold Location.");
		}else if(!validateStagingLocationForMaxLength(translatedHoldLocation,existingHoldLocation,holdLocationSeparator)){
			isValid = false;
			WSCMashupUtils.throwError("MSG_HoldLocationExceedsMaxLength", "Staging location value exceeds allowed characters limit.");
		}
		return isValid;
	}
	private static boolean validateStagingLocationForMaxLength(String translatedHoldLocation, String existingHoldLocation, String holdLocationSeparator) {
		// Builds the same joined string that massageOutput would save and compares its length with
		// HOLD_LOCATION_VALUE_MAX_LIMIT, allowing a value exactly at the limit.
		String tempStagingLocation = new String(existingHoldLocation);
		if(!SCUIUtils.isVoid(tempStagingLocation)){
			tempStagingLocation = tempStagingLocation+holdLocationSeparator+translatedHoldLocation;
			if(tempStagingLocation.length()<=WSCConstants.HOLD_LOCATION_VALUE_MAX_LIMIT.intValue()) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	private static boolean isDuplicate(String source, String subItem){
	    // The quoted item is wrapped in word boundaries. For example, "B2" matches in "A1;B2", but
	    // not in "A1;B22", because no boundary lies between the two digits.
	    String pattern = "\\b"+Pattern.quote(subItem)+"\\b";
	    Pattern p=Pattern.compile(pattern);
	    Matcher m=p.matcher(source);
	    return m.find();
	}
}
