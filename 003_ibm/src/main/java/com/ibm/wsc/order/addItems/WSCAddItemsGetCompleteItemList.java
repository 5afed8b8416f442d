/*
 * Enriches the result of an item lookup for the add-items screen. massageInput keeps the request
 * element in inputElem and moves an optional DefaultPageSize attribute into productSearchPageSize,
 * so massageOutput relies on massageInput having run first on the same instance. When the output
 * holds at least one item, the first item gets HTML line breaks in its description and an image
 * URL. It can also get variation data from a second mashup and, unless it is a model item, store
 * availability. When the output holds no item, the requested ItemID is reused as a catalog search
 * term and the hits are attached under a SearchResult element.
 */
package com.ibm.wsc.order.addItems;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class WSCAddItemsGetCompleteItemList extends WSCBaseMashup
	{	
		/**
		 * Request element saved by massageInput; ItemID, Currency and CustomerInformation are read
		 * from it later by getSearchCatalogIndexApiInput, getVariationItemListInput and the
		 * SearchText step, so it must be set before massageOutput runs.
		 */
		Element inputElem = null;
		/**
		 * Stays null unless the request carried a non-empty DefaultPageSize; while null, the
		 * catalog search input carries no PageSize attribute.
		 */
		private String productSearchPageSize = null;

		@Override
		public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
			inputElem = inputEl;
			String sDefaultPageSize = inputElem.getAttribute("DefaultPageSize");
			if(!SCUIUtils.isVoid(sDefaultPageSize)){
				productSearchPageSize = sDefaultPageSize;
				// The attribute is taken off the element that is passed on, so the main call never
				// receives it; its value survives only in productSearchPageSize.
				inputElem.removeAttribute("DefaultPageSize");
			}
			return inputEl;
		}
		
		@Override
		public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) 
		{
			// Becomes true only when the item's ClassificationCodes has a non-empty Model, meaning
			// the item is a variant that points at a model.
			boolean getVariationItemDetails = false;
			String sModel = null;
			if (!SCUtil.isVoid(outEl))
			{
				List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
				if (null != lItemList && lItemList.size() > 0)
				{
					// Only the first child is enriched; any further items in the list pass through
					// unchanged.
					Element eItem = lItemList.get(0);
					Element ePrimaryInformation = SCXmlUtil.getChildElement(eItem, "PrimaryInformation");
					String sDescription = ePrimaryInformation.getAttribute("Description");
					if (null != sDescription && !"".equals(sDescription))
					{
						// For example, "Red\nLarge" becomes "Red<br/>Large", so the line breaks
						// show when the description is rendered as HTML.
						sDescription = sDescription.replace("\n", "<br/>");
						ePrimaryInformation.setAttribute("Description", sDescription);
					}
					String isModelItem = ePrimaryInformation.getAttribute("IsModelItem");

					Element eClassificationCodes = SCXmlUtil.getChildElement(eItem, "ClassificationCodes");
	
					addImageUrlAttribute(eItem);
					
					if(!SCUIUtils.isVoid(eClassificationCodes))
					{
						sModel = eClassificationCodes.getAttribute("Model");
						if ( sModel != null && !"".equals(sModel) )
						{
							getVariationItemDetails = true;
						}
					}
					// Two cases reach here: a model item (IsModelItem Y), whose own ItemID is used
					// as the Model in the lookup; and a variant with a Model code, which also gets
					// its selected variation text.
					if( isModelItem.equalsIgnoreCase("Y") || getVariationItemDetails )
					{
						eItem.setAttribute("ShowVariationPanel", "Y");
						Element input = getVariationItemListInput(eItem, sModel);
						// The VariationList is added to the root output, beside the item rather
						// than inside it.
						Element eVariationList = SCXmlUtil.createChild(outEl, "VariationList");
						Element vitemlistOutput = (Element) SCUIMashupHelper.invokeMashup("additems_getCompleteItemListVariation", input, uiContext);
						if( getVariationItemDetails )
						{
							// Runs before importElement because processVariationDetails writes
							// selectedOption attributes into vitemlistOutput, and those marks must
							// be present in the copy that is imported below.
							String variations = processVariationDetails(SCXmlUtil.getAttribute(eItem, "ItemID"), vitemlistOutput, uiContext);
							eItem.setAttribute("Variations", variations);
						}
						SCXmlUtil.importElement(eVariationList, vitemlistOutput);
					}
					
					// Model items skip the availability lookup; variants and plain items both get
					// it.
					if( !isModelItem.equalsIgnoreCase("Y") )
					{
						getItemAvailabilityInfo(eItem, uiContext);
					}
				} else {
					// Reached when the lookup returned no item, so the requested ItemID is treated
					// as search text.
					Element searchResultOutput = searchProduct(uiContext);
					if(!SCUIUtils.isVoid(searchResultOutput)) {
						Element eSearchResult = SCXmlUtil.createChild(outEl, "SearchResult");
						// Echoes the original ItemID so the search result records what text was
						// searched for.
						eSearchResult.setAttribute("SearchText", inputElem.getAttribute("ItemID"));
						SCXmlUtil.importElement(eSearchResult, searchResultOutput);
					}
				
				}
			}
			return outEl;
		}
		
		private Element searchProduct(SCUIContext uiContext){
			// Builds the search request from the saved inputElem and productSearchPageSize, then
			// returns the raw mashup output.
			Element eInput = getSearchCatalogIndexApiInput();
			Element searchResult = (Element) SCUIMashupHelper.invokeMashup("itemSearch_searchCatalogIndex", eInput, uiContext);
			return searchResult;
		}
		
		private Element getSearchCatalogIndexApiInput(){
			String sItemId = inputElem.getAttribute("ItemID");
			// The request has the shape CatalogSearch(PageNumber=1, PageSize?) with Terms/Term
			// Value=ItemID, plus an optional Item/CustomerInformation. It always asks for the
			// first page.
			Element eInput = SCXmlUtil.createDocument("CatalogSearch").getDocumentElement();
			Element eTerms = SCXmlUtil.createChild(eInput, "Terms");
			Element eTerm = SCXmlUtil.createChild(eTerms, "Term");
			eTerm.setAttribute("Value", sItemId);
			eInput.setAttribute("PageNumber", "1");
			if(null != productSearchPageSize){
				eInput.setAttribute("PageSize", productSearchPageSize);
			}
			Element eCustomer = SCXmlUtil.getChildElement(inputElem, "CustomerInformation");
			if(!SCUIUtils.isVoid(eCustomer)){
				String sCustomerID = SCXmlUtil.getAttribute(eCustomer, "CustomerID");
				// The customer filter is added only when CustomerInformation exists and carries a
				// CustomerID; otherwise the search is not tied to a customer.
				if(null != sCustomerID){
					Element eItem = SCXmlUtil.createChild(eInput, "Item");
					Element eCustomerInfo = SCXmlUtil.createChild(eItem, "CustomerInformation");
					eCustomerInfo.setAttribute("CustomerID", sCustomerID);
				}
			}
			
			return eInput;
		}
		private String processVariationDetails(String sItemId, Element vitemlistOutput, SCUIContext uiContext)
		{
			Element eItemAttributeList = null;
			// Stays empty when there is no AllowedCombinationList or no combination matches
			// sItemId, and then the method returns an empty string.
			Map <String, String> itemMap = new HashMap<String, String>();
			Element eAttributeList = SCXmlUtil.getChildElement(vitemlistOutput, "AttributeList");
			Element eAllowedCombinationList = SCXmlUtil.getChildElement(vitemlistOutput, "AllowedCombinationList");
			String variations;
			if(!SCUIUtils.isVoid(eAllowedCombinationList))
			{
				Iterator <Element> iterator = SCXmlUtil.getChildren(eAllowedCombinationList);
				while( iterator.hasNext() )
				{
					Element eAllowedCombination = iterator.next();
					// Finds the allowed combination for the current variant; the first match ends
					// the loop.
					if (sItemId.equals(SCXmlUtil.getAttribute(eAllowedCombination, "ItemID"))) 
					{
						eItemAttributeList = SCXmlUtil.getChildElement(eAllowedCombination, "ItemAttributeList");
						itemMap = formItemMap(eItemAttributeList);
						break;
					}
				}
			}
			variations = updateAttributeAndGetVariations(eAttributeList, itemMap, uiContext);
			return variations;
		}
		
		//Output of this method is the text of the selected variations
		private String updateAttributeAndGetVariations(Element eAttributeList, Map<String, String> itemMap, SCUIContext uiContext) 
		{
			// The text follows the order of AttributeList, not the map. For example, a map of
			// Color=Red and Size="" over the attributes Color and Size gives "Red", a space, the
			// localized PipeSymbol, a space, then the localized None.
			String variations = "";
			Iterator<Element> iterator = SCXmlUtil.getChildren(eAttributeList);
			while( iterator.hasNext() )
			{
				Element eAttribute = iterator.next();
				String attributeId = eAttribute.getAttribute("AttributeID");
				String variation = itemMap.get(attributeId);
				// An attribute the variant has no entry for gets no selectedOption and is left out
				// of the text, while an empty value is shown as the localized None.
				if(itemMap.get(attributeId) != null)
				{
					if("".equals(variation))
					{
						variation = SCUILocalizationHelper.getString(uiContext, "None"); // localization
					}
					eAttribute.setAttribute("selectedOption", variation);
					variations = variations.equals("") ? variation : variations + " " + SCUILocalizationHelper.getString(uiContext, "PipeSymbol") + " " + variation; // localization
				}
			}
			return variations;
		}
		
		private Map<String, String> formItemMap(Element eItemAttributeList) 
		{
			// Keys are ItemAttributeName values, which updateAttributeAndGetVariations looks up by
			// AttributeID. A repeated name keeps the last DisplayAttributeValue.
			Map<String, String> itemMap = new HashMap<String, String>();
			Iterator<Element> itemAttrIterator = SCXmlUtil.getChildren(eItemAttributeList);
			while( itemAttrIterator.hasNext() )
			{
				Element eItemAttribute = itemAttrIterator.next();
				itemMap.put(SCXmlUtil.getAttribute(eItemAttribute, "ItemAttributeName"), SCXmlUtil.getAttribute(eItemAttribute, "DisplayAttributeValue"));
			}
			return itemMap;
		}

		private Element getVariationItemListInput(Element eItem, String sModel)
		{
			// Builds the variation lookup as Item(Currency from the request) with
			// ClassificationCodes Model and PrimaryInformation ModelItemUnitOfMeasure taken from
			// the item's UnitOfMeasure.
			Element eInput = SCXmlUtil.createDocument("Item").getDocumentElement();
			eInput.setAttribute("Currency", inputElem.getAttribute("Currency"));
			Element eCodes = SCXmlUtil.createChild( eInput, "ClassificationCodes" );
			if ( sModel != null && !"".equals(sModel) )
			{
				eCodes.setAttribute("Model", sModel);
			} 
			else 
			{
				// No Model code means the item is itself the model, so its own ItemID names the
				// model whose variations are wanted.
				eCodes.setAttribute("Model", eItem.getAttribute("ItemID"));
			}
			Element ePrimaryInformation = SCXmlUtil.createChild( eInput, "PrimaryInformation" );
			ePrimaryInformation.setAttribute("ModelItemUnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
			return eInput;
		}
		
		// This method may be overridden to change the URL of the item image.
		protected void addImageUrlAttribute(Element eItem)
	    {
	    	Element ePrimaryInformation = SCXmlUtil.getChildElement(eItem, "PrimaryInformation");
	    	
	    	// The URL is derived from the PrimaryInformation element and written back onto that
	    	// same element as ImageURL.
	    	String sItemImageUrl = WSCMashupUtils.getItemImageUrl(ePrimaryInformation);
			
			ePrimaryInformation.setAttribute("ImageURL", sItemImageUrl);
	    }
		
		// Call getItemAvailabilityForStore API and use the response to read item availability information
	    protected void getItemAvailabilityInfo(Element eItem, SCUIContext uiContext)
	    {
	    	Element getItemAvailabilityForStoreOutEl = callGetItemAvailabilityForStoreApi(eItem, uiContext);
	    	if(!SCUIUtils.isVoid(getItemAvailabilityForStoreOutEl))
			{
			 
				// Reads the first child of the response and then its first PromiseLine. If any
				// level is absent, the item is left without availability data.
				Element ePromise = SCXmlUtil.getFirstChildElement(getItemAvailabilityForStoreOutEl);
				List<Element> lPromiseLines = SCXmlUtil.getChildrenList(ePromise);
				if (null != lPromiseLines && lPromiseLines.size() > 0)
				{
					Element ePromiseLine = lPromiseLines.get(0);
					if(!SCUIUtils.isVoid(ePromiseLine))
					{
						Element eAvailabilities = SCXmlUtil.getChildElement(ePromiseLine,	"Availabilities");
						if(!SCUIUtils.isVoid(eAvailabilities)){
							// The Availabilities element is copied under the item element itself.
							SCXmlUtil.importElement(eItem, eAvailabilities);
						}
					}
				}
			}
		

	    }
	    
	    // Input format preparation and API call to getItemAvailabilityForStore
		protected Element callGetItemAvailabilityForStoreApi(Element eItem, SCUIContext uiContext)
	    {
	    	Element apiInput = getItemAvailabilityForStoreInput(uiContext, eItem);
	    	Element apiOutput = (Element) SCUIMashupHelper.invokeMashup("addItems_getItemAvailabilityForStore", apiInput, uiContext);
	    	return apiOutput;
	    }
		protected Element getItemAvailabilityForStoreInput(SCUIContext uiContext, Element eItem){
			
			// Requires a CurrentStore element in the session; its ShipNodePersonInfo address
			// becomes the ship-to address, so availability is checked for that store's location.
			YFCElement eStore = (YFCElement)WSCSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentStore");
	    	
	    	YFCElement shipNodeAddress = eStore.getChildElement("ShipNodePersonInfo");
	    	Element apiInput= SCXmlUtil.createDocument("Promise").getDocumentElement(); 
	    	Element ePromiseLines= SCXmlUtil.createChild(apiInput, "PromiseLines");
			Element ePromise= SCXmlUtil.createChild(ePromiseLines, "PromiseLine");
			Element eShipToAddress = SCXmlUtil.createChild(ePromise, "ShipToAddress");
			eShipToAddress.setAttribute("Country", shipNodeAddress.getAttribute("Country"));
			eShipToAddress.setAttribute("State", shipNodeAddress.getAttribute("State"));
			eShipToAddress.setAttribute("City", shipNodeAddress.getAttribute("City"));
			eShipToAddress.setAttribute("ZipCode", shipNodeAddress.getAttribute("ZipCode"));
			
			SCXmlUtil.setAttribute(ePromise, "ItemID", SCXmlUtil.getAttribute(eItem, "ItemID"));
			SCXmlUtil.setAttribute(ePromise, "UnitOfMeasure", SCXmlUtil.getAttribute(eItem, "UnitOfMeasure"));
			// Availability is always asked for a single unit of the item in its own unit of
			// measure.
			SCXmlUtil.setAttribute(ePromise, "RequiredQty", "1");
			
			String defaultProductClass =  SCXmlUtil.getChildElement(eItem,"PrimaryInformation",true).getAttribute("DefaultProductClass");
			// ProductClass is sent only when the item's PrimaryInformation has a non-empty
			// DefaultProductClass.
			if(!SCUIUtils.isVoid(defaultProductClass))
			{
				SCXmlUtil.setAttribute(ePromise, "ProductClass", defaultProductClass);
			}
			return apiInput;
			
		}
	}
