/*
 * Prepares the variation lookup output for selection in the UI. Every assigned value under each
 * attribute of AttributeList gets a VariationID built from its attribute and value, and starts
 * with InvalidCombination and Selected set to false. Nothing else in the output is changed.
 */
package com.ibm.wsc.order.addItems;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

public class WSCAddItemsGetCompleteItemListVariation extends WSCBaseMashup
{
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		if(!SCUIUtils.isVoid(outEl))
		{
			Element eAttributeList = SCXmlUtil.getChildElement(outEl, "AttributeList");
			Iterator<Element> iterator =  SCXmlUtil.getChildren(eAttributeList);
			while(iterator.hasNext())
			{
				Element eAttribute = iterator.next();
				String sAttributeId = eAttribute.getAttribute("AttributeID");
				Element eAssignedValueList = SCXmlUtil.getChildElement(eAttribute, "AssignedValueList");
				Iterator<Element> it = SCXmlUtil.getChildren(eAssignedValueList);
				while(it.hasNext())
				{
					Element eAssignedValue = it.next(); 
					String sValue = eAssignedValue.getAttribute("Value");
					// For example, AttributeID Color and Value Red give the VariationID Color_Red.
					String variation_id = sAttributeId+"_"+sValue;
					eAssignedValue.setAttribute("VariationID", variation_id);
					eAssignedValue.setAttribute("InvalidCombination", "false");
					eAssignedValue.setAttribute("Selected", "false");
					
				}
			}
		}
		return outEl;
	}

}
