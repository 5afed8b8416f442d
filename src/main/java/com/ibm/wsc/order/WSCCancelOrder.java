/*
 * Carries an order's header key from the request to the output step, then adds the order's
 * complete line list to the returned output. massageInput stores OrderHeaderKey in the UI context
 * for this mashup, and massageOutput reads it back to query changeOrder_getCompleteOrderLineList,
 * so the input step must run first on the same context.
 */
package com.ibm.wsc.order;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.framework.utils.SCXmlUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class WSCCancelOrder extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);

		String orderHeaderKey = inputEl.getAttribute("OrderHeaderKey");
		// Stored here because massageOutput gets no input element and needs the key for the line
		// query.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "OrderHeaderKey", this, orderHeaderKey);
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		String orderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrderHeaderKey", this, true);
		Element apiInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
		apiInput.setAttribute("OrderHeaderKey", orderHeaderKey);

		Element eOrderLineList = (Element) SCUIMashupHelper.invokeMashup("changeOrder_getCompleteOrderLineList", apiInput, uiContext);

		// A void line list leaves the output unchanged.
		if (!SCUIUtils.isVoid(eOrderLineList))
			SCXmlUtils.importElement(outEl, eOrderLineList);

		return outEl;
	}
}
