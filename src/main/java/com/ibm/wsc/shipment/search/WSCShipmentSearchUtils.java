/*
 * Prepares shipment search requests and enriches their results. On input, a scanned bar code
 * becomes an OrderNo on ShipmentLines/ShipmentLine, and a StatusList is replaced by a ComplexQuery
 * of Status expressions. On output, each shipment gets SLA timing and icon attributes, flags that
 * hide the SLA icon and show the staging location, a display order number and its next action.
 * Due-in threshold code lists are fetched lazily, at most once per call for each of the PICK and
 * SHP delivery methods. Each fetched list is then reused for every shipment of that method.
 */
package com.ibm.wsc.shipment.search;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.List;

import org.w3c.dom.Element;

public class WSCShipmentSearchUtils {

	/**
	 * DeliveryMethod values that select a threshold code type; shipments with any other value get
	 * no threshold list.
	 */
	private static final String PICK_DELIVERY_METHOD = "PICK";
	private static final String SHIP_DELIVERY_METHOD = "SHP";

	/**
	 * Resolves a scanned bar code into an order number and turns the status
	 * list into a complex query on Status.
	 */
	public static Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The bar code runs first, and handleBarCode always removes the BarCode element from the
		// input it returns.
		if (!SCUtil.isVoid(inputEl)
				&& !SCUtil.isVoid(SCXmlUtil.getChildElement(inputEl,
						"BarCode"))) {
			handleBarCode(inputEl, uiContext);
		}
		Element eStatusList = SCXmlUtil.getChildElement(inputEl, "StatusList");
		if (!SCUtil.isVoid(eStatusList)) {
			Element complexQuery = SCXmlUtil.createChild(inputEl,
					"ComplexQuery");
			Element expElement;
			Element orElement = null;
			// The count picks the shape: one status gives ComplexQuery/Exp, while two or more give
			// ComplexQuery/Or with one Exp each. For example, StatusCode 1100 and 1400 become an
			// Or holding two Exp elements. A StatusList with no Status children still leaves an
			// empty ComplexQuery.
			int noOfStatus = SCXmlUtil.getChildren(eStatusList, "Status")
					.size();
			expElement = null;

			for (Element statusElem : SCXmlUtil.getChildren(eStatusList,
					"Status")) {
				String value = SCXmlUtil.getAttribute(statusElem, "StatusCode");
				if (noOfStatus == 1) {
					expElement = SCXmlUtil.createChild(complexQuery, "Exp");
				} else {
					// The Or element is created on the first status and reused for every later
					// one.
					if (SCUtil.isVoid(orElement)) {
						orElement = SCXmlUtil.createChild(complexQuery, "Or");
					}
					expElement = SCXmlUtil.createChild(orElement, "Exp");
				}
				expElement.setAttribute("Name", "Status");
				expElement.setAttribute("Value", value);
			}

			// StatusList is dropped once converted, so only the ComplexQuery form remains in the
			// input.
			inputEl.removeChild(eStatusList);
		}

		return inputEl;
	}

	private static void handleBarCode(Element eInput, SCUIContext uiContext) {
		Element barCodeElem = SCXmlUtil.getChildElement(eInput, "BarCode");
		// A copy is kept because the original is removed next, but its BarCodeData is still needed
		// for the translation call.
		Element oBarCodeElem = (Element) SCXmlUtil.getCopy(barCodeElem);
		eInput.removeChild(barCodeElem);
		// The true flags ask for ShipmentLines and ShipmentLine to be created when missing, so the
		// OrderNo has somewhere to go. This runs even when BarCodeData turns out empty.
		Element shipmentLine = SCXmlUtil.getChildElement(SCXmlUtil
				.getChildElement(eInput, "ShipmentLines", true),
				"ShipmentLine", true);
		if (!SCUtil.isVoid(SCXmlUtil.getAttribute(oBarCodeElem, "BarCodeData"))) {
			// Call Translate BarCode For Order
			Element barCodeTranslation = (Element) SCUIMashupHelper
					.invokeMashup("shipmentSearch_translateBarcodeForOrder",
							oBarCodeElem, uiContext);
			String orderNo = null;
			Element translations = SCXmlUtil.getChildElement(barCodeTranslation,
					"Translations");
			// Integer.parseInt fails with NumberFormatException if TotalNumberOfRecords is absent
			// or not numeric.
			int totalNumRecords = Integer.parseInt(SCXmlUtil.getAttribute(
					translations, "TotalNumberOfRecords"));
			// Zero translations means the raw BarCodeData is used as the order number. Exactly one
			// means the OrderNo comes from the first translation's OrderContextualInfo. More than
			// one is ambiguous and raises an error.
			if (totalNumRecords == 0) {
				// If Translation record is empty, it means that the barcode
				// entered itself is the Order No
				orderNo = SCXmlUtil
						.getAttribute(oBarCodeElem, "BarCodeData");
			} else if (totalNumRecords == 1) {

				orderNo = SCXmlUtil.getAttribute(SCXmlUtil
						.getChildElement(
								SCXmlUtil.getFirstChildElement(translations),
								"OrderContextualInfo"), "OrderNo");
				// A single translation that carries no order number is reported as an error rather
				// than left blank.
				if (SCUIUtils.isVoid(orderNo)) {
					throw new SCUIMashupException(
							"ApiError_noOrderBarcodeTranslation");
				}
			} else {
				throw new SCUIMashupException(
						"ApiError_multipleOrderBarcodeTranslation");
			}
			SCXmlUtil.setAttribute(shipmentLine, "OrderNo", orderNo);
		}

	}

	/**
	 * Stamps SLA, display order number, staging location and next action
	 * attributes on each shipment.
	 */
	public static Element massageOutput(Element apiOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// code => YCD_TIME_RMN_THRSH
		Element timeThresholdCodeListForPick = null;
		// code => YCD_TIME_RMN_SFS
		Element timeThresholdCodeListForShip = null;
		// A void output is replaced by an empty Shipments element, so the loop is skipped and an
		// element is still returned.
		if (SCUtil.isVoid(apiOutput)) {
			apiOutput = SCXmlUtil.createDocument("Shipments").getDocumentElement();
		}
		// Every child element is treated as a shipment, whatever its name.
		List<Element> shipments = SCXmlUtil.getChildrenList(apiOutput);
		// These flags record that a list was already fetched, so each code type is requested at
		// most once per call, even if the fetch returned null.
		boolean pick = false;
		boolean shipInPick = false;

		if (shipments != null && shipments.size() > 0) {
			// One timestamp for the whole list, so every shipment's remaining minutes are measured
			// from the same instant.
			long currentTimeMillis = System.currentTimeMillis();
			for (Element shipment : shipments) {
				// threshold list for the current shipment's delivery method, none for any other
				Element getCommonCodeListOutput = null;
				// Status may be a Status child element or a plain attribute; the child element's
				// value wins when it is non-empty.
				String sStatus = SCXmlUtil
						.getXpathAttribute(shipment, "Status/@Status");
				if (SCUIUtils.isVoid(sStatus)) {
					sStatus = SCXmlUtil.getAttribute(shipment, "Status");
				}
				String sDeliveryMethod = shipment.getAttribute("DeliveryMethod");
				if (!SCUIUtils.isVoid(sDeliveryMethod)
						&& SCUIUtils.equals(WSCShipmentSearchUtils.PICK_DELIVERY_METHOD,
								sDeliveryMethod)) {
					if (!pick) {
						timeThresholdCodeListForPick = getTimingThresholdDataByShipmentType(
								uiContext, WSCShipmentSearchUtils.PICK_DELIVERY_METHOD);
						pick = true;
					}
					getCommonCodeListOutput = timeThresholdCodeListForPick;
				} else if (!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(SHIP_DELIVERY_METHOD,
						sDeliveryMethod)) {
					if (!shipInPick) {
						timeThresholdCodeListForShip = getTimingThresholdDataByShipmentType(
								uiContext, SHIP_DELIVERY_METHOD);
						shipInPick = true;
					}
					getCommonCodeListOutput = timeThresholdCodeListForShip;
				}
				// Shipments without ExpectedShipmentDate get no IsOverdue, TimeRemaining or image
				// attributes.
				String sExpectedShipmentDate = shipment
						.getAttribute("ExpectedShipmentDate");
				if (!SCUIUtils.isVoid(sExpectedShipmentDate)) {
					int minutesRemaining = WSCMashupUtils
							.calculateRemainingMinutes(currentTimeMillis,
									sExpectedShipmentDate);
					String formattedDueInTime = WSCMashupUtils
							.getFormattedTime(minutesRemaining, uiContext);

					/**
					 * Set Overdue tag and Image Attributes
					 */
					if (formattedDueInTime.equals("Overdue")) {
						// The check compares against the literal "Overdue", then the localized
						// text replaces it for the alt text and TimeRemaining.
						shipment.setAttribute("IsOverdue", "true");
						shipment.setAttribute("SLAAttribute", "TIME_OVERDUE");
						formattedDueInTime = SCUILocalizationHelper.getString(
								uiContext, "Overdue");
						shipment.setAttribute("ImageAltText",
								formattedDueInTime);
						shipment.setAttribute("ImageUrl",
								"wsc/resources/css/icons/images/timeOverdue.png");
					} else {
						/**
						 * Supply the SLA image attributes based on the
						 * threshold values
						 */
						shipment.setAttribute("IsOverdue", "false");
						// The array is read as alt text, image URL and SLA attribute. The
						// threshold list passed in is null for delivery methods other than PICK
						// and SHP.
						String[] slaAttributes = WSCMashupUtils
								.getSLAImageAttributesArray(
										getCommonCodeListOutput,
										minutesRemaining);
						shipment.setAttribute("ImageAltText", slaAttributes[0]);
						shipment.setAttribute("ImageUrl", slaAttributes[1]);
						shipment.setAttribute("SLAAttribute", slaAttributes[2]);
					}
					/**
					 * Set formated remaining time and Image Attributes done
					 */
					shipment.setAttribute("TimeRemaining", formattedDueInTime);
				}
				/**
				 * Stamp Attribute Hide Show for SLA Icon
				 */
				stampSLAHideShowAttributes(shipment, sStatus, sDeliveryMethod);
				
				// Passes the raw DisplayOrderNo with "|" and ", " as the separators for the
				// description.
				SCXmlUtil.setAttribute(shipment, "DisplayOrderNoDesc",
						ShipmentUtils.getDisplayOrderNo(
								SCXmlUtil.getAttribute(shipment, "DisplayOrderNo"), 
								"|",
								", ", false));
				//If shipment is staged we need hold location for this shipment
				stampStagingLocationHideShowAttributes(shipment, sStatus);
				// The next action is set last, after all the other attributes on this shipment
				// have been stamped.
				ShipmentUtils.setNextActionForShipment(shipment, uiContext);
			}
		}

		return apiOutput;
	}

	/**
	 * Builds a CommonCode request for the code type that matches the delivery method. It is only
	 * called with PICK or SHP, so codeType is always set.
	 */
	private static Element getTimingThresholdDataByShipmentType(
			SCUIContext uiContext, String deliveryMethod) {

		String codeType = null;
		switch (deliveryMethod) {
		case WSCShipmentSearchUtils.PICK_DELIVERY_METHOD:
			codeType = "YCD_TIME_RMN_THRSH";
			break;

		case SHIP_DELIVERY_METHOD:
			codeType = "YCD_TIME_RMN_SFS";
			break;
		}
		Element commonCodeElement = SCXmlUtil.createDocument("CommonCode")
				.getDocumentElement();
		commonCodeElement.setAttribute("CodeType", codeType);
		try {
			return (Element) SCUIMashupHelper.invokeMashup(
					"common_getCommonCodeListForDueInThresholds",
					commonCodeElement, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
	}

	/**
	 * Marks the shipment to hide the SLA icon for status 1400, or for pick
	 * shipments in status 1100.70.06.30.
	 */
	private static void stampSLAHideShowAttributes(Element shipment,
			String status, String delvMethod) {
		// The match uses contains, not equals, so any status containing 1400 hides the SLA icon.
		// 1100.70.06.30 hides it only when DeliveryMethod is PICK; an SHP shipment in that status
		// keeps the icon.
		if (!SCUIUtils.isVoid(status)
				&& (status.contains("1400") || (SCUIUtils.equals(delvMethod, PICK_DELIVERY_METHOD)
						&& status.contains("1100.70.06.30")))) {
			SCXmlUtil.setAttribute(shipment, "HideSLA", "Y");
		}

	}
	
	private static void stampStagingLocationHideShowAttributes(Element shipment, 
			String status) {
		// The staging location shows only when the status contains one of these five codes and
		// HoldLocation is non-empty. Otherwise "N" is set explicitly, so every shipment carries
		// the attribute.
		if (!SCUIUtils.isVoid(status)
				&& (status.contains("1100.70.06.10")
						|| status.contains("1100.70.06.20")
						|| status.contains("1100.70.06.30")
						|| status.contains("1100.70.06.50")
						|| status.contains("1100.70.06.70"))
				&& !SCUIUtils.isVoid(SCXmlUtil.getAttribute(shipment, "HoldLocation"))) {
			SCXmlUtil.setAttribute(shipment, "ShowStagingLocation", "Y");
		} else {
			SCXmlUtil.setAttribute(shipment, "ShowStagingLocation", "N");
		}
	}

}
