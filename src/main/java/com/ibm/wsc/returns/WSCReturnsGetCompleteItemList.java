/*
 * Looks up items for a returns search by bar code or item ID and enriches the result, falling back
 * to a catalog search when nothing is found. massageInput saves the search term, an optional
 * customer ID and the page size in the UI context, and strips the page size from the request.
 * massageOutput gives the first returned item an image URL, adds a return price when it is the
 * only match, and adds variation details when it is a model item. With no items, searchProduct
 * reads the saved values back, and its catalog results are imported into the output.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.List;

import org.w3c.dom.Element;

/**
 * This class is used for getting the items for a BarCode and/or CustomerInformation,
 * falling back to a catalog search when no item is found.
 * 
 */
public class WSCReturnsGetCompleteItemList extends WSCBaseMashup {
	/**
	 * Stores the bar code data, customer ID and default page size in the UI context for use in massageOutput.
	 */
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The saved search term comes from BarCode/@BarCodeData when a BarCode child exists, and
		// otherwise from the ItemID attribute.
		if(!SCUtil.isVoid(SCXmlUtil.getChildElement(inputEl, "BarCode"))){
			WSCMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData", this, SCXmlUtil.getChildElement(inputEl, "BarCode").getAttribute("BarCodeData"));	
		}else {
			WSCMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData", this, inputEl.getAttribute("ItemID"));
		}
		// CustomerID is saved only when CustomerInformation is present, and searchProduct adds the
		// customer filter only when it reads back a non-empty value.
		if(!SCUtil.isVoid(SCXmlUtil.getChildElement(inputEl, "CustomerInformation"))){
			WSCMashupUtils.addAttributeToUIContext(uiContext, "CustomerID", this, SCXmlUtil.getChildElement(inputEl, "CustomerInformation").getAttribute("CustomerID"));	
		}
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DefaultPageSize", this, inputEl.getAttribute("DefaultPageSize"));
		// The page size is kept only for the fallback catalog search, and it is removed so that it
		// is not sent with the item lookup.
		inputEl.removeAttribute("DefaultPageSize");
		
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		Element eVariationList;
		boolean getVariationItemDetails = false;
		String sModel = null;
		String currency = outEl.getAttribute("Currency");
		
		if(!SCUtil.isVoid(outEl)){
			List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
			
			// Only the first child item is enriched, whatever the number of matches.
			if(!SCUtil.isVoid(lItemList) && lItemList.size()>0){
				Element eItem = lItemList.get(0);
				
				Element ePrimaryInformation = SCXmlUtil.getChildElement(eItem, "PrimaryInformation");
				ePrimaryInformation.setAttribute("ImageURL", WSCMashupUtils.getItemImageUrl(ePrimaryInformation));
				
				// The lowest-price call is made only for a single match, so a lookup returning
				// several items carries no ReturnPrice.
				if(lItemList.size()==1){
					stampLowestPrice(uiContext, eItem, currency);
				}
				
				String isModelItem = ePrimaryInformation.getAttribute("IsModelItem");
				Element eClassificationCodes = SCXmlUtil.getChildElement(eItem, "ClassificationCodes");
				if(!SCUIUtils.isVoid(eClassificationCodes)){
					sModel = eClassificationCodes.getAttribute("Model");
					if(!SCUtil.isVoid(sModel))
						getVariationItemDetails = true;
				}
				// Variation details are added when IsModelItem is Y in any case, or when the item
				// has a non-empty Model classification. They are appended as a VariationList under
				// the root output, not under the item.
				if(isModelItem.equalsIgnoreCase("Y") || getVariationItemDetails) {
					eVariationList = SCXmlUtil.createChild(outEl, "VariationList");
					Element vitemlistOutput = OrderUtils.getItemVariationDetails(eItem, currency, uiContext);
					SCXmlUtil.importElement(eVariationList, vitemlistOutput);
				}
				
				
			}else{
				// An empty item list triggers the catalog search, whose whole output is imported
				// as a child of the original root.
				Element searchResultOutput = this.searchProduct(uiContext);

				if(!SCUIUtils.isVoid(searchResultOutput)){
					SCXmlUtil.importElement(outEl, searchResultOutput);
				}
			}
		}
		
		return outEl;
		
	}
	/**
	 * Asks blindreturns_getLowestPrice for the unit price of this item and unit of measure in the
	 * output's currency, and stores it as ReturnPrice on ComputedPrice. Items without
	 * ComputedPrice are left unchanged and no call is made.
	 */
	private void stampLowestPrice(SCUIContext uiContext, Element eItem, String currency){
		Element computedPrice = SCXmlUtil.getChildElement(eItem, "ComputedPrice");
		
		if(SCUIUtils.isVoid(computedPrice))
			return;
		
		Element getLowestPriceInput= SCXmlUtil.createDocument("ItemPrice").getDocumentElement();
		getLowestPriceInput.setAttribute("Currency", currency);
		
		Element lineItemInput = SCXmlUtil.createChild(SCXmlUtil.createChild(getLowestPriceInput, "LineItems"), 
				"LineItem");

		lineItemInput.setAttribute("ItemID", eItem.getAttribute("ItemID"));
		lineItemInput.setAttribute("UnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
		
		Element getLowestPriceOutput = (Element)SCUIMashupHelper.invokeMashup(
				"blindreturns_getLowestPrice", getLowestPriceInput, uiContext);

		Element lineItemOutput = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(getLowestPriceOutput, 
				"LineItems"), "LineItem");
				
		computedPrice.setAttribute("ReturnPrice", lineItemOutput.getAttribute("UnitPrice"));
		
	}
	
	/**
	 * This method would search the product in the catalog index if no item was found
	 * @return the catalog search output
	 */
	private Element searchProduct(SCUIContext uiContext){
		
		String searchTerm = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "BarCodeData", this);
		String customerID = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "CustomerID", this);
		String defaultPgSize = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "DefaultPageSize", this);
		
		// Builds a single-term CatalogSearch for page 1 using the saved page size, adding
		// Item/CustomerInformation only when a customer ID was saved.
		Element eInput = SCXmlUtil.createDocument("CatalogSearch").getDocumentElement();
		Element eTerms = SCXmlUtil.createChild(eInput, "Terms");
		Element eTerm = SCXmlUtil.createChild(eTerms, "Term");
		eTerm.setAttribute("Value", searchTerm);
		eInput.setAttribute("PageNumber", "1");
		eInput.setAttribute("PageSize", defaultPgSize);
		
		if(!SCUIUtils.isVoid(customerID)){
			Element eItem = SCXmlUtil.createChild(eInput, "Item");
			Element eCustomerInfo = SCXmlUtil.createChild(eItem, "CustomerInformation");
			eCustomerInfo.setAttribute("CustomerID", customerID);
		}
		
		Element searchCatalogIndexOutput = (Element)SCUIMashupHelper.invokeMashup(
				"returnLookup_searchCatalogIndex", eInput, uiContext);
		
		return searchCatalogIndexOutput;
		
	}

}
