/*
 * Turns a scanned item lookup into a one-unit carry line on an existing order. massageInput moves
 * OrderHeaderKey from the request into the UI context. massageOutput reads it back, so both must
 * run on the same instance and context. When exactly one record returns and it is not a BUNDLE or
 * PK kit, an Order document is built and sent to vc_modifyFulfillmentOptions, and that result is
 * returned. Zero or several records raise a mashup error instead.
 */
package com.ibm.wsc.order.cartDetails;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * It does the following:-
 * 1. Store the order header key in the UI Context
 * 2. Reject bundle items and barcodes that translate to no item or to several items
 * 3. Create an input to modify fulfillment options
 */
public class WSCScanAndAddItemToOrder extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		
		String orderHeaderKey = SCXmlUtil.getAttribute(inputEl, "OrderHeaderKey");
		// A void key stores nothing and leaves the request as it was.
		if(!SCUIUtils.isVoid(orderHeaderKey)){
			WSCMashupUtils.addAttributeToUIContext(uiContext, "orderHeaderKey", this, orderHeaderKey);	
			inputEl.removeAttribute("OrderHeaderKey");
		}
		

		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// Integer.parseInt throws NumberFormatException when TotalNumberOfRecords is missing or
		// not numeric; the count picks the branch, e.g. 2 raises the multiple-translation error.
		int totalNumRecords = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "TotalNumberOfRecords"));
		Element apiOutput = null;
		if (totalNumRecords == 1) {
			Element itemObj = SCXmlUtil.getFirstChildElement(outEl);
			Element primaryInfoElem = SCXmlUtil.getChildElement(itemObj, "PrimaryInformation");
			
			
			if (!SCUIUtils.isVoid(primaryInfoElem)) {

				//if its bundle don't proceed
				String kitCode = SCXmlUtil.getAttribute(primaryInfoElem, "KitCode");
				
				// Kits coded BUNDLE or PK are rejected before any order change is built; a missing
				// PrimaryInformation skips this check.
				if(SCUIUtils.equals(kitCode, "BUNDLE") || SCUIUtils.equals(kitCode, "PK")){
					throw new SCUIMashupException("ApiError_bundleItem");
				}
				
			}
			
			String orderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderHeaderKey", this);
				
			Element orderElem = SCXmlUtil.createDocument("Order").getDocumentElement();
			orderElem.setAttribute("OrderHeaderKey", orderHeaderKey);
			Element orderLinesElem = SCXmlUtil.createChild(orderElem, "OrderLines");
			Element orderLineElem = SCXmlUtil.createChild(orderLinesElem, "OrderLine");
			orderLineElem.setAttribute("DeliveryMethod", "CARRY");
			
			Element itemElem = SCXmlUtil.createChild(orderLineElem, "Item");			
			SCXmlUtil.setAttribute(itemElem,"ItemID",itemObj.getAttribute("ItemID"));
			SCXmlUtil.setAttribute(itemElem, "UnitOfMeasure", itemObj.getAttribute("UnitOfMeasure"));
			
			Element orderLineTranQuantity = SCXmlUtil.createChild(orderLineElem, "OrderLineTranQuantity");
			// Each scan adds exactly one unit, in the item's own unit of measure.
			orderLineTranQuantity.setAttribute("OrderedQty", "1");
			
			apiOutput = (Element) SCUIMashupHelper.invokeMashup("vc_modifyFulfillmentOptions", orderElem, uiContext);
		
			
		} else if (totalNumRecords == 0) {
			throw new SCUIMashupException("ApiError_noBarcodeTranslation");
		} else if (totalNumRecords > 1) {
			throw new SCUIMashupException("ApiError_multipleBarcodeTranslation");
		}
		
		// apiOutput is null only for a negative count, since every other count either returns the
		// mashup result or throws.
		return apiOutput;
	}	
}
