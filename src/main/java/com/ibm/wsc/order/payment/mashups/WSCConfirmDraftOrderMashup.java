/*
 * Confirms a draft order. When the prepared input has a PersonInfoBillTo child, that address is
 * first saved on the order through a separate mashup call. The input is then replaced by a
 * ConfirmDraftOrder element that carries only the OrderHeaderKey. The bill-to call runs while the
 * input is being prepared, and any exception from it leaves massageInput before the confirmation
 * input is returned.
 */
package com.ibm.wsc.order.payment.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCConfirmDraftOrderMashup extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
        if(!SCUtil.isVoid(SCXmlUtil.getChildElement(inputEl, "PersonInfoBillTo")))
        	updateBillToOnOrder(uiContext, inputEl);
		
		// Everything except OrderHeaderKey is dropped, so the bill-to address reaches the order
		// only through updateBillToOnOrder.
		Element confirmDraftOrderInput = SCXmlUtil.createDocument("ConfirmDraftOrder").getDocumentElement();
		confirmDraftOrderInput.setAttribute("OrderHeaderKey", inputEl.getAttribute("OrderHeaderKey"));
		
		return confirmDraftOrderInput;
	}
	
    private void updateBillToOnOrder(SCUIContext uiContext, Element inputEl) {

        Element changeOrderOutput = null;
        Element changeOrderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
        changeOrderInput.setAttribute("OrderHeaderKey", inputEl.getAttribute("OrderHeaderKey"));
        Element personInfoBillTo = SCXmlUtil.getChildElement(inputEl, "PersonInfoBillTo");
        SCXmlUtil.importElement(changeOrderInput, personInfoBillTo);
        // The result is not used; the call is made only for its effect on the order.
        changeOrderOutput = (Element) SCUIMashupHelper.invokeMashup("wsc_paymentCapture_captureBillingAddress", changeOrderInput, uiContext);
    }
    
}
