/*
 * Prepares and post-processes an item lookup that includes item associations. Before the call, it
 * reads a rule value from the addItems_getMaxAssociations mashup and sends it as MaximumRecords on
 * an ItemAssociationTypeList element added to the request. After the call, it gathers the
 * associations of every association type on the first item into a single AssociationType and adds
 * an image URL to each associated item. The grouping by association type is therefore lost in the
 * output.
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

public class WSCAddItemsGetCompleteItemListWithAssociations extends
		WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element ruleInput = SCXmlUtil.createDocument("Rules").getDocumentElement();
		Element rulesOutput = (Element) SCUIMashupHelper.invokeMashup("addItems_getMaxAssociations", ruleInput, uiContext);
		// The RuleSetValue is passed on as text without checks and becomes the association cap.
		String sMaxRecords = rulesOutput.getAttribute("RuleSetValue");
		Element eItemAssociationTypeList = SCXmlUtil.createChild(inputEl, "ItemAssociationTypeList");
		eItemAssociationTypeList.setAttribute("MaximumRecords", sMaxRecords);
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (!SCUtil.isVoid(outEl))
		{
			List<Element> lItemList = SCXmlUtil.getChildrenList(outEl);
			if (null != lItemList && lItemList.size() > 0)
			{
				Element eItem = lItemList.get(0);
				importAllItemAssociations(eItem, SCXmlUtil.getChildElement(eItem, "AssociationTypeList"));
			}
		}
		return outEl;
		
	}
	
	
	protected void importAllItemAssociations(Element eItem, Element eAssociationTypeList) 
	{

		List<Element> lAssociations = getAllItemAssociations(eItem, eAssociationTypeList);
		// With no associations, the original AssociationTypeList is left in place untouched.
		if ( !lAssociations.isEmpty() && lAssociations.size() > 0)
		{
			Element eNewAssociationTypeList = SCXmlUtil.createChild(eItem, "AssociationTypeList");
			Element eNewAssociationType = SCXmlUtil.createChild(eNewAssociationTypeList, "AssociationType");
			Element eNewAssociationList = SCXmlUtil.createChild(eNewAssociationType, "AssociationList");
			
			for ( Element eAss : lAssociations ){
				addItemImageAttributeToAssociation(eAss);
				// appendChild moves each association out of its original AssociationList, because
				// a DOM node has only one parent.
				eNewAssociationList.appendChild(eAss);
			}
			// The new list was appended to eItem by createChild; replaceChild moves it into the
			// old list's position and drops the old list.
			eItem.replaceChild(eNewAssociationTypeList, eAssociationTypeList);
		}
	}
		
	protected void addItemImageAttributeToAssociation(Element eAss) {
		
		Element eItem = SCXmlUtil.getChildElement(eAss, "Item");
		Element ePrimaryInfo = SCXmlUtil.getChildElement(eItem, "PrimaryInformation");
		String sItemImageUrl = WSCMashupUtils.getItemImageUrl(ePrimaryInfo);
		ePrimaryInfo.setAttribute("ImageURL", sItemImageUrl);
		
	}
	
	protected List<Element> getAllItemAssociations(Element eItem, Element eAssociationTypeList) 
	{
		// Collects associations in document order: every association of the first type, then the
		// second type, and so on. The result is empty when no types exist.
		List <Element> lAssociationTypeList = new ArrayList<Element>();
		List <Element> lAssociationType = SCXmlUtil.getChildrenList(eAssociationTypeList);
		if(!SCUtil.isVoid(lAssociationType))
		{
			Iterator<Element> iterator = lAssociationType.iterator();
			while( iterator.hasNext() )
			{
				Element eAssociationType = iterator.next();
				Element eAssociationList = SCXmlUtil.getChildElement(eAssociationType, "AssociationList");
				List <Element> lAssociationList = SCXmlUtil.getChildrenList(eAssociationList);
				Iterator <Element> itr = lAssociationList.iterator();
				while (itr.hasNext() )
				{
					Element eAssociation = itr.next();
					lAssociationTypeList.add(eAssociation);
				}
			}
		}
		
		return lAssociationTypeList;
	}
}
