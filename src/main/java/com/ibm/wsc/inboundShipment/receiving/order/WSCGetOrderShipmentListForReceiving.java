/*
 * Post-processes the result of an order lookup so the screen receives the receivable shipments for
 * the matched orders. massageOutput lets the base class shape the output and reports an error when
 * no Order element is present. Otherwise it asks WSCReceivingUtils for the receivable shipments of
 * each order, gathers them under one new Shipments element with a record count, and appends that
 * element to the output.
 */
package com.ibm.wsc.inboundShipment.receiving.order;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCGetOrderShipmentListForReceiving extends WSCBaseMashup {


	private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetOrderShipmentListForReceiving.class.getName());

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		// A void base output ends processing with null, so no per-order lookup or error happens
		// for it.
		if (SCUtil.isVoid(eOutput)) {
			return null;
		}

		NodeList orderList = eOutput.getElementsByTagName("Order");
		int numberOfReceivableShipments = 0;
		if (orderList.getLength() == 0) {
			WSCMashupUtils.throwError("ApiError_noOrderBarcodeTranslation", "Order not found.");
		} else {
			// Shipment lists are gathered per order in a first pass so the total count is known
			// before anything is copied; for example, orders with 2 and 3 receivable shipments
			// give a TotalNumberOfRecords of 5.
			List<NodeList> receivableShipmentNodeList = new ArrayList<NodeList>();
			Element eReceivableShipments = SCXmlUtil.createDocument("Shipments").getDocumentElement();
			for (int i = 0; i < orderList.getLength(); i++) {
				Element eReceivableShipmentsForOrder = WSCReceivingUtils.getReceivableShipmentsByOrder(
						(Element) orderList.item(i), uiContext);

				NodeList shipmentNodeList = eReceivableShipmentsForOrder.getElementsByTagName("Shipment");
				receivableShipmentNodeList.add(shipmentNodeList);
				numberOfReceivableShipments += shipmentNodeList.getLength();
			}

			Iterator<NodeList> itr = receivableShipmentNodeList.iterator();
			while (itr.hasNext()) {
				NodeList shipNodeList = itr.next();
				for (int i = 0; i < shipNodeList.getLength(); i++) {
					SCXmlUtil.importElement(eReceivableShipments, (Element) shipNodeList.item(i));
				}
			}

			eReceivableShipments.setAttribute("TotalNumberOfRecords", String.valueOf(numberOfReceivableShipments));

			// The combined Shipments element is appended to the output next to the Order elements
			// rather than replacing them.
			SCXmlUtil.importElement(eOutput, eReceivableShipments);
		}
		if (cat.isVerboseEnabled())
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));

		return eOutput;
	}

}
