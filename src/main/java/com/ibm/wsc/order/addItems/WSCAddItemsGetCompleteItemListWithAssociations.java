/*
 * Widens an item lookup so it returns associated items, then flattens them for display.
 * massageInput asks the addItems_getMaxAssociations rule for a record limit and adds it as
 * MaximumRecords on a new ItemAssociationTypeList. massageOutput takes the first returned item and
 * merges the associations of all its association types into a single AssociationType, giving each
 * associated item an ImageURL.
 */
package com.ibm.wsc.order.addItems;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class WSCAddItemsGetCompleteItemListWithAssociations extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element ruleInput = SCXmlUtil.createDocument("Rules").getDocumentElement();
		Element rulesOutput = (Element) SCUIMashupHelper.invokeMashup("addItems_getMaxAssociations", ruleInput, uiContext);
		String sMaxRecords = rulesOutput.getAttribute("RuleSetValue");

		Element eItemAssociationTypeList = SCXmlUtil.createChild(inputEl, "ItemAssociationTypeList");
		eItemAssociationTypeList.setAttribute("MaximumRecords", sMaxRecords);

		if (inputEl.hasAttribute("RequiredQty")) {
			inputEl.removeAttribute("RequiredQty");
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (!SCUtil.isVoid(outEl)) {
			List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
			if (null != lItemList && lItemList.size() > 0) {
				Element eItem = lItemList.get(0);
				importAllItemAssociations(eItem, SCXmlUtil.getChildElement(eItem, "AssociationTypeList"));
			}
		}
		return outEl;
	}

	protected void importAllItemAssociations(Element eItem, Element eAssociationTypeList) {

		List<Element> lAssociations = getAllItemAssociations(eItem, eAssociationTypeList);
		// With no associations the original AssociationTypeList is left in place.
		if (!lAssociations.isEmpty() && lAssociations.size() > 0) {

			Element eNewAssociationTypeList = SCXmlUtil.createChild(eItem, "AssociationTypeList");
			Element eNewAssociationType = SCXmlUtil.createChild(eNewAssociationTypeList, "AssociationType");
			Element eNewAssociationList = SCXmlUtil.createChild(eNewAssociationType, "AssociationList");
			// appendChild moves each association out of its old list, which is why they are
			// gathered into a separate list first. For example, type A with two associations and
			// type B with one yield one AssociationList of three, with A's first.
			for (Element eAss : lAssociations) {
				addItemImageAttributeToAssociation(eAss);
				eNewAssociationList.appendChild(eAss);
			}

			// The new list was appended at the end of the item; replaceChild moves it into the old
			// list's position and drops the old list.
			eItem.replaceChild(eNewAssociationTypeList, eAssociationTypeList);
		}
	}

	protected void addItemImageAttributeToAssociation(Element eAss) {
		Element eItem = SCXmlUtil.getChildElement(eAss, "Item");
		Element ePrimaryInfo = SCXmlUtil.getChildElement(eItem, "PrimaryInformation");
		String sItemImageUrl = WSCMashupUtils.getItemImageUrl(ePrimaryInfo);
		ePrimaryInfo.setAttribute("ImageURL", sItemImageUrl);
	}

	/**
	 * Collects association elements across every AssociationType in document order; a void type
	 * list gives an empty list, never null.
	 */
	protected List<Element> getAllItemAssociations(Element eItem, Element eAssociationTypeList) {
		List<Element> lAssociationTypeList = new ArrayList<Element>();
		List<Element> lAssociationType = SCXmlUtil.getChildrenList(eAssociationTypeList);
		if (!SCUtil.isVoid(lAssociationType)) {
			for (Iterator<Element> iterator = lAssociationType.iterator(); iterator.hasNext();) {
				Element eAssociationType = iterator.next();
				Element eAssociationList = SCXmlUtil.getChildElement(eAssociationType, "AssociationList");
				List<Element> lAssociationList = SCXmlUtil.getChildrenList(eAssociationList);
				for (Iterator<Element> itr = lAssociationList.iterator(); itr.hasNext();) {
					Element eAssociation = itr.next();
					lAssociationTypeList.add(eAssociation);
				}
			}
		}
		return lAssociationTypeList;
	}

}
