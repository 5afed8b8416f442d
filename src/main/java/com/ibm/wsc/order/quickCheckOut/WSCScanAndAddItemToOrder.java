/*
 * Turns a single scanned item into a new order. massageInput moves the EntryType attribute off the
 * lookup request and into the UI context under this mashup, and massageOutput reads it back once
 * the item list comes back. When exactly one item is found and its kit code is neither BUNDLE nor
 * PK, a one-line carry-out order for quantity 1 is sent through the quickCheckOut_createOrder
 * mashup, and that mashup's output replaces the item list. Zero or several matches raise a mashup
 * exception instead.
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

/**
 * Process EntryType attribute in input and store in context.
 * Process the item list output and raise error if item list
 * does not return a single item. If there is only one item, then
 * add that item to the order. Further, for bundle and 
 * package type items, throw error!
 */

public class WSCScanAndAddItemToOrder extends WSCBaseMashup{


	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext)  {
		
		String entryType = SCXmlUtil.getAttribute(inputEl, "EntryType");
		
		if(!SCUIUtils.isVoid(entryType)){
			WSCMashupUtils.addAttributeToUIContext(uiContext, "entryType", this, entryType);
			
			// The attribute is stripped so the item lookup request is sent without it; it is put
			// back on the new order at 284.
			inputEl.removeAttribute("EntryType");
		}
		
		return inputEl;
	}


	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext)  {

		// Integer.parseInt throws NumberFormatException if TotalNumberOfRecords is missing or not
		// numeric.
		final int totalNumRecords = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "TotalNumberOfRecords"));
		
		Element apiOutput=null;

		if(totalNumRecords==1){

			// With one record, the first child element of the list output is taken as the item.
			final Element itemObj= SCXmlUtil.getFirstChildElement(outEl);

			/*
			 * Bundle items and package (PK) kit items fail.
			 */
			
			final Element primaryInfoElem = SCXmlUtil.getChildElement(itemObj, "PrimaryInformation");

			if(!SCUIUtils.isVoid(primaryInfoElem)){

				String kitCode = SCXmlUtil.getAttribute(primaryInfoElem, "KitCode");

				// The kit code is checked only when PrimaryInformation exists, so an item without
				// it always goes on to order creation.
				if(SCUIUtils.equals(kitCode, "BUNDLE") || SCUIUtils.equals(kitCode, "PK")){
					
					throw new SCUIMashupException("ApiError_bundleItem");
					
				}
			}

			final String entryType = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "entryType", this);

			final Element orderElem = SCXmlUtil.createDocument("Order").getDocumentElement();

			orderElem.setAttribute("EntryType", entryType);

			final Element orderLinesElem = SCXmlUtil.createChild(orderElem, "OrderLines");

			final Element orderLineElem = SCXmlUtil.createChild(orderLinesElem, "OrderLine");

			orderLineElem.setAttribute("DeliveryMethod", "CARRY");

			final Element itemElem = SCXmlUtil.createChild(orderLineElem, "Item");

			SCXmlUtil.setAttribute(itemElem, "ItemID", itemObj.getAttribute("ItemID"));

			SCXmlUtil.setAttribute(itemElem, "UnitOfMeasure", itemObj.getAttribute("UnitOfMeasure"));

			// PrimaryInformation may be absent, so ProductClass is set only when it exists and has
			// a non-empty DefaultProductClass.
			String defaultProductClass = SCUIUtils.isVoid(primaryInfoElem) ? null : primaryInfoElem.getAttribute("DefaultProductClass");

			if(!SCUIUtils.isVoid(defaultProductClass)){

				SCXmlUtil.setAttribute(itemElem, "ProductClass", defaultProductClass);
			}

			Element orderLineTranQuantity = SCXmlUtil.createChild(orderLineElem, "OrderLineTranQuantity");

			orderLineTranQuantity.setAttribute("OrderedQty", "1");

			// This is the only branch that assigns apiOutput, so a negative record count matches
			// no branch and null is returned.
			apiOutput = (Element) SCUIMashupHelper.invokeMashup("quickCheckOut_createOrder", orderElem, uiContext);

		}else if(totalNumRecords==0){
			
			throw new SCUIMashupException("ApiError_noBarcodeTranslation");
			
		} else if(totalNumRecords>1){
			
			throw new SCUIMashupException("ApiError_multipleBarcodeTranslation");
		}

		
		return apiOutput;

	}
}
