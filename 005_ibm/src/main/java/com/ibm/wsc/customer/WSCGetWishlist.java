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
    /**
     * This method is used to modify or add any input xml elements or the elements that are requested by this mash up before passing the call to IBM Sterling framework.
     * @param inputEl The Input Element
     * @param mashupMetaData Mash up meta data object
     * @param uiContext uiContextObj
     * @return The input element
     */
    @Override
    public Element massageInput (Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
       // pageSize is taken off the input so the API does not receive it, and it is read back in
       // massageOutput.
       String pageSize = SCXmlUtil.getAttribute(inputEl, "pageSize");
       WSCMashupUtils.addAttributeToUIContext(uiContext, "pageSize", pageSize);
       inputEl.removeAttribute("pageSize");
        return inputEl;
    }

    /**
     * This method is used to modify or add the output xml the elements that are requested by this mash up after received from the IBM Sterling framework.
     * @param outEl The output Element
     * @param mashupMetaData Mash up meta data object
     * @param uiContext uiContextObj
     * @return The output element
     */
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // If pageSize was not sent, the parse in getItemListForOuput throws NumberFormatException.
        String pageSize = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "pageSize");
        Element dItemListOutput =  getItemListForOuput(outEl,pageSize,uiContext);
        /* Setting the total Item List attribute from this mashup's output to dItemListOutput*/
        dItemListOutput.setAttribute("TotalItemList", outEl.getAttribute("TotalItemList"));      
        return dItemListOutput;
    }

    /**
     * This method is used to transform the output xml to the format expected by the console.
     * @param outEl The output Element
     * @param pageSize pageSize
     * @param uiContext uiContextObj
     */
    private Element getItemListForOuput (Element outEl, String pageSize, SCUIContext uiContext) {
    	// This is set only when the list is longer than one page and controls whether the
    	// remaining items are appended after the detail call.
    	boolean isPaginationReqd = false;
        Element itemElem = SCXmlUtil.createDocument("Item").getDocumentElement();
        Element complexQueryElem = SCXmlUtil.createChild(itemElem, "ComplexQuery");
        Element orElem = SCXmlUtil.createChild(complexQueryElem, "Or");
        int paginationSize = 0;
        NodeList itemList = outEl.getElementsByTagName("Item");
        Element item = (Element)itemList.item(0);
        // An empty list leaves paginationSize at 0, so the query has no Exp and asks for pageSize
        // 0.
        if (!SCUIUtils.isVoid(item)) {
          
        	// paginationSize is the smaller of the item count and pageSize. For example, 4 items
        	// with pageSize 10 give 4.
        	if (itemList.getLength() <= Integer.parseInt(pageSize)) {
        		paginationSize = itemList.getLength();
        	} else {
			 	paginationSize = Integer.parseInt(pageSize);
			 	isPaginationReqd = true;
			}
            // ItemIDs are OR-ed so that one detail call covers the whole page.
            for(int i=0; i<paginationSize; i++) {
                Element itemElement = (Element)itemList.item(i);
                Element eExp = SCXmlUtil.createChild(orElem, "Exp");
                eExp.setAttribute("Name", "ItemID");
                eExp.setAttribute("Value", itemElement.getAttribute("ItemID"));
            }
        }
        SCXmlUtil.setAttribute(itemElem, "pageSize", paginationSize);
        // The detail output replaces outEl as the result, so anything the console needs from outEl
        // must be copied onto it.
        Element getItemListOuput = (Element)SCUIMashupHelper.invokeMashup("store.views.customer.customer-profile.getWishListProductDetails", itemElem, uiContext);
        if (isPaginationReqd) {
        	// The remaining items are appended unchanged after the detailed first page, keeping
        	// the original order.
        	for (int i=paginationSize; i < itemList.getLength(); i++) {
	        	Element itemEl = (Element)itemList.item(i);
			 	SCXmlUtil.importElement(getItemListOuput, itemEl);
	        }
        }
        return getItemListOuput;
    }
}
