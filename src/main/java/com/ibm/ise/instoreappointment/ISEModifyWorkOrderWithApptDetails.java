/*
 * Removes the extra order lines left behind after a work order is modified. The input passes
 * through the base mashup unchanged. The output's order header key, plus the ItemID and Uom of its
 * first service line, are used to fetch the open work orders for the sales order. When more than
 * one comes back, every listed work order whose key differs from the output's key has its order
 * line added to one Order request. That request is sent to a remove mashup for draft orders or a
 * delete mashup for confirmed orders.
 */
package com.ibm.ise.instoreappointment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ISEModifyWorkOrderWithApptDetails extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		return eInput;
	}

	@Override
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outputEl, mashupMetaData, uiContext);
		// This key marks the work order to keep, and it is compared against each listed work order
		// below.
		String confirmedWorkOrderKey = eOutput.getAttribute("WorkOrderKey");
		// Only the first service line's ItemID and Uom are used to filter the open work order
		// lookup.
		Element eServiceLineOutput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eOutput, "WorkOrderServiceLines"));

		Element eGetWorkOrderListInput = SCXmlUtil.createDocument("WorkOrder").getDocumentElement();
		eGetWorkOrderListInput.setAttribute("OrderHeaderKey", eOutput.getAttribute("OrderHeaderKey"));

		Element eServiceLineInput = SCXmlUtil.createChild(SCXmlUtil.createChild(eGetWorkOrderListInput, "WorkOrderServiceLines"), "WorkOrderServiceLine");
		eServiceLineInput.setAttribute("ItemID", eServiceLineOutput.getAttribute("ItemID"));
		eServiceLineInput.setAttribute("Uom", eServiceLineOutput.getAttribute("Uom"));

		Element eWorkOrderList = (Element) SCUIMashupHelper.invokeMashup("store.views.appointments.in-store.manage-appointment.schedule.getOpenWorkOrdersForSalesOrder", eGetWorkOrderListInput, uiContext);
		int openWorkOrderCount = SCXmlUtil.getIntAttribute(eWorkOrderList, "TotalNumberOfRecords");

		// With one matching work order or none, nothing is dropped and the output is returned as
		// it is.
		if (openWorkOrderCount > 1) {
			String isDraftOrder = null;
			String mashupId = "";
			Element eOrderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
			eOrderInput.setAttribute("OrderHeaderKey", eOutput.getAttribute("OrderHeaderKey"));
			Element eOrderLinesInput = SCXmlUtil.createChild(eOrderInput, "OrderLines");

			List<Element> workOrderList = SCXmlUtil.getChildrenList(eWorkOrderList);
			Iterator<Element> itr = workOrderList.iterator();

			while (itr.hasNext()) {
				Element eWorkOrder = itr.next();
				String workOrderKey = eWorkOrder.getAttribute("WorkOrderKey");

				if (!SCUIUtils.isVoid(workOrderKey) && !SCUIUtils.equals(confirmedWorkOrderKey, workOrderKey)) {
					// The draft flag is taken from the first qualifying work order whose Order
					// carries a non-empty DraftOrderFlag, then reused for every later line, so the
					// whole batch shares one action.
					isDraftOrder = (SCUIUtils.isVoid(isDraftOrder)) ? SCXmlUtil.getChildElement(eWorkOrder, "Order").getAttribute("DraftOrderFlag") : isDraftOrder;
					Element eWorkOrderServiceLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eWorkOrder, "WorkOrderServiceLines"));
					Element eOrderLineInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
					eOrderLineInput.setAttribute("OrderLineKey", eWorkOrderServiceLine.getAttribute("OrderLineKey"));
					// A flag of "Y" gives REMOVE, and any other value, including empty, gives
					// DELETE.
					eOrderLineInput.setAttribute("Action", SCUIUtils.equals(isDraftOrder, "Y") ? "REMOVE" : "DELETE");
					SCXmlUtil.importElement(eOrderLinesInput, eOrderLineInput);
				}
			}

			// The mashup follows the same flag as the per-line Action, so the two always agree; if
			// no work order qualified, an Order with empty OrderLines is still sent.
			mashupId = SCUIUtils.equals(isDraftOrder, "Y") ? "store.views.appointments.in-store.removeOrderLineForDraftOrder" : 
				 "store.views.appointments.in-store.deleteOrderLineForConfirmedOrder";
			SCUIMashupHelper.invokeMashup(mashupId, eOrderInput, uiContext);
		}
		
		// The output itself is not changed; the line removal is only a side effect.
		return eOutput;
	}
}
