package com.ibm.wsc.shipment.batchpick;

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
 * Java class with mashup utility functions for stamping the properties to the model so as to make
 * them suitable for display on UI in wsc_staging_batchReceipt.xml or wsc_staging_batchReceiptDetails.xml.
 *
 */
public class WSCBatchPickupMashupUtils {

	/**
	 * Helper function to return a list of shipment lines in a batch for a tote.
	 *
	 * @param batchKey batch key for which list of shipment lines need to be returned
	 * @param uiContext : SCUIContext
	 */
	private static Element getShipmentLineList(String batchKey, SCUIContext uiContext){

		Element shipmentListInputElement = null;
		Element shipmentListOutputElement = null;

		shipmentListInputElement = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		SCXmlUtil.setAttribute(shipmentListInputElement, "StoreBatchKey", batchKey);
		shipmentListOutputElement = (Element) SCUIMashupHelper.invokeMashup("batchpick_getShipmentLineListForTote",shipmentListInputElement, uiContext);

		return shipmentListOutputElement;

	}
	/**
	 * Helper function to merge a batch and shipment level information.
	 *  <li/> Iterate over each shipment line with a backroom picked quantity above 0.
	 *  <li/> Build a map containing list of shipment lines for each shipment
	 *  <li/> For each shipment map StagingComplete and TotalNoOfProducts.
	 *  <li/> mark BatchStagedCompletely 'Y' if all picked shipment lines are staged completely
	 *
	 * @param shipmentKeyShipmentDetailsMap A map containing key as a shipment Key and list of shipment lines in a shipment as value.
	 * @param shipmentLineList Element containing list of shipment lines.
	 * @param outEl Element on which BatchStagedCompletely is stamped.
	 */
	private static void populateShipmentMap(Map<String,Element> shipmentKeyShipmentDetailsMap,Element shipmentLineList,Element outEl){
		
		Element shipmentLine =null;
		Element shipmentElement=null;
		String batchStagedCompletely = "Y" ;
		
		ArrayList<Element> shpLineList = SCXmlUtil.getChildren(shipmentLineList,"ShipmentLine");
		if(!SCUIUtils.isVoid(shpLineList) && shpLineList.size()>0){

			Iterator<Element> shpLineItr = shpLineList.iterator();
			while(shpLineItr.hasNext()){

				shipmentLine = shpLineItr.next();
				// Lines with no picked quantity take no part in the shipment map, the product
				// count or the batch flag.
				if (SCXmlUtil.getDoubleAttribute(shipmentLine, "BackroomPickedQuantity") > 0) {
					
					String shipmentKey = SCXmlUtil.getAttribute(shipmentLine,"ShipmentKey");

					if(shipmentKeyShipmentDetailsMap.containsKey(shipmentKey)){
						
						shipmentElement = shipmentKeyShipmentDetailsMap.get(shipmentKey);
						SCXmlUtil.importElement(SCXmlUtil.getChildElement(shipmentElement, "ShipmentLines", true), shipmentLine);

						// A shipment stays staged only while every picked line merged into it so
						// far is staged. A single "N" line makes it "N" for good.
						if (SCUIUtils.equals(SCXmlUtil.getAttribute(shipmentElement,"StagingComplete"),"Y")&&SCUIUtils.equals(SCXmlUtil.getAttribute(shipmentLine,"StagingComplete"),"Y")) {

							SCXmlUtil.setAttribute(shipmentElement, "StagingComplete","Y");

						} else {

							SCXmlUtil.setAttribute(shipmentElement, "StagingComplete", "N");

						}

						// Get consolidated number of total staged products
						int totalUniqueProducts = getUniqueProducts(shipmentElement);
						// Recounted over all lines merged so far, since a new line may repeat an
						// item and UOM pair that was already counted.
						SCXmlUtil.setAttribute(shipmentElement, "TotalNoOfProducts", totalUniqueProducts);

					}else{

						shipmentElement = SCXmlUtil.createDocument("Shipment").getDocumentElement();
						SCXmlUtil.importElement(SCXmlUtil.getChildElement(shipmentElement, "ShipmentLines", true), shipmentLine);
						SCXmlUtil.setAttribute(shipmentElement, "ShipmentKey",shipmentKey);

						if (SCUIUtils.equals(SCXmlUtil.getAttribute(shipmentLine,"StagingComplete"),"Y")) {

							SCXmlUtil.setAttribute(shipmentElement, "StagingComplete","Y");

						} else {

							SCXmlUtil.setAttribute(shipmentElement, "StagingComplete", "N");
						}

						// Get total number of staged products
						int totalNoOfProducts = (SCXmlUtil.getDoubleAttribute(shipmentLine, "BackroomPickedQuantity") > 0) ? 1:0;

						// This is always 1, because the line already passed the picked-quantity
						// check above.
						SCXmlUtil.setAttribute(shipmentElement, "TotalNoOfProducts", totalNoOfProducts);
						
						shipmentKeyShipmentDetailsMap.put(shipmentKey, shipmentElement);
					}
					// Once "N", the batch flag never returns to "Y".
					if(SCUIUtils.equals(batchStagedCompletely, "Y")) {
						// In case we find an incompletely staged shipment line, mark batch to be incompletely staged
			
						if (!SCUIUtils.equals("Y", SCXmlUtil.getAttribute(shipmentLine,"StagingComplete"))) {
			
							batchStagedCompletely = "N";
			
						}
					}
				}
			}
		}else{
			// No shipment lines at all marks the batch not staged. Lines that exist but have none
			// picked leave it "Y".
			batchStagedCompletely = "N";
		}
		SCXmlUtil.setAttribute(outEl, "BatchStagedCompletely", batchStagedCompletely);
	}

	/**
	 * Private method to get total number of unique picked products, counting each
	 * distinct item ID and unit of measure combination with a picked quantity above 0.
	 * @param shipmentElement
	 * @return number of consolidated products
	 */
	private static int getUniqueProducts(Element shipmentElement) {
		
		// Counts distinct ItemID and UnitOfMeasure pairs among picked lines. For example,
		// (A,EACH), (A,CASE), (A,EACH), (B,EACH) gives 3.
		int noOfUniqueProd=0;
		Map<String, ArrayList<String>> itemIdUOMMap = new HashMap<String, ArrayList<String>>();
		
		ArrayList<Element> shpLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(shipmentElement, "ShipmentLines", true),"ShipmentLine");
		
		if(!SCUIUtils.isVoid(shpLineList) && shpLineList.size()>0){
			
			Iterator<Element> shpLineItr = shpLineList.iterator();
			while(shpLineItr.hasNext()){
				
				Element shipmentLine = shpLineItr.next();
				
				if (SCXmlUtil.getDoubleAttribute(shipmentLine,"BackroomPickedQuantity") > 0){
					
					String itemId = SCXmlUtil.getAttribute(shipmentLine,"ItemID");
					String uom = SCXmlUtil.getAttribute(shipmentLine,"UnitOfMeasure");
					
					if(SCUIUtils.isVoid(itemIdUOMMap.get(itemId))){
						
						noOfUniqueProd++;
						itemIdUOMMap.put(itemId , new ArrayList<String>(Arrays.asList(uom)));
						
					}else{
						
						ArrayList<String> uomList = itemIdUOMMap.get(itemId);
						if(!uomList.contains(uom)){
							noOfUniqueProd++;
							uomList.add(uom);
						}
					}
				}
			}
		}
		return noOfUniqueProd;
	}
	
	/**
	 * Function which stamps the details like imageUrl for Tote type and assigns it to the output element.
	 *
	 * @param outEl Output Element to which details need to be appended
	 * @param type : "ToteSummary" selects the big images, anything else the medium ones.
	 */
	public static void stampToteRelatedDetails(Element outEl,SCUIContext uiContext,String type){

		Element shipmentLineList = null ;
		Element batchLocation = null;
		Element batchShipmentElem = null;
		Element mappedShipmentElem = null;
		String shipmentKey = null;
		String batchKey = null;
		ArrayList<Element> batchLocationList =SCXmlUtil.getChildren(outEl, "StoreBatchLocation");
		Map<String, Element> shipmentKeyShipmentDetailsMap = null;

		if(!SCUIUtils.isVoid(batchLocationList)&&batchLocationList.size()>0){

			shipmentKeyShipmentDetailsMap = new HashMap<String, Element>();

			// Step 1 Get batch key : 	batchKey
			batchKey = getStoreBatchKey(batchLocationList);

			if(!SCUIUtils.isVoid(batchKey)){
				// Step 2 Use batch key to find list of shipment lines related to this batch.
				// API to find the list of shipment lines : batchpick_getShipmentLineListForTote
				shipmentLineList = getShipmentLineList(batchKey,uiContext);

				//Step 3 Populate map and compute StagingComplete and TotalNoOfProducts. Also mark  BatchStagedCompletely
				populateShipmentMap(shipmentKeyShipmentDetailsMap,shipmentLineList,outEl);

				//step 4 Transfer StagingComplete and batchLine level information to batchShipmentLevel.
				Iterator<Element> batchLocationItr = batchLocationList.iterator();

				while(batchLocationItr.hasNext()){

					batchLocation = batchLocationItr.next();
					shipmentKey = SCXmlUtil.getAttribute(batchLocation,"ShipmentKey");
					batchShipmentElem = SCXmlUtil.getChildElement(batchLocation, "Shipment", true);
					mappedShipmentElem = shipmentKeyShipmentDetailsMap.get(shipmentKey);

					if(!SCUIUtils.isVoid(mappedShipmentElem)){

						// StagingComplete and TotalNoOfProducts are read back from
						// batchShipmentElem below, so this merge must run first. Locations whose
						// shipment had no picked lines keep their existing values.
						SCXmlUtil.mergeElement(mappedShipmentElem, batchShipmentElem, true);
						SCXmlUtil.setAttribute(batchLocation, "StagingComplete", SCXmlUtil.getAttribute(batchShipmentElem, "StagingComplete"));
						// Get consolidated number of total staged products
						SCXmlUtil.setAttribute(batchLocation, "TotalNoOfProducts",SCXmlUtil.getAttribute(batchShipmentElem, "TotalNoOfProducts"));
					}
					
					//Step 4 Assign the image Url and imageId for the Tote.
					SCXmlUtil.setAttribute(batchLocation,"ImageUrl","wsc/resources/css/icons/images");

					// "ToteSummary" gets the big icons. Any other type, including null, gets the
					// medium ones.
					String shpImg = SCUIUtils.equals(type, "ToteSummary")?"shipping_big.png":"shipping_med.png";
					String pickImg= SCUIUtils.equals(type, "ToteSummary")?"pickup_big.png":"pickup_med.png";

					// Delivery methods other than SHP and PICK get no ImageId.
					if(SCUIUtils.equals(SCXmlUtil.getAttribute(batchLocation, "DeliveryMethod"),"SHP")){

						SCXmlUtil.setAttribute(batchLocation, "ImageId",shpImg);

					}else if(SCUIUtils.equals(SCXmlUtil.getAttribute(batchLocation, "DeliveryMethod"), "PICK")){

						SCXmlUtil.setAttribute(batchLocation, "ImageId",pickImg);
					}
				}
			}
		}
	}

	/**
	 * Private method to return batchKey from a list of batch locations
	 */
	private static String getStoreBatchKey(ArrayList<Element> batchLocationList){

		// The batch key comes from the first location only, so every location passed in is taken
		// to belong to that batch. The caller guarantees the list is not empty.
		Element firstBatchLocation =batchLocationList.get(0);

		if(!SCUIUtils.isVoid(firstBatchLocation)){

			return SCXmlUtil.getAttribute(firstBatchLocation, "StoreBatchKey");
		}
		return null;
	}
	/**
	 * Function which iterates over all the batch line and adds information about
	 * item Image Url, Tote Display Id, Batch Type and model item variation attributes
	 */
	public static void stampAdditionalDetailsToBatchLines(Element outEl,SCUIContext uiContext){
		String batchType = (String) uiContext.getAttribute("BatchType");
		// BatchType is cleared from the context after reading, so only this call sees it.
		uiContext.removeAttribute("BatchType");
		
		ArrayList<Element> batchLineList = SCXmlUtil.getChildren(outEl, "StoreBatchLine");

		if (!SCUIUtils.isVoid(batchLineList) && batchLineList.size() > 0) {

			Iterator<Element> batchLineItr = batchLineList.iterator();
			Element batchLine = null;
			Element eItemDetails = null;

			while (batchLineItr.hasNext()) {

				batchLine = batchLineItr.next();
				if (!SCUIUtils.isVoid(batchType)) {
					batchLine.setAttribute("BatchType", batchType);
				}

				//Stamp the image url to the Element
				eItemDetails = SCXmlUtil.getChildElement(batchLine, "ItemDetails");
				if(!SCUIUtils.isVoid(eItemDetails)){
					batchLine.setAttribute("ImageURL", WSCMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(eItemDetails, "PrimaryInformation")));
				}

				String toteDisplay = getToteDisplay(batchLine,uiContext);

				if(!SCUIUtils.isVoid(toteDisplay)){
					batchLine.setAttribute("DisplayToteId",toteDisplay);
				}
				
				// Model items get their variation attributes added to the item details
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
	 * Returns true if the batch line's item has a Model classification code.
	 */
	public static boolean IsBatchLineAModelItem(Element batchLine){
		boolean isModelItem = false;
		Element itemDetailsElement = SCXmlUtil.getChildElement(batchLine, "ItemDetails");
		if(!SCUIUtils.isVoid(itemDetailsElement)){
			Element classificationCodeElement = SCXmlUtil.getChildElement(itemDetailsElement, "ClassificationCodes");
			if(!SCUIUtils.isVoid(classificationCodeElement) && !SCUIUtils.isVoid(classificationCodeElement.getAttribute("Model"))){
				isModelItem = true;
			}
		}
		return isModelItem;
	}
	
	
	/**
	 * Utility function which returns the tote display for each batch
	 */
	public static String getToteDisplay(Element batchLine,SCUIContext uiContext){

		String toteDisplay = null;
		String toteSeparator = SCUILocalizationHelper.getString(uiContext, "ToteSeparator");

		ArrayList<Element> batchLocList = null;
		Element batchLocation = null;

		batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(batchLine,"StoreBatchLocationList"),
				"StoreBatchLocation");

		if(!SCUIUtils.isVoid(batchLocList) && batchLocList.size()>0){

			StringBuffer toteDisplayBuf= new StringBuffer();
			Iterator<Element> batchLocItr = batchLocList.iterator();
			while(batchLocItr.hasNext()){
				batchLocation=batchLocItr.next();
				if(!SCUIUtils.isVoid(batchLocation)&&!SCUIUtils.isVoid(batchLocation.getAttribute("ToteId"))){
					toteDisplayBuf.append(batchLocation.getAttribute("ToteId")).append(toteSeparator);
				}
			}
			if(toteDisplayBuf.length() != 0) {
				// Strips the trailing separator. With ToteIds T1 and T2 and separator ", ", "T1,
				// T2, " becomes "T1, T2". The result is null when no location has a ToteId.
				toteDisplay =toteDisplayBuf.toString().substring(0,toteDisplayBuf.toString().lastIndexOf(toteSeparator));
			}
		}
		return toteDisplay;
	}
	
	/**
	 * Utility function which returns the tote display for each batch with Shipment Key
	 */
	public static String getMatchingToteDisplayForShipment(Element storeBatch, SCUIContext uiContext, String shipmentKey){
		
		String toteDisplay = null;
		String toteSeparator = SCUILocalizationHelper.getString(uiContext, "ToteSeparator");
		
		ArrayList<Element> batchLocList = null;
		Element batchLocation = null;

		batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(storeBatch,"StoreBatchLocationList"),
				"StoreBatchLocation");

		if(!SCUIUtils.isVoid(batchLocList) && batchLocList.size()>0){

			StringBuffer toteDisplayBuf= new StringBuffer();
			Iterator<Element> batchLocItr = batchLocList.iterator();
			while(batchLocItr.hasNext()){
				batchLocation=batchLocItr.next();
				// shipmentKey must not be null. Only locations of that shipment contribute tote
				// ids.
				if(!SCUIUtils.isVoid(batchLocation)&&!SCUIUtils.isVoid(batchLocation.getAttribute("ToteId"))
						&& shipmentKey.equals(batchLocation.getAttribute("ShipmentKey"))){
					
					toteDisplayBuf.append(batchLocation.getAttribute("ToteId")).append(toteSeparator);
				}
			}
			if(toteDisplayBuf.length() != 0) {
				toteDisplay =toteDisplayBuf.toString().substring(0,toteDisplayBuf.toString().lastIndexOf(toteSeparator));
			}
		}
		return toteDisplay;
	}

	/**
	 * Function to read timeThreshold Data for calculation time remaining
	 *
	 * deliveryMethod
	 */
	public static Element getTimingThresholdDataByShipmentType(SCUIContext uiContext, final String deliveryMethod) {
		String codeType = null;
		// deliveryMethod must not be null. Values other than PICK and SHP leave CodeType null in
		// the mashup input.
		if (deliveryMethod.equals("PICK")) {
			codeType = "YCD_TIME_RMN_THRSH";
		} else if (deliveryMethod.equals("SHP")) {
			codeType = "YCD_TIME_RMN_SFS";
		}
		Element commonCodeElement = SCXmlUtil.createDocument("CommonCode").getDocumentElement(); 
		commonCodeElement.setAttribute("CodeType", codeType);

		Element commonCodeListOutput = null;
		try {
			commonCodeListOutput = (Element) SCUIMashupHelper.invokeMashup("common_getCommonCodeListForDueInThresholds",commonCodeElement, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		return commonCodeListOutput;
	}
	/**
	 * Function to create images array for the expected shipment date and ready for pick up date
	 *
	 * commonCodeList
	 * remainingMinutes
	 *
	 * String[]
	 */
	public static String[] getImageAttributesArray(Element commonCodeList, int remainingMinutes) {
		String[] imageAttributes = new String[3];
		Element commonCode = null;
		List<Element> commonCodes = SCXmlUtil.getChildrenList(commonCodeList);
		if (commonCodes != null && commonCodes.size() > 0) {
			Iterator<Element> iterator = commonCodes.iterator();
			while (iterator.hasNext()) {
				commonCode = (Element) iterator.next();
				long codeValue = Long.valueOf(commonCode.getAttribute("CodeValue")).longValue();
				// The first code in document order whose CodeValue is at least remainingMinutes
				// wins. With codes 60 then 240 and 90 minutes left, the 240 entry is used. With no
				// match, all three entries stay null. CodeValue must parse as a long.
				if (remainingMinutes <= codeValue) {
					imageAttributes[0] = commonCode.getAttribute("CodeShortDescription");
					imageAttributes[1] = commonCode.getAttribute("CodeLongDescription");
					imageAttributes[2] = commonCode.getAttribute("CodeName");
					break;
				}
			}
		}
		return imageAttributes;
	}

	/**
	 * Stamps SLA details onto the current batch according to it's status
	 *
	 * storeBatch - the store batch to stamp
	 * timeThresholdCodeListForPick - time threshold common codes for pick up
	 * timeThresholdCodeListForShip - time threshold common codes for shipping
	 */
	public static void stampSLADetailsForBatch(Element storeBatch, Element timeThresholdCodeListForPick, Element timeThresholdCodeListForShip, SCUIContext uiContext) {

		long currentTimeMillis = System.currentTimeMillis();
		String sStatus = storeBatch.getAttribute("Status");

		Element getCommonCodeListOutput = null;
		// Batches with status 3000 or 9000, or with no status, get no SLA attributes.
		if (!SCUIUtils.isVoid(sStatus) &&  !SCUIUtils.equals(sStatus, "3000") && !SCUIUtils.equals(sStatus, "9000")) {

			String sDeliveryMethod = storeBatch.getAttribute("ShipmentDeliveryMethod");

			if (!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals("PICK", sDeliveryMethod)) {
				// Any other delivery method leaves the code list null.
				getCommonCodeListOutput = timeThresholdCodeListForPick ;
			}
			else if(!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals("SHP", sDeliveryMethod)) {
				getCommonCodeListOutput = timeThresholdCodeListForShip ;
			}

			String sExpectedShipmentDate = storeBatch.getAttribute("OldestExpShpDate");

			if (!SCUIUtils.isVoid(sExpectedShipmentDate)) {
				int minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentTimeMillis, sExpectedShipmentDate);
				String formattedDueInTime = WSCMashupUtils.getFormattedTime(minutesRemaining, uiContext);
				String[] imageAttributes = getImageAttributesArray(getCommonCodeListOutput, minutesRemaining);

				// The check uses the unlocalized "Overdue" value, and only then replaces it with
				// the localized text.
				if (formattedDueInTime.equals("Overdue")) {

					formattedDueInTime = SCUILocalizationHelper.getString(uiContext,"Overdue");

					storeBatch.setAttribute("IsOverdue", "true");

					storeBatch.setAttribute("ImageAltText", formattedDueInTime);
					storeBatch.setAttribute("ImageUrl", "wsc/resources/css/icons/images/timeOverdue.png");
				} else {

					storeBatch.setAttribute("IsOverdue", "false");

					storeBatch.setAttribute("ImageAltText", imageAttributes[0]);
					storeBatch.setAttribute("ImageUrl", imageAttributes[1]);
				}

				// Added logic to show CSS class for SLA details
				String codeName	= imageAttributes[2];
				String cssClass	=	"";
				// SLACssClass is set only when a threshold code matched.
				if(!SCUIUtils.isVoid(codeName)) {
					cssClass = codeName.toLowerCase();
				// setting CSS class attribute for SLA details
					storeBatch.setAttribute("SLACssClass", cssClass);
				}

				storeBatch.setAttribute("TimeRemaining", formattedDueInTime);
			}
		}
	}
	
	/**
	 * Stamp Cumulative Picked quantity aka Backroom Picked Quantity for Tote
	 * Also Marks backroom picked complete if all shipment lines are complete
	 * Consolidate Picked quantities if a tote contains mutltiple shipments for same item
	 * Also marks the highest and lowest BPP line of the consolidated tote
	 * @param batchLineEle
	 */
	public static void stampCumulativePickedQuantity(Element batchLineEle){
		
		Map<String,Element> toteIdMap = new HashMap<String, Element>();
		ArrayList<Element> batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(batchLineEle,"StoreBatchLocationList"), "StoreBatchLocation");
		double allToteQuantity = 0.0;
		double allToteOriginalQty = 0.0;
		if(!SCUIUtils.isVoid(batchLocList) && batchLocList.size()>0){
			Iterator<Element> batchLocItr=batchLocList.iterator();
			
			while(batchLocItr.hasNext()){
				
				double cumulativePickedQty=0.0;
				double totelLineQty = 0.0;
				// Highest BPP has the lowest value
				Map<Double, Element> items = new HashMap();
				boolean isBackroomPickCompleteForAllLines = true;
				Element batchLocEle=batchLocItr.next();
				
				String toteId=batchLocEle.getAttribute("ToteId");
				
				ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(batchLocEle,"ShipmentLines"),"ShipmentLine");
				
				if(!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size()>0){
					Iterator<Element> shipmentLinesItr = shipmentLineList.iterator();
					
					while(shipmentLinesItr.hasNext()){
						Element shipmentLineEle = shipmentLinesItr.next();
						
						// will be used in keys
						double currentBPP = 0.0;
						
						String isBPComplete=shipmentLineEle.getAttribute("BackroomPickComplete");
						if(isBackroomPickCompleteForAllLines && !SCUIUtils.equals("Y",isBPComplete)){
							isBackroomPickCompleteForAllLines = false;
						}
						// The parses run in this order and stop at the first non-numeric value. A
						// bad BatchPickPriority leaves the line keyed under 0.0 and skips its
						// OriginalQuantity.
						try{
							cumulativePickedQty+= Double.valueOf(shipmentLineEle.getAttribute("BackroomPickedQuantity"));
							currentBPP = Double.valueOf(shipmentLineEle.getAttribute("BatchPickPriority"));
							totelLineQty += Double.valueOf(shipmentLineEle.getAttribute("OriginalQuantity"));
							
						}catch(NumberFormatException e){
							
						}
						// Lines are keyed by BatchPickPriority, so lines sharing a priority
						// overwrite each other and only the last one is kept for the HBPP/LBPP
						// pick.
						items.put(currentBPP,shipmentLineEle);
					}
				}
				
				// For sorting the keys
				List<Double> keys = new ArrayList<Double>(items.keySet()); 
				Collections.sort(keys);
				if(keys.size() != 1) {
					Iterator<Double> keysItr = keys.iterator();
					while(keysItr.hasNext()){
						Element shipEle = items.get(keysItr.next());
						
						// logic to find higher BPP
						if(!SCUIUtils.equals("Y",shipEle.getAttribute("BackroomPickComplete"))){
							// Keys are sorted ascending, so this is the line with the smallest
							// priority value that is not backroom-pick complete. If every line is
							// complete, no HBPP attributes are set.
							batchLocEle.setAttribute("HBPPShipmentLineKey", shipEle.getAttribute("ShipmentLineKey"));
							batchLocEle.setAttribute("HBPPShipmentLineBPQty", shipEle.getAttribute("BackroomPickedQuantity"));
							break;
						}
					}
					// logic to find lowest BPP
					for(int i = keys.size()-1; i>=0;i--){
						// Scans from the largest priority value down, taking the first line with a
						// non-zero picked quantity as LBPP.
						Element shipEle = items.get(keys.get(i));
						Double bpQty = 0.0;
						try {
							bpQty = Double.valueOf(shipEle.getAttribute("BackroomPickedQuantity"));
						}catch(NumberFormatException e) {
							
						}
						if(bpQty != 0.0) {
							batchLocEle.setAttribute("LBPPShipmentLineKey", shipEle.getAttribute("ShipmentLineKey"));
							batchLocEle.setAttribute("LBPPShipmentLineBPQty", shipEle.getAttribute("BackroomPickedQuantity"));
							break;
						}
						
					}
				} else {
					
					// Only single BPP case
					Element shipEle = items.get(keys.get(0));
					// With one distinct priority, that line is both the highest and the lowest BPP
					// line.
					batchLocEle.setAttribute("HBPPShipmentLineKey", shipEle.getAttribute("ShipmentLineKey"));
					batchLocEle.setAttribute("HBPPShipmentLineBPQty", shipEle.getAttribute("BackroomPickedQuantity"));
					
					batchLocEle.setAttribute("LBPPShipmentLineKey", shipEle.getAttribute("ShipmentLineKey"));
					batchLocEle.setAttribute("LBPPShipmentLineBPQty", shipEle.getAttribute("BackroomPickedQuantity"));
				}
				
				if(isBackroomPickCompleteForAllLines){
					batchLocEle.setAttribute("BackroomPickComplete", "Y");
				}else{
					
					batchLocEle.setAttribute("BackroomPickComplete", "N");
				}
				batchLocEle.setAttribute("BackroomPickedQuantity", String.valueOf(cumulativePickedQty));
				
				// Only totes with a positive picked total go into the rebuilt list. Duplicate
				// ToteIds keep the last tote.
				if (cumulativePickedQty>0){
					
					toteIdMap.put(toteId, batchLocEle);
				}
				// The totals count every tote, including those dropped from the rebuilt list.
				allToteQuantity += cumulativePickedQty;
				allToteOriginalQty += totelLineQty;
				
			}
			
		} // all totes ends

		// Totes with picked quantity are re-added sorted by tote id
		Element sortedBatchLocList = SCXmlUtil.createDocument("StoreBatchLocationList").getDocumentElement();
		List<String> toteIdList = new ArrayList<String>(toteIdMap.keySet());
		// ToteIds sort as strings, so "T10" comes before "T2".
		Collections.sort(toteIdList);
		Iterator<String> keysItr = toteIdList.iterator();
		while (keysItr.hasNext()) {

			Element batchEle = toteIdMap.get(keysItr.next());
			SCXmlUtil.importElement(sortedBatchLocList, batchEle);
		}
		// The old StoreBatchLocationList is replaced by the sorted one, and the attributes are
		// stamped on the new list.
		SCXmlUtil.removeNode(SCXmlUtil.getChildElement(batchLineEle,"StoreBatchLocationList"));
		SCXmlUtil.importElement(batchLineEle, sortedBatchLocList);
		if(!SCUIUtils.isVoid(SCXmlUtil.getChildElement(batchLineEle,"StoreBatchLocationList"))){
			
			SCXmlUtil.getChildElement(batchLineEle,"StoreBatchLocationList").setAttribute("AllToteQuantity", String.valueOf(allToteQuantity));
			SCXmlUtil.getChildElement(batchLineEle,"StoreBatchLocationList").setAttribute("AllToteOriginalQuantity", String.valueOf(allToteOriginalQty));
		}
	}
	/**
	 * Function to find out whether all the shipment lines belonging to this store batch have
	 * been staged.
	 * @param uiContext
	 * @return N if even one of the shipment lines has not been staged
	 */
	public static String getStagingCompleteFlag(String storeBatchKey,SCUIContext uiContext){
		
		Element getShpLinesInput	=	SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShpLinesInput.setAttribute("StoreBatchKey", storeBatchKey);
		Element getShpLinesOutput	=	(Element) SCUIMashupHelper.invokeMashup("batchpick_getCountOfUnstagedShpLinesInBatch", getShpLinesInput, uiContext);
		int count	=	SCXmlUtil.getIntAttribute(getShpLinesOutput, "TotalNumberOfRecords");
		// "Y" only when the mashup reports no unstaged lines for the batch.
		if (count == 0) {
			return "Y";
		} else {
			return "N";
		}

	}
	/**
	 * This Method will sort the Store Batch Location according to ToteId
	 * @param storeBatchEle
	 * @param parentAPI
	 */
	public static void sortToteIdByName(Element storeBatchEle,final String parentAPI) {
		ArrayList<Element> batchLocList = null;
		Map<String,Element> toteIdMap = new HashMap<String, Element>();
		// Only the first StoreBatchLine is sorted, and only for getStoreBatchDetails.
		if(SCUIUtils.equals("getStoreBatchDetails", parentAPI)) {
			batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine"), "StoreBatchLocationList"), "StoreBatchLocation");
		}
		
		if(!SCUIUtils.isVoid(batchLocList) && batchLocList.size()>0){
			Iterator<Element> batchLocItr =batchLocList.iterator();
			while(batchLocItr.hasNext()){
				Element batchLocEle = batchLocItr.next();
				String toteId = batchLocEle.getAttribute("ToteId");
				// Totes sharing a ToteId collapse to the last one. ToteIds sort as strings.
				toteIdMap.put(toteId, batchLocEle);	
			}
		}
		Element sortedBatchLocList = SCXmlUtil.createDocument("StoreBatchLocationList").getDocumentElement();
		List<String> toteIdList = new ArrayList(toteIdMap.keySet());
		Collections.sort(toteIdList);
		Iterator<String> keysItr = toteIdList.iterator();
		while(keysItr.hasNext()){
			Element batchEle = toteIdMap.get(keysItr.next());
			SCXmlUtil.importElement(sortedBatchLocList, batchEle);
		}
		if(SCUIUtils.equals("getStoreBatchDetails", parentAPI)) {
			Element storeBatchLineEle = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine");
			SCXmlUtil.removeNode(SCXmlUtil.getChildElement(storeBatchLineEle, "StoreBatchLocationList"));
			SCXmlUtil.importElement(storeBatchLineEle,sortedBatchLocList);
		}
	}// sort totes end  
	/**
	 * This method sorts the tote list in Store Batch based on SLA (i. e. Expected Ship Date). 
	 * @param storeBatchEle
	 * @param uiContext
	 * @param parentAPI
	 */
	public static void getSortedToteListbySLA(Element storeBatchEle, SCUIContext uiContext,final String parentAPI) {
	
		/*
		 *  Map to keep time calculated as minutes remaining as key and its 
		 * respective list of totes
		 */
		Map<Integer, List<Element>> slaToteMap = new HashMap<Integer, List<Element>>();
		ArrayList<Element> batchLocList = null;
		
		if (SCUIUtils.equals("registerBatchPick", parentAPI)) {
			batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLocationList"), "StoreBatchLocation");
		}
		else if(SCUIUtils.equals("getStoreBatchDetails", parentAPI)) {
			batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine"), "StoreBatchLocationList"), "StoreBatchLocation");
		}
		long currentSystemTimeMillis = System.currentTimeMillis();
		
		if (!SCUIUtils.isVoid(batchLocList) && batchLocList.size() > 1) {
			Iterator<Element> batchLocItr = batchLocList.iterator();
			while (batchLocItr.hasNext()) {
				Element batchLocEle = batchLocItr.next();
				
				// Each location must have a Shipment child.
				Element shipmentEle = SCXmlUtil.getChildElement(batchLocEle,"Shipment");
				String expShipmentDate  = shipmentEle.getAttribute("ExpectedShipmentDate");
				// A missing ExpectedShipmentDate sorts as 0 minutes remaining.
				Integer minutesRemaining = 0;
					
				if (!SCUIUtils.isVoid(expShipmentDate)) {
					minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentSystemTimeMillis, expShipmentDate);
				}
				
				addToMap(slaToteMap, minutesRemaining, batchLocEle);
			}
			
			// This is used for sorting the keys
			List<Integer> slaToteIdList = new ArrayList<Integer>(slaToteMap.keySet());
			// Ascending order puts the fewest minutes remaining first, so overdue totes with
			// negative values lead.
			Collections.sort(slaToteIdList);
			
			Element sortedBatchLocList = SCXmlUtil.createDocument("StoreBatchLocationList").getDocumentElement();
			// The new list keeps the attributes (such as AllToteQuantity) of the list it replaces.
			SCXmlUtil.setAttributes((Element) batchLocList.get(0).getParentNode(), sortedBatchLocList);
			
			Iterator<Integer> keysItr = slaToteIdList.iterator();
			while (keysItr.hasNext()) {
				List<Element> batchListEle =  slaToteMap.get(keysItr.next());
				Iterator<Element> batchListItr = batchListEle.iterator();
				while(batchListItr.hasNext()) {
					// Totes with equal minutes remaining keep their original relative order.
					SCXmlUtil.importElement(sortedBatchLocList, batchListItr.next());
				}
			}
			
			if (SCUIUtils.equals("registerBatchPick", parentAPI)) {
				SCXmlUtil.removeNode(SCXmlUtil.getChildElement(storeBatchEle,"StoreBatchLocationList"));
				SCXmlUtil.importElement(storeBatchEle, sortedBatchLocList);
			}
			else if(SCUIUtils.equals("getStoreBatchDetails", parentAPI)) {
				Element storeBatchLineEle = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine");
				SCXmlUtil.removeNode(SCXmlUtil.getChildElement(storeBatchLineEle,"StoreBatchLocationList"));
				SCXmlUtil.importElement(storeBatchLineEle, sortedBatchLocList);
			}
		}
	}
	/*
	 *  Private Helper method to add batch location
	 *  to slaToteIdMap based on expected shipment date.
	 */
	private static void addToMap(Map<Integer, List<Element>> slaToteIdMap, Integer minutesRemaining, Element batchLocationEle) {
		
		// Groups locations by minutes remaining, creating the list on first use of a key.
		List<Element> currentValue = slaToteIdMap.get(minutesRemaining);
		
		if (SCUIUtils.isVoid(currentValue)) {
			currentValue = new ArrayList<Element>();
			slaToteIdMap.put(minutesRemaining, currentValue);
		}
		currentValue.add(batchLocationEle);
	}
	/**
	 * This method will execute at runtime to figure out whether tote re arrangement is required. 
	 * If ESD is same for all the totes then it won't be required.
	 * @param storeBatchEle
	 * @param uiContext
	 * @return ToteRearrange element with the result and, if required, the tote ids involved
	 */
	public static Element isToteRearrangementRequired(Element storeBatchEle, SCUIContext uiContext) {
		boolean isToteRearrangementRequired = false;
		boolean isESDSame = true;
		String isPrevTotePickComplete = null;
		String reqToteId = null;
		int reqToteIndex = 0;
		Integer prevMinsRemain = null;
		// This reorders the first StoreBatchLine's locations by SLA in place, and the walk below
		// depends on that order.
		getSortedToteListbySLA(storeBatchEle, uiContext, "getStoreBatchDetails");
		ArrayList<Element> batchLocList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(storeBatchEle, "StoreBatchLines"), "StoreBatchLine"), "StoreBatchLocationList"), "StoreBatchLocation");
		/*
		 *  First identify the tote which requires attention
		 */
		if(!SCUIUtils.isVoid(batchLocList) && batchLocList.size()>1){
			Iterator<Element> batchLocItr=batchLocList.iterator();
			while(batchLocItr.hasNext()){
				Element batchLocEle=batchLocItr.next();
				
				/*
				 * in beginning it is always true it will be updated later as per the shipment line status's
				 *  for shipment lines in the tote
				 */
				String isToteBPComplete="Y";
				double totePickedQty = 0.0;
				// The index is bumped before the break check, so after a break it holds the
				// 1-based position of the tote that triggered it.
				reqToteIndex=reqToteIndex+1;
				ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(batchLocEle,"ShipmentLines"),"ShipmentLine");
				if(!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size()>0){
					Iterator<Element> shipmentLinesItr = shipmentLineList.iterator();
					while(shipmentLinesItr.hasNext()){
						Element shipmentLineEle = shipmentLinesItr.next();
						try{
							totePickedQty += Double.valueOf(shipmentLineEle.getAttribute("BackroomPickedQuantity"));
						}catch(NumberFormatException e){
						}
						String isBPComplete=shipmentLineEle.getAttribute("BackroomPickComplete");
						if(SCUIUtils.equals("Y",isToteBPComplete) && !SCUIUtils.equals("Y",isBPComplete)){
							isToteBPComplete = "N";
						}
					}
				}
				/*
				 * for 1st tote isPrevTotePickComplete will be null
				 */
				if(!SCUIUtils.isVoid(isPrevTotePickComplete) && !SCUIUtils.equals(isPrevTotePickComplete, "Y") && totePickedQty > 0){
					/*
					 * if tote required attention here it is.
					 */
					isToteRearrangementRequired = true;
					// A tote has picked quantity while the tote ahead of it in SLA order is not
					// fully backroom picked. For the first tote, isPrevTotePickComplete is still
					// null, so the first tote can never trigger this.
					break;
				}
				/*
				 * otherwise continue to next tote
				 */
				reqToteId = batchLocEle.getAttribute("ToteId");
				isPrevTotePickComplete = isToteBPComplete;
			}// all totes ends
		}
			if(isToteRearrangementRequired){
				/*
				 * to check if ESD is same
				 */
				long currentSystemTimeMillis = System.currentTimeMillis();
				if (!SCUIUtils.isVoid(batchLocList) && batchLocList.size() > 1) {
					Iterator<Element> batchLocItr = batchLocList
						.iterator();
					while (batchLocItr.hasNext()) {
						Element batchLocEle = batchLocItr.next();
						Element shipmentEle = SCXmlUtil.getChildElement(batchLocEle,"Shipment");
						String expShipmentDate  = shipmentEle.getAttribute("ExpectedShipmentDate");
						Integer minutesRemaining = 0;
							
						if (!SCUIUtils.isVoid(expShipmentDate)) {
							minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentSystemTimeMillis, expShipmentDate);
						}
						
						// Totes with no ExpectedShipmentDate count as 0 minutes. Once one value
						// differs, isESDSame stays false and the rest of the loop has no effect.
						if (isESDSame && prevMinsRemain != null && prevMinsRemain.intValue()!=minutesRemaining.intValue()) {
							isESDSame = false;
							continue;
						}
						prevMinsRemain = minutesRemaining;
					}
				}
				/*
				 * if ESD is same then don't' show warning message
				 */
				if(isESDSame) {
					// Equal minutes remaining on every tote means reordering would change nothing,
					// so no rearrangement is reported.
					isToteRearrangementRequired = false;
				}
		}// totes rearrangement ends
			Element toteRearrangeEle = SCXmlUtil.createDocument("ToteRearrange").getDocumentElement();
			if (isToteRearrangementRequired) {
				StringBuffer lowPriorToteIds	=	new StringBuffer();
				// Worked example: totes sorted A, B, C, where A is not fully picked and B has a
				// picked quantity. The loop breaks at B, so reqToteIndex is 2, HighSLAToteId is A
				// and AvailToteIds is "B,C". The list runs from the tote that triggered the break
				// to the end.
				for(int i=(reqToteIndex-1); i< batchLocList.size(); i++)	{
					Element batchLoc = batchLocList.get(i);
					lowPriorToteIds.append(batchLoc.getAttribute("ToteId"));
					lowPriorToteIds.append(",");
				}
				toteRearrangeEle.setAttribute("isToteRearrangementRequired", "Y");
				toteRearrangeEle.setAttribute("HighSLAToteId", reqToteId);
				toteRearrangeEle.setAttribute("AvailToteIds", lowPriorToteIds.toString().substring(0,lowPriorToteIds.toString().lastIndexOf(",") )); 
			} else {
				toteRearrangeEle.setAttribute("isToteRearrangementRequired", "N");
			}
		return toteRearrangeEle;
	}
}
