/*
 * Post-processes a shipment list response for display by giving each shipment a TotalLines count
 * taken from its ShipmentLines TotalNumberOfRecords. That count drops by one for each line whose
 * order line has KitCode BUNDLE. Shipments with DeliveryMethod PICK also get the first
 * PersonInfoMarkFor from their order lines copied to the shipment level, while SHP shipments get
 * only the bundle adjustment. For each delivery method seen, the due-in threshold common code list
 * is fetched at most once per response and kept in an instance field. getImageAttributesArray maps
 * a count of remaining minutes onto such a list.
 */
package com.ibm.ise.outboundShipment.common;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * massages the shipment list output
 *
 */
public class ISFMassageGetShipmentListOutput extends WSCBaseMashup{

	/**
	 * PICK/SHIP delivery methods
	 */
	private static final String PICK_DELIVERY_METHOD = "PICK";
	/**
	 * These values double as the switch labels in getTimingThresholdDataByShipmentType, where they
	 * select the threshold code type.
	 */
	private static final String SHIP_DELIVERY_METHOD = "SHP";
	/**
	 * Hold the most recently fetched threshold lists; each massageOutput call that sees a shipment
	 * of that method overwrites them.
	 */
	Element timeThresholdCodeListForPick = null;
	Element timeThresholdCodeListForShip = null;

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		List<Element> shipments = SCXmlUtil.getChildrenList(eOutput);
		// pick and shipInPick make each threshold list load once per response, on the first
		// shipment of that method, rather than once per shipment.
		boolean pick = false;
		boolean shipInPick = false;
		if(shipments != null && shipments.size() > 0 ) {
			Element getCommonCodeListOutput = null;
			System.currentTimeMillis();
			uiContext.getUserPreferences().getLocale().getLocaleCode();

			for ( Element shipment : shipments ) {

				Element shipmentLines = SCXmlUtil.getChildElement(shipment, "ShipmentLines");
				// TotalLines must be set here before the bundle adjustment parses it; for example,
				// TotalNumberOfRecords "5" with two bundle lines ends as "3".
				if (!SCUIUtils.isVoid(shipmentLines)) {
					String numOfProducts = shipmentLines.getAttribute("TotalNumberOfRecords");
					shipment.setAttribute("TotalLines", numOfProducts);
				}
				shipment.getAttribute("Status");

				String sDeliveryMethod = shipment.getAttribute("DeliveryMethod");
				// Delivery methods other than PICK and SHP leave the shipment with only its
				// TotalLines.
				if(!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals("PICK",sDeliveryMethod)) {
					if ( !pick ) {
						timeThresholdCodeListForPick = getTimingThresholdDataByShipmentType(uiContext,PICK_DELIVERY_METHOD);
						pick = true;
					}
					getCommonCodeListOutput = timeThresholdCodeListForPick;
					stampPickRecipientInforAtShipment(shipment);
				}else if (!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals("SHP",sDeliveryMethod)) {
					// For SHP shipments, every line that has an order line is checked for a bundle
					// kit code.
					ArrayList<Element> eShipmentLineList = SCXmlUtil.getChildren(
							SCXmlUtil.getChildElement(shipment, "ShipmentLines"),"ShipmentLine");
					Iterator<Element> eShipmentLineListItr = eShipmentLineList.iterator();
					while(eShipmentLineListItr.hasNext()){
						Element eShipmentLine = eShipmentLineListItr.next();
						
						Element eOrderLine = SCXmlUtil.getChildElement(eShipmentLine,"OrderLine");
						if(!SCUIUtils.isVoid(eOrderLine)){
							
							validateShipmentLineForBundle(shipment, eOrderLine);
							
						}
					}
					if ( !shipInPick ) {
						timeThresholdCodeListForShip = getTimingThresholdDataByShipmentType(uiContext,SHIP_DELIVERY_METHOD);
						shipInPick = true;
					}
					getCommonCodeListOutput = timeThresholdCodeListForShip;
				}
			}
		}
		return eOutput;
	}

	/**
	 * decrements the shipment's TotalLines for each bundle order line.
	 * @param shipment
	 * @param eOrderLine
	 */
	private void validateShipmentLineForBundle(Element shipment, Element eOrderLine) {
		String kitcode = eOrderLine.getAttribute("KitCode");
		//Bundle lines are not counted.
		if(!SCUIUtils.isVoid(kitcode) && SCUIUtils.equals(kitcode, "BUNDLE")){
			String numOfProducts = shipment.getAttribute("TotalLines");
			// TotalLines must hold an integer, or Integer.parseInt throws NumberFormatException,
			// for example when ShipmentLines was absent and TotalLines was never set.
			int noOfShipmentLines = Integer.parseInt(numOfProducts);

			noOfShipmentLines--;
			shipment.setAttribute("TotalLines", String.valueOf(noOfShipmentLines));
		}
	}

	/**
	 * stamps the first pick recipient information found on the shipment lines
	 * at outer shipment level.
	 * @param shipment
	 */
	private void stampPickRecipientInforAtShipment(Element shipment) {
		ArrayList<Element> eShipmentLineList = SCXmlUtil.getChildren(
				SCXmlUtil.getChildElement(shipment, "ShipmentLines"),"ShipmentLine");
		boolean recipientStamped = false;
		Iterator<Element> eShipmentLineListItr = eShipmentLineList.iterator();
		while(eShipmentLineListItr.hasNext()){
			Element eShipmentLine = eShipmentLineListItr.next();
			Element eOrderLine = SCXmlUtil.getChildElement(eShipmentLine,"OrderLine");
			if(!SCUIUtils.isVoid(eOrderLine)){
				
				// For pick shipments the bundle count happens inside this loop, over every line.
				validateShipmentLineForBundle(shipment, eOrderLine);
				
			}
			Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOrderLine,"PersonInfoMarkFor");
			// importElement puts a copy of the recipient under the shipment; later lines are still
			// walked for bundle counting after the flag is set.
			if(!recipientStamped && !SCUIUtils.isVoid(ePersonInfoMarkFor)){
				SCXmlUtil.importElement(shipment, ePersonInfoMarkFor);
				recipientStamped = true; // Only the first recipient is stamped.
			}
		}
	}

	/**
	 * return the common code list for fetching imaging attributes
	 * @param uiContext
	 * @param deliveryMethod
	 * @return the common code list for the delivery method's threshold code type
	 */
	private Element getTimingThresholdDataByShipmentType(SCUIContext uiContext, String deliveryMethod) {
		String codeType = null;
		// Any method other than the two constants leaves codeType null.
		switch (deliveryMethod) {
		case PICK_DELIVERY_METHOD :
			codeType = "YCD_TIME_RMN_THRSH";
			break;
		case SHIP_DELIVERY_METHOD :
			codeType = "YCD_TIME_RMN_SFS";
			break;
		default:
			break;
		}
		Element commonCodeElement = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
		commonCodeElement.setAttribute("CodeType", codeType);
		try {
			return (Element)SCUIMashupHelper.invokeMashup("common_getCommonCodeListForDueInThresholds",commonCodeElement,uiContext);

		}
		catch (APIManager.XMLExceptionWrapper e) {
			// The wrapper exception reaches the caller unchanged.
			throw e;
		}
	}

	// Returns the descriptions and name of the first common code whose value is not below the remaining minutes.
	private String[] getImageAttributesArray(Element commonCodeList, int remainingMinutes) {
		String[] imageAttributes = new String[3];
		List<Element> commonCodes = SCXmlUtil.getChildrenList(commonCodeList);
		if((commonCodes != null) && (commonCodes.size() > 0))
			for(Element commonCode : commonCodes)
			{
				// Codes are taken in list order, so the first CodeValue at or above the remaining
				// minutes wins; for example, values 30, 60 and 120 with 45 minutes pick the 60
				// entry. If none qualifies, all three slots stay null, and a non-numeric CodeValue
				// throws NumberFormatException.
				long codeValue = Long.valueOf(commonCode.getAttribute("CodeValue"));
				if(remainingMinutes <= codeValue) {
					imageAttributes[0] = commonCode.getAttribute("CodeShortDescription");
					imageAttributes[1] = commonCode.getAttribute("CodeLongDescription");
					imageAttributes[2] = commonCode.getAttribute("CodeName");
					break;
				}
			}
		return imageAttributes;
	}
}
