/*
 * Mashup that enriches the first page of an online cart's items with product details. massageInput
 * moves the caller's pageSize into the UI context and strips it from the request. massageOutput
 * then reads it back, so it depends on massageInput having run in the same context. It queries
 * details for the first pageSize items with one ItemID condition per item and copies those items
 * under Cart/StoreItemList. It merges the detail results onto the cart's ItemList and onto the
 * matching items, and changes the output element in place.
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

/**
 * Mashup that adds item details to the online cart list.
 */
public class WSCGetOnlineCartList extends WSCBaseMashup {

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        String pageSize = SCXmlUtil.getAttribute(inputEl, "pageSize");
        WSCMashupUtils.addAttributeToUIContext(uiContext, "pageSize", pageSize);
        // pageSize is removed so the cart request does not carry it; it survives only in the UI
        // context.
        inputEl.removeAttribute("pageSize");
        return inputEl;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        String pageSize = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pageSize");

        getItemListForOuput(outEl, pageSize, uiContext);

        return outEl;
    }

    private void getItemListForOuput(Element outEl, String pageSize, SCUIContext uiContext) {

        // The query takes the form Item/ComplexQuery/Or with one Exp per item, so a detail is
        // returned for any of the listed ItemIDs.
        Element itemElem = SCXmlUtil.createDocument("Item").getDocumentElement();
        Element complexQueryElem = SCXmlUtil.createChild(itemElem, "ComplexQuery");
        Element orElem = SCXmlUtil.createChild(complexQueryElem, "Or");
        int paginationSize = 0;
        Element cartElement = SCXmlUtil.getChildElement(outEl, "Cart");
        // Item copies go into this new StoreItemList in loop order, and the final merge reads its
        // children by the same index j used for itemList.
        Element storeItemList = SCXmlUtil.createChild(cartElement, "StoreItemList");
        Element itemListElement = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(outEl, "Cart"), "ItemList");

        NodeList itemList = outEl.getElementsByTagName("Item");
        Element item = (Element) itemList.item(0);
        if (!SCUIUtils.isVoid(item)) {
            // A missing or non-numeric pageSize makes parseInt throw. With 12 items and pageSize
            // 10, ten items are queried; with 3 items, all three are.
            if (itemList.getLength() <= Integer.parseInt(pageSize)) {
                paginationSize = itemList.getLength();
            } else {
                paginationSize = Integer.parseInt(pageSize);
            }
            for (int i = 0; i < paginationSize; i++) {
                Element itemElement = (Element) itemList.item(i);
                Element eExp = SCXmlUtil.createChild(orElem, "Exp");
                eExp.setAttribute("Name", "ItemID");
                eExp.setAttribute("Value", itemElement.getAttribute("ItemID"));
                SCXmlUtil.importElement(storeItemList, itemElement);
            }
            // The details call is limited to the same count as the Exp conditions built above.
            SCXmlUtil.setAttribute(itemElem, "pageSize", paginationSize);
            Element getItemListOuput = (Element) SCUIMashupHelper.invokeMashup("store.views.customer.customer-profile.getWishListProductDetails", itemElem, uiContext);
            // The details result's top-level attributes are merged onto the cart's existing
            // ItemList.
            SCXmlUtil.mergeAttributes(getItemListOuput, itemListElement, true);

            NodeList itemListWithDetails = getItemListOuput.getElementsByTagName("Item");
            for (int i = 0; i < itemListWithDetails.getLength(); i++) {

                Element itemDetails = (Element) itemListWithDetails.item(i);
                String itemId = itemDetails.getAttribute("ItemID");
                String uom = itemDetails.getAttribute("UnitOfMeasure");

                for (int j = 0; j < paginationSize; j++) {
                    Element itemEl = (Element) itemList.item(j);
                    // The query filters on ItemID only, so a detail is merged only when its
                    // UnitOfMeasure also matches the cart item.
                    if (SCUIUtils.equals(itemId, itemEl.getAttribute("ItemID")) && SCUIUtils.equals(uom, itemEl.getAttribute("UnitOfMeasure"))) {
                        SCXmlUtil.mergeElement(itemDetails, itemEl, true);
                        // The same details go to both the cart item and its copy at index j under
                        // StoreItemList.
                        SCXmlUtil.mergeElement(itemDetails, (Element) storeItemList.getChildNodes().item(j), true);
                    }
                }

            }
        } else if (!SCUIUtils.isVoid(itemListElement)) {
           // With no items, the details call is skipped and ItemList reports zero records.
           itemListElement.setAttribute("TotalNumberOfRecords","0");
        }
    }

}
