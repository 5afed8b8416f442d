/*
 * Adds variation text and store availability to wish-list product details. The input side moves
 * pageSize from the request into the UI context, and the output side reads it back, so both must
 * run with the same context and input first. Each Item with a Model classification code gets a
 * Variation attribute built from its attribute groups. Only the first pageSize items then get an
 * availability lookup, one mashup call per item, and the returned Availabilities are imported into
 * that item.
 */
package com.ibm.wsc.product.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCGetWishListProductDetails extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		String pageSize = SCXmlUtil.getAttribute(inputEl, "pageSize");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "pageSize", pageSize);
		// pageSize is only a paging hint here, so it is removed before the request reaches the
		// API.
		inputEl.removeAttribute("pageSize");
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String pageSize = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "pageSize");
		// pageSize must be a numeric string stored by massageInput; otherwise parseInt throws.
		int paginationSize = Integer.parseInt(pageSize);
		// getElementsByTagName matches Item elements at any depth, in document order, so nested
		// items are counted and processed too.
		NodeList itemsList = outEl.getElementsByTagName("Item");
		for (int i = 0; i < itemsList.getLength(); i++) {
			Element eItem = (Element) itemsList.item(i);
			if (!SCUIUtils.isVoid(eItem)) {
				Element classificatonCodesElem = SCXmlUtil.getChildElement(eItem,
						"ClassificationCodes");
				// Variation is computed only when the item has a ClassificationCodes child with a
				// non-empty Model attribute.
				if (!SCUIUtils.isVoid(classificatonCodesElem) && !SCUIUtils.isVoid(SCXmlUtil.getAttribute(
						classificatonCodesElem, "Model"))) {
					Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(eItem,
							"ItemAttributeGroupTypeList");
					String variation = OrderUtils.getVariantItemAttrs(eItemAttributeGroupTypeList, uiContext);
					eItem.setAttribute("Variation", variation);
				}
			}
		}
		// Stops at whichever is smaller, for example pageSize 10 with 4 items makes 4 calls, and
		// pageSize 0 makes none.
		for (int i = 0; i < paginationSize && i < itemsList.getLength(); i++) {
			Element getItemAvailabilityForStoreInput = SCXmlUtil.createDocument("Promise").getDocumentElement();
			Element promiselinesElem = SCXmlUtil.createChild(getItemAvailabilityForStoreInput,
					"PromiseLines");
			Element promiselineElem = SCXmlUtil.createChild(promiselinesElem, "PromiseLine");
			Element itemElement = (Element) itemsList.item(i);
			promiselineElem.setAttribute("ItemID", itemElement.getAttribute("ItemID"));
			promiselineElem.setAttribute("UnitOfMeasure",
					itemElement.getAttribute("UnitOfMeasure"));
			// Availability is checked for a single unit of each item.
			promiselineElem.setAttribute("RequiredQty", "1");
			Element getItemAvailabilityForStoreOuput = (Element) SCUIMashupHelper.invokeMashup(
					"store.views.customer.customer-profile.getItemAvailabilityForWishList",
					getItemAvailabilityForStoreInput, uiContext);
			Element promiseLinesElem = SCXmlUtil.getChildElement(getItemAvailabilityForStoreOuput,
					"PromiseLines");
			// Only the first PromiseLine of the response is used, matching the single line sent.
			Element promiseLineElem = SCXmlUtil.getChildElement(promiseLinesElem, "PromiseLine");
			Element availabilitiesElem = SCXmlUtil.getChildElement(promiseLineElem, "Availabilities");

			// The Availabilities element is imported into the item, so each looked-up item carries
			// its own availability in the output.
			SCXmlUtil.importElement(itemElement, availabilitiesElem);
		}

		return outEl;
	}

}
