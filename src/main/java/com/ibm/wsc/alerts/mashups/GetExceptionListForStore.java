/*
 * Paginated inbox mashup for store alerts. Before the API call, it widens the inbox query with one
 * QueueKey expression per queue the user subscribes to. After the call, it fetches shipment
 * details for each alert that carries a ShipmentKey. It works out the due-in text and image from
 * the expected shipment date, using threshold code lists chosen by delivery method, and imports
 * the enriched shipment into the alert.
 */
package com.ibm.wsc.alerts.mashups;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetExceptionListForStore extends WSCBasePaginatedMashup {

	private static final String PICK_DELIVERY_METHOD = "PICK";
	private static final String SHIP_DELIVERY_METHOD = "SHP";

	/**
	 * Threshold code lists cached on the instance. Each is loaded at most once per
	 * massageAPIOutput call, the first time an alert with that delivery method appears.
	 */
	Element timeThresholdCodeListForPick = null;
	Element timeThresholdCodeListForShip = null;

	@Override
	public void massageAPIInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (!SCUtil.isVoid(inputEl)) {
			Element orElem = SCXmlUtil.getXpathElement(inputEl, "//Inbox/ComplexQuery/Or");

			Element userInput = SCXmlUtil.createDocument("User").getDocumentElement();
			Element userOutput = (Element) SCUIMashupHelper.invokeMashup("getUserQueues", userInput, uiContext);
			NodeList queues = userOutput.getElementsByTagName("QueueSubscription");
			for (int i = 0; i < queues.getLength(); i++) {
				Element newExp = SCXmlUtil.createChild(orElem, "Exp");
				newExp.setAttribute("Name", "QueueKey");
				newExp.setAttribute("Value", ((Element) queues.item(i)).getAttribute("QueueKey"));
			}

			String department = userOutput.getAttribute("DepartmentCode");
			if (SCUtil.isVoid(department)) {
			}
		}
	}

	@Override
	public void massageAPIOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (!SCUtil.isVoid(eOutput)) {
			NodeList alerts = eOutput.getElementsByTagName("Inbox");
			Element shipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			String shipmentKey = "";
			Element shipmentOutput = null;
			Element currentAlert = null;
			Element getCommonCodeListOutput = null;
			long currentTimeMillis = System.currentTimeMillis();
			// These flags make the threshold lookup lazy: none is fetched when no alert has that
			// method, and each is fetched once when several alerts do.
			boolean pick = false;
			boolean shipInPick = false;
			for (int i = 0; i < alerts.getLength(); i++) {
				currentAlert = (Element) alerts.item(i);
				shipmentKey = currentAlert.getAttribute("ShipmentKey");
				if (!SCUtil.isVoid(shipmentKey)) {
					// The same input element is reused for every alert; only its ShipmentKey is
					// overwritten.
					shipmentInput.setAttribute("ShipmentKey", shipmentKey);
					shipmentOutput = (Element) SCUIMashupHelper.invokeMashup("alertDetails_getShipmentDetails", shipmentInput,
							uiContext);
					if (!SCUtil.isVoid(shipmentOutput)) {
						String sDeliveryMethod = shipmentOutput.getAttribute("DeliveryMethod");
						String sExpectedShipmentDate = shipmentOutput.getAttribute("ExpectedShipmentDate");
						if (!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(PICK_DELIVERY_METHOD, sDeliveryMethod)) {
							if (!pick) {
								timeThresholdCodeListForPick = getTimingThresholdDataByShipmentType(uiContext,PICK_DELIVERY_METHOD);
								pick = true;
							}
							getCommonCodeListOutput = timeThresholdCodeListForPick;
						} else if (!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(SHIP_DELIVERY_METHOD, sDeliveryMethod)) {
							if (!shipInPick) {
								timeThresholdCodeListForShip = getTimingThresholdDataByShipmentType(uiContext,SHIP_DELIVERY_METHOD);
								shipInPick = true;
							}
							getCommonCodeListOutput = timeThresholdCodeListForShip;
						}

						if (!SCUIUtils.isVoid(sExpectedShipmentDate)) {
							int minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentTimeMillis,
									sExpectedShipmentDate);
							String formattedDueInTime = WSCMashupUtils.getFormattedTime(minutesRemaining, uiContext);
							// The formatter's result is compared with the literal "Overdue" and
							// only then localized. Overdue alerts get a fixed image rather than a
							// threshold image.
							if (formattedDueInTime.equals("Overdue")) {
								formattedDueInTime = SCUILocalizationHelper.getString(uiContext, "Overdue");
								shipmentOutput.setAttribute("IsOverdue", "true");
								shipmentOutput.setAttribute("ImageAltText", formattedDueInTime);
								shipmentOutput.setAttribute("ImageUrl", "wsc/resources/css/icons/images/timeOverdue.png");
							} else {
								shipmentOutput.setAttribute("IsOverdue", "false");
								// A non-overdue time picks its alt text and image from the
								// threshold list of the alert's delivery method.
								String[] imageAttributes = getImageAttributesArray(getCommonCodeListOutput, minutesRemaining);
								shipmentOutput.setAttribute("ImageAltText", imageAttributes[0]);
								shipmentOutput.setAttribute("ImageUrl", imageAttributes[1]);
							}
							
							shipmentOutput.setAttribute("TimeRemaining", formattedDueInTime);
						}
						// The shipment, with the added due-in attributes, becomes part of the
						// alert element returned to the UI.
						SCXmlUtil.importElement(currentAlert, shipmentOutput);
					}
				}
			}
		}
	}
	
	/**
	 * PICK reads the YCD_TIME_RMN_THRSH code type and SHP reads YCD_TIME_RMN_SFS. Any other value
	 * would leave the code type null.
	 */
	private Element getTimingThresholdDataByShipmentType(SCUIContext uiContext, String deliveryMethod) {
		String codeType = null;
		switch (deliveryMethod) {
		case PICK_DELIVERY_METHOD:
			codeType = "YCD_TIME_RMN_THRSH";
			break;
		case SHIP_DELIVERY_METHOD:
			codeType = "YCD_TIME_RMN_SFS";
			break;

		}

		Element commonCodeElement = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
		commonCodeElement.setAttribute("CodeType", codeType);
		try{
		return (Element) SCUIMashupHelper.invokeMashup("common_getCommonCodeListForDueInThresholds", commonCodeElement, uiContext);
		}catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}

	}

	/**
	 * Uses list order. With CodeValues 60 then 240 and 90 minutes remaining, 60 fails and 240
	 * matches, giving that code's short and long descriptions. If nothing matches, or the list is
	 * empty, both entries stay null.
	 */
	private String[] getImageAttributesArray(Element commonCodeList, int remainingMinutes) {
		String[] imageAttributes = new String[2];

		List<Element> commonCodes = SCXmlUtil.getChildrenList(commonCodeList);

		if (commonCodes != null && commonCodes.size() > 0) {

			// The first code whose threshold covers the remaining minutes decides the image
			for (Element commonCode : commonCodes) {
				long codeValue = Long.valueOf(commonCode.getAttribute("CodeValue"));
				if (remainingMinutes <= codeValue) {
					imageAttributes[0] = commonCode.getAttribute("CodeShortDescription");
					imageAttributes[1] = commonCode.getAttribute("CodeLongDescription");
					break;
				}

			}
		}
		return imageAttributes;
	}

}
