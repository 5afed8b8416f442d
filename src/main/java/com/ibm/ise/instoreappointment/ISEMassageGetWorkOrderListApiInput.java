/*
 * A paginated work-order list mashup that keeps the caller's ComplexQuery intact through the
 * paginated base class's input processing.
 */
package com.ibm.ise.instoreappointment;

import com.ibm.ise.utils.ISEMashupUtils;
import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ISEMassageGetWorkOrderListApiInput extends WSCBasePaginatedMashup {
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// Only a page wrapper is handled specially; any other root goes straight to the base
		// class.
		if(inputEl.getNodeName().equalsIgnoreCase("page")) {
			Element workOrderElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/WorkOrderAppointment");

			//keeping a copy of the ComplexQuery so it can be restored after the paginated massaging

			Element compQuery = SCXmlUtil.getXpathElement(inputEl, "API/Input/WorkOrderAppointment/ComplexQuery");
			// Copied before the base call so the original query can be restored afterwards. The
			// copy is void when the request carries no query.
			Element compQuery_clone = SCXmlUtil.getCopy(compQuery);

			inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);

			// Re-read because the base call returns the element used from here on.
			workOrderElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/WorkOrderAppointment");
			compQuery = SCXmlUtil.getXpathElement(inputEl, "API/Input/WorkOrderAppointment/ComplexQuery");
			
			// Whatever ComplexQuery the base call left is replaced by the saved copy, so the API
			// receives the query as the caller sent it.
			if(!SCUIUtils.isVoid(compQuery_clone)){
				workOrderElem.removeChild(compQuery);
				SCXmlUtil.importElement(workOrderElem, compQuery_clone);
			}

			// Applied after the restore, so it also covers the restored ComplexQuery under
			// API/Input.
			ISEMashupUtils.removeEmptyAttributes(SCXmlUtil.getXpathElement(inputEl, "API/Input"));
		}else{
			inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		}
		return inputEl;
	}
	
}
