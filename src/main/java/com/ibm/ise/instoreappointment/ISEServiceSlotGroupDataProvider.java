/*
 * Enriches an element that carries a non-empty ParentSlotKey with details of that parent slot. The
 * parent slot's StartTime, EndTime and ServiceSlotDesc are copied onto the element as
 * ParentStartTime, ParentEndTime and ParentServiceSlotDesc.
 */
package com.ibm.ise.instoreappointment;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class ISEServiceSlotGroupDataProvider implements ISCUIAdditionalDataProvider{

	public void addAdditionalData(SCUIContext context, Element apiInput,
			Element apiOutput, Element interestingElement) {
		if(interestingElement.hasAttribute("ParentSlotKey")
				&&!SCUtil.isVoid(interestingElement.getAttribute("ParentSlotKey"))){
			String parentSlotKey = interestingElement.getAttribute("ParentSlotKey");
			Element parentSlotData = 
			    WSCDataProviderUtils.getParentSlotDescription(context, parentSlotKey);
			// When the parent slot lookup returns nothing, the element gets none of the Parent
			// attributes.
			if(!SCUtil.isVoid(parentSlotData)){
				interestingElement.setAttribute("ParentStartTime", parentSlotData.getAttribute("StartTime"));
				interestingElement.setAttribute("ParentEndTime", parentSlotData.getAttribute("EndTime"));
				interestingElement.setAttribute("ParentServiceSlotDesc", parentSlotData.getAttribute("ServiceSlotDesc"));
			}
		}
	}
}
