/*
 * Post-processes an add-items item lookup. It inspects the first returned item and, depending on
 * whether it is a model or a variation, attaches its variation list, its selected variation text
 * and its store availability. When no item comes back it runs a catalog search on the requested
 * ItemID instead. massageInput captures the request element, page size and required quantity into
 * instance fields and strips attributes from the returned input. massageOutput and its helpers
 * read those fields, so one instance must see massageInput before massageOutput for the same
 * request.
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

public class WSCAddItemsGetCompleteItemList extends WSCBaseMashup {

	/**
	 * Request element kept for the output phase, which reads ItemID, Currency and
	 * CustomerInformation from it.
	 */
	Element inputElem = null;
	/**
	 * Page size for the fallback catalog search; it stays null until a request supplies
	 * DefaultPageSize, and while it is null the search omits PageSize.
	 */
	private String productSearchPageSize = null;
	private String sRequiredQty = "1";

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputElem = inputEl;
		String sDefaultPageSize = inputElem.getAttribute("DefaultPageSize");
		sRequiredQty = inputElem.getAttribute("RequiredQty");
		// A missing or blank RequiredQty falls back to 1, which is the quantity the promise line
		// will then request.
		if (SCUIUtils.isVoid(sRequiredQty)) {
			sRequiredQty = "1";
		}
		if (!SCUIUtils.isVoid(sDefaultPageSize)) {
			productSearchPageSize = sDefaultPageSize;
			// Removed after capture so the value is used only for search paging and does not stay
			// in the returned input.
			inputElem.removeAttribute("DefaultPageSize");
		}
		inputEl.removeAttribute("RequiredQty");
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		boolean getVariationItemDetails = false;
		String sModel = null;
		if (!SCUtil.isVoid(outEl)) {
			List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
			if (null != lItemList && lItemList.size() > 0) {
				// Only the first child of the output is examined; any further items are left
				// untouched.
				Element eItem = lItemList.get(0);
				Element ePrimaryInformation = SCXmlUtil.getChildElement(eItem, "PrimaryInformation");
				String isModelItem = ePrimaryInformation.getAttribute("IsModelItem");
				Element eClassificationCodes = SCXmlUtil.getChildElement(eItem, "ClassificationCodes");
				addImageUrlAttribute(eItem);

				if (!SCUIUtils.isVoid(eClassificationCodes)) {
					sModel = eClassificationCodes.getAttribute("Model");
					// A non-empty Model classification code marks the item as a variation of a
					// model, which triggers the variation-text lookup below.
					if (sModel != null && !"".equals(sModel)) {
						getVariationItemDetails = true;
					}
				}

				// Model items and variations both get the variation panel; for example, a
				// variation with Model=M1 and IsModelItem=N still qualifies through
				// getVariationItemDetails.
				if (isModelItem.equalsIgnoreCase("Y") || getVariationItemDetails) {
					eItem.setAttribute("ShowVariationPanel", "Y");

					Element input = getVariationItemListInput(eItem, sModel);
					Element eVariationList = SCXmlUtil.createChild(outEl, "VariationList");
					Element vitemlistOutput = (Element) SCUIMashupHelper.invokeMashup("additems_getCompleteItemListVariation", input, uiContext);

					if (getVariationItemDetails) {
						String variations = processVariationDetails(SCXmlUtil.getAttribute(eItem, "ItemID"), vitemlistOutput, uiContext);
						eItem.setAttribute("Variations", variations);
					}

					// processVariationDetails runs before this import so the selectedOption values
					// it writes into vitemlistOutput are already present in what is imported.
					SCXmlUtil.importElement(eVariationList, vitemlistOutput);
				}

				// Availability is looked up only for non-model items, so a model item gets no
				// Availabilities.
				if (!isModelItem.equalsIgnoreCase("Y"))
					getItemAvailabilityInfo(eItem, uiContext);
			} else {
				// No item matched, so the requested ItemID is retried as a catalog search term and
				// the result is nested under SearchResult together with the searched text.
				Element searchResultOutput = searchProduct(uiContext);
				if (!SCUIUtils.isVoid(searchResultOutput)) {
					Element eSearchResult = SCXmlUtil.createChild(outEl, "SearchResult");
					eSearchResult.setAttribute("SearchText", inputElem.getAttribute("ItemID"));
					SCXmlUtil.importElement(eSearchResult, searchResultOutput);
				}
			}
		}
		return outEl;
	}

	private Element searchProduct(SCUIContext uiContext) {
		Element searchResult = null;
		Element eInput = getSearchCatalogIndexApiInput();
		searchResult = (Element) SCUIMashupHelper.invokeMashup("itemSearch_searchCatalogIndex", eInput, uiContext);
		return searchResult;
	}

	/**
	 * Builds a first-page CatalogSearch with the requested ItemID as its single Term. It adds
	 * PageSize only when one was captured, and an Item/CustomerInformation filter only when the
	 * request names a customer.
	 */
	private Element getSearchCatalogIndexApiInput() {
		Element eTerms;
		Element eTerm;
		String sItemId = inputElem.getAttribute("ItemID");
		Element eInput = SCXmlUtil.createDocument("CatalogSearch").getDocumentElement();
		eTerms = SCXmlUtil.createChild(eInput, "Terms");
		eTerm = SCXmlUtil.createChild(eTerms, "Term");
		eTerm.setAttribute("Value", sItemId);
		eInput.setAttribute("PageNumber", "1");
		if (null != productSearchPageSize) {
			eInput.setAttribute("PageSize", productSearchPageSize);
		}
		Element eCustomer = SCXmlUtil.getChildElement(inputElem, "CustomerInformation");
		if (!SCUIUtils.isVoid(eCustomer)) {
			String sCustomerID = SCXmlUtil.getAttribute(eCustomer, "CustomerID");
			if (null != sCustomerID) {
				Element eItem = SCXmlUtil.createChild(eInput, "Item");
				Element eCustomerInfo = SCXmlUtil.createChild(eItem, "CustomerInformation");
				eCustomerInfo.setAttribute("CustomerID", sCustomerID);
			}
		}
		return eInput;
	}

	/**
	 * Finds the AllowedCombination whose ItemID equals this item and turns its attributes into a
	 * name-to-value map. With no matching combination the map stays empty and the returned text is
	 * empty.
	 */
	private String processVariationDetails(String sItemId, Element vitemlistOutput, SCUIContext uiContext) {
		String variations;
		Element eItemAttributeList = null;
		Map<String, String> itemMap = new HashMap<String, String>();
		Element eAttributeList = SCXmlUtil.getChildElement(vitemlistOutput, "AttributeList");
		Element eAllowedCombinationList = SCXmlUtil.getChildElement(vitemlistOutput, "AllowedCombinationList");
		if (!SCUIUtils.isVoid(eAllowedCombinationList)) {
			Iterator<Element> iterator = SCXmlUtil.getChildren(eAllowedCombinationList);
			for (Element eAllowedCombination; iterator.hasNext();) {
				eAllowedCombination = iterator.next();
				if (sItemId.equals(SCXmlUtil.getAttribute(eAllowedCombination, "ItemID"))) {
					eItemAttributeList = SCXmlUtil.getChildElement(eAllowedCombination, "ItemAttributeList");
					itemMap = formItemMap(eItemAttributeList);
					break;
				}
			}
		}
		variations = updateAttributeAndGetVariations(eAttributeList, itemMap, uiContext);
		return variations;
	}

	/**
	 * Walks AttributeList in document order, marks each attribute present in the map with
	 * selectedOption, and joins the chosen values with the localized PipeSymbol. An empty value is
	 * shown as the localized None text. For the map {Color=Red, Size=""} with attributes Color
	 * then Size, the result is Red, a space, the pipe text, a space, then the None text.
	 */
	private String updateAttributeAndGetVariations(Element eAttributeList, Map<String, String> itemMap, SCUIContext uiContext) {
		String variations;
		variations = "";
		for (Iterator<Element> iterator = SCXmlUtil.getChildren(eAttributeList); iterator.hasNext();) {
			Element eAttribute = iterator.next();
			String attributeId = eAttribute.getAttribute("AttributeID");
			String variation = itemMap.get(attributeId);
			if (itemMap.get(attributeId) != null) {
				if ("".equals(variation)) {
					variation = SCUILocalizationHelper.getString(uiContext, "None");
				}
				eAttribute.setAttribute("selectedOption", variation);
				variations = variations.equals("") ? variation : (variations + " " + SCUILocalizationHelper.getString(uiContext, "PipeSymbol") + " " + variation);
			}
		}
		return variations;
	}

	/**
	 * Keys come from ItemAttributeName and are later matched against AttributeID; a repeated name
	 * keeps the last value put.
	 */
	private Map<String, String> formItemMap(Element eItemAttributeList) {
		Map<String, String> itemMap = new HashMap<String, String>();
		Iterator<Element> itemAttrIterator = SCXmlUtil.getChildren(eItemAttributeList);
		while (itemAttrIterator.hasNext()) {
			Element eItemAttribute = itemAttrIterator.next();
			itemMap.put(SCXmlUtil.getAttribute(eItemAttribute, "ItemAttributeName"), SCXmlUtil.getAttribute(eItemAttribute, "DisplayAttributeValue"));
		}
		return itemMap;
	}

	/**
	 * Queries the variations of sModel, or of the item's own ItemID when the item is itself the
	 * model. The query uses the request's currency and passes the item's unit of measure as the
	 * model unit.
	 */
	private Element getVariationItemListInput(Element eItem, String sModel) {
		Element eInput = SCXmlUtil.createDocument("Item").getDocumentElement();
		eInput.setAttribute("Currency", inputElem.getAttribute("Currency"));
		Element eCodes = SCXmlUtil.createChild(eInput, "ClassificationCodes");
		if (sModel != null && !"".equals(sModel)) {
			eCodes.setAttribute("Model", sModel);
		} else {
			eCodes.setAttribute("Model", eItem.getAttribute("ItemID"));
		}
		Element ePrimaryInformation = SCXmlUtil.createChild(eInput, "PrimaryInformation");
		ePrimaryInformation.setAttribute("ModelItemUnitOfMeasure", eItem.getAttribute("UnitOfMeasure"));
		return eInput;
	}

	protected void addImageUrlAttribute(Element eItem) {
		Element ePrimaryInformation = SCXmlUtil.getChildElement(eItem, "PrimaryInformation");
		String sItemImageUrl = WSCMashupUtils.getItemImageUrl(ePrimaryInformation);
		ePrimaryInformation.setAttribute("ImageURL", sItemImageUrl);
	}

	protected void getItemAvailabilityInfo(Element eItem, SCUIContext uiContext) {
		Element getItemAvailabilityForStoreOutEl = callGetItemAvailabilityForStoreApi(eItem, uiContext);
		if (!SCUIUtils.isVoid(getItemAvailabilityForStoreOutEl)) {
			// Reads the first promise line under the API output's first child and copies its
			// Availabilities into the item; any missing level leaves the item unchanged.
			Element ePromise = SCXmlUtil.getFirstChildElement(getItemAvailabilityForStoreOutEl);
			List<Element> lPromiseLines = SCXmlUtil.getChildrenList(ePromise);
			if (null != lPromiseLines && lPromiseLines.size() > 0) {
				Element ePromiseLine = lPromiseLines.get(0);
				if (!SCUIUtils.isVoid(ePromiseLine)) {
					Element eAvailabilities = SCXmlUtil.getChildElement(ePromiseLine, "Availabilities");
					if (!SCUIUtils.isVoid(eAvailabilities)) {
						SCXmlUtil.importElement(eItem, eAvailabilities);
					}
				}
			}
		}
	}

	protected Element callGetItemAvailabilityForStoreApi(Element eItem, SCUIContext uiContext) {
		Element apiInput = getItemAvailabilityForStoreInput(uiContext, eItem);
		Element apiOutput = (Element) SCUIMashupHelper.invokeMashup("addItems_getItemAvailabilityForStore", apiInput, uiContext);
		return apiOutput;
	}

	/**
	 * Asks for availability shipped to the current store's own ship-node address, read from the
	 * session's CurrentStore. The request covers the item, its unit of measure and the captured
	 * required quantity.
	 */
	protected Element getItemAvailabilityForStoreInput(SCUIContext uiContext, Element eItem) {
		YFCElement eStore = (YFCElement) WSCSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentStore");
		YFCElement shipNodeAddress = eStore.getChildElement("ShipNodePersonInfo");
		Element apiInput = SCXmlUtil.createDocument("Promise").getDocumentElement();
		Element ePromiseLines = SCXmlUtil.createChild(apiInput, "PromiseLines");
		Element ePromise = SCXmlUtil.createChild(ePromiseLines, "PromiseLine");
		Element eShipToAddress = SCXmlUtil.createChild(ePromise, "ShipToAddress");
		eShipToAddress.setAttribute("Country", shipNodeAddress.getAttribute("Country"));
		eShipToAddress.setAttribute("State", shipNodeAddress.getAttribute("State"));
		eShipToAddress.setAttribute("City", shipNodeAddress.getAttribute("City"));
		eShipToAddress.setAttribute("ZipCode", shipNodeAddress.getAttribute("ZipCode"));
		SCXmlUtil.setAttribute(ePromise, "ItemID", SCXmlUtil.getAttribute(eItem, "ItemID"));
		SCXmlUtil.setAttribute(ePromise, "UnitOfMeasure", SCXmlUtil.getAttribute(eItem, "UnitOfMeasure"));
		SCXmlUtil.setAttribute(ePromise, "RequiredQty", sRequiredQty);

		// Pass the item's default product class on the promise line when it is set
		String defaultProductClass = SCXmlUtil.getChildElement(eItem, "PrimaryInformation", true).getAttribute("DefaultProductClass");
		if (!SCUIUtils.isVoid(defaultProductClass)) {
			SCXmlUtil.setAttribute(ePromise, "ProductClass", defaultProductClass);
		}
		return apiInput;
	}

}
