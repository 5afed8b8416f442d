/*
 * Deletes or removes the order lines behind the work orders that a list query returns.
 * massageInput saves the request's OrderHeaderKey in the UI context. massageOutput reads that key
 * back, builds one OrderLine entry per returned work order, and sends them all in a single
 * order-change mashup call. The mashup id and each line's Action depend on the order's
 * DraftOrderFlag. The list output itself is returned unchanged.
 */
package com.ibm.ise.instoreappointment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ISEGetAndDeletePendingWorkOrderLines extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		//Adding the OrderHeaderKey to the UIContext - For use in massageOutput
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		// Stored under this mashup so that massageOutput, which only sees the list output, can
		// address the order.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "OrderHeaderKey", this, SCXmlUtil.getAttribute(eInput, "OrderHeaderKey"));
		return eInput;
	}

	@Override
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outputEl, mashupMetaData, uiContext);
		int pendingWorkOrderCount = SCXmlUtil.getIntAttribute(eOutput, "TotalNumberOfRecords");
		
		// A count of zero or less skips the change call entirely, so no empty OrderLines request
		// is ever sent.
		if (pendingWorkOrderCount > 0) {
				
			String isDraftOrder = null;
			String mashupId = "";
			
			//Creating a input document for a new mashup call
			Element eOrderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
			eOrderInput.setAttribute("OrderHeaderKey", (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrderHeaderKey", this));
			
			//Order lines to be removed or deleted
			Element eOrderLinesInput = SCXmlUtil.createChild(eOrderInput, "OrderLines");
			
			//Looping through all the work orders 
			List<Element> workOrderList = SCXmlUtil.getChildrenList(eOutput);
			Iterator<Element> itr = workOrderList.iterator();
			
			while(itr.hasNext()) {
				
				// isDraftOrder is taken from the Order child of the first work order and then
				// kept. It is re-read only while it is still void.
				Element eWorkOrder = itr.next();
				
				//Getting DraftOrderFlag for the first time - Value won't change 
				isDraftOrder = SCUIUtils.isVoid(isDraftOrder) ? (SCXmlUtil.getChildElement(eWorkOrder, "Order")).getAttribute("DraftOrderFlag") : isDraftOrder;
				Element eWorkOrderServiceLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eWorkOrder, "WorkOrderServiceLines"));
				
				//OrderLine entry with the remove/delete action
				Element eOrderLineInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
				eOrderLineInput.setAttribute("OrderLineKey", eWorkOrderServiceLine.getAttribute("OrderLineKey"));
				// Example: DraftOrderFlag "Y" with two work orders gives two entries with Action
				// REMOVE. Any other value, including void, gives DELETE.
				eOrderLineInput.setAttribute("Action", (SCUIUtils.equals(isDraftOrder, "Y")) ?  "REMOVE" : "DELETE");						
				
				// Each entry is built in its own document, so it is imported into the request
				// rather than appended directly.
				SCXmlUtil.importElement(eOrderLinesInput, eOrderLineInput);
			}
			
			//Getting the modified mashup name
			mashupId = (SCUIUtils.equals(isDraftOrder, "Y")) ? "store.views.appointments.in-store.removeOrderLineForDraftOrder" : "store.views.appointments.in-store.deleteOrderLineForConfirmedOrder";
			// The mashup id follows the same flag test as the Action, so REMOVE entries go to the
			// draft-order mashup and DELETE entries go to the confirmed-order one.
			SCUIMashupHelper.invokeMashup(mashupId, eOrderInput, uiContext);
		}
		
		return eOutput;
		
	}
}
