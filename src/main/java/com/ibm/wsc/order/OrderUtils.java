package com.ibm.wsc.order;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides utility methods for Order.
 *
 */
public class OrderUtils {

	/**
	 * Massage the order line: flag whether the expected date falls on today, stamp the image URL
	 * and the variation attributes.
	 * 
	 * @param eorderln The Order Line
	 */
	public static void massageOrderLine(Element eorderln, SCUIContext uiContext) {
		// Sampled before any parsing; the "today" window below is built from a second clock read
		// on the Calendar, so the two can differ by the few milliseconds spent in between.
		long currentTimeMillis = System.currentTimeMillis();

		// Only SHP and PICK get a flag; any other delivery method leaves sExpectedDate null and
		// stamps neither IsEarliestShipDateToday nor IsReqShipDateToday.
		String deliverymethod = eorderln.getAttribute("DeliveryMethod");
		String sExpectedDate = null;
		if (SCUIUtils.equals(deliverymethod, "SHP")) {
			sExpectedDate = eorderln.getAttribute("EarliestShipDate");
			// The flag defaults to N and is raised to Y only by the window checks below.
			eorderln.setAttribute("IsEarliestShipDateToday","N");
			//if carrier code is set, then set the attribute to have the MAX_DELIVERY date
			if(!SCUIUtils.isVoid(eorderln.getAttribute("CarrierServiceCode"))){
				// With a carrier service code, the MAX_DELIVERY committed date replaces
				// EarliestShipDate both for the today check and as CommittedDate. If no
				// MAX_DELIVERY entry exists this yields null and the today check is skipped.
				sExpectedDate = getMaxDeliveryDateForOrderLine(eorderln);
				eorderln.setAttribute("CommittedDate",sExpectedDate); 
			}
		} else if (SCUIUtils.equals(deliverymethod, "PICK")) {
			sExpectedDate = eorderln.getAttribute("ReqShipDate");
			eorderln.setAttribute("IsReqShipDateToday","N");
		}
		if (!SCUIUtils.isVoid(sExpectedDate)) {
			YTimestamp expectedDate = YTimestamp.newMutableTimestamp(sExpectedDate);

			long expectedDateMillis = expectedDate.getTime();
	
			// Positive means the expected date lies before now, negative means after it.
			long millisDifference = currentTimeMillis - expectedDateMillis;
	
			Calendar c = Calendar.getInstance();
			long now = c.getTimeInMillis();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Milliseconds elapsed since local midnight. At 10:00 this is 36,000,000, leaving
			// 50,400,000 until the next midnight.
			long passed = now - c.getTimeInMillis();
			// 86,400,000 fits in an int, so the int product does not overflow before widening.
			long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
			long millisecondsUntilMidnight = MILLIS_IN_DAY - passed;
	
			// At 10:00, an 08:00 expected time gives a difference of 7,200,000, which is within
			// 36,000,000, so it counts as today. A 23:00 time gives -46,800,000, whose absolute
			// value is within 50,400,000, so it also counts as today.
			if (millisDifference > 0) { // Expected date is in the past.
				// Determine, based on whether millisDifference falls into milliseconds since midnight up to right now, whether expected date falls into today.
				// Closed interval [0 passed] contains expected dates from midnight to current time.
				if (millisDifference <= passed) {
					if (SCUIUtils.equals(deliverymethod, "SHP") ) {
						eorderln.setAttribute("IsEarliestShipDateToday","Y");
					} else if (SCUIUtils.equals(deliverymethod, "PICK")) {
						eorderln.setAttribute("IsReqShipDateToday","Y");
					}
				}
			} else { // Expected date is in the future.
				// Determine,based on whether millisDifference's absolute value is <= milliseconds to midnight, whether expected date falls into today.
				millisDifference = Math.abs(millisDifference); // make the difference positive for the comparison!
				if (millisDifference <= millisecondsUntilMidnight) {
					if (SCUIUtils.equals(deliverymethod, "SHP") ) {
						eorderln.setAttribute("IsEarliestShipDateToday","Y");
					} else if (SCUIUtils.equals(deliverymethod, "PICK")) {
						eorderln.setAttribute("IsReqShipDateToday","Y");
					}
				}
			}
		}

		//stamp image URL
		String sImageUrl = "";
		// ImageURL is always stamped, as an empty string when ItemDetails is absent.
		Element eItemDetails = SCXmlUtil.getChildElement(eorderln, "ItemDetails");
		if (!SCUIUtils.isVoid(eItemDetails)) {
			Element ePrimaryInfo = SCXmlUtil.getChildElement(eItemDetails, "PrimaryInformation");
			sImageUrl = WSCMashupUtils.getItemImageUrl(ePrimaryInfo);
		}
		eorderln.setAttribute("ImageURL", sImageUrl);	
		
		Element classificatonCodesElem = SCXmlUtil.getChildElement(eItemDetails,"ClassificationCodes");
		String model = null;
		if(!SCUIUtils.isVoid(classificatonCodesElem)){
			model = SCXmlUtil.getAttribute(classificatonCodesElem, "Model");
		}
		if(!SCUIUtils.isVoid(model)){
			Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(eItemDetails, "ItemAttributeGroupTypeList");
			// The attribute group list must be read here, before it is removed from ItemDetails
			// just below. This method stamps "variation", while
			// stampVariationAttributeForOrderLine stamps "VariationAttrs".
			String variation = getVariantItemAttrs(eItemAttributeGroupTypeList,uiContext);
			eorderln.setAttribute("variation", variation);
			// remove ItemAttributeGroupTypeList once the variation is stamped.
			if (!SCUIUtils.isVoid(eItemAttributeGroupTypeList)) {
				eItemDetails.removeChild(eItemAttributeGroupTypeList);
			}
		}
	}

	/**
	 * Stamps the variation attributes to order line output
	 * @param uiContext context object
	 * @param orderLineEle The OrderLine
	 */
	public static void stampVariationAttributeForOrderLine(SCUIContext uiContext, Element orderLineEle){
		Element eItemDetails = SCXmlUtil.getChildElement(orderLineEle, "ItemDetails");
		if (!SCUIUtils.isVoid(eItemDetails)) {
			Element classificatonCodesElem = SCXmlUtil.getChildElement(eItemDetails,"ClassificationCodes");
			// Variation text is built only for model items, that is, lines whose
			// ClassificationCodes carry a non-void Model.
			if(!SCUIUtils.isVoid(classificatonCodesElem) && !SCUIUtils.isVoid(SCXmlUtil.getAttribute(classificatonCodesElem, "Model"))){
				Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(eItemDetails, "ItemAttributeGroupTypeList");
				String variation = getVariantItemAttrs(eItemAttributeGroupTypeList,uiContext);
				orderLineEle.setAttribute("VariationAttrs", variation);
				// remove ItemAttributeGroupTypeList once the variation is stamped.
				if (!SCUIUtils.isVoid(eItemAttributeGroupTypeList)) {
					eItemDetails.removeChild(eItemAttributeGroupTypeList);
				}
			}
		}
	}

	/**
	 * Stamps the Image URL to order line output
	 * @param uiContext context object
	 * @param orderLineEle The OrderLine
	 */
	public static void stampItemImageURLForOrderLine(SCUIContext uiContext, Element orderLineEle) {
		//stamp image URL
		String sImageUrl = "";
		Element eItemDetails = SCXmlUtil.getChildElement(orderLineEle, "ItemDetails");
		if (!SCUIUtils.isVoid(eItemDetails)) {
			Element ePrimaryInfo = SCXmlUtil.getChildElement(eItemDetails, "PrimaryInformation");
			sImageUrl = WSCMashupUtils.getItemImageUrl(ePrimaryInfo);
		}
		orderLineEle.setAttribute("ImageURL", sImageUrl);		
	}

	/**
	 * Stamps the Violation description to order's ReturnPolicyViolations
	 * @param orderLineEle The OrderLine
	 */
	public static void stampPolicyViolationDescriptionForOrderLine(Element orderLineEle) {
		List<Element> pendingApprovalVioMsgList = new ArrayList<Element>();
		List<Element> rejectedLineVioMsgList = new ArrayList<Element>();

		// Both flags start at N and are raised only by the checks below. The two source lists are
		// removed afterwards, so the output keeps only ReturnPolicyViolation children plus the
		// flags.
		Element eReturnPolicyViolations = SCXmlUtil.getChildElement(orderLineEle, "ReturnPolicyViolations", true);
		eReturnPolicyViolations.setAttribute("HasViolations", "N");
		eReturnPolicyViolations.setAttribute("CannotBeOverridden", "N");

		// Process the Transaction Approver List
		Element eTransactionApproverList = SCXmlUtil.getChildElement(
				eReturnPolicyViolations, "TransactionApproverList");
		if (!SCUIUtils.isVoid(eTransactionApproverList)) {
			// Status 1100 counts as pending approval and 1300 or 1500 as rejected. Any other
			// status adds only to numOfViolations.
			int pendingApprovalLineCount = 0, rejectedLineCount = 0, numOfViolations = 0;
			List<Element> transactionApproverList = SCXmlUtil.getChildrenList(eTransactionApproverList);
			if (transactionApproverList.size() > 0) {
				for (Element eTransactionApprover : transactionApproverList) {
					// The message lists are declared outside this block and are cleared before the
					// non-approval section, so entries collected here are emitted only once.
					List<Element> eTransactionApprovalStatusList = SCXmlUtil
					.getChildrenList(SCXmlUtil.getChildElement(eTransactionApprover,
							"TransactionApprovalStatusList", true));
					if (eTransactionApprovalStatusList.size() > 0) {
						for (Element eTransactionApprovalStatus : eTransactionApprovalStatusList ) {
							List<Element> eTransactionViolationList = SCXmlUtil.getChildrenList(eTransactionApprovalStatus);
							if (eTransactionViolationList.size() > 0) {
								for (Element eTransactionViolation : eTransactionViolationList) {
									numOfViolations++;
									if (SCUtil.equals(eTransactionViolation.getAttribute("Status"), "1100")) {
										pendingApprovalLineCount++;
										pendingApprovalVioMsgList.add(eTransactionViolation);
									} else if (SCUtil.equals(eTransactionViolation.getAttribute("Status"), "1300")
											|| SCUtil.equals(eTransactionViolation.getAttribute("Status"), "1500")) {
										rejectedLineCount++;
										rejectedLineVioMsgList.add(eTransactionViolation);
									}
								}
							}
						}
					}
				}

				// Any rejected violation outweighs pending ones. Only rejected messages are shown
				// then, and the line is marked as not overridable.
				if (numOfViolations > 0 && pendingApprovalLineCount > 0 && rejectedLineCount == 0) {
					appendViolationMessagesToOrderLine(eReturnPolicyViolations, pendingApprovalVioMsgList);
					eReturnPolicyViolations.setAttribute("HasViolations", "Y");
				} else if (rejectedLineCount > 0) {
					appendViolationMessagesToOrderLine(eReturnPolicyViolations, rejectedLineVioMsgList);
					eReturnPolicyViolations.setAttribute("CannotBeOverridden", "Y");
				}
			}
			eReturnPolicyViolations.removeChild(eTransactionApproverList);
		}

		/* Process the Non-Approval Transaction Violation List */
		Element nonApprTransVioListEle = SCXmlUtil.getChildElement(
				eReturnPolicyViolations, "NonApprovalTransactionViolationList");
		if (!SCUIUtils.isVoid(nonApprTransVioListEle)) {
			int pendingApprovalLineCount = 0, rejectedLineCount = 0;
			pendingApprovalVioMsgList.clear(); rejectedLineVioMsgList.clear();
			List<Element> eTransactionViolationList = SCXmlUtil
			.getChildrenList(nonApprTransVioListEle);

			if (eTransactionViolationList.size() > 0) {
				for (Element eTransactionViolation : eTransactionViolationList) {
					if (SCUtil.equals(eTransactionViolation.getAttribute("Status"), "1100")) {
						pendingApprovalLineCount++;
						pendingApprovalVioMsgList.add(eTransactionViolation);
					} else if (SCUtil.equals(eTransactionViolation.getAttribute("Status"), "1300")
							|| SCUtil.equals(eTransactionViolation.getAttribute("Status"), "1500")) {
						rejectedLineCount++;
						rejectedLineVioMsgList.add(eTransactionViolation);
					}
				}
				
				// Here HasViolations needs every violation to be pending, not just one, so a
				// single status outside 1100 blocks it. An empty list never reaches this point.
				if (eTransactionViolationList.size() == pendingApprovalLineCount) {
					appendViolationMessagesToOrderLine(eReturnPolicyViolations, pendingApprovalVioMsgList);
					eReturnPolicyViolations.setAttribute("HasViolations", "Y");
				} else if (rejectedLineCount > 0) {
					appendViolationMessagesToOrderLine(eReturnPolicyViolations, rejectedLineVioMsgList);
					eReturnPolicyViolations.setAttribute("CannotBeOverridden", "Y");
					// This resets a Y that the approver section may have set, so a rejection in
					// either section ends with HasViolations N.
					eReturnPolicyViolations.setAttribute("HasViolations", "N");
				}
			}

			eReturnPolicyViolations.removeChild(nonApprTransVioListEle);
		}
	}

	/**
	 * This method stamps out violations to order's ReturnPolicyViolations
	 *
	 * @param eReturnPolicyViolations
	 * @param violationMsgList
	 */
	private static void appendViolationMessagesToOrderLine(Element eReturnPolicyViolations, List<Element> violationMsgList) {
		// Adds one ReturnPolicyViolation per list entry, in list order, copying the attributes of
		// the source violation.
		if (violationMsgList.size() > 0 && !SCUIUtils.isVoid(eReturnPolicyViolations)) {
			Iterator<Element> itr = violationMsgList.iterator();
			while (itr.hasNext()) {
				Element eViolation = itr.next();

				Element eReturnPolicyViolation = SCXmlUtil.createChild(
						eReturnPolicyViolations, "ReturnPolicyViolation");
				SCXmlUtil.setAttributes(eViolation, eReturnPolicyViolation);
			}
		}
	}

	/**
	 * This method is used to get the Variant Item Attributes from the getCompleteItemList API Output. 
	 * From the given element, the method loops through each ItemAttribute in the
	 * ItemAttributeList for each ItemAttributeGroup and forms the attribute value for the variants
	 *
	 * @param eItemAttributeGroupTypeList
	 * @return String
	 */
	public static String getVariantItemAttrs(
			Element eItemAttributeGroupTypeList, SCUIContext uiContext) {
		String variation = "";
		// Only the first ItemAttributeGroupType is read; later ones are ignored.
		Element eItemAttributeGroupType = SCXmlUtil.getChildElement(
				eItemAttributeGroupTypeList, "ItemAttributeGroupType");

		/*
		 * Looping through the ItemAttributeGroups
		 */
		Element eItemAttributeGroupList = SCXmlUtil.getChildElement(
				eItemAttributeGroupType,
				"ItemAttributeGroupList");
		if (SCUtil.isVoid(eItemAttributeGroupList)) {
			return "";
		}
		// getElementsByTagName matches descendants at any depth, not only direct children.
		NodeList elItemAttributeGroup = eItemAttributeGroupList
		.getElementsByTagName("ItemAttributeGroup");
		for (int j = 0; j < elItemAttributeGroup.getLength(); j++) {
			Element eItemAttributeGroup = (Element) elItemAttributeGroup
			.item(j);
			String strItemAttributeGroupID = eItemAttributeGroup
			.getAttribute("ItemAttributeGroupID");
			if (strItemAttributeGroupID != null) {
				/*
				 * Looping through the ItemAttributes
				 */
				Element eItemAttributeList = SCXmlUtil.getChildElement(
						eItemAttributeGroup, "ItemAttributeList");
				NodeList elItemAttribute = eItemAttributeList
				.getElementsByTagName("ItemAttribute");
				int count = elItemAttribute.getLength();
				for (int k = 0; k < count; k++) {
					Element eItemAttribute = (Element) elItemAttribute.item(k);
					Element eAttribute = SCXmlUtil.getChildElement(
							eItemAttribute, "Attribute");
					Element eAssignedValueList = SCXmlUtil.getChildElement(
							eItemAttribute,
							"AssignedValueList");
					Element eAssignedValue = SCXmlUtil.getChildElement(
							eAssignedValueList,
							"AssignedValue");
					String dataType = eAttribute
					.getAttribute("DataType");
					// DECIMAL reads DoubleValue, INTEGER reads IntegerValue, and any other or
					// missing type reads Value.
					String valueAttr = getValueAttrForItemAttribute(dataType);
					String variations = eItemAttribute
					.getAttribute("Value");
					// ShortDescription wins over the typed value. A missing AssignedValue gives an
					// empty string, which becomes "None" below.
					if(!SCUIUtils.isVoid(eAssignedValue)){
						String shortDescription = eAssignedValue.getAttribute("ShortDescription");
						if(SCUIUtils.isVoid(shortDescription)){
							variations = eAssignedValue
							.getAttribute(valueAttr);
						}else{
							variations = shortDescription;
						}
					}else{
						variations = "";
					}

					// "".contains(x) is true only for an empty x, so this tests for an empty
					// value.
					if ("".contains(variations)) {
						variations = SCUILocalizationHelper.getString(uiContext,"None");
					}
					// The values of all groups are joined in document order, for example "Red |
					// Large | Slim".
					if (!SCUIUtils.isVoid(variation)) {
						variation += " "
						+ SCUILocalizationHelper.getString(uiContext,"PipeSymbol") + " ";
					}
					variation += variations;

				}
			}
		}
		return variation;
	}

	/**
	 * This method is used to get the value attribute from the item attribute data type
	 * @param dataType
	 * @return the name of the attribute holding the value
	 */
	private static String getValueAttrForItemAttribute(String dataType) {
		String valueAttr = "Value";
		if (SCUtil.equals(dataType, "DECIMAL")) {
			valueAttr = "DoubleValue";
		} else if(SCUtil.equals(dataType, "INTEGER")){
			valueAttr = "IntegerValue";
		}
		return valueAttr;
	}

	/**
	 * This method loops through the order lines OrderDates and returns the commit Date of the type MAX_DELIVERY
	 *
	 * @param eorderln
	 * @return the committed MAX_DELIVERY date, or null if none is found
	 */
	public static String getMaxDeliveryDateForOrderLine(Element eorderln) {
		// Expects an OrderDates child on the line. If several MAX_DELIVERY entries exist, the last
		// one wins.
		Element orderDates = SCXmlUtil.getChildElement(eorderln, "OrderDates");
		String deliveryDate = null;
		NodeList elOrderDates = orderDates.getElementsByTagName("OrderDate");
		for (int i = 0; i < elOrderDates.getLength(); i++) {
			Element elOrderDate = (Element) elOrderDates.item(i);
			if (SCUIUtils.equals(elOrderDate.getAttribute("DateTypeId"), "MAX_DELIVERY")) {
				deliveryDate = elOrderDate.getAttribute("CommittedDate");
			}
		}
		return deliveryDate;
	}

	/**
	 * calls getCompleteItemList and gathers the data
	 * @param eItem
	 * @param currency
	 * @param uiContext
	 * @return the mashup output
	 */
	public static Element getItemVariationDetails(Element eItem, String currency, SCUIContext uiContext) {
		Element vitemlistOutput = null;
		eItem.setAttribute("ShowVariationPanel",
				"Y");
		Element input = getVariationItemListInput(eItem, currency);
		// The raw mashup output is returned so callers can render the attribute options; each
		// attribute in it also gets selectedOption stamped below.
		vitemlistOutput=( Element)SCUIMashupHelper.invokeMashup("additems_getCompleteItemListVariation", input, uiContext);
		String variations = processVariationDetails(SCXmlUtil.getAttribute(eItem,"ItemID"), vitemlistOutput,uiContext);
		eItem.setAttribute("Variations", variations);
		return vitemlistOutput;
	}



	/**
	 * This method calls process variations of an item
	 * @param sItemId
	 * @param vitemlistOutput
	 * @return the variations string
	 */
	private static String processVariationDetails(String sItemId,Element vitemlistOutput,SCUIContext uiContext){
		String variations = "";
		Element eItemAttributeList = null;
		Map<String,String> itemMap = new HashMap<String,String>();

		Element eAttributeList = SCXmlUtil.getChildElement(vitemlistOutput, "AttributeList");
		Element eAllowedCombinationList = SCXmlUtil.getChildElement(vitemlistOutput, "AllowedCombinationList");
		// Only the first AllowedCombination whose ItemID matches is used. With no match the map
		// stays empty and the result is "".
		if(!SCUIUtils.isVoid(eAllowedCombinationList)){
			Iterator<Element> iterator = SCXmlUtil.getChildren(eAllowedCombinationList);
			while(iterator.hasNext()){
				Element eAllowedCombination = iterator.next();
				if(sItemId.equals(SCXmlUtil.getAttribute(eAllowedCombination, "ItemID"))){
					eItemAttributeList = SCXmlUtil.getChildElement(eAllowedCombination, "ItemAttributeList");
					itemMap = formItemMap(eItemAttributeList);
					break;
				}
			}
		}
		variations = updateAttributeAndGetVariations(eAttributeList, itemMap, uiContext);
		return variations;
	}

	/**
	 * Marks the selected option on each attribute and joins the selected values.
	 * @param eAttributeList
	 * @param itemMap
	 * @return the variations string
	 */
	private static String updateAttributeAndGetVariations(Element eAttributeList, Map<String, String> itemMap,SCUIContext uiContext) {
		String variations = "";
		Iterator<Element> iterator = SCXmlUtil.getChildren(eAttributeList);
		while(iterator.hasNext()){
			Element eAttribute = iterator.next();
			String attributeId = eAttribute.getAttribute("AttributeID");
			String variation = itemMap.get(attributeId);
			// Attributes missing from the item's combination get no selectedOption and add nothing
			// to the text. Values are joined in AttributeList order, for example "Red | L".
			if(itemMap.get(attributeId) != null){
				if("".equals(variation)){
					variation = SCUILocalizationHelper.getString(uiContext,"None");
				}
				eAttribute.setAttribute("selectedOption", variation);
				variations = variations.equals("") ? variation : variations + " " + SCUILocalizationHelper.getString(uiContext,"PipeSymbol") + " " + variation;
			}
		}
		return variations;
	}

	/**
	 * Maps each item attribute name to its display value.
	 * @param eItemAttributeList
	 * @return the attribute map
	 */
	private static Map<String, String> formItemMap(Element eItemAttributeList) {
		Map<String,String> itemMap = new HashMap<String,String>();
		Iterator<Element> itemAttrIterator = SCXmlUtil.getChildren(eItemAttributeList);
		while(itemAttrIterator.hasNext()){
			Element eItemAttribute = itemAttrIterator.next();
			// If two attributes share an ItemAttributeName, the later DisplayAttributeValue
			// overwrites the earlier one.
			itemMap.put(SCXmlUtil.getAttribute(eItemAttribute, "ItemAttributeName"), SCXmlUtil.getAttribute(eItemAttribute, "DisplayAttributeValue"));
		}
		return itemMap;
	}

	private static Element getVariationItemListInput(Element eItem,String currency){
		String inputModel = eItem.getAttribute("ItemID");
		Element inputClassificationCodes = SCXmlUtil.getChildElement(eItem,
				"ClassificationCodes");
		// A non-void Model takes precedence over ItemID, so all variants of the model are
		// requested.
		if (!SCUtil.isVoid(inputClassificationCodes)) {
			if (!SCUtil.isVoid(inputClassificationCodes.getAttribute("Model"))) {
				inputModel = inputClassificationCodes
				.getAttribute("Model");
			}
		}

		Element eInput = SCXmlUtil.createDocument("Item").getDocumentElement();
		eInput.setAttribute("Currency", currency);
		Element eCodes = SCXmlUtil.createChild(eInput,
				"ClassificationCodes");
		eCodes.setAttribute("Model", inputModel);

		Element ePrimaryInformation = SCXmlUtil.createChild(eInput,
				"PrimaryInformation");
		// The item's UnitOfMeasure is sent as ModelItemUnitOfMeasure.
		ePrimaryInformation.setAttribute("ModelItemUnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));

		return eInput;
	}

	/**
	 * This method determines and sets Promotions applied on the order flag
	 * @param orderOutput
	 */
	public static void applyPromotionsAppliedFlag(SCUIContext uiContext,
			Element orderOutput) {
		// The flag defaults to N. With no Promotions element the method returns here and
		// TotalPromotionAmount is not stamped.
		orderOutput.setAttribute("PromotionsApplied", "N");

		Element promotions=null;
		boolean noOrderLines = false;

		promotions = SCXmlUtil.getChildElement(orderOutput,"Promotions");

		Element orderLines = SCXmlUtil.getChildElement(orderOutput, "OrderLines");
		// noOrderLines is true only when TotalNumberOfRecords is present and equal to 0. A missing
		// attribute counts as having lines.
		if(!SCUtil.isVoid(orderLines) && orderLines.hasAttribute("TotalNumberOfRecords")){
			noOrderLines = (SCXmlUtil.getIntAttribute(orderLines, "TotalNumberOfRecords") == 0);								
		}

		if (SCUtil.isVoid(promotions)) {
			return;
		} else {

			NodeList promotionList = promotions
			.getElementsByTagName("Promotion");
			if (promotionList.getLength() > 0) {
				double TotalPromotionAmount = 0.0;
				Element promotion = null;
				for (int i = 0; i < promotionList.getLength(); i++) {
					promotion = (Element) promotionList.item(i);
					String promotionApplied = SCXmlUtil.getAttribute(
							promotion, "PromotionApplied");
					if (SCUIUtils.equals(promotionApplied, "Y")) {
						orderOutput.setAttribute("PromotionsApplied", "Y");
						double promotionAmount = SCXmlUtil.getDoubleAttribute(
								promotion, "PromotionAmount");
						// Only negative amounts count, added as their absolute value; applied
						// promotions of -5.00 and -2.50 give 7.5. Zero or positive amounts are
						// ignored.
						if (promotionAmount < 0) {
							TotalPromotionAmount += Math.abs(promotionAmount);
						}
					}else {
						//Promotion was not applied
						String denialReason = null;
						String denialReasonDescription = null;
						
						//check if there is denial reason
						denialReason = SCXmlUtil.getAttribute(promotion,"DenialReason");
						// Without a DenialReason, a specific message is chosen only when the order
						// has no lines. Otherwise the generic invalidCoupon text below applies.
						if(SCUtil.isVoid(denialReason)){
							//no denial reason and no order lines
							if(noOrderLines){

								Element pricingRule = SCXmlUtil.getChildElement(promotion,"PricingRule");
								if(SCUtil.isVoid(pricingRule)){

									//Pricing rule is void.
									denialReasonDescription = SCUILocalizationHelper.getString(uiContext, "YPM_RULE_INVALID");
								}else{

									//Pricing rule exists.
									denialReasonDescription = SCUILocalizationHelper.getString(uiContext, "invalidCouponNoLines");
								}
							}
						}else{
							//promotion was denied - get description corresponding to denial reason
							denialReasonDescription = SCUILocalizationHelper.getString(uiContext, denialReason);
						}
						// The final fallback ensures every promotion that was not applied carries
						// some DenialReasonDescription.
						if(SCUIUtils.isVoid(denialReasonDescription)){
							denialReasonDescription = SCUILocalizationHelper.getString(uiContext, "invalidCoupon");
						}

						promotion.setAttribute("DenialReasonDescription", denialReasonDescription);
					}
				}

				// Stamped whenever at least one Promotion element exists, as 0.0 when none
				// qualified.
				SCXmlUtil.setAttribute(orderOutput,"TotalPromotionAmount", TotalPromotionAmount);
			}
		}
	}

	/**
	 * This method stamps the TotalLinesInCart attribute, taken from the order line count, on the order output for minicart rendering
	 * @param orderOutput
	 */
	public static void stampNumLinesForMinicart(SCUIContext uiContext,
			Element orderOutput) {
		Element getOLListInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
		getOLListInput.setAttribute("OrderHeaderKey", orderOutput.getAttribute("OrderHeaderKey"));

		// The count comes from a separate mashup keyed by OrderHeaderKey, not from the lines in
		// orderOutput.
		Element getOLListOutput =(Element) SCUIMashupHelper.invokeMashup("orderDetails_getNumLinesForMinicart", getOLListInput, uiContext);

		Element orderLines = SCXmlUtil.getChildElement(orderOutput, "OrderLines", true);
		orderLines.setAttribute("TotalLinesInCart",getOLListOutput.getAttribute("TotalNumberOfRecords"));
	}
	
	/** Appending the NonApprovalTransactionViolationList element to the given Order line element 
       * @param eOrderLine
      * @param eNonApprovalTransactionViolationList
      */
     public static void appendNonApprovalTransactionViolationListToOrderLine(
                 Element eOrderLine, Element eNonApprovalTransactionViolationList){
           Element eReturnPolicyViolations = SCXmlUtil.getChildElement(
                       eOrderLine, "ReturnPolicyViolations", true);
           // The list is created even when the source is void, so the line always ends with a
           // NonApprovalTransactionViolationList, possibly empty.
           Element eNonApprTransVioList = SCXmlUtil.createChild(
                       eReturnPolicyViolations,
                       "NonApprovalTransactionViolationList");

           String orderLineKey = eOrderLine.getAttribute("OrderLineKey");
           if(!SCUIUtils.isVoid(eNonApprovalTransactionViolationList)){
                 List<Element> ntvList = SCXmlUtil.getChildrenList(eNonApprovalTransactionViolationList);
                 
                 for(Element eTransactionViolation : ntvList){
                       Element eTransactionViolationReferenceList = SCXmlUtil.getChildElement(eTransactionViolation, "TransactionViolationReferenceList");
                       if(!SCUIUtils.isVoid(eTransactionViolationReferenceList)){
                             List<Element> referenceList = SCXmlUtil.getChildrenList(eTransactionViolationReferenceList);
                             for(Element eTransactionViolationReference : referenceList){
                                 String refOrderLineKey = eTransactionViolationReference.getAttribute("ReferenceName");
                                 if(SCUIUtils.equals("OrderLineKey",refOrderLineKey) 
                                             && SCUIUtils.equals(orderLineKey,eTransactionViolationReference.getAttribute("ReferenceValue"))){
                                             // A violation is imported once per matching
                                             // reference. Two OrderLineKey references to this line
                                             // import it twice.
                                             SCXmlUtil.importElement(eNonApprTransVioList, eTransactionViolation);
                                 }
                             }
                       }
                 }
           }
     }

	/** Appending the TransactionApproverList elements to the given Order line element 
	* @param eOrderLine
	* @param eTransactionApproverList
	*/
	public static void appendTransactionApproverListToOrderLine(
			Element eOrderLine, Element eTransactionApproverList){

		Element eReturnPolicyViolations = SCXmlUtil.getChildElement(
				eOrderLine, "ReturnPolicyViolations", true);
		// Every approver and status is flattened into one TransactionApprover with one
		// TransactionApprovalStatus holding only this line's violations.
		Element eTransactionApprover = SCXmlUtil.createChild(eReturnPolicyViolations, "TransactionApproverList");
		eTransactionApprover = SCXmlUtil.createChild(eTransactionApprover, "TransactionApprover");
		Element eTransactionApprovalStatusList = SCXmlUtil.createChild(eTransactionApprover, "TransactionApprovalStatusList");
		Element eOrderLineTransApprStatus = SCXmlUtil.createChild(eTransactionApprovalStatusList, "TransactionApprovalStatus");

		String orderLineKey = eOrderLine.getAttribute("OrderLineKey");
		if(!SCUIUtils.isVoid(eTransactionApproverList)){
			List<Element> approverList = SCXmlUtil.getChildrenList(eTransactionApproverList);

			for(Element eTransactionAppr : approverList){
				List<Element> eTransactionApprovalStatusListChild = SCXmlUtil
					.getChildrenList(SCXmlUtil.getChildElement(eTransactionAppr,
							"TransactionApprovalStatusList", true));
				for(Element eTransactionApprovalStatus: eTransactionApprovalStatusListChild){
					List<Element> eTransactionViolationList = SCXmlUtil
						.getChildrenList(eTransactionApprovalStatus);
					if (eTransactionViolationList.size() > 0) {
						for (Element eTransactionViolation : eTransactionViolationList) {
							Element eTransactionViolationReferenceList = SCXmlUtil.getChildElement(eTransactionViolation, "TransactionViolationReferenceList");
							if(!SCUIUtils.isVoid(eTransactionViolationReferenceList)){
								List<Element> referenceList = SCXmlUtil.getChildrenList(eTransactionViolationReferenceList);
								for(Element eTransactionViolationReference : referenceList){
									String refOrderLineKey = eTransactionViolationReference.getAttribute("ReferenceName");
									// Only references named OrderLineKey whose ReferenceValue
									// equals this line's key select a violation.
									if(SCUIUtils.equals("OrderLineKey",refOrderLineKey) 
										&& SCUIUtils.equals(orderLineKey,eTransactionViolationReference.getAttribute("ReferenceValue"))){
										SCXmlUtil.importElement(eOrderLineTransApprStatus, eTransactionViolation);
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
