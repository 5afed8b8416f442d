package com.ibm.ise.outboundShipment.batchpick;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Decorates batch-pick mashup outputs in place: tote locations, batch lines, SLA images and tote
 * order are all written back onto the passed elements.
 */
public class ISEBatchPickupMashupUtils {
	
	/*
	 * This method stamps StagingComplete, TotalNoOfProducts and the delivery method image in StoreBatchLocation
	 * TotalNoOfProducts = Number of (ItemId, UOM) combinations in Tote staged with BackroomPickedQty > 0 for BatchLocation
	 */
	public static void stampToteRelatedDetails(Element outEl, SCUIContext uiContext, String type) {		
		ArrayList<Element> batchLocationList = SCXmlUtil.getChildren(outEl, "StoreBatchLocation");
		
		if (!SCUIUtils.isVoid(batchLocationList) && batchLocationList.size() > 0) {
			
			Map<String, Element> shipmentKeyShipmentDetailsMap = new HashMap<String, Element>();
			/*
			 * Call mashup store.views.shipment.batchpick.getShipmentLineListForTote to get staging complete flag and BackroomPickedQty 
			 */
			
			String batchKey = getStoreBatchKey(batchLocationList);
			// With no batch key nothing is stamped on any location, not even the image attributes.
			if (!SCUIUtils.isVoid(batchKey)) {				
				Element shipmentLineList = getShipmentLineList(batchKey, uiContext);
				populateShipmentMap(shipmentKeyShipmentDetailsMap, shipmentLineList, outEl);
				
				Iterator<Element> batchLocationItr = batchLocationList.iterator();
				while (batchLocationItr.hasNext()) {
					Element batchLocation = (Element) batchLocationItr.next();
					String shipmentKey = SCXmlUtil.getAttribute(batchLocation, "ShipmentKey");
					SCXmlUtil.getChildElement(batchLocation, "Shipment", true);
					Element mappedShipmentElem = shipmentKeyShipmentDetailsMap.get(shipmentKey);
					// Shipments whose lines all have zero BackroomPickedQty are not in the map, so
					// their locations get no StagingComplete or TotalNoOfProducts.
					if (!SCUIUtils.isVoid(mappedShipmentElem)) {
						// The summary is merged into the location's Shipment child, which is
						// created if absent, and the two values are then read back from that
						// child.
						SCXmlUtil.mergeElement(mappedShipmentElem, SCXmlUtil.getChildElement(batchLocation, "Shipment", true), true);
						SCXmlUtil.setAttribute(batchLocation, "StagingComplete", SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(batchLocation, "Shipment", true), "StagingComplete"));
						SCXmlUtil.setAttribute(batchLocation, "TotalNoOfProducts", SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(batchLocation, "Shipment", true), "TotalNoOfProducts"));
					}
					SCXmlUtil.setAttribute(batchLocation, "ImageUrl", "wsc/resources/css/icons/images");
					
					// Type "ToteSummary" selects the big icons; any other type, including null,
					// selects the medium ones.
					String shpImg = SCUIUtils.equals(type,"ToteSummary") ? "shipping_big.png" : "shipping_med.png";
					String pickImg = SCUIUtils.equals(type,"ToteSummary") ? "pickup_big.png" : "pickup_med.png";
					
					// Delivery methods other than SHP and PICK get ImageUrl but no ImageId.
					if (SCUIUtils.equals(SCXmlUtil.getAttribute(batchLocation, "DeliveryMethod"), "SHP")) {						
						SCXmlUtil.setAttribute(batchLocation, "ImageId", shpImg);
					} else if (SCUIUtils.equals(SCXmlUtil.getAttribute(batchLocation, "DeliveryMethod"), "PICK")) {						
						SCXmlUtil.setAttribute(batchLocation, "ImageId", pickImg);
					}
				}
			}			
		}
	}

	// Get the StoreBatchKey from the input parameters
	private static String getStoreBatchKey(ArrayList<Element> batchLocationList) {
		Element firstBatchLocation = (Element) batchLocationList.get(0);
		if (!SCUIUtils.isVoid(firstBatchLocation)) {
			return SCXmlUtil.getAttribute(firstBatchLocation, "StoreBatchKey");
		}
		return null;
	}

	// Prepare the input to get the list of shipment lines
	private static Element getShipmentLineList(String batchKey, SCUIContext uiContext) {
		Element shipmentListOutputElement = null;
		Element shipmentListInputElement = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		SCXmlUtil.setAttribute(shipmentListInputElement, "StoreBatchKey", batchKey);
		// Call the mashup and return the output
		shipmentListOutputElement = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.getShipmentLineListForTote",
						shipmentListInputElement, uiContext);
		return shipmentListOutputElement;
	}

	/**
	 * Builds one summary Shipment per ShipmentKey from the picked lines and stamps
	 * BatchStagedCompletely on outEl as a side effect.
	 */
	private static void populateShipmentMap(Map<String, Element> shipmentKeyShipmentDetailsMap, Element shipmentLineList, Element outEl) {
		ArrayList<Element> shpLineList = SCXmlUtil.getChildren(shipmentLineList, "ShipmentLine");
		String batchStagedCompletely = "Y";
		if (!SCUIUtils.isVoid(shpLineList) && shpLineList.size() > 0) {
			Iterator<Element> shpLineItr = shpLineList.iterator();
			while (shpLineItr.hasNext()) {
				Element shipmentLine = ((Element) shpLineItr.next());
				/* Note: Backroom pick quantity can be fractional */
				if (SCXmlUtil.getDoubleAttribute(shipmentLine, "BackroomPickedQty") > 0.0) {					
					String shipmentKey = SCXmlUtil.getAttribute(shipmentLine, "ShipmentKey");
					Element shipmentElement;
					
					// If ShipmentKey exists, merge this shipment line in the existing list, else create shipment & shipment lines.
					if (shipmentKeyShipmentDetailsMap.containsKey(shipmentKey)) {						
						shipmentElement = (Element) shipmentKeyShipmentDetailsMap.get(shipmentKey);
						SCXmlUtil.importElement(SCXmlUtil.getChildElement(shipmentElement, "ShipmentLines", true), shipmentLine);						
						
						// If previous ShipmentLine StageComplete == Y and this is Y then set it to Y.
						if (SCUIUtils.equals(SCXmlUtil.getAttribute(shipmentElement, "StagingComplete"), "Y") 
								&& SCUIUtils.equals(SCXmlUtil.getAttribute(shipmentLine, "StagingComplete"), "Y")) {														
							SCXmlUtil.setAttribute(shipmentElement, "StagingComplete", "Y");							
						} else {							
							SCXmlUtil.setAttribute(shipmentElement, "StagingComplete", "N");
						}
						// Get the number of unique products for this shipment
						int totalUniqueProducts = getUniqueProducts(shipmentElement);
						SCXmlUtil.setAttribute(shipmentElement, "TotalNoOfProducts", totalUniqueProducts);

					} else {
						shipmentElement = SCXmlUtil.createDocument("Shipment").getDocumentElement();
						SCXmlUtil.importElement(SCXmlUtil.getChildElement(shipmentElement, "ShipmentLines", true), shipmentLine);
						SCXmlUtil.setAttribute(shipmentElement, "ShipmentKey", shipmentKey);
						if (SCUIUtils.equals(SCXmlUtil.getAttribute(shipmentLine, "StagingComplete"), "Y")) {							
							SCXmlUtil.setAttribute(shipmentElement, "StagingComplete", "Y");							
						}
						else {							
							SCXmlUtil.setAttribute(shipmentElement, "StagingComplete", "N");
						}
						// Always 1 here, because line 98 only lets lines with a positive picked
						// quantity through.
						int totalNoOfProducts = (int)(SCXmlUtil.getDoubleAttribute(shipmentLine, "BackroomPickedQty") > 0 ? 1 : 0);
						SCXmlUtil.setAttribute(shipmentElement, "TotalNoOfProducts", totalNoOfProducts);
						shipmentKeyShipmentDetailsMap.put(shipmentKey, shipmentElement);
					}
					// Set batch staged complete for every lineItem that comes across, so that if at least one Line isn't staged complete, it could be reflected further
					if (SCUIUtils.equals(batchStagedCompletely, "Y")
							&& !SCUIUtils.equals("Y", SCXmlUtil.getAttribute(shipmentLine, "StagingComplete"))) {						
						batchStagedCompletely = "N";
					}
				}
			}
		} else {
			// A missing or empty line list counts as not staged.
			batchStagedCompletely = "N";
		}
		SCXmlUtil.setAttribute(outEl, "BatchStagedCompletely", batchStagedCompletely);
	}

	/**
	 * Counts distinct (ItemID, UnitOfMeasure) pairs among lines with a positive picked quantity.
	 * Lines (A,EA), (A,CS), (A,EA), (B,EA) give 3.
	 */
	private static int getUniqueProducts(Element shipmentElement) {
		int noOfUniqueProd = 0;
		// Stores item id key and list of unique units of measure for the item id.
		Map<String, ArrayList<String>> itemIdUOMMap = new HashMap<String, ArrayList<String>>();
		ArrayList<Element> shpLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(shipmentElement, "ShipmentLines", true), "ShipmentLine");

		if (!SCUIUtils.isVoid(shpLineList) && shpLineList.size() > 0) {
			Iterator<Element> shpLineItr = shpLineList.iterator();
			while (shpLineItr.hasNext()) {
				Element shipmentLine = ((Element) shpLineItr.next());
				if (SCXmlUtil.getDoubleAttribute(shipmentLine, "BackroomPickedQty") > 0.0) {
					String itemId = SCXmlUtil.getAttribute(shipmentLine, "ItemID");
					String uom = SCXmlUtil.getAttribute(shipmentLine, "UnitOfMeasure");					
					
					// If itemId doesn't exist, it's a new item, so store it
					if (SCUIUtils.isVoid(itemIdUOMMap.get(itemId))) {
						
						noOfUniqueProd++;
						// Storing the first UOM
						itemIdUOMMap.put(itemId, new ArrayList<String>(Arrays.asList(uom)));
						
					} else {
						// Item is already present, so get the UOM List and check if the UOM exists. If not, then increment count
						ArrayList<String> uomList = itemIdUOMMap.get(itemId);
						
						if (!uomList.contains(uom)) {
							noOfUniqueProd++;
							uomList.add(uom);
						}
					}
				}
			}
		}
		return noOfUniqueProd;		
	}
	
	
	public static void stampAdditionalDetailsToBatchLines(Element outEl, SCUIContext uiContext) {

		String batchType = (String) uiContext.getAttribute("BatchType");
		// BatchType is taken out of the context once read, so later calls on the same context do
		// not see it.
		uiContext.removeAttribute("BatchType");
		ArrayList<Element> batchLineList = SCXmlUtil.getChildren(outEl, "StoreBatchLine");
		
		if (!SCUIUtils.isVoid(batchLineList) && batchLineList.size() > 0) {
			
			Iterator<Element> batchLineItr = batchLineList.iterator();
			while (batchLineItr.hasNext()) {
				Element batchLine = (Element) batchLineItr.next();
				// Set the batch type
				if(!SCUIUtils.isVoid(batchType)){
					batchLine.setAttribute("BatchType", batchType);
				}
				Element eItemDetails = SCXmlUtil.getChildElement(batchLine, "ItemDetails");
				
				// Set the image URL by obtaining the PrimaryInformation element
				if(!SCUIUtils.isVoid(eItemDetails)){
					// Only lines with ItemDetails get ImageURL; PrimaryInformation is looked up
					// inside it.
					batchLine.setAttribute("ImageURL",WSCMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(eItemDetails, "PrimaryInformation")));
				}
				
				// Get the string to display all Totes for this batch line
				String toteDisplay = getToteDisplay(batchLine, uiContext);
				if(!SCUIUtils.isVoid(toteDisplay)){
					batchLine.setAttribute("DisplayToteId", toteDisplay);
				}

				// Add the attributes for model item display
				if(IsBatchLineAModelItem(batchLine)){					
					Element completeItemListElement = ShipmentUtils.getCompleteItemList(batchLine, uiContext);
					if(!SCUIUtils.isVoid(completeItemListElement)){
						Element itemAttrList = ShipmentUtils.updateShipmentLineVariationAttributes(completeItemListElement);
						if(!SCUIUtils.isVoid(itemAttrList)){
							SCXmlUtil.importElement(SCXmlUtil.getChildElement(batchLine, "ItemDetails"), itemAttrList);	
						}
					}
				}
			}
		}
	}

	/**
	 * Returns boolean isModelItem which helps to identify if the batchline is a model item or not
	 * @param batchLine
	 */
	public static boolean IsBatchLineAModelItem(Element batchLine) {
		// True only when ItemDetails/ClassificationCodes carries a non-empty Model attribute.
		boolean isModelItem = false;
		Element itemDetailsElement = SCXmlUtil.getChildElement(batchLine,
				"ItemDetails");
		if (!SCUIUtils.isVoid(itemDetailsElement)) {
			Element classificationCodeElement = SCXmlUtil.getChildElement(
					itemDetailsElement, "ClassificationCodes");
			if (!SCUIUtils.isVoid(classificationCodeElement)
					&& !SCUIUtils.isVoid(classificationCodeElement
							.getAttribute("Model"))) {
				isModelItem = true;
			}
		}
		return isModelItem;
	}
	

	/**
	 * This method creates and returns a string containing the Tote IDs of all totes for this batch line.
	 * Each Tote ID is separated by the ToteSeparator
	 * @param batchLine
	 * 			The input batch line element
	 * @param uiContext
	 * 			The SCUIContext
	 * @return
	 * 			String containing tote ids separated by ToteSeparator
	 */
	public static String getToteDisplay(Element batchLine, SCUIContext uiContext) {
		String toteDisplay = null;
		// Each tote id is followed by the localized separator, and the last one is cut off below.
		String toteSeparator = SCUILocalizationHelper.getString(uiContext, "ToteSeparator");
		ArrayList<Element> batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(batchLine, "StoreBatchLocationList"), "StoreBatchLocation");
		if (!SCUIUtils.isVoid(batchLocList) && batchLocList.size() > 0) {
			StringBuffer toteDisplayBuf = new StringBuffer();
			Iterator<Element> batchLocItr = batchLocList.iterator();
			while (batchLocItr.hasNext()) {
				Element batchLocation = (Element) batchLocItr.next();
				// Locations without a ToteId are skipped, so the result can be null even when
				// locations exist.
				if(!SCUIUtils.isVoid(batchLocation) && !SCUIUtils.isVoid(batchLocation.getAttribute("ToteId"))){
					toteDisplayBuf.append(batchLocation.getAttribute("ToteId")).append(toteSeparator);
				}
			}
			if(toteDisplayBuf.length() != 0){
				// The trailing separator is always the last occurrence, so cutting there keeps
				// every id whole. Ids T1 and T2 with ", " give "T1, T2".
				toteDisplay = toteDisplayBuf.toString().substring(0,toteDisplayBuf.toString().lastIndexOf(toteSeparator));}
		}
		return toteDisplay;
	}
	
	/**
	 * Same as getToteDisplay but limited to locations of one shipment. shipmentKey must not be
	 * null, because equals is called on it.
	 */
	public static String getMatchingToteDisplayForShipment(Element storeBatch, SCUIContext uiContext,String shipmentKey) {
		String toteDisplay = null;
		String toteSeparator = SCUILocalizationHelper.getString(uiContext, "ToteSeparator");
		ArrayList<Element> batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(storeBatch, "StoreBatchLocationList"), "StoreBatchLocation");
		if (!SCUIUtils.isVoid(batchLocList) && batchLocList.size() > 0) {
			StringBuffer toteDisplayBuf = new StringBuffer();
			Iterator<Element> batchLocItr = batchLocList.iterator();
			while (batchLocItr.hasNext()) {
				Element batchLocation = (Element) batchLocItr.next();
				if(!SCUIUtils.isVoid(batchLocation) && 
						!SCUIUtils.isVoid(batchLocation.getAttribute("ToteId")) &&
						shipmentKey.equals(batchLocation.getAttribute("ShipmentKey"))){
					toteDisplayBuf.append(batchLocation.getAttribute("ToteId")).append(toteSeparator);
				}
			}
			if(toteDisplayBuf.length() != 0){
				toteDisplay = toteDisplayBuf.toString().substring(0,toteDisplayBuf.toString().lastIndexOf(toteSeparator));}
		}
		return toteDisplay;
	}	
		
		/**
		 * This gets the time remaining thresholds from the common code list for the given delivery method
		 */
	public static Element getTimingThresholdDataByShipmentType(
				SCUIContext uiContext, String deliveryMethod) {
			
			String codeType = null;
				
		
			// deliveryMethod must not be null. Values other than PICK and SHP send a null CodeType
			// to the mashup.
			if (deliveryMethod.equals("PICK")) {
				codeType = "YCD_TIME_RMN_THRSH";
			} else if (deliveryMethod.equals("SHP")) {
				codeType = "YCD_TIME_RMN_SFS";
			}
		
			Element commonCodeElement = SCXmlUtil.createDocument("CommonCode")
					.getDocumentElement();
			commonCodeElement.setAttribute("CodeType", codeType);
		
			Element getCommonCodeListOutput = null;
			try {
				getCommonCodeListOutput = (Element) SCUIMashupHelper.invokeMashup(
						"common_getCommonCodeListForDueInThresholds",
						commonCodeElement, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		
			return getCommonCodeListOutput;
		}
		

	/**
	 * This method converts the remaining minutes to an array containing the image alt text and image URL
	 * 
	 * @param commonCodeList
	 * @param remainingMinutes
	 */
	public static String[] getImageAttributesArray(Element commonCodeList,
			int remainingMinutes) {
			// Both entries stay null when the list is empty or no CodeValue reaches
			// remainingMinutes.
			String[] imageAttributes = new String[2];
		
			List<Element> commonCodes = SCXmlUtil
					.getChildrenList(commonCodeList);
			if (commonCodes != null && commonCodes.size() > 0) {
				for (Element commonCode : commonCodes) {
					// A non-numeric CodeValue throws NumberFormatException out of this method.
					long codeValue = Long.valueOf(commonCode
							.getAttribute("CodeValue"));
					// The first code in list order whose CodeValue is at least remainingMinutes
					// wins. Codes 60 then 240 with 100 minutes pick the 240 entry, so the list
					// order decides the bucket.
					if (remainingMinutes > codeValue) {
						continue;
					} else {
						imageAttributes[0] = commonCode
								.getAttribute("CodeShortDescription");
						imageAttributes[1] = commonCode
								.getAttribute("CodeLongDescription");
						break;
					}
				}
			}
		
			return imageAttributes;
		}
		/**
		 * This method stamps the SLA Details for Batches in Store
		 * 
		 * @param storeBatch
		 *            : Store Batch element
		 * @param timeThresholdCodeListForPick
		 *            : Common Code for Pickup
		 * @param timeThresholdCodeListForShip
		 *            : Common Code for Ship
		 * @param uiContext
		 *            : SCUIContext
		 */
	public static void stampSLADetailsForBatch(Element storeBatch,
			Element timeThresholdCodeListForPick,
			Element timeThresholdCodeListForShip, SCUIContext uiContext) {
	
	// Taken once so the remaining time is measured against a single instant.
	long currentTimeMillis = System.currentTimeMillis();
		
	
			String sStatus = storeBatch.getAttribute("Status");
			Element getCommonCodeListOutput = null;
	
			// Batches with no status, or with status 3000 or 9000, get no SLA attributes.
			if (!SCUIUtils.isVoid(sStatus) && !SCUIUtils.equals(sStatus, "3000")
					&& !SCUIUtils.equals(sStatus, "9000")) {
	
				String sDeliveryMethod = storeBatch
						.getAttribute("ShipmentDeliveryMethod");
				// Any other delivery method leaves the code list null for the lookup below.
				if (!SCUIUtils.isVoid(sDeliveryMethod)&& SCUIUtils.equals("PICK", sDeliveryMethod)) {
					getCommonCodeListOutput = timeThresholdCodeListForPick;
				} else if (!SCUIUtils.isVoid(sDeliveryMethod)&& SCUIUtils.equals("SHP", sDeliveryMethod)) {
					getCommonCodeListOutput = timeThresholdCodeListForShip;
				}
	
				String sExpectedShipmentDate = storeBatch.getAttribute("OldestExpShpDate");
				if (!SCUIUtils.isVoid(sExpectedShipmentDate)) {
										
					int minutesRemaining = WSCMashupUtils
							.calculateRemainingMinutes(currentTimeMillis,
									sExpectedShipmentDate);
					 
					String formattedDueInTime = WSCMashupUtils.getFormattedTime(
							minutesRemaining, uiContext);
					// getFormattedTime returns the unlocalized token "Overdue"; it is replaced by
					// the localized text before being stamped.
					if (formattedDueInTime.equals("Overdue")) {
						formattedDueInTime = SCUILocalizationHelper.getString(
								uiContext, "Overdue");
						storeBatch.setAttribute("IsOverdue", "true");
						storeBatch.setAttribute("ImageAltText", formattedDueInTime);
						storeBatch.setAttribute("ImageUrl",
								"wsc/resources/css/icons/images/timeOverdue.png");
						
					} else {
						storeBatch.setAttribute("IsOverdue", "false");
						String[] imageAttributes = getImageAttributesArray(
								getCommonCodeListOutput, minutesRemaining);
						storeBatch.setAttribute("ImageAltText", imageAttributes[0]);
						storeBatch.setAttribute("ImageUrl", imageAttributes[1]);
						
					}
					storeBatch.setAttribute("TimeRemaining", formattedDueInTime);
				}
			}
		}
	

	
	/*
	 * This method stamps StoreBatchLocation Quantity
	 */

	public static void stampCumulativePickedQuantity(Element batchLineEle) {	

	// Keyed by ToteId: a later location with the same ToteId replaces the earlier one in the
	// output list.
	Map<String, Element> toteIdMap = new HashMap<String, Element>();
	ArrayList<Element> batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(batchLineEle, "StoreBatchLocationList"), "StoreBatchLocation");

	double allToteQuantity = 0.0;
	double allToteOriginalQty = 0.0;

	if (!SCUIUtils.isVoid(batchLocList) && batchLocList.size() > 0) {		
		
	Iterator<Element> batchLocItr = batchLocList.iterator();		
	
	// we are iterating over ShipmentLocation List...
	while (batchLocItr.hasNext()) {
	// Per-tote totals and flags are reset for each location.
	double cumulativePickedQty = 0.0;
	double totelLineQty = 0.0;
	Map<Double, Element> items = new HashMap<Double, Element>();
	boolean isBackroomPickCompleteForAllLines = true;

	Element batchLocEle = (Element) batchLocItr.next();
	String toteId = batchLocEle.getAttribute("ToteId");		
	ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(batchLocEle, "ShipmentLines"), "ShipmentLine");
	
	// we are iterating over ShipmentLines inside given ShipmentLocation...

	if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {			
	
	Iterator<Element> shipmentLinesItr = shipmentLineList.iterator();			
	
	while (shipmentLinesItr.hasNext()) {				
	Element shipmentLineEle = (Element) shipmentLinesItr.next();				
	double currentBPP = 0.0;
	
	String isBPComplete = shipmentLineEle.getAttribute("BackroomPickComplete");
	if (isBackroomPickCompleteForAllLines && !SCUIUtils.equals("Y", isBPComplete)){					
	isBackroomPickCompleteForAllLines = false;					
	}
	// calculating Quantity for each tote and it's Shipment Lines...
	try{
	// One try covers all three parses, so a bad BackroomPickedQty also skips this line's priority
	// and OriginalQuantity, and a bad priority skips OriginalQuantity. An absent attribute reads
	// as "" and fails to parse.
	cumulativePickedQty += Double.valueOf(shipmentLineEle.getAttribute("BackroomPickedQty"));					
	currentBPP = Double.valueOf(shipmentLineEle.getAttribute("BatchPickPriority"));
	totelLineQty += Double.valueOf(shipmentLineEle.getAttribute("OriginalQuantity"));}
	catch(NumberFormatException e){// could be null
	}
	// Lines are keyed by priority; equal priorities overwrite, so the last such line wins. An
	// unparsed priority is keyed as 0.0.
	items.put(currentBPP, shipmentLineEle);
	}
	}
	
	List<Double> keys = new ArrayList<Double>(items.keySet());
	// Ascending priority value, which is the order both searches below rely on.
	Collections.sort(keys);
	// to get highbatch priority and last batch priority
	if(keys.size() > 1) {
	Iterator<Double> keysItr = keys.iterator();			
	
	// HBPP: the first line in ascending priority whose backroom pick is not complete. If all are
	// complete, no HBPP attributes are set.
	while(keysItr.hasNext()){				
	Element shipEle = (Element) items.get(keysItr.next());
	if(!(SCUIUtils.equals("Y", shipEle.getAttribute("BackroomPickComplete")))){
	batchLocEle.setAttribute("HBPPShipmentLineKey", shipEle.getAttribute("ShipmentLineKey"));
	batchLocEle.setAttribute("HBPPShipmentLineBPQty", shipEle.getAttribute("BackroomPickedQty"));					
	break;
	}
	}				
	// LBPP: scanning from the highest priority value down, the first line with a nonzero picked
	// quantity.
	for(int i = keys.size()-1; i >= 0; i--){					
	Element shipEle = (Element) items.get(keys.get(i));
	Double bpQty = 0.0;
	try{
	bpQty = Double.valueOf(shipEle.getAttribute("BackroomPickedQty"));
	}catch(NumberFormatException e){
	}					
	if(bpQty != 0.0){
	batchLocEle.setAttribute("LBPPShipmentLineKey", shipEle.getAttribute("ShipmentLineKey"));
	batchLocEle.setAttribute("LBPPShipmentLineBPQty", shipEle.getAttribute("BackroomPickedQty"));					
	break;					
	}				
	}
	}
	else if(!keys.isEmpty()){
	Element shipEle = (Element) items.get(keys.get(0));
	batchLocEle.setAttribute("HBPPShipmentLineKey", shipEle.getAttribute("ShipmentLineKey"));
	batchLocEle.setAttribute("HBPPShipmentLineBPQty", shipEle.getAttribute("BackroomPickedQty"));
	batchLocEle.setAttribute("LBPPShipmentLineKey", shipEle.getAttribute("ShipmentLineKey"));
	batchLocEle.setAttribute("LBPPShipmentLineBPQty", shipEle.getAttribute("BackroomPickedQty"));
	}		
	if (isBackroomPickCompleteForAllLines) {				
		batchLocEle.setAttribute("BackroomPickComplete", "Y");				
	}else{					
	batchLocEle.setAttribute("BackroomPickComplete", "N");
	}
	// Adding cumulative Quantity for shipment location
	batchLocEle.setAttribute("BackroomPickedQty", String.valueOf(cumulativePickedQty));

	// Totes with nothing picked are left out of the rebuilt list.
	if(cumulativePickedQty > 0.0){
	toteIdMap.put(toteId, batchLocEle);	
	}
	// Totals include every tote, so AllToteOriginalQuantity also counts totes dropped from the
	// list.
	allToteQuantity += cumulativePickedQty;
	allToteOriginalQty += totelLineQty;		
	}
	}
	Element sortedBatchLocList = SCXmlUtil.createDocument("StoreBatchLocationList").getDocumentElement(); // for storing shipment Locations
	List<String> toteIdList = new ArrayList<String>(toteIdMap.keySet());		
	// String order, so "T10" sorts before "T2".
	Collections.sort(toteIdList);
	Iterator<String> keysItr = toteIdList.iterator();
	
	while(keysItr.hasNext()){			
	Element batchEle = (Element) toteIdMap.get(keysItr.next());
	SCXmlUtil.importElement(sortedBatchLocList, batchEle);		
	}
	
	// The old list is always replaced, even when no tote survives, which leaves an empty list
	// carrying the totals.
	SCXmlUtil.removeNode(SCXmlUtil.getChildElement(batchLineEle, "StoreBatchLocationList"));
	SCXmlUtil.importElement(batchLineEle, sortedBatchLocList);		
	if(!SCUIUtils.isVoid(SCXmlUtil.getChildElement(batchLineEle, "StoreBatchLocationList"))){
	SCXmlUtil.getChildElement(batchLineEle, "StoreBatchLocationList").setAttribute("AllToteQuantity", String.valueOf(allToteQuantity));
	SCXmlUtil.getChildElement(batchLineEle, "StoreBatchLocationList").setAttribute("AllToteOriginalQuantity", String.valueOf(allToteOriginalQty));
	}		
	}
/*
 * This method returns the Staging Complete flag for the store batch: Y when no shipment line of the batch is left unstaged
 */
public static String getStagingCompleteFlag(String storeBatchKey, SCUIContext uiContext){
	Element getShpLinesInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
	getShpLinesInput.setAttribute("StoreBatchKey", storeBatchKey);
	// The mashup output must carry TotalNumberOfRecords; a count of 0 means no unstaged lines
	// remain.
	Element getShpLinesOutput = (Element)SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.getCountOfUnstagedShpLinesInBatch", getShpLinesInput, uiContext);
	int count = SCXmlUtil.getIntAttribute(getShpLinesOutput,"TotalNumberOfRecords");
	if(count == 0){
			return "Y";
	}
	return "N";
}	

	/*
	 * This method rearrange Tote IDs in ascending order of their name
	 */
	public static void sortToteIdByName(Element storeBatchEle, String parentAPI){
		ArrayList<Element> batchLocList = null;
		Map<String, Element> toteIdMap = new HashMap<String, Element>();
		
		// to get batch location from different parent APIs
		if(SCUIUtils.equals("getStoreBatchDetails", parentAPI)){
			batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(
					SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine"), "StoreBatchLocationList"), "StoreBatchLocation");
		}		
		
		//Nothing to sort if only single shipmentLocation exists
		if (!SCUIUtils.isVoid(batchLocList) && batchLocList.size() > 1) {
			
			Iterator<Element> batchLocItr = batchLocList.iterator();
			//getting all Tote Ids and it's contents
			while (batchLocItr.hasNext()) {
				
				Element batchLocEle = (Element) batchLocItr.next();	
				String toteId = batchLocEle.getAttribute("ToteId");			
				//fetching Tote Id and it's content
				toteIdMap.put(toteId, batchLocEle);		
			}	
		}
		
			Element sortedBatchLocList = SCXmlUtil.createDocument("StoreBatchLocationList").getDocumentElement();
			List<String> toteIdList = new ArrayList<String>(toteIdMap.keySet());		
			
			//sorting Tote Id Map by key as name of tote
			Collections.sort(toteIdList);			
			
			Iterator<String> keysItr = toteIdList.iterator();
			
			//importing content of tote into sorted list of totes
			while(keysItr.hasNext()){		
				
				// get Shipment Location Element from map for each key
				Element batchEle = (Element) toteIdMap.get(keysItr.next());
				
				//adding sorted shipment location into final element
				SCXmlUtil.importElement(sortedBatchLocList, batchEle);		
			}				
			
			// An empty map means a single location or none, and the list is left as it was.
			if(SCUIUtils.equals("getStoreBatchDetails", parentAPI) && !toteIdMap.isEmpty()){	
				Element storeBatchLineEle = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine");				
				//deleting previous StoreBatchLocation Element
				SCXmlUtil.removeNode(SCXmlUtil.getChildElement(storeBatchLineEle, "StoreBatchLocationList"));		
				//adding newly created and sorted StoreBatchLocation Element
				SCXmlUtil.importElement(storeBatchLineEle, sortedBatchLocList);			
			}			
		}
	
	
	/**
	 * This method sorts the batch locations (totes) of the current batch by the minutes remaining
	 * until the expected shipment date of their shipment
	 * 
	 * @param storeBatchEle
	 * @param uiContext
	 * @param parentAPI
	 */
	public static void getSortedToteListbySLA(Element storeBatchEle,
			SCUIContext uiContext, String parentAPI) {
		// Locations are grouped by remaining minutes; within a group they keep document order, so
		// ties are stable.
		Map<Integer, List<Element>> slaToteMap = new HashMap<Integer, List<Element>>();
		ArrayList<Element> batchLocList = null;
		
		// to get batch location from different parent APIs
		if(SCUIUtils.equals("registerBatchPick", parentAPI)){	
			batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLocationList"), "StoreBatchLocation");
		} else if(SCUIUtils.equals("getStoreBatchDetails", parentAPI)){
			batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(
					SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine"), "StoreBatchLocationList"), "StoreBatchLocation");
		}		

		long currentSystemTimeMillis = System.currentTimeMillis();

		if (!SCUIUtils.isVoid(batchLocList) && batchLocList.size() > 1) {
			
			Iterator<Element> batchLocItr = batchLocList.iterator();			
			while (batchLocItr.hasNext()) {
				Element batchLocEle = (Element) batchLocItr.next();
				
				// get Shipment Element
				Element shipmentEle = SCXmlUtil.getChildElement(batchLocEle,"Shipment");
				// Every location must have a Shipment child, or this throws.
				String expShipmentDate = shipmentEle.getAttribute("ExpectedShipmentDate");

				// calculate remaining minutes for each shipment
				Integer minutesRemaining = 0;
				if (!SCUIUtils.isVoid(expShipmentDate)) {
					minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentSystemTimeMillis,expShipmentDate);
				}
				addToMap(slaToteMap, minutesRemaining, batchLocEle);				
			}
			List<Integer> slaToteIdList = new ArrayList<Integer>(slaToteMap.keySet());
			// Ascending, so the least remaining time comes first.
			Collections.sort(slaToteIdList);

			Element sortedBatchLocList = SCXmlUtil.createDocument("StoreBatchLocationList").getDocumentElement();
			// The new list keeps the attributes (such as AllToteQuantity) of the list it replaces.
			SCXmlUtil.setAttributes((Element) batchLocList.get(0).getParentNode(), sortedBatchLocList);
			Iterator<Integer> keysItr = slaToteIdList.iterator();
			while (keysItr.hasNext()) {				
				List<Element> batchListEle =  slaToteMap.get(keysItr.next());
				Iterator<Element>  batchListItr = batchListEle.iterator();
				while(batchListItr.hasNext())
					SCXmlUtil.importElement(sortedBatchLocList, batchListItr.next());
			}
			// The sorted list goes back to the same parent it was read from.
			if(SCUIUtils.equals("registerBatchPick", parentAPI)){
				SCXmlUtil.removeNode(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLocationList"));				
				SCXmlUtil.importElement(storeBatchEle, sortedBatchLocList);
			} else if(SCUIUtils.equals("getStoreBatchDetails", parentAPI)){	
				Element storeBatchLineEle = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine");				
				//removing incorrect StoreBatchLocation List
				SCXmlUtil.removeNode(SCXmlUtil.getChildElement(storeBatchLineEle, "StoreBatchLocationList"));	
				//Importing correct sorted location list into element
				SCXmlUtil.importElement(storeBatchLineEle, sortedBatchLocList);			
			}
		}
	}

	/**
	 * Adds the location to the list for its minute value, creating the list on first use.
	 */
	private static void addToMap(Map<Integer, List<Element>> slaToteIdMap,
			Integer minutesRemaining, Element batchLocationEle) {
		List<Element> currentValue = slaToteIdMap.get(minutesRemaining);
		if (SCUIUtils.isVoid(currentValue)) {
			currentValue = new ArrayList<Element>();
			slaToteIdMap.put(minutesRemaining, currentValue);
		}		
		currentValue.add(batchLocationEle);		
		
	}
	
	
	/*
	 *  This method checks the totes in SLA order: if a tote with picked quantity follows a tote whose backroom pick
	 *  is incomplete, rearrangement is required, unless all totes have the same remaining time.
	 *  Returns a ToteRearrange element with the flag, the last tote before the picked one and the remaining tote ids.
	 */
	public static Element isToteRearrangementRequired(Element storeBatchEle, SCUIContext uiContext) {		
		boolean isToteRearrangementRequired = false;
		boolean isESDSame = true;
		String isPrevTotePickComplete = null;
		String reqToteId = null;
		int reqToteIndex = 0; 
		Integer prevMinsRemain = null;
		
		// sort totes AS BY SLA BEFORE CHECKING REARRANGEMENT
		getSortedToteListbySLA(storeBatchEle, uiContext, "getStoreBatchDetails");			
		ArrayList<Element> batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(
				SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine"), "StoreBatchLocationList"), "StoreBatchLocation");
		
		if (!SCUIUtils.isVoid(batchLocList) && batchLocList.size() > 1) {
			
			Iterator<Element> batchLocItr = batchLocList.iterator();			
			
			while (batchLocItr.hasNext()) {
				Element batchLocEle = (Element) batchLocItr.next();	
				String isToteBPComplete = "Y";
				double totePickedQty = 0.0;
				// 1-based position of the tote being checked; after a break it points at the
				// triggering tote.
				reqToteIndex++;
				ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(batchLocEle, "ShipmentLines"), "ShipmentLine");
				
				if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {			
					
					Iterator<Element> shipmentLinesItr = shipmentLineList.iterator();			
					
					while (shipmentLinesItr.hasNext()) {				
						Element shipmentLineEle = (Element) shipmentLinesItr.next();		
						try{							
							totePickedQty += Double.valueOf(shipmentLineEle.getAttribute("BackroomPickedQty"));}
						catch(NumberFormatException e){	// could be null							
						}
						
						String isBPComplete = shipmentLineEle.getAttribute("BackroomPickComplete");
						if (SCUIUtils.equals("Y",isToteBPComplete) && !SCUIUtils.equals("Y", isBPComplete)){					
							isToteBPComplete = "N";					
						}						
					}					
				}			
				
				// The first tote never triggers. A later one triggers when the tote before it is
				// incomplete and it has a picked quantity above zero.
				if(!SCUIUtils.isVoid(isPrevTotePickComplete) && 
						(!SCUIUtils.equals(isPrevTotePickComplete, "Y") && totePickedQty > 0.0)){
					isToteRearrangementRequired = true;
					break;
				}
				// Not reached for the triggering tote, so reqToteId is the tote just before it.
				reqToteId = batchLocEle.getAttribute("ToteId");				
				isPrevTotePickComplete = isToteBPComplete;				
			}			
		}
		
		// If tote rearrangement is required then check ESD of all totes 
		//if ESDs are same for all totes then set isToteRearrangementRequired back to 'N'
		if(isToteRearrangementRequired){	
			
			// One instant for all totes, so equal dates give equal minute values.
			long currentSystemTimeMillis = System.currentTimeMillis();
			if (!SCUIUtils.isVoid(batchLocList) && batchLocList.size() > 1) {
				
				Iterator<Element> batchLocItr = batchLocList.iterator();			
				while (batchLocItr.hasNext()) {
					Element batchLocEle = (Element) batchLocItr.next();					
					// get Shipment Element
					Element shipmentEle = SCXmlUtil.getChildElement(batchLocEle,"Shipment");
					String expShipmentDate = shipmentEle.getAttribute("ExpectedShipmentDate");
	
					// calculate remaining minutes for each shipment
					Integer minutesRemaining = 0;
					if (!SCUIUtils.isVoid(expShipmentDate)) {
						minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentSystemTimeMillis,expShipmentDate);
					}
					// Any two neighbouring totes with different remaining minutes mean the dates
					// are not all the same.
					if(isESDSame && prevMinsRemain != null && prevMinsRemain.intValue() != minutesRemaining.intValue()){
						isESDSame = false;						
					} else {
						prevMinsRemain = minutesRemaining;
					}
				}
			}
			// ESDs are same for all totes 
			if(isESDSame)
				isToteRearrangementRequired = false;
		}			
		
		Element toteRearrangeEle = SCXmlUtil.createDocument("ToteRearrange").getDocumentElement();		
		
		if(isToteRearrangementRequired){ 
			StringBuffer lowPriorToteIds = new StringBuffer();
			// reqToteIndex-1 is the 0-based index of the triggering tote. With 4 totes and a
			// trigger at the third, AvailToteIds holds the third and fourth ids.
			for(int i = reqToteIndex-1; i < batchLocList.size(); i++){
				Element batchLoc = batchLocList.get(i);
				lowPriorToteIds.append(batchLoc.getAttribute("ToteId")).append(",");
			}
			toteRearrangeEle.setAttribute("isToteRearrangementRequired", "Y"); 
			toteRearrangeEle.setAttribute("HighSLAToteId", reqToteId);
			// At least one id was appended, so the last comma always exists and is cut off.
			toteRearrangeEle.setAttribute("AvailToteIds", lowPriorToteIds.toString().substring(0, lowPriorToteIds.toString().lastIndexOf(",")));				
		} else {
			toteRearrangeEle.setAttribute("isToteRearrangementRequired", "N");			
		}
		return toteRearrangeEle;	
	}
	
}
