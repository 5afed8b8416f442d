/*
 * Picks the shipment line of a store batch line that should be staged next and suggests its hold
 * location. The first StoreBatchLine's shipment lines are filtered to those still being staged
 * with picked stock, sorted, and the first is stamped with a quantity to stage and a suggested
 * hold location, then placed under the batch line with variation item details. An absent batch
 * line or no qualifying shipment line raises a mashup error instead of returning output.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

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

public class ISEGetStagingLocForBatchLineSAP extends WSCBaseMashup {
	private static YFCLogCategory cat = YFCLogCategory.instance(ISEGetStagingLocForBatchLineSAP.class.getName());
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (SCUtil.isVoid(outEl)) {
		      return null;
		    }

		if (cat.isVerboseEnabled()) {
			cat.verbose("Output is:-" + SCXmlUtil.getString(outEl));
		}


		Element sbLines = SCXmlUtil.getChildElement(outEl, "StoreBatchLines");
		Element batchLine = SCXmlUtil.getChildElement(sbLines,"StoreBatchLine");

		// Only the first StoreBatchLine is examined; when there is none, the mashup error is
		// raised.
		if (YFCObject.isVoid(batchLine)) {
			WSCMashupUtils.throwError("YCD00104", "Item does not belong to the batch");
		}

		Element shpLines = SCXmlUtil.getChildElement(batchLine, "ShipmentLines");
		// getElementsByTagName matches ShipmentLine descendants at any depth, not only direct
		// children.
		NodeList shpLineNL = shpLines.getElementsByTagName("ShipmentLine");
		List<Element> validShpLineList = new ArrayList<Element>();
		for (int i = 0; i < shpLineNL.getLength(); i++) {
			Element shpLine = (Element) shpLineNL.item(i);
			Double bpQty = SCXmlUtil.getDoubleAttribute(shpLine, "BackroomPickedQty");
			// A line qualifies when StagingComplete is false and BackroomPickedQty is present and
			// above zero, e.g. picked 2 with staging not complete qualifies, picked 0 does not.
			if (!SCXmlUtil.getBooleanAttribute(shpLine, "StagingComplete") && !SCUtil.isVoid(bpQty) && bpQty > 0) {
				validShpLineList.add(shpLine);
			}

		}

		if (validShpLineList.size() > 0) {
			// order by delivery method, then by batch pick priority
			Collections.sort(validShpLineList, new Comparator<Element>() {
				@Override
				public int compare(Element shpLine1, Element shpLine2) {
					String delMethod1 = SCXmlUtil.getChildElement(shpLine1, "Shipment").getAttribute("DeliveryMethod");
					String delMethod2 = SCXmlUtil.getChildElement(shpLine2, "Shipment").getAttribute("DeliveryMethod");
					int delMethodCompare = delMethod1.compareTo(delMethod2);
					if (delMethodCompare != 0) {
						return delMethodCompare;
					}
					Long batchPickPriority1 = SCXmlUtil.getLongAttribute(shpLine1, "BatchPickPriority");
					Long batchPickPriority2 = SCXmlUtil.getLongAttribute(shpLine2, "BatchPickPriority");
					// Ties on delivery method fall back to ascending BatchPickPriority, so the
					// lowest priority number sorts first.
					return batchPickPriority1.compareTo(batchPickPriority2);
				}
			});
			Element suggestedShpLine = validShpLineList.iterator().next();
			double stgQty = 0.0;
			if (!SCUtil.isVoid(SCXmlUtil.getDoubleAttribute(suggestedShpLine, "StagedQuantity"))) {
				stgQty = SCXmlUtil.getDoubleAttribute(suggestedShpLine, "StagedQuantity");
			}

			// QuantityToBeStaged is one more than what is already staged, treating a missing
			// StagedQuantity as 0: StagedQuantity 2 gives 3, none gives 1.
			SCXmlUtil.setAttribute(suggestedShpLine, "QuantityToBeStaged", stgQty + 1);
			if (cat.isVerboseEnabled()) {
				cat.verbose("SuggestedShipmentLine is:-" + SCXmlUtil.getString(suggestedShpLine));
			}

			Element shipment = SCXmlUtil.getChildElement(suggestedShpLine, "Shipment");
			shipment.setAttribute("SuggestedHoldLocation", getLastHoldLocation(shipment.getAttribute("HoldLocation")));
			SCXmlUtil.importElement(batchLine, suggestedShpLine);
			ShipmentUtils.appendVariationItemDetails(SCXmlUtil.getChildElement(batchLine, "ItemDetails"), uiContext);

		}else {
			WSCMashupUtils.throwError("YCD00093", "No matching Shipment line found.");
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup output is:-" + SCXmlUtil.getString(outEl));
		}

		return outEl;
	}


	/**
	 * Returns the last entry of a comma-separated hold location list, trimmed: "A1, B2 , C3"
	 * yields "C3"; a value with no comma is returned untouched, and a void one becomes an empty
	 * string.
	 */
	private String getLastHoldLocation(String holdLocation) {
		if(SCUtil.isVoid(holdLocation))
			return "";
		else if(holdLocation.contains(",")) {
			String [] locList=holdLocation.split(",");
			return locList[locList.length-1].trim();
			}
		else {
			return holdLocation;
		}

	}
}
