/*
 * Mashup that loads a wishlist's items and returns product details for the first page.
 * massageInput stashes pageSize in the UI context and strips it from the request, and
 * massageOutput reads it back. The details call result becomes the output. Items past the page are
 * appended without details, and TotalItemList is copied from the original output. When there are
 * no items, massageOutput builds an empty ItemList with TotalItemList "0".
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

public class WSCGetWishlist extends WSCBaseMashup {

	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String pageSize = SCXmlUtil.getAttribute(inputEl, "pageSize");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "pageSize", pageSize);
		inputEl.removeAttribute("pageSize");
		return inputEl;
	}

	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String pageSize = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pageSize");
		Element dItemListOutput = getItemListForOuput(outEl, pageSize, uiContext);
		// A void result occurs only when the original output has no Item, or when the details call
		// returned nothing.
		if (!SCUIUtils.isVoid(dItemListOutput)) {
			dItemListOutput.setAttribute("TotalItemList", outEl.getAttribute("TotalItemList"));
		} else {
			dItemListOutput = SCXmlUtil.createDocument("ItemList").getDocumentElement();
			dItemListOutput.setAttribute("TotalItemList", "0");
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
			// A missing or non-numeric pageSize makes parseInt throw. With 8 items and pageSize 5,
			// five are queried and three are appended later.
			if (itemList.getLength() <= Integer.parseInt(pageSize)) {
				paginationSize = itemList.getLength();
			} else {
				paginationSize = Integer.parseInt(pageSize);
				isPaginationReqd = true;
			}
			for (int i = 0; i < paginationSize; i++) {
				Element itemElement = (Element) itemList.item(i);
				Element eExp = SCXmlUtil.createChild(orElem, "Exp");
				eExp.setAttribute("Name", "ItemID");
				eExp.setAttribute("Value", itemElement.getAttribute("ItemID"));
			}
			SCXmlUtil.setAttribute(itemElem, "pageSize", paginationSize);
			// The details for the queried page come back as a new element that replaces the
			// wishlist output.
			getItemListOuput = (Element) SCUIMashupHelper.invokeMashup("store.views.customer.customer-profile.getWishListProductDetails", itemElem, uiContext);
			if(isPaginationReqd){
				// Remaining items are imported as they are, so the returned list still holds every
				// wishlist item.
				for(int i=paginationSize; i<itemList.getLength(); i++){
					Element itemEl = (Element)itemList.item(i);
					SCXmlUtil.importElement(getItemListOuput, itemEl);
				}
			}
		}
		// Returns null when outEl has no Item; massageOutput handles that case.
		return getItemListOuput;
	}

}
