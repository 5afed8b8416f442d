/*
 * Turns a barcode lookup into a new order. massageInput saves the EntryType attribute in the UI
 * context and strips it from the lookup request. massageOutput reads the lookup result and throws
 * a mashup exception when it finds no match, several matches, or a bundle or package item. For
 * exactly one item it builds an Order that carries the saved EntryType and has a single CARRY line
 * of quantity 1, invokes quickCheckOut_createOrder, and returns that result instead of the lookup
 * output. massageInput must run first in the same context so the entry type can be read back.
 */
package com.ibm.wsc.order.quickCheckOut;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class WSCScanAndAddItemToOrder extends WSCBaseMashup
{
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		// Saving EntryType in the UIContext for later use
		String entryType = SCXmlUtil.getAttribute(inputEl, "EntryType");
		if(!SCUIUtils.isVoid(entryType))
		{
			WSCMashupUtils.addAttributeToUIContext(uiContext, "entryType", this, entryType);
			// Removing the attribute keeps it out of the lookup request; its value comes back
			// later on the created Order.
			inputEl.removeAttribute("EntryType");
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		// parseInt throws NumberFormatException if the count is missing or not numeric. A count of
		// 1 builds an order, 0 or more than 1 throws, and any other value leaves apiOutput null.
		int totalNumRecords = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "TotalNumberOfRecords"));
		Element apiOutput = null;
		if(totalNumRecords==1)
		{
			// With exactly one record, the first child element is taken as the matched item.
			Element itemObj = SCXmlUtil.getFirstChildElement(outEl);
			
			Element primaryInfoElem = SCXmlUtil.getChildElement(itemObj, "PrimaryInformation");
			if(!SCUIUtils.isVoid(primaryInfoElem))
			{
				String kitCode = SCXmlUtil.getAttribute(primaryInfoElem, "KitCode");
				// Kit codes BUNDLE and PK are rejected before anything is built, so no order is
				// created for them.
				if(SCUIUtils.equals(kitCode, "BUNDLE") || SCUIUtils.equals(kitCode, "PK")){
					//item is bundle/package item
					throw new SCUIMashupException("MSG_Item_not_supported");
				}
			}

			// This is the value saved by massageInput, copied unchanged onto the new Order.
			String entryType = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "entryType", this);
			Element orderElem = SCXmlUtil.createDocument("Order").getDocumentElement();
			orderElem.setAttribute("EntryType", entryType);
			Element orderLinesElem = SCXmlUtil.createChild(orderElem, "OrderLines");
			Element orderLineElem = SCXmlUtil.createChild(orderLinesElem, "OrderLine");
			// deliveryMethod is hardcoded to CARRY
			orderLineElem.setAttribute("DeliveryMethod", "CARRY");
			Element itemElem = SCXmlUtil.createChild(orderLineElem, "Item");
			SCXmlUtil.setAttribute(itemElem, "ItemID", itemObj.getAttribute("ItemID"));
			SCXmlUtil.setAttribute(itemElem, "UnitOfMeasure", itemObj.getAttribute("UnitOfMeasure"));
			
			// ProductClass is added only when PrimaryInformation exists and has a non-empty
			// DefaultProductClass.
			String defaultProductClass = SCUIUtils.isVoid(primaryInfoElem) ? null : primaryInfoElem.getAttribute("DefaultProductClass");
			if(!SCUIUtils.isVoid(defaultProductClass))
			{
				SCXmlUtil.setAttribute(itemElem, "ProductClass", defaultProductClass);
			}
			
			Element orderLineTranQuantity = SCXmlUtil.createChild(orderLineElem, "OrderLineTranQuantity");
			orderLineTranQuantity.setAttribute("OrderedQty", "1");
			// The create-order response, not the lookup output, becomes this mashup's result.
			apiOutput = (Element)SCUIMashupHelper.invokeMashup("quickCheckOut_createOrder", orderElem, uiContext);
		}
		else if(totalNumRecords==0)
		{
			throw new SCUIMashupException("ApiError_noBarcodeTranslation");
		}
		else if(totalNumRecords>1)
		{
			throw new SCUIMashupException("ApiError_multipleBarcodeTranslation");
		}
		return apiOutput;
	}
}
