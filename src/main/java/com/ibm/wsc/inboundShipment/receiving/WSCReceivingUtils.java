/*
 * Builds XML inputs for the store receiving mashups and reshapes what they return for the
 * receiving screens. Lookup methods fetch items, shipments, shipment lines, receipts and
 * disposition codes, and filter methods narrow those results to receivable shipments, the first
 * unreceived line or the good receipt lines. Action methods then receive or unreceive lines.
 * Several methods fetch the default disposition code through getDefaultDispositionCode, which
 * costs one extra mashup call each time. Some methods write attributes onto the elements the
 * caller passes in. No state is kept between calls besides the constant fallback quantity.
 */
package com.ibm.wsc.inboundShipment.receiving;

import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * Utility class for receiving.
 * 
 */
public class WSCReceivingUtils {

	/**
	 * Fallback receive quantity, used when a caller passes zero, a negative value or a value that
	 * fails the positive check.
	 */
	public static final double ONE_QUANTITY = 1.0;
	
	/**
	 * Calls the server to find the valid shipment lines for the given Item, and shipment key, and receives them. This may
	 * result in multiple shipments line getting received.
	 * 
	 * @param itemID
	 * @param shipmentKey
	 * @param quantityToReceive - the quantity to receive
	 * @param documentType
	 * @param uiContext
	 * @return
	 */
	public static Element identifyAndReceiveOrderByItem(String itemID, String shipmentKey, double quantityToReceive, String documentType,
			SCUIContext uiContext) {
		// ShipmentKey and DocumentType are added only when non-void, so the mashup can search by
		// item alone.
		Element getItemListInput = SCXmlUtil.createDocument("Item").getDocumentElement();
		getItemListInput.setAttribute("ItemID", itemID);
		if (!SCUIUtils.isVoid(shipmentKey)) {
			getItemListInput.setAttribute("ShipmentKey", shipmentKey);
		}
		if (!SCUIUtils.isVoid(documentType)) {
			getItemListInput.setAttribute("DocumentType", documentType);
		}
		// The negated comparison also catches NaN, since NaN > 0 is false; for example -2 becomes
		// 1.0.
		if (SCUIUtils.isVoid(quantityToReceive) || !(quantityToReceive > 0)) {
			quantityToReceive = ONE_QUANTITY;
		}
		// String.valueOf on a double always gives a decimal form, so 3 is sent as "3.0".
		getItemListInput.setAttribute("QuantityToReceive", String.valueOf(quantityToReceive));
		return (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getItemListForReceiving", getItemListInput, uiContext);
	}
	
	/**
	 * Find all the receivable shipments for the given item
	 * 
	 * @param eItem
	 * @param uiContext
	 * @return
	 */
	public static Element getShipmentsToReceiveByItem(Element eItem, SCUIContext uiContext) {
		// The item filter sits on a nested Shipment/ShipmentLines/ShipmentLine element, matching
		// on ItemID and UnitOfMeasure.
		Element eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		Element eShipmentLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eShipment, "ShipmentLines"), "ShipmentLine");
		eShipmentLine.setAttribute("ItemID", eItem.getAttribute("ItemID"));
		eShipmentLine.setAttribute("UnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
		Element eShipmentList = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getShipmentsToReceiveByItem", eShipment, uiContext);
		// The raw list is filtered so that only shipments allowing receipt remain, with
		// TotalNumberOfRecords recounted.
		return getReceivableShipmentsFromShipmentList(eShipmentList, uiContext);
	}
	
	/**
	 * Finds the Matching ShipmentLine to receive up to, from the given given list of Shipment Line for ItemId in Shipment
	 * 
	 * @param eItem
	 * @param shipmentKey
	 * @param uiContext
	 * @return
	 */
	public static Element getMatchingShipmentLineToReceiveByItem(Element eItem, String shipmentKey, SCUIContext uiContext) {
		// The line search is scoped to one shipment and matches on the item's ItemID and
		// UnitOfMeasure; the caller picks one line from the list it returns.
		Element eShipmentLine = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		eShipmentLine.setAttribute("ShipmentKey", shipmentKey);
		eShipmentLine.setAttribute("ItemID", eItem.getAttribute("ItemID"));
		eShipmentLine.setAttribute("UnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
		return (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getShipmentLinesByItem", eShipmentLine, uiContext);
	}
	
	/**
	 * From the list of shipments, we remove the ones that are non-receivable. A shipment is non-receivable if part of the
	 * allowed transaction a "INCLUDE_IN_RECEIPT" does not show up. The method returns shipments that are receivable
	 * @param eShipmentList
	 * @param uiContext
	 * @return
	 */
	public static Element getReceivableShipmentsFromShipmentList(Element eShipmentList, SCUIContext uiContext) {
		int receivableShipmentCount = 0;
		Element eShipment;
		String displayOrderNo;
		// A new Shipments root holds the result; the input list itself is not filtered.
		Element eReceivableShipments = SCXmlUtil.createDocument("Shipments").getDocumentElement();
		Iterator shipmentListItr = SCXmlUtil.getChildren(eShipmentList, "Shipment").iterator();
		while (shipmentListItr.hasNext()) {
			eShipment = (Element) shipmentListItr.next();
			// The DisplayOrderNo attribute is reformatted from its "|" separated form into a ", "
			// joined one. When that yields the literal MULTIPLE, it is swapped for its localized
			// text.
			displayOrderNo = ShipmentUtils.getDisplayOrderNo(SCXmlUtil.getAttribute(eShipment, "DisplayOrderNo"), "|",
					", ", false);
			if("MULTIPLE".equals(displayOrderNo))
			{
				displayOrderNo=SCUILocalizationHelper.getString(uiContext, displayOrderNo);
			}
			// DisplayOrderNoDesc is written on every input shipment before the receivability
			// check, so shipments that are filtered out also carry it.
			SCXmlUtil.setAttribute(eShipment, "DisplayOrderNoDesc", displayOrderNo);
			if (isReceivingAllowedForShipment(eShipment)) {
				receivableShipmentCount++;
				SCXmlUtil.importElement(eReceivableShipments, eShipment);
			}

		}
		// The count is the number of shipments added here, not the TotalNumberOfRecords of the
		// input list.
		eReceivableShipments.setAttribute("TotalNumberOfRecords", String.valueOf(receivableShipmentCount));
		return eReceivableShipments;
	}

	/**
	 * From the list of shipment lines, we get out the first shipmenet line that is not been received
	 * 
	 * @param eShipmentLineList
	 * @param uiContext
	 * @return
	 */
	public static Element getReceivableShipmentLineFromShipmentLineList(Element eShipmentLineList, SCUIContext uiContext) {
		Element eShipmentLine;
		Element eReceivableShipmentLine = null;
		int completelyReceivedLinesCount = 0;
		// The expected line count is read from the list itself and defaults to 0; the fallback
		// below compares against it.
		int totalNumOfLines = SCXmlUtil.getIntAttribute(eShipmentLineList, "TotalNumberOfRecords", 0);
		Iterator shipmentLineListItr = SCXmlUtil.getChildren(eShipmentLineList, "ShipmentLine").iterator();
		while (shipmentLineListItr.hasNext()) {
			double receivedQty = 0;
			double shipmentLineQty = 0;
			eShipmentLine = (Element) shipmentLineListItr.next();
			shipmentLineQty = SCXmlUtil.getDoubleAttribute(eShipmentLine, "Quantity", 0);
			// Stamping changes each visited line. The loop stops at the first receivable line, so
			// lines after it are left unstamped.
			stampReceivingQuantityAttributes(eShipmentLine, uiContext);
			String receivedQuantity = SCXmlUtil.getAttribute(eShipmentLine, "ReceivedQuantity");
 			try {
				// ReceivedQuantity text that is not numeric is treated as 0, so such a line counts
				// as unreceived whenever its Quantity is above 0.
				receivedQty = Double.valueOf(receivedQuantity);
			}	catch (NumberFormatException e) {
				receivedQty = 0;
			}
			// Quantity 5 with 5 received counts as complete, and over-receipt counts as complete
			// too; with 3 received, the line is chosen.
			if (receivedQty >= shipmentLineQty) {
				completelyReceivedLinesCount++;
			} else {
				eReceivableShipmentLine = eShipmentLine;
				break;
			}
		}
		// If we did not pickup the first appropriate shipmentLine, and all lines were received completely,
		// return the first shipmentLine
		if ((SCUIUtils.isVoid(eReceivableShipmentLine)) && (completelyReceivedLinesCount == totalNumOfLines)) {
			// The fallback needs the complete count to equal TotalNumberOfRecords. With the
			// attribute at 2 and two fully received lines, the first child element of the list is
			// returned, whatever its name. If the attribute is missing, the counts differ and null
			// is returned.
			eReceivableShipmentLine = SCXmlUtil.getFirstChildElement(eShipmentLineList);
		}
		return eReceivableShipmentLine;
	}

	/**
	 * According to the Allowed transactions of the shipment return if receiving is allowed
	 * 
	 * @param eShipment
	 * @return
	 */
	public static boolean isReceivingAllowedForShipment(Element eShipment) {
		Element eTrans;
		String tranid;
		boolean isReceivingAllowed = false;
		// A void shipment is never receivable.
		if (!SCUIUtils.isVoid(eShipment)) {
			// Only the Transaction children of the AllowedTransactions child are checked.
			Iterator allowedTransListItr = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(eShipment, "AllowedTransactions"), "Transaction").iterator();
			while (allowedTransListItr.hasNext()) {
				eTrans = (Element) allowedTransListItr.next();
				tranid = eTrans.getAttribute("Tranid");
				// This is a substring match, so any Tranid that contains INCLUDE_IN_RECEIPT
				// anywhere allows receiving; the first hit ends the loop.
				if (tranid.contains("INCLUDE_IN_RECEIPT")) {
					isReceivingAllowed = true;
					break;
				}
			}
		}
		return isReceivingAllowed;
	}
	
	/**
	 * Get the list of shipments for the given Order. This calls the Mashup
	 * "store.views.receiving.getShipmentListForReceiving".
	 * 
	 * @param eOrder
	 * @param uiContext
	 * @return
	 */
	public static Element getReceivableShipmentsByOrder(Element eOrder, SCUIContext uiContext) {
		// InvokedFromEntity marks the lookup as order driven; the document type decides what
		// filter is nested under ShipmentLine.
		Element eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		eShipment.setAttribute("InvokedFromEntity", "Order");
		Element eShipmentLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eShipment, "ShipmentLines"), "ShipmentLine");
		String documentType = eOrder.getAttribute("DocumentType");
		// Handle Store order case (documentType 0005 and 0006), pack the purchase order number for retrieving
		if ("0005".equals(documentType) || "0006".equals(documentType)) {
			eShipmentLine.setAttribute("OrderNo", eOrder.getAttribute("OrderNo"));
		} else if ("0001".equals(documentType)) {
				// For 0001, shipments are matched through order lines whose
				// ChainedFromOrderHeaderKey is this order's header key. Other document types add
				// no line filter.
				Element eOrderLine = SCXmlUtil.createChild(eShipmentLine, "OrderLine");
				eOrderLine.setAttribute("ChainedFromOrderHeaderKey", eOrder.getAttribute("OrderHeaderKey"));
		}
		return (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getShipmentListForReceiving", eShipment, uiContext);
	}	
	
	/**
	 * Classifies a shipment from its lines' order lines. Lines without an OrderLine child do not
	 * affect the result, and INV is returned when ShipmentLines is absent.
	 */
	public static String getTypeForShipmentElem(Element shipmentElem,SCUIContext uiContext){
		String type="INV";
		Element shipmentLines=SCXmlUtil.getChildElement(shipmentElem, "ShipmentLines");
		boolean isInvReplinshment=false;
		boolean containsSFS= false;
		boolean containsBOPIS=false;
		if(!SCUIUtils.isVoid(shipmentLines)){
			// Every child of ShipmentLines is visited, whatever its tag name.
			Iterator itr= SCXmlUtil.getChildren(shipmentLines);
			while(itr.hasNext()){
				Element aShipmentLine=(Element)itr.next();
				Element orderLine=SCXmlUtil.getChildElement(aShipmentLine, "OrderLine");
				if(!SCUIUtils.isVoid(orderLine)){
					// An order line with no ChainedFromOrderHeaderKey sets the replenishment flag.
					if(SCUIUtils.isVoid(orderLine.getAttribute("ChainedFromOrderHeaderKey"))){
						isInvReplinshment=true;
					}
					Element chainedFromOrderLine=SCXmlUtil.getChildElement(orderLine, "ChainedFromOrderLine");
					// Only a non-void DeliveryMethod on ChainedFromOrderLine counts; SHP and PICK
					// are compared without regard to case, and other values are ignored.
					if(!SCUIUtils.isVoid(chainedFromOrderLine) 
							&& !SCUIUtils.isVoid(chainedFromOrderLine.getAttribute("DeliveryMethod"))){
						String deliveryMethod=chainedFromOrderLine.getAttribute("DeliveryMethod");
						if(deliveryMethod.equalsIgnoreCase("SHP")){
							containsSFS=true;
						}
						else if(deliveryMethod.equalsIgnoreCase("PICK")){
							containsBOPIS=true;
						}
					}
				}
			}
			
			// The checks run in order of precedence. An unchained line plus an SHP line gives
			// MIXED. Chained SHP and PICK lines with no unchained line give MIXED_CHAINED. Only
			// unchained lines fall through to INV.
			if (isInvReplinshment && (containsSFS || containsBOPIS)) {
				type = "MIXED";
			} else if (containsSFS && containsBOPIS) {
				type = "MIXED_CHAINED";
			} else if(containsSFS){
				type = "SHP";
			} else if(containsBOPIS){
				type = "PICK";
			}else{
				type = "INV";				
			}
		}
		return type;
	}

	/**
	 * Sets TrackingNo, TrackingNoUrl and CustomHasMultipleTrackingNos on the shipment passed in
	 * and returns that same element.
	 */
	public static Element getShipmentElemWithTrackingDetails(Element shipmentElem,SCUIContext uiContext){
		String trackingNoUrl="";
		String trackingNoToShow="";
		String hasMultipleTrackingNos="false";
		Element containersElem=SCXmlUtil.getChildElement(shipmentElem, "Containers");
		// getElementsByTagName collects every Container descendant, not only the direct children.
		NodeList containerList=containersElem.getElementsByTagName("Container");
		Element invokeUEInput=null;
		Element invokeUEToCheck=null;
		Element invokeUEOutput=null;
		if(containerList.getLength()>0){
			// The first call only asks, via CheckIfUserExitIsImplemented=Y, whether the tracking
			// user exit exists, and it is made only when there are containers.
			invokeUEInput = SCXmlUtil.createDocument("InvokeUE").getDocumentElement();
			invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "Y");
			invokeUEToCheck=(Element) SCUIMashupHelper.invokeMashup("unpack_getTrackingNoFromUE", invokeUEInput, uiContext);
		}
		if(!SCUIUtils.isVoid(invokeUEToCheck) && "Y".equalsIgnoreCase(invokeUEToCheck.getAttribute("IsUserExitImplemented"))){
			//Call mashup only if user-exit is implemented
			if(!SCUIUtils.isVoid(containerList) && containerList.getLength()>0){
				// The same input element is reused for the real request: the flag flips to N and
				// XMLData/TrackingNumbers is created under it.
				invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "N");
				Element xmlDataInput=SCXmlUtil.getChildElement(invokeUEInput, "XMLData", true);
				Element trackingNosInput=SCXmlUtil.getChildElement(xmlDataInput, "TrackingNumbers", true);
				Element trackingNoElem=null;
				Element container=null;
				String trackingNo=null;
				for(int i=0;i<containerList.getLength();i++){
					container=(Element)containerList.item(i);
					trackingNo=container.getAttribute("TrackingNo");
					// Containers without a TrackingNo are left out of the request.
					if(!SCUIUtils.isVoid(trackingNo)){
						trackingNoElem=SCXmlUtil.createChild(trackingNosInput, "TrackingNumber");
						trackingNoElem.setAttribute("TrackingNo", trackingNo);
						// RequestNo carries the ContainerNo so that the XPath below can match each
						// returned URL back to its container.
						trackingNoElem.setAttribute("RequestNo", container.getAttribute("ContainerNo"));
						// Carrier details are copied from the shipment onto each tracking number
						// only when present.
						if(!SCUIUtils.isVoid(shipmentElem)){
							if(!SCUIUtils.isVoid(shipmentElem.getAttribute("CarrierServiceCode"))){
								trackingNoElem.setAttribute("CarrierServiceCode", shipmentElem.getAttribute("CarrierServiceCode"));
							}
							if(!SCUIUtils.isVoid(shipmentElem.getAttribute("SCAC"))){
								trackingNoElem.setAttribute("SCAC", shipmentElem.getAttribute("SCAC"));
							}
							if(!SCUIUtils.isVoid(shipmentElem.getAttribute("ScacAndService"))){
								trackingNoElem.setAttribute("ScacAndService", shipmentElem.getAttribute("ScacAndService"));
							}
						}
					}
				}
				invokeUEOutput= (Element)SCUIMashupHelper.invokeMashup("unpack_getTrackingNoFromUE", invokeUEInput, uiContext);
			}
		}
		
		// Containers are compared with the first tracking number (or URL) until one differs, so
		// numbers A, A, B show the multiple text and flag, and A, A show A.
		if(!SCUIUtils.isVoid(containerList) && containerList.getLength()>0){
			Element containerElem=null;
			String trackingNoAttrVal=null;
			for(int j=0;j<containerList.getLength();j++){
				containerElem=(Element)containerList.item(j);
				trackingNoAttrVal=containerElem.getAttribute("TrackingNo");
				if(!SCUIUtils.isVoid(trackingNoAttrVal)){
					// With user exit output, URLs are compared rather than tracking numbers; the
					// first container's number is shown, paired with its URL.
					if(!SCUIUtils.isVoid(invokeUEOutput)){
						//User exit is implemented and we have the output
						String xpath="//InvokeUE/XMLData/TrackingNumbers/TrackingNumber[@RequestNo='"+containerElem.getAttribute("ContainerNo")+"']/@URL";
						String currTrackingUrl=SCXmlUtil.getXpathAttribute(invokeUEOutput, xpath);
						// A void URL leaves trackingNoUrl void, so the next container with a
						// tracking number takes over the first slot.
						if(SCUIUtils.isVoid(trackingNoUrl)){
							trackingNoUrl=currTrackingUrl;
							trackingNoToShow=trackingNoAttrVal;
						}
						else if(!currTrackingUrl.equals(trackingNoUrl)){
							// On a differing URL, both the URL and the shown number become the
							// localized multiple text.
							trackingNoUrl=SCUILocalizationHelper.getString(uiContext, "MultipleTrackingNos");
							trackingNoToShow=trackingNoUrl;
							hasMultipleTrackingNos="true";
							break;
						}
					}
					else{//User exit not implemented or user exit output was null.
						if(SCUIUtils.isVoid(trackingNoToShow)){
							trackingNoToShow = trackingNoAttrVal;
						}
						else if(!trackingNoAttrVal.equals(trackingNoToShow)){
							trackingNoToShow = SCUILocalizationHelper.getString(uiContext, "MultipleTrackingNos");
							hasMultipleTrackingNos = "true";
							break;
						}
					}
				}
			}
		}
		// A void URL is normalized to an empty string, so the attribute is always written.
		if(SCUIUtils.isVoid(trackingNoUrl)){
			trackingNoUrl="";
		}
		// When no container has a tracking number, TrackingNo is written as the empty string and
		// the flag stays "false".
		shipmentElem.setAttribute("TrackingNo",trackingNoToShow);
		shipmentElem.setAttribute("TrackingNoUrl",trackingNoUrl);
		shipmentElem.setAttribute("CustomHasMultipleTrackingNos", hasMultipleTrackingNos);
		
		return shipmentElem;
	}
	
	/*	
	 *  Returns the default disposition code configured for the document type.
	*/
	@SuppressWarnings("unchecked")
	public static String getDefaultDispositionCode(String documentType, SCUIContext uiContext){
		// Returns the empty string when the mashup gives no result; each call makes a fresh mashup
		// request.
		String defaultDispositionCode = "";
		Element eRule = SCXmlUtil.createDocument("Rules").getDocumentElement();
		eRule.setAttribute("DocumentType", documentType);
		Element eRuleDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getDefaultDispositionCode", eRule, uiContext);
		if (!SCUIUtils.isVoid(eRuleDetails)) {
			// The code is read from the RuleSetValue attribute of the returned rule element.
			defaultDispositionCode = eRuleDetails.getAttribute("RuleSetValue");
		}
		return defaultDispositionCode;
	}
	
	/*	
	 *  Returns the damage disposition codes for the document type.
	*/
	public static List<String> getDamagedDispositionCodeList(String documentType, SCUIContext uiContext) {		
		// An empty list is returned when the mashup gives no output.
		List<String> damagedDispositionCodelist = new ArrayList<String>();
		Element eRetDisposition = SCXmlUtil.createDocument("ReturnDisposition").getDocumentElement();
		eRetDisposition.setAttribute("DocumentType", documentType);
		Element eRetDispositionList = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getDamageDispositionListByDocType", eRetDisposition,uiContext);
		if(!SCUIUtils.isVoid(eRetDispositionList)) {
			// All ReturnDisposition descendants are read in document order, and their
			// DispositionCode values are kept as they are.
			NodeList nodeList=eRetDispositionList.getElementsByTagName("ReturnDisposition");
			for (int i = 0; i < nodeList.getLength(); i++) {
	            Element eReturnDisposition = (Element) nodeList.item(i);
	            damagedDispositionCodelist.add(eReturnDisposition.getAttribute("DispositionCode"));
	        }
		}
		return damagedDispositionCodelist;
	}
	
		
	/**
	 * Stamps the Receiving quantity on the shipment line object
	 * 
	 * @param eShipmentLine
	 * @param uiContext
	 */
	@SuppressWarnings("unchecked")
	public static void stampReceivingQuantityAttributes(Element eShipmentLine, SCUIContext uiContext) {
		int receivedGoodQuantity = 0;
		int receivedDamagedQuantity = 0;
		SCXmlUtil.createDocument("DamagedReceiptLines").getDocumentElement();
		List<String> damagedDispositionCodelist = null;
		String defaultDispositionCode = null;
		if (!SCUIUtils.isVoid(eShipmentLine)) {
			double recQty = SCXmlUtil.getDoubleAttribute(eShipmentLine, "ReceivedQuantity");
			double qty = SCXmlUtil.getDoubleAttribute(eShipmentLine, "Quantity");
			// The quantities are formatted so that whole values drop their decimals, for example
			// 2.0 shows as "2"; both display attributes get the same value.
			eShipmentLine.setAttribute("DisplayReceivedQuantity", formatDoubleQuantity(recQty));
			eShipmentLine.setAttribute("EditableReceivedQuantity", formatDoubleQuantity(recQty));
			// NotReceivedQty is set only when the line is short, for example 5 - 3 = 2. When fully
			// or over received, it is not touched.
			if(recQty < qty) {
				SCXmlUtil.setAttribute(eShipmentLine, "NotReceivedQty",qty-recQty);
			}
		}
	}

	/**
	 *  Extract all the Receipt Lines from the ShipmentLine which matches the disposition code given in
	 *  disposition Code Rule table.
	 * @param eShipmentLine
	 * @param uiContext
	 * @return
	 */
	public static Element getReceiptLinesWithDDCForShipmentLine(Element eShipmentLine, SCUIContext uiContext) {
		// The result root is always returned, even for a void shipment line, in which case it has
		// no children and no quantity attribute.
		Element eReceiptLineswithDDC = SCXmlUtil.createDocument("ReceiptLinesWithDDC").getDocumentElement();
		if(!SCUIUtils.isVoid(eShipmentLine)){
			String documentType = eShipmentLine.getAttribute("DocumentType");
			String defaultDispositionCode = null;
			double receivedGoodQty = 0;
			Element eReceiptLines = SCXmlUtil.getChildElement(eShipmentLine, "ReceiptLines");
			if(!SCUIUtils.isVoid(eReceiptLines)) {
				NodeList receiptLineNodeList = eReceiptLines.getElementsByTagName("ReceiptLine") ;
				// The default disposition code is fetched only when there are receipt lines, which
				// avoids a mashup call for empty lines.
				if(receiptLineNodeList.getLength()>0)
				  defaultDispositionCode = getDefaultDispositionCode(documentType,uiContext);
				for(int i=0;i<receiptLineNodeList.getLength();i++) {
					Element eReceiptLine = (Element) receiptLineNodeList.item(i);
					String dispositionCode = eReceiptLine.getAttribute("DispositionCode");
					// A receipt line counts as good when its code equals the default code or is
					// blank.
					if(SCUIUtils.equals(defaultDispositionCode, dispositionCode) || SCUIUtils.isVoid(dispositionCode)) {
						// Quantities are summed as doubles, so 1.5 and 1.5 give 3.
						receivedGoodQty += SCXmlUtil.getDoubleAttribute(eReceiptLine,"Quantity",0.0);
						SCXmlUtil.importElement(eReceiptLineswithDDC, eReceiptLine);
					}
				}
			}
			// Written even when no receipt line matched, giving "0".
			eReceiptLineswithDDC.setAttribute("ReceivedQuantityWithDDC", formatDoubleQuantity(receivedGoodQty));
		}	
		return eReceiptLineswithDDC;
	}
	
	/**
	 * Un-receive Damaged Shipment Lines
	 */
	public static void unreceiveDamageShipmentLines(Element eUnreceiveReceiptLines, SCUIContext uiContext) {
		// Only lines that exist trigger a request; with no ReceiptLine descendants, no mashup is
		// called.
		if(!SCUIUtils.isVoid(eUnreceiveReceiptLines)) {
			NodeList receiptLinesNodeList = eUnreceiveReceiptLines.getElementsByTagName("ReceiptLine") ;
			if(receiptLinesNodeList.getLength()>0){
				Element eReceipt = SCXmlUtil.createDocument("Receipt").getDocumentElement();
				Element eReceiptLines = SCXmlUtil.createChild(eReceipt, "ReceiptLines");
				Element eReceiptLine;
				String receiptHeaderKey=null;
				for(int i = 0; i < receiptLinesNodeList.getLength(); i++) {
					Element eTempReceipt = (Element)receiptLinesNodeList.item(i);
					// The header key comes from the first line that has one, and all lines are
					// sent under that single receipt header.
					if(SCUIUtils.isVoid(receiptHeaderKey)){
						receiptHeaderKey = SCXmlUtil.getAttribute(eTempReceipt,"ReceiptHeaderKey");
					}
					// Each entry is rebuilt with only its ReceiptLineKey and
					// UnreceiveEntireLine=Y, so other attributes of the source line are not sent.
					eReceiptLine = SCXmlUtil.createDocument("ReceiptLine").getDocumentElement();
					eReceiptLine.setAttribute("ReceiptLineKey",SCXmlUtil.getAttribute(eTempReceipt,"ReceiptLineKey"));
					eReceiptLine.setAttribute("UnreceiveEntireLine", "Y");
					SCXmlUtil.importElement(eReceiptLines, eReceiptLine);
				}
				eReceipt.setAttribute("ReceiptHeaderKey",receiptHeaderKey);
				SCUIMashupHelper.invokeMashup("store.views.receiving.unreceiveDamageShipmentLines", eReceipt, uiContext);
			}
		}
	}

	/**
	 * Un-receive Shipment Lines
	 */
	public static void unreceiveShipmentLines(Element eReceiptLinesToUndo, SCUIContext uiContext) {
		// Unlike the damaged variant, this sends the request even when no ReceiptLine is found,
		// and it does not set UnreceiveEntireLine.
		if(!SCUIUtils.isVoid(eReceiptLinesToUndo)) {
			Element eReceipt = SCXmlUtil.createDocument("Receipt").getDocumentElement();
			Element eReceiptLines = SCXmlUtil.createChild(eReceipt, "ReceiptLines");
			Element eReceiptLine;
			Element eTempReceipt;
			NodeList receiptLinesNodeList;
			String receiptHeaderKey=null;
			receiptLinesNodeList = eReceiptLinesToUndo.getElementsByTagName("ReceiptLine") ;
			for (int i = 0; i < receiptLinesNodeList.getLength(); i++) {
				eTempReceipt = (Element)receiptLinesNodeList.item(i);
				if(SCUIUtils.isVoid(receiptHeaderKey)){
					// The receipt header is taken from the first line that carries one.
					receiptHeaderKey = SCXmlUtil.getAttribute(eTempReceipt,"ReceiptHeaderKey");
				}
				eReceiptLine = SCXmlUtil.createDocument("ReceiptLine").getDocumentElement();
				eReceiptLine.setAttribute("ReceiptLineKey",SCXmlUtil.getAttribute(eTempReceipt,"ReceiptLineKey"));
				SCXmlUtil.importElement(eReceiptLines, eReceiptLine);
			}
			eReceipt.setAttribute("ReceiptHeaderKey",receiptHeaderKey);
			SCUIMashupHelper.invokeMashup("store.views.receiving.unreceiveShipmentLines", eReceipt, uiContext);
		}
	}

	/**
	 * Receive the given quantity of the shipment line with the default
	 * disposition code
	 * 
	 * @param eShipmentLine
	 * @param quantityToReceive
	 * @param uiContext
	 * @return
	 */
	public static Element receiveShipmentLine(Element eShipmentLine, double quantityToReceive, SCUIContext uiContext) {
		Element eReceipt, eReceiptLines, eReceiptLine;
		// A quantity of 0 or less becomes 1.0, and the value is sent as "1.0".
		quantityToReceive = (quantityToReceive <= 0) ? ONE_QUANTITY : quantityToReceive;
		eReceipt = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		// The receipt is keyed by the line's ShipmentKey and DocumentType, with one ReceiptLine
		// for its ItemID.
		eReceipt.setAttribute("ShipmentKey", eShipmentLine.getAttribute("ShipmentKey"));
		eReceipt.setAttribute("DocumentType", eShipmentLine.getAttribute("DocumentType"));
		eReceiptLines = SCXmlUtil.createChild(eReceipt, "ReceiptLines");
		eReceiptLine = SCXmlUtil.createChild(eReceiptLines, "ReceiptLine");
		eReceiptLine.setAttribute("ItemID", eShipmentLine.getAttribute("ItemID"));
		eReceiptLine.setAttribute("Quantity", String.valueOf(quantityToReceive));
		// The disposition is always the default code for the line's document type, fetched by a
		// separate mashup call.
		eReceiptLine.setAttribute("DispositionCode", getDefaultDispositionCode(eShipmentLine.getAttribute("DocumentType"), uiContext));
		return (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.receiveShipmentLine", eReceipt, uiContext);
	}
	
	/*
	 * Gets the Good receipt lines, i.e. the ones with the Default disposition code, for the shipment line.
	 * */
	@SuppressWarnings("unchecked")
	public static Element getGoodReceiptLineListByShipmentLineKey(Element eShipmentLine, SCUIContext uiContext)
	{
		Element eReceipt = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		// Receipt lines are selected by ShipmentLineKey plus a complex query that matches the
		// default disposition code.
		eReceipt.setAttribute("ShipmentLineKey", eShipmentLine.getAttribute("ShipmentLineKey"));
		// A single Exp under Or acts as one equality condition on DispositionCode.
		Element eExpression = SCXmlUtil.createChild(SCXmlUtil.createChild(SCXmlUtil.createChild(eReceipt, "ComplexQuery"),"Or"), "Exp");
		eExpression.setAttribute("Value", getDefaultDispositionCode(eShipmentLine.getAttribute("DocumentType"),uiContext));
		eExpression.setAttribute("Name", "DispositionCode");
		// Limit the number of records fetched when a maximum is given on the shipment line
		int maxRecords = SCXmlUtil.getIntAttribute(eShipmentLine, "MaximumRecords", 0);
		// A zero, negative or missing MaximumRecords adds no limit.
		if(maxRecords > 0){
			eReceipt.setAttribute("MaximumRecords", String.valueOf(maxRecords));
		}
		
		return (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getGoodReceiptLineList", eReceipt, uiContext);
	}
	
	/**
	 * Returns true when the shipment has no receipts at all, with nothing added to eOutput. It
	 * also returns true when a receipt has OpenReceiptFlag set, adding the first such receipt to
	 * eOutput. It returns false when receipts exist but none is open.
	 */
	public static boolean getOpenReceipt(Element eOutput,String shipmentKey,SCUIContext uiContext){
		
		boolean receiptOpen = false;
		Element getReceiptListInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		getReceiptListInput.setAttribute("ShipmentKey", shipmentKey);
		Element getReceiptListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getReceiptListByShipmentKey", getReceiptListInput, uiContext);
			
		// Every Receipt descendant of the output is checked in document order.
		NodeList receiptNL = getReceiptListOutput.getElementsByTagName("Receipt");
		if (receiptNL.getLength() == 0) {
			receiptOpen = true;
			return receiptOpen;
		}
			
		for (int i=0; i<receiptNL.getLength(); i++) {
			Element receipt = (Element) receiptNL.item(i);
			if (SCXmlUtil.getBooleanAttribute(receipt, "OpenReceiptFlag")) {
				SCXmlUtil.importElement(eOutput, receipt);
				receiptOpen=true;
				break;
			}
		}
		return receiptOpen;
	}
		

	/**
	 * Whole values print without decimals, 3.0 giving "3". Other values use %s, which prints
	 * Double.toString, so 2.5 gives "2.5".
	 */
	public static String formatDoubleQuantity(double quantity) {
		if(quantity == (long)quantity)
	        return String.format("%d",(long)quantity);
	    else
	        return String.format("%s",quantity);
	}
	
	/**
	 * A void key skips the mashup and returns null.
	 */
	public static Element getShipmentDetailsByShipmentKey(String shipmentKey, SCUIContext uiContext) {
		Element eShipmentDetails = null;
		if(!SCUIUtils.isVoid(shipmentKey)) {
			Element eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			eShipment.setAttribute("ShipmentKey", shipmentKey);
			eShipmentDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getReceivingShipmentDetails", eShipment, uiContext);
		}
		return eShipmentDetails;
	}
	
	/**
	 * eOutput is left unchanged when no shipment details come back; otherwise ShipmentStatus takes
	 * the shipment's Status.
	 */
	public static void stampShipmentStatusOnElement(Element eOutput, String shipmentKey, SCUIContext uiContext) {
		Element eShipmentDetails = getShipmentDetailsByShipmentKey(shipmentKey, uiContext);
		if(!SCUIUtils.isVoid(eShipmentDetails)) {
			eOutput.setAttribute("ShipmentStatus",eShipmentDetails.getAttribute("Status"));
		}
	}
	
}
