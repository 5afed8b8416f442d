/*
 * Adds store availability to each item on the current page of a cart list. massageInput detaches
 * the OCartItemList element from the request and keeps it, along with pageSize, in the UI context,
 * so the main API receives neither. massageOutput needs both back, so it must follow on the same
 * context. For each page item, it runs a one-line Promise availability mashup and attaches the
 * returned Availabilities to the item. It then copies the item's attributes onto the matching
 * entry of the saved cart ItemList.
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

public class WSCGetCartListProductDetails extends WSCBaseMashup {

    
    public WSCGetCartListProductDetails() {
    }

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element oCartItemList = SCXmlUtil.getChildElement(inputEl, "OCartItemList", true);
        // The element is stored under both the name and this mashup object, and massageOutput
        // reads it back with the same pair.
        WSCMashupUtils.addAttributeToUIContext(uiContext, "oCartItemList", this, oCartItemList);
        // Removed only after being stored, so the stored element is what the output step works
        // with.
        SCXmlUtil.removeNode(oCartItemList);
        String pageSize = SCXmlUtil.getAttribute(inputEl, "pageSize");

        WSCMashupUtils.addAttributeToUIContext(uiContext, "pageSize", pageSize);
        inputEl.removeAttribute("pageSize");
        return inputEl;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        String pageSize = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "pageSize");
        // Parsed unconditionally, so a missing or non-numeric pageSize throws even when the output
        // has no items.
        int paginationSize = Integer.parseInt(pageSize);

        NodeList itemsList = outEl.getElementsByTagName("Item"); //This is the list of item div from Cart list console which contains the details about the availability.
        Element oCartItemList = (Element)WSCMashupUtils.getAttributeFromUIContext(uiContext, "oCartItemList", this);
        
        Element itemListElement = SCXmlUtil.getChildElement(oCartItemList, "ItemList"); // This is the list of items returned by the original cart api  
        
        // At most pageSize items, fewer when the page (say the last) holds fewer.
        for(int i=0; i<paginationSize && i<itemsList.getLength(); i++){    
            Element getItemAvailabilityForStoreInput = SCXmlUtil.createDocument("Promise").getDocumentElement();
            Element promiselinesElem = SCXmlUtil.createChild(getItemAvailabilityForStoreInput, "PromiseLines");
            Element promiselineElem = SCXmlUtil.createChild(promiselinesElem, "PromiseLine");
            Element itemElement = (Element)itemsList.item(i);
            String itemId = itemElement.getAttribute("ItemID");
            String uom = itemElement.getAttribute("UnitOfMeasure");
            
            promiselineElem.setAttribute("ItemID", itemId);
            promiselineElem.setAttribute("UnitOfMeasure", uom);
            // Availability is asked for a quantity of one for each item.
            promiselineElem.setAttribute("RequiredQty", "1");

            
            // One mashup call per page item: a page of 10 items makes 10 calls.
            Element getItemAvailabilityForStoreOuput = (Element)SCUIMashupHelper.invokeMashup("store.views.customer.customer-profile.getItemAvailabilityForWishList", getItemAvailabilityForStoreInput, uiContext);
        
            Element promiseLinesElem = SCXmlUtil.getChildElement(getItemAvailabilityForStoreOuput, "PromiseLines");
            Element promiseLineElem = SCXmlUtil.getChildElement(promiseLinesElem, "PromiseLine");
            Element availabilitiesElem = SCXmlUtil.getChildElement(promiseLineElem, "Availabilities");
            SCXmlUtil.importElement(itemElement,availabilitiesElem) ;
           
            // Matching is limited to the first pageSize entries of the saved list and needs both
            // ItemID and UnitOfMeasure to agree.
            NodeList itemList = itemListElement.getElementsByTagName("Item");
            for(int j=0; j<paginationSize && j<itemList.getLength(); j++){
                Element itemEl = (Element)itemList.item(j);
                if (SCUIUtils.equals(itemId,itemEl.getAttribute("ItemID")) && SCUIUtils.equals(uom,itemEl.getAttribute("UnitOfMeasure"))){
                     SCXmlUtil.mergeAttributes(itemEl,itemElement,true);
                }
            }
        }
        return outEl;
    }

}
