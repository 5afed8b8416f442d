/*
 * Wraps the exchange-order delete mashup so that the linked return order is processed afterwards.
 * massageInput moves ReturnOrderHeaderKey from the request into the UI context. After the parent's
 * output step, massageOutput reads the key back and invokes returnsList_processReturnOrder on an
 * Order with that key. The response of that call is discarded, and the parent output is returned.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCDeleteExchangeOrder extends WSCBaseMashup{
	Logger logger = SCUILoggerHelper.getLogger(WSCDeleteExchangeOrder.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		String returnOrderHeaderKey = eInput.getAttribute("ReturnOrderHeaderKey");
		// The key is stripped before the request is sent on. It is stored even when absent,
		// because getAttribute returns the empty string for a missing attribute.
		eInput.removeAttribute("ReturnOrderHeaderKey");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ReturnOrderHeaderKey", this, returnOrderHeaderKey);
		return eInput;
	}
	
	private void processReturnOrder(SCUIContext uiContext){
		String returnOrderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ReturnOrderHeaderKey", this, true);
		Element eProcessRetOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		eProcessRetOrder.setAttribute("OrderHeaderKey", returnOrderHeaderKey);
		SCUIMashupHelper.invokeMashup("returnsList_processReturnOrder", eProcessRetOrder, uiContext);
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// Runs after the parent output step, so the return order is processed only once the delete
		// call has produced a response.
		processReturnOrder(uiContext);
		return eOutput;
	}
}
