package com.ibm.wsc.shipment;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.ibm.wsc.shipment.batchpick.WSCBatchPickupMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static helpers shared by the shipment mashups: variation attributes of model items, line and
 * item display attributes, display order numbers, next action, container queries and tracking
 * URLs, packing instructions and order notes.
 */
public class ShipmentUtils {

	/**
	 * For a model item (ClassificationCodes/@Model set), fetches the variation attributes of the
	 * item and imports them as an AttributeList under the given ItemDetails. A null ItemDetails
	 * or a non-model item is left alone.
	 */
	public static void appendVariationItemDetails(Element itemDetails, SCUIContext uiContext) {
		Element classificationCodes = SCXmlUtil.getChildElement(itemDetails, "ClassificationCodes");
		if (SCUIUtils.isVoid(classificationCodes) || SCUIUtils.isVoid(SCXmlUtil.getAttribute(classificationCodes, "Model"))) {
			return;
		}
		// ItemDetails carries the ItemID and UnitOfMeasure the item list is queried by.
		Element attributeList = updateShipmentLineVariationAttributes(getCompleteItemList(itemDetails, uiContext));
		if (!SCUIUtils.isVoid(attributeList)) {
			SCXmlUtil.importElement(itemDetails, attributeList);
		}
	}

	/**
	 * Queries by the line's ItemID and UnitOfMeasure and asks only for the DISTINCT_ATTRIBUTES
	 * group type; may return null.
	 */
	public static Element getCompleteItemList(Element shipmentLine, SCUIContext uiContext) {
		Element itemListOutputElement = null;
		Element itemListInputElement = SCXmlUtil.createDocument("Item").getDocumentElement();
		itemListInputElement.setAttribute("ItemID", shipmentLine.getAttribute("ItemID"));
		itemListInputElement.setAttribute("UnitOfMeasure", shipmentLine.getAttribute("UnitOfMeasure"));
		Element itemAttributeGroupTypeList = SCXmlUtil.createChild(itemListInputElement, "ItemAttributeGroupTypeList");
		Element itemAttributeGroupType = SCXmlUtil.createChild(itemAttributeGroupTypeList, "ItemAttributeGroupType");
		SCXmlUtil.setAttribute(itemAttributeGroupType, "ItemAttributeGroupType", "DISTINCT_ATTRIBUTES");
		//call getCompleteItemList with input document 
		itemListOutputElement = (Element) SCUIMashupHelper.invokeMashup("common_getCompleteItemList", itemListInputElement, uiContext);
		return itemListOutputElement;
	}

	/**
	 * Joins a pipe-separated DisplayOrderNo for display, e.g. "A|B" with "|" and ", " gives
	 * "A, B". With showMultiple, more than one order number gives the token "MULTIPLE", which the
	 * callers localize.
	 */
	public static String getDisplayOrderNo(String displayOrderNo, String separator, String displaySeparator,
			boolean showMultiple) {
		if (SCUIUtils.isVoid(displayOrderNo)) {
			return displayOrderNo;
		}
		ArrayList<String> orderNos = new ArrayList<String>();
		for (String orderNo : displayOrderNo.split(Pattern.quote(separator))) {
			if (!SCUIUtils.isVoid(orderNo)) {
				orderNos.add(orderNo.trim());
			}
		}
		if (showMultiple && orderNos.size() > 1) {
			return "MULTIPLE";
		}
		StringBuilder displayText = new StringBuilder();
		for (String orderNo : orderNos) {
			if (displayText.length() > 0) {
				displayText.append(displaySeparator);
			}
			displayText.append(orderNo);
		}
		return displayText.toString();
	}

	/**
	 * Returns the variation text of the output's Item child when it is a model item, and null
	 * otherwise.
	 */
	public static String getItemVariationAttributes(Element output, SCUIContext uiContext) {
		return getModelItemVariation(SCXmlUtil.getChildElement(output, "Item"), uiContext);
	}

	/**
	 * Adds the variation attributes under OrderLine/ItemDetails of every direct ShipmentLine child
	 * whose item is a model item.
	 */
	public static void handleShipmentLineForVariationItem(Element shipmentLines, SCUIContext uiContext) {
		if (SCUIUtils.isVoid(shipmentLines)) {
			return;
		}
		for (Element shipmentLine : SCXmlUtil.getChildren(shipmentLines, "ShipmentLine")) {
			if (shipmentLineContainsModelItem(shipmentLine)) {
				// One getCompleteItemList mashup call is made per model-item line.
				Element itemAttrList = updateShipmentLineVariationAttributes(getCompleteItemList(shipmentLine, uiContext));
				if (!SCUIUtils.isVoid(itemAttrList)) {
					// OrderLine and ItemDetails are present here, because
					// shipmentLineContainsModelItem already required both.
					SCXmlUtil.importElement(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(
							shipmentLine, "OrderLine"), "ItemDetails"), itemAttrList);
				}
			}
		}
	}

	/**
	 * Stamps NextAction on the shipment from its status: BackroomPick while ready for or in
	 * backroom pick, CustomerPick when ready for customer pickup, Pack while ready for or in
	 * packing. Other statuses get no NextAction.
	 */
	public static void setNextActionForShipment(Element shipment, SCUIContext uiContext) {
		// The status is taken from a nested Status element first, then from the shipment itself.
		String status = SCXmlUtil.getXpathAttribute(shipment, "Status/@Status");
		if (SCUIUtils.isVoid(status)) {
			status = SCXmlUtil.getAttribute(shipment, "Status");
		}
		if (SCUIUtils.isVoid(status)) {
			return;
		}
		if (status.contains("1100.70.06.10") || status.contains("1100.70.06.20")) {
			shipment.setAttribute("NextAction", "BackroomPick");
		} else if (status.contains("1100.70.06.30")) {
			shipment.setAttribute("NextAction", "CustomerPick");
		} else if (status.contains("1100.70.06.50") || status.contains("1100.70.06.70")) {
			shipment.setAttribute("NextAction", "Pack");
		}
	}

	/**
	 * True only when OrderLine, ItemDetails and ClassificationCodes all exist and the Model
	 * attribute is not void; any missing level gives false.
	 */
	public static boolean shipmentLineContainsModelItem(Element shipmentLine) {
		// The batch line check reads the same ItemDetails/ClassificationCodes under the OrderLine.
		return WSCBatchPickupMashupUtils.IsBatchLineAModelItem(SCXmlUtil.getChildElement(shipmentLine, "OrderLine"));
	}

	/**
	 * Stamps the image URL on the PrimaryInformation of every Item child of the output, and the
	 * variation text as Variation on the model items.
	 */
	public static void stampAdditionalAttributesOnItems(Element output, SCUIContext uiContext) {
		for (Element item : SCXmlUtil.getChildren(output, "Item")) {
			Element primaryInformation = SCXmlUtil.getChildElement(item, "PrimaryInformation");
			if (!SCUIUtils.isVoid(primaryInformation)) {
				primaryInformation.setAttribute("ImageURL", WSCMashupUtils.getItemImageUrl(primaryInformation));
			}
			String variation = getModelItemVariation(item, uiContext);
			if (!SCUIUtils.isVoid(variation)) {
				item.setAttribute("Variation", variation);
			}
		}
	}

	/**
	 * Stamps the image URL and the variation text on every direct ShipmentLine child of the list
	 * output.
	 */
	public static void stampAdditionalAttributesOnLines(Element shipmentLines, SCUIContext uiContext) {
		if (SCUIUtils.isVoid(shipmentLines)) {
			return;
		}
		for (Element shipmentLine : SCXmlUtil.getChildren(shipmentLines, "ShipmentLine")) {
			stampImageUrlOnLine(shipmentLine);
			stampVariationOnLine(shipmentLine, uiContext);
		}
	}

	/**
	 * Sets ImageURL on a shipment or receipt line from its OrderLine/ItemDetails/PrimaryInformation.
	 * A line without ItemDetails is left alone.
	 */
	public static void stampImageUrlOnLine(Element line) {
		Element itemDetails = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(line, "OrderLine"), "ItemDetails");
		if (!SCUIUtils.isVoid(itemDetails)) {
			line.setAttribute("ImageURL", WSCMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation")));
		}
	}

	/**
	 * Makes sure the container query has a Shipment child and restricts it to shipments expected
	 * to ship before the start of the next day:
	 * <Container><Shipment ExpectedShipmentDate="..." ExpectedShipmentDateQryType="LT"/></Container>
	 */
	public static void stampNextDayAsExpectedShipmentDate(Element containerInput) {
		Calendar nextDay = Calendar.getInstance();
		nextDay.add(Calendar.DAY_OF_MONTH, 1);
		nextDay.set(Calendar.HOUR_OF_DAY, 0);
		nextDay.set(Calendar.MINUTE, 0);
		nextDay.set(Calendar.SECOND, 0);
		nextDay.set(Calendar.MILLISECOND, 0);
		Element shipment = SCXmlUtil.getChildElement(containerInput, "Shipment", true);
		shipment.setAttribute("ExpectedShipmentDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(nextDay.getTime()));
		shipment.setAttribute("ExpectedShipmentDateQryType", "LT");
	}

	/**
	 * Copies the PACK instructions of the line's order line under a PackingInstructions child of
	 * the line. A line without any gets nothing.
	 */
	public static void stampPackingInstructions(Element shipmentLineListOutput, Element shipmentLine) {
		ArrayList<Element> instructions = SCXmlUtil.getElements(shipmentLine,
				"OrderLine/Instructions/Instruction[@InstructionType='PACK']");
		if (instructions.isEmpty()) {
			return;
		}
		Element packingInstructions = SCXmlUtil.createChild(shipmentLine, "PackingInstructions");
		for (Element instruction : instructions) {
			SCXmlUtil.importElement(packingInstructions, instruction);
		}
	}

	/**
	 * Stamps TrackingNoUrl on every Container of the output that has a TrackingNo, when the
	 * tracking user exit is implemented. The URLs are looked up in one call, keyed by ContainerNo.
	 */
	public static void stampTrackingURL(SCUIContext uiContext, Element containerListOutput) {
		NodeList containerList = containerListOutput.getElementsByTagName("Container");
		if (containerList.getLength() == 0) {
			return;
		}
		// The first call only asks whether the user exit exists.
		Element invokeUEInput = SCXmlUtil.createDocument("InvokeUE").getDocumentElement();
		invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "Y");
		Element invokeUEToCheck = (Element) SCUIMashupHelper.invokeMashup("unpack_getTrackingNoFromUE", invokeUEInput, uiContext);
		if (SCUIUtils.isVoid(invokeUEToCheck) || !"Y".equalsIgnoreCase(invokeUEToCheck.getAttribute("IsUserExitImplemented"))) {
			return;
		}
		invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "N");
		Element trackingNumbers = SCXmlUtil.createChild(SCXmlUtil.createChild(invokeUEInput, "XMLData"), "TrackingNumbers");
		for (int i = 0; i < containerList.getLength(); i++) {
			Element container = (Element) containerList.item(i);
			if (!SCUIUtils.isVoid(container.getAttribute("TrackingNo"))) {
				Element trackingNumber = SCXmlUtil.createChild(trackingNumbers, "TrackingNumber");
				trackingNumber.setAttribute("TrackingNo", container.getAttribute("TrackingNo"));
				// ContainerNo is sent as RequestNo so each returned URL can be tied to its container.
				trackingNumber.setAttribute("RequestNo", container.getAttribute("ContainerNo"));
				SCXmlUtil.setAttribute(trackingNumber, "SCAC", SCXmlUtil.getAttribute(container, "SCAC"));
				SCXmlUtil.setAttribute(trackingNumber, "CarrierServiceCode", SCXmlUtil.getAttribute(container, "CarrierServiceCode"));
			}
		}
		if (SCUIUtils.isVoid(SCXmlUtil.getChildElement(trackingNumbers, "TrackingNumber"))) {
			return;
		}
		Element invokeUEOutput = (Element) SCUIMashupHelper.invokeMashup("unpack_getTrackingNoFromUE", invokeUEInput, uiContext);
		if (SCUIUtils.isVoid(invokeUEOutput)) {
			return;
		}
		Map<String, String> urlByContainerNo = new HashMap<String, String>();
		for (Element trackingNumber : SCXmlUtil.getElements(invokeUEOutput, "XMLData/TrackingNumbers/TrackingNumber")) {
			urlByContainerNo.put(trackingNumber.getAttribute("RequestNo"), trackingNumber.getAttribute("URL"));
		}
		for (int i = 0; i < containerList.getLength(); i++) {
			Element container = (Element) containerList.item(i);
			String url = urlByContainerNo.get(container.getAttribute("ContainerNo"));
			if (!SCUIUtils.isVoid(container.getAttribute("TrackingNo")) && !SCUIUtils.isVoid(url)) {
				container.setAttribute("TrackingNoUrl", url);
			}
		}
	}

	/**
	 * Sets variation on the line: the values of the AttributeList under OrderLine/ItemDetails
	 * (added by the variation helpers above), joined with the localized pipe symbol, e.g.
	 * "Red | Large". A line without that list is left alone.
	 */
	public static void stampVariationOnLine(Element line, SCUIContext uiContext) {
		Element itemDetails = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(line, "OrderLine"), "ItemDetails");
		Element attributeList = SCXmlUtil.getChildElement(itemDetails, "AttributeList");
		if (SCUIUtils.isVoid(attributeList)) {
			return;
		}
		String separator = " " + SCUILocalizationHelper.getString(uiContext, "PipeSymbol") + " ";
		StringBuilder variation = new StringBuilder();
		for (Element attribute : SCXmlUtil.getChildren(attributeList, "Attribute")) {
			if (variation.length() > 0) {
				variation.append(separator);
			}
			variation.append(attribute.getAttribute("Value"));
		}
		line.setAttribute("variation", variation.toString());
	}

	/**
	 * Builds, from a getCompleteItemList (or product details) output, an AttributeList with one
	 * Attribute per item attribute of the Item child: the attribute's own details plus Value, the
	 * assigned value's ShortDescription or else its typed value. Returns null when there is none,
	 * or no output.
	 */
	public static Element updateShipmentLineVariationAttributes(Element completeItemList) {
		Element item = SCXmlUtil.getChildElement(completeItemList, "Item");
		if (SCUIUtils.isVoid(item)) {
			return null;
		}
		Element attributeList = SCXmlUtil.createDocument("AttributeList").getDocumentElement();
		for (Element itemAttribute : SCXmlUtil.getElements(item,
				"ItemAttributeGroupTypeList/ItemAttributeGroupType/ItemAttributeGroupList/ItemAttributeGroup/ItemAttributeList/ItemAttribute")) {
			Element sourceAttribute = SCXmlUtil.getChildElement(itemAttribute, "Attribute");
			Element assignedValue = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(itemAttribute, "AssignedValueList"), "AssignedValue");
			String value = "";
			if (!SCUIUtils.isVoid(assignedValue)) {
				value = assignedValue.getAttribute("ShortDescription");
				if (SCUIUtils.isVoid(value)) {
					// DECIMAL reads DoubleValue, INTEGER reads IntegerValue, and any other type reads Value.
					String dataType = SCXmlUtil.getAttribute(sourceAttribute, "DataType");
					String valueAttr = "DECIMAL".equals(dataType) ? "DoubleValue" : "INTEGER".equals(dataType) ? "IntegerValue" : "Value";
					value = assignedValue.getAttribute(valueAttr);
				}
			}
			Element attribute = SCXmlUtil.createChild(attributeList, "Attribute");
			if (!SCUIUtils.isVoid(sourceAttribute)) {
				SCXmlUtil.setAttributes(sourceAttribute, attribute);
			}
			attribute.setAttribute("Value", value);
		}
		if (SCUIUtils.isVoid(SCXmlUtil.getChildElement(attributeList, "Attribute"))) {
			return null;
		}
		return attributeList;
	}

	/**
	 * Fills the container count query for shipments whose carrier needs SCAC integration: the
	 * packed containers of such shipments, <Container><Shipment Status="1300"
	 * ScacIntegrationRequired="Y"/></Container>. Returns the given input.
	 */
	public static Element updateShipmentContainerListInputBasedOnShipmentIntegration(Element containerInput, Element shipment) {
		Element shipmentInput = SCXmlUtil.getChildElement(containerInput, "Shipment", true);
		shipmentInput.setAttribute("Status", "1300");
		shipmentInput.setAttribute("ScacIntegrationRequired", SCXmlUtil.getAttribute(shipment, "ScacIntegrationRequired"));
		return containerInput;
	}

	/**
	 * Adds the note to the order through the unpack add-note mashup:
	 * <Order OrderHeaderKey="..."><Notes><Note .../></Notes></Order>
	 */
	public static void addNoteToOrder(Element note, String orderHeaderKey, SCUIContext uiContext) {
		Element order = SCXmlUtil.createDocument("Order").getDocumentElement();
		order.setAttribute("OrderHeaderKey", orderHeaderKey);
		SCXmlUtil.importElement(SCXmlUtil.createChild(order, "Notes"), note);
		SCUIMashupHelper.invokeMashup("unpack_addNoteToOrder", order, uiContext);
	}

	// Variation text of a model item (ClassificationCodes/@Model set), null for any other item.
	private static String getModelItemVariation(Element item, SCUIContext uiContext) {
		Element classificationCodes = SCXmlUtil.getChildElement(item, "ClassificationCodes");
		if (SCUIUtils.isVoid(classificationCodes) || SCUIUtils.isVoid(SCXmlUtil.getAttribute(classificationCodes, "Model"))) {
			return null;
		}
		return OrderUtils.getVariantItemAttrs(SCXmlUtil.getChildElement(item, "ItemAttributeGroupTypeList"), uiContext);
	}
}
