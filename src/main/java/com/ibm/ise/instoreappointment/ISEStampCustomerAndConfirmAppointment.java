/*
 * Confirms the draft order after the mashup runs, unless the caller asked to skip it. massageInput
 * records a skip flag in the UI context and strips it from the input. massageOutput reads the flag
 * back and, when it is empty, calls the confirm-draft-order mashup with the output's
 * OrderHeaderKey.
 */
package com.ibm.ise.instoreappointment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ISEStampCustomerAndConfirmAppointment extends WSCBaseMashup
{
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		
		// Any non-empty skipConfirmOrder value, not only "Y", turns skipping on, and the attribute
		// is removed so the API call never receives it.
		if(!SCUIUtils.isVoid(inputEl.getAttribute("skipConfirmOrder"))) {
			WSCMashupUtils.addAttributeToUIContext(uiContext, "skipConfirmOrder", this, "Y");
			inputEl.removeAttribute("skipConfirmOrder");
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		String skipConfirmOrder = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "skipConfirmOrder", this, true);
		// An absent or empty flag means the order is confirmed; the output is returned unchanged
		// either way.
		if(SCUIUtils.isVoid(skipConfirmOrder)){
			String orderHeaderKey = SCXmlUtil.getAttribute(outputEl, "OrderHeaderKey");
			Element eOrder = SCXmlUtil.createDocument("ConfirmDraftOrder").getDocumentElement();
			eOrder.setAttribute("OrderHeaderKey", orderHeaderKey);
			
			SCUIMashupHelper.invokeMashup("store.views.manage-appointment.confirmDraftOrder", eOrder, uiContext);
		}
		return outputEl;
	}
	
}
