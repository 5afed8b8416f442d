/*
 * Turns a scanned barcode into an order number and attaches the receivable shipments for that
 * order to the mashup output. The order number comes from the first Translation's
 * OrderContextualInfo in the raw output, or from the BarCodeData attribute when no translation
 * exists, and an error is reported when neither gives one. The number is then wrapped in an Order
 * element and passed to the getReceivingShipmentListByOrderNo mashup, whose result is appended to
 * the output.
 */
package com.ibm.wsc.inboundShipment.receiving.order;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCTranslateBarCodeForOrderReceiving extends WSCBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(WSCTranslateBarCodeForOrderReceiving.class.getName());

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (SCUtil.isVoid(eOutput)) {
			return null;
		}

		Element eReceivableShipments = null;
		String orderNo = "";
		// Translations are read from the raw outEl, while BarCodeData is read from the output
		// returned by the base class.
		NodeList translationList = outEl.getElementsByTagName("Translation");
		if (SCUIUtils.isVoid(translationList) || (translationList.getLength() == 0)) {
			// No translation found: treat the scanned barcode itself as the order number
			String barCodeData = eOutput.getAttribute("BarCodeData");
			if (SCUtil.isVoid(barCodeData)) {
				WSCMashupUtils.throwError("ApiError_noOrderBarcodeTranslation", "Order not found.");
			}
			orderNo = barCodeData;
		} else {
			// Only the first translation is used; any further matches are ignored.
			Element eOrderTranslationInfo = SCXmlUtil.getChildElement((Element) translationList.item(0),
					"OrderContextualInfo");
			if (eOrderTranslationInfo == null) {
				WSCMashupUtils.throwError("ApiError_noOrderBarcodeTranslation", "Order not found.");
			} else {
				orderNo = eOrderTranslationInfo.getAttribute("OrderNo");
			}
		}
		Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		eOrder.setAttribute("OrderNo", orderNo);
		// The lookup mashup receives only OrderNo, so the shipments returned depend on that single
		// value.
		eReceivableShipments = (Element) SCUIMashupHelper.invokeMashup("shared.lookup.getReceivingShipmentListByOrderNo", eOrder,uiContext);
		SCXmlUtil.importElement(eOutput, eReceivableShipments);
		if (cat.isVerboseEnabled())
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));

		return eOutput;
	}
}
