/*
 * Picks the shipment line that should be staged next for a store batch line and adds a suggested
 * hold location to it. The base output must hold a StoreBatchLines/StoreBatchLine element, or a
 * mashup error is raised. Only shipment lines that have a positive backroom picked quantity and
 * are not staging-complete are kept. These are sorted by delivery method and then by batch pick
 * priority. The first one gets a QuantityToBeStaged one above its staged quantity and a
 * SuggestedHoldLocation. It is then imported into the batch line along with any variation item
 * details.
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ClassName: WSCGetStagingLocForBatchLineSAP gets the Staging Location for store batch lines
 */
public class WSCGetStagingLocForBatchLineSAP extends WSCBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetStagingLocForBatchLineSAP.class.getName());

	public WSCGetStagingLocForBatchLineSAP() {

	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		// An empty base output returns null, so none of the later lookups run on a missing
		// element.
		if (SCUtil.isVoid((outEl))){
			return null;
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("Output is:-" + SCXmlUtil.getString(outEl));
		}

		Element sbLines = SCXmlUtil.getChildElement(outEl, "StoreBatchLines");
		Element batchLine = SCXmlUtil.getChildElement(sbLines, "StoreBatchLine");
		// Only the first StoreBatchLine is used, and without one the request fails with an error
		// for an item that is not in the batch.
		if(YFCObject.isVoid(batchLine)){
			WSCMashupUtils.throwError("YCD00104", "Item does not belong to the batch");
		}

		Element shpLines = SCXmlUtil.getChildElement(batchLine, "ShipmentLines");
		NodeList shpLineNL = shpLines.getElementsByTagName("ShipmentLine");
		List<Element> validShpLineList = new ArrayList<Element>();
		//keep only the shipment lines that are picked and not yet completely staged
		for (int i = 0; i < shpLineNL.getLength(); i++) {
			Element shpLine = (Element) shpLineNL.item(i);
			Double bpQty = SCXmlUtil.getDoubleAttribute(shpLine, "BackroomPickedQuantity");
			// A missing BackroomPickedQuantity excludes the line, just as zero does. For example,
			// picked 2 and not staging-complete is kept, but picked 0 is dropped.
			if (!SCXmlUtil.getBooleanAttribute(shpLine, "StagingComplete") && !SCUtil.isVoid((bpQty)) && bpQty > 0.00) {
				validShpLineList.add(shpLine);
			}
		}
		//select the first shipment line after prioritizing based on the Delivery method and then batch pick priority
		if(validShpLineList.size()>0){
			Collections.sort(validShpLineList,new Comparator<Element>() {
				
				@Override
				public int compare(Element shpLine1, Element shpLine2) {
					String delMethod1 = SCXmlUtil.getChildElement(shpLine1, "Shipment").getAttribute("DeliveryMethod");
					String delMethod2 = SCXmlUtil.getChildElement(shpLine2, "Shipment").getAttribute("DeliveryMethod");
					// Delivery methods compare as plain strings, so they are ordered by character
					// code and not by any business ranking.
					int delMethodCompare = delMethod1.compareTo(delMethod2);
					if(delMethodCompare!=0){
						return delMethodCompare;
					}else{
						Long batchPickPriority1 = SCXmlUtil.getLongAttribute(shpLine1, "BatchPickPriority");
						Long batchPickPriority2 = SCXmlUtil.getLongAttribute(shpLine2, "BatchPickPriority");
						// When delivery methods match, the lower BatchPickPriority comes first.
						// For example, priorities 3 and 1 sort as 1, 3. Each shipment line must
						// carry a Shipment child and this attribute for the comparison to work.
						return (batchPickPriority1.compareTo(batchPickPriority2));
					}
				}
			});
			// After sorting, the first element is the suggestion, and the other valid lines are
			// not used.
			Element suggestedShpLine = validShpLineList.iterator().next();
			double stgQty=0;
			if(!SCUtil.isVoid(SCXmlUtil.getDoubleAttribute(suggestedShpLine, "StagedQuantity"))){
				stgQty = SCXmlUtil.getDoubleAttribute(suggestedShpLine, "StagedQuantity");
			}
			// A missing StagedQuantity counts as 0, so the value is 1. A staged quantity of 2
			// gives 3, which means one more unit to stage.
			SCXmlUtil.setAttribute(suggestedShpLine, "QuantityToBeStaged",stgQty+1);
			if (cat.isVerboseEnabled()) {
				cat.verbose("SuggestedShipmentLine is:-" + SCXmlUtil.getString(suggestedShpLine));
			}
			Element shipment = SCXmlUtil.getChildElement(suggestedShpLine, "Shipment");
			//get the last hold location
			shipment.setAttribute("SuggestedHoldLocation", getLastHoldLocation(shipment.getAttribute("HoldLocation")));
			// The chosen line is imported under the batch line, so the caller finds the suggestion
			// there and does not have to search the ShipmentLines list.
			SCXmlUtil.importElement(batchLine, suggestedShpLine);
			ShipmentUtils.appendVariationItemDetails(SCXmlUtil.getChildElement(batchLine, "ItemDetails"), uiContext);
		}else{
			//throw appropriate error
			WSCMashupUtils.throwError("YCD00093", "No matching Shipment line found.");
			
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup output is:-" + SCXmlUtil.getString(outEl));
		}
		
		return outEl;
	}

	/**
	 * This split the hold location by comma and return the last Hold location
	 */
	private String getLastHoldLocation(String holdLocation) {
		// An empty value gives an empty string, so SuggestedHoldLocation is always set.
		if (SCUtil.isVoid(holdLocation)) {
			return "";
		} else if (holdLocation.contains(",")) {
			String[] locList = holdLocation.split(",");
			// For example, "A, B, C" gives "C". Java's split drops trailing empty parts, so "A,B,"
			// gives "B". Only this branch trims the result.
			return locList[locList.length - 1].trim();
		} else {
			return holdLocation;
		}
	}

}
