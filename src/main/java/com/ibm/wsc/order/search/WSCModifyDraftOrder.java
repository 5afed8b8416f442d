/*
 * Adjusts the request for a draft-order modification before it reaches the API. The seller
 * organization code is read and removed; when it differs from the current store's ship node, the
 * order's carry lines are looked up through another mashup and added as OrderLines reassigned to
 * the current store. OrderDate is always reset to the current time.
 */
package com.ibm.wsc.order.search;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.util.YFCDateUtils;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class WSCModifyDraftOrder extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		String sellerOrgCode = inputEl.getAttribute("SellerOrganizationCode");
		// The value is kept only for the comparison below and is not passed on in the request.
		inputEl.removeAttribute("SellerOrganizationCode");
        String currentStore = WSCMashupUtils.getCurrentShipNode(uiContext);
		if (!SCUIUtils.equals(currentStore, sellerOrgCode)) {
			this.processForCarryOrderLines(uiContext, inputEl);
		}
		// The pattern has no zone offset, so the date is written in the server's local time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String currentDateStr = dateFormat.format(YFCDateUtils.getCurrentDate(true));
		inputEl.setAttribute("OrderDate", currentDateStr);

		return inputEl;
	}

	private void processForCarryOrderLines(SCUIContext uiContext, Element inputEl) {
		int numOfCarryOrderLines = 0;
		Element eApiInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		eApiInput.setAttribute("OrderHeaderKey", inputEl.getAttribute("OrderHeaderKey"));
		// Looks up the carry lines of this order by its OrderHeaderKey only.
		Element eCarryOrderLines = (Element) SCUIMashupHelper.invokeMashup("orderSearch_getOrderCarryLineList", eApiInput, uiContext);
		if (!SCUIUtils.isVoid(eCarryOrderLines)) {
			try {
				// A missing or non-numeric count is swallowed, leaving zero, so no lines are
				// added.
				numOfCarryOrderLines = Integer.valueOf(eCarryOrderLines.getAttribute("TotalNumberOfRecords"));
			} catch (NumberFormatException nfe) {
			}
			if (numOfCarryOrderLines > 0) {
				// The OrderLines element is added as soon as the count is positive, even before
				// the child list is checked.
				Element eOrderLines = SCXmlUtil.createChild(inputEl, "OrderLines");
				List<Element> eCarryOrderLineList = SCXmlUtil.getChildrenList(eCarryOrderLines);
				if (!SCUIUtils.isVoid(eCarryOrderLineList)) {
		            String currentStore = WSCMashupUtils.getCurrentShipNode(uiContext);
					Iterator<Element> itr = eCarryOrderLineList.iterator();
					while (itr.hasNext()) {
						Element eCarryOrderLine =  itr.next();
						Element eOrderLine = SCXmlUtil.createChild(eOrderLines, "OrderLine");
						eOrderLine.setAttribute("OrderLineKey", eCarryOrderLine.getAttribute("OrderLineKey"));
						// Every carry line is moved to the current store's ship node, matching the
						// store the order is now being edited from.
						eOrderLine.setAttribute("ShipNode", currentStore);
					}
				}
			}
		}
	}
}
