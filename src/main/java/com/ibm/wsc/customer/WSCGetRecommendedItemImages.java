/*
 * Mashup that returns product details for the first page of a recommended item list. pageSize
 * moves from the request into the UI context in massageInput and is read back in massageOutput.
 * The details call result replaces the original output. Any items beyond the page are appended to
 * it without details, and TotalItemList is carried over from the original output. With no items,
 * the result is a new ItemList with TotalItemList "0".
 */
package com.ibm.wsc.customer;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCGetRecommendedItemImages extends WSCBaseMashup {

	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String pageSize = SCXmlUtil.getAttribute(inputEl, "pageSize");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "pageSize", pageSize);
		// Stripped so the item request does not carry pageSize; massageOutput reads it from the
		// context instead.
		inputEl.removeAttribute("pageSize");
		return inputEl;
	}

	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String pageSize = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pageSize");
		Element dItemListOutput = getItemListForOuput(outEl, pageSize, uiContext);
		// An empty list keeps the "0" it was given
		if (outEl.getElementsByTagName("Item").getLength() > 0) {
			// The total is taken from the original output, so it counts the whole list rather than
			// the page that was queried.
			dItemListOutput.setAttribute("TotalItemList", outEl.getAttribute("TotalItemList"));
		}
		return dItemListOutput;
	}

	private Element getItemListForOuput(Element outEl, String pageSize, SCUIContext uiContext) {
		boolean isPaginationReqd = false;
        Element itemElem = SCXmlUtil.createDocument("Item").getDocumentElement();
        Element complexQueryElem = SCXmlUtil.createChild(itemElem, "ComplexQuery");
        Element orElem = SCXmlUtil.createChild(complexQueryElem, "Or");
        int paginationSize = 0;
        NodeList itemList = outEl.getElementsByTagName("Item");
        Element item = (Element) itemList.item(0);
        Element getItemListOuput = null;
        if (!SCUIUtils.isVoid(item)) {
            // With 25 items and pageSize 20, twenty are queried for details and the other five are
            // appended after the call.
            if (itemList.getLength() <= Integer.parseInt(pageSize)) {
                paginationSize = itemList.getLength(); 
            } else {
            	paginationSize = Integer.parseInt(pageSize);
            	isPaginationReqd=true;
            }
            for (int i = 0; i < paginationSize; i++) {
                Element itemElement = (Element) itemList.item(i);
                Element eExp = SCXmlUtil.createChild(orElem, "Exp");
                eExp.setAttribute("Name", "ItemID");
                eExp.setAttribute("Value", itemElement.getAttribute("ItemID"));
            }
            SCXmlUtil.setAttribute(itemElem, "pageSize", paginationSize);
            // This result, not outEl, becomes the returned element.
            getItemListOuput = (Element) SCUIMashupHelper.invokeMashup("store.views.customer.customer-profile.getWishListProductDetails", itemElem, uiContext);
            //Append the items beyond the page size without details
            if(isPaginationReqd){
            	// Items past the page are copied from the original output unchanged, so the caller
            	// still receives every item.
            	for(int i=paginationSize; i<itemList.getLength(); i++){
            		Element itemEl = (Element)itemList.item(i);
            		SCXmlUtil.importElement(getItemListOuput, itemEl);
            	}
            }
        }
        // This covers both an empty input list and a void details result, so the caller always
        // gets an ItemList element.
        if(SCUIUtils.isVoid(getItemListOuput)){
        	getItemListOuput = SCXmlUtil.createDocument("ItemList").getDocumentElement();
        	getItemListOuput.setAttribute("TotalItemList", "0");
        }
        return getItemListOuput;
	}

}
