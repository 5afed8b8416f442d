/*
 * Creates a work order for each order line that
 * ISEAppointmentUtils.getOrderLineListWithoutWorkOrder returns for the output's order, then
 * appends each created work order to that output. Service instructions come from the per-ItemID
 * map stored by the inherited massageInput, so that input step must run first on the same UI
 * context.
 */
package com.ibm.ise.instoreappointment;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ISEManageWorkOrderWithServices extends ISECreateWorkOrderWithServices {
	

	/**
	 * Overrides the parent without calling it or super.massageOutput. The parent's loop over the
	 * output's own OrderLines therefore does not run, and outputEl is used as received.
	 */
	@Override
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		
		//Invoking CreateWorkOrder mashup to create the work order (In an Appointment, 
		//work order is automatically created for Services)
		Element eOutput = outputEl;
		
		if (!SCUIUtils.isVoid(eOutput)) {
			
			//Getting OrderHeaderKey from the output
			String orderHeaderKey = SCXmlUtil.getAttribute(eOutput, "OrderHeaderKey");
			// The order key is read once from the output. If it is void, no line passes the check
			// below and nothing is created.
			List<Element> orderLineList = ISEAppointmentUtils.getOrderLineListWithoutWorkOrder(orderHeaderKey, uiContext);
			Iterator<Element> itr = orderLineList.iterator();
						
			while(itr.hasNext()) {
				
				Element orderLine = itr.next();
				
				//Getting individual OrderLine Key
				String orderLineKey = SCXmlUtil.getAttribute(orderLine, "OrderLineKey");
								
				//If OrderHeaderKey or OrderLineKey is void we should not make the createWorkOrder call
				if (!SCUIUtils.isVoid(orderHeaderKey) && !SCUIUtils.isVoid(orderLineKey)) {
					
					Element eWorkOrder = SCXmlUtil.createDocument("WorkOrder").getDocumentElement();
					eWorkOrder.setAttribute("NodeKey", orderLine.getAttribute("ShipNode"));
					
					Element eOrder = SCXmlUtil.createChild(eWorkOrder, "Order");
					eOrder.setAttribute("OrderHeaderKey", orderHeaderKey);
					
					Element eWorkOrderServiceLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eWorkOrder, "WorkOrderServiceLines"), "WorkOrderServiceLine");
					Element eWorkOrderServiceLineOrderLine = SCXmlUtil.createChild(eWorkOrderServiceLine, "OrderLine");
					eWorkOrderServiceLineOrderLine.setAttribute("OrderLineKey", orderLineKey);
					
					
					//Getting the Service Instructions for this ServiceItemID
					Element eItem = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
					String itemId = SCXmlUtil.getAttribute(eItem, "ItemID");	
					
					// Lines whose ItemID has no entry in the map, or a void one, get no
					// Instructions element.
					String serviceInstructions = getWorkOrderServiceInstructions(uiContext, itemId);		
					
					if (!SCUIUtils.isVoid(serviceInstructions)) {				
						Element eWorkOrderInstructions = SCXmlUtil.createChild(SCXmlUtil.createChild(eWorkOrder, "Instructions"), "Instruction");
						eWorkOrderInstructions.setAttribute("InstructionType", "ISA_INS");
						eWorkOrderInstructions.setAttribute("InstructionText", serviceInstructions);
					}
					
					Element eWorkOrderDetails = (Element)SCUIMashupHelper.invokeMashup("store.views.appointments.in-store.manage-appointment.select-services.createWorkOrder", eWorkOrder, uiContext);
					// Every created work order is appended, so an output with two qualifying lines
					// gains two work order elements.
					SCXmlUtil.importElement(eOutput, eWorkOrderDetails);
				}
			}
		}
		
		return eOutput;

	}

}
