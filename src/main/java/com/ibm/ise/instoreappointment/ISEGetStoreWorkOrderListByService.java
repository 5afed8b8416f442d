/*
 * Finds the store work order for a requested service and creates the order line when none exists.
 * massageInput keeps a full copy of the request in the UI context, then strips the ship-to and the
 * instructions from what the list API receives. massageOutput either keeps just the first work
 * order found or, on zero results, builds a create-order-line request from the saved copy and
 * returns the WorkOrder that call yields. Either way the output reports exactly one record.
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

public class ISEGetStoreWorkOrderListByService extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);		
		
		//keeping a copy of the input for building the CreateOrderLine input later
		WSCMashupUtils.addAttributeToUIContext(uiContext, "MashupInput", this, eInput.cloneNode(true));
		
		// The copy was taken first, so ServiceInstructions and PersonInfoShipTo stay available to
		// getCreateOrderLineInput after they are removed here.
		eInput.removeAttribute("ServiceInstructions");
		
		if (!(SCUIUtils.isVoid(SCXmlUtil.getChildElement(eInput, "PersonInfoShipTo")))) {
			eInput.removeChild(SCXmlUtil.getChildElement(eInput, "PersonInfoShipTo"));
		}
		
		return eInput;

		
	}

	
	@Override
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outputEl, mashupMetaData, uiContext);
		
		//If there is no WorkOrder List 
		//we get the matching order Line after invoking "CreateOrderLine" mashup 
		
		int matchingWorkOrderCount = SCXmlUtil.getIntAttribute(eOutput, "TotalNumberOfRecords");
		
		if (matchingWorkOrderCount == 0) {
	
			
			// The created line's WorkOrder child is imported into the list output, which had no
			// records.
			Element eOrder = (Element)SCUIMashupHelper.invokeMashup("store.views.appointments.in-store.manage-appointment.schedule.createServiceOrderLineForStore", getCreateOrderLineInput(uiContext), uiContext);
			SCXmlUtil.importElement(eOutput, SCXmlUtil.getChildElement(eOrder, "WorkOrder"));
			
		}
		else {
			
			Element eWorkOrder = SCXmlUtil.getFirstChildElement(eOutput);
			// cloneNode(false) copies the list element and its attributes but none of its
			// children. Importing only the first work order therefore drops the rest: with three
			// records, two are discarded.
			Element eWorkOrderList = (Element)eOutput.cloneNode(false);
			
			SCXmlUtil.importElement(eWorkOrderList, eWorkOrder);
			eOutput = eWorkOrderList;
		}
		
		// Set in both branches, so callers always see a count of one, whichever path produced the
		// work order.
		eOutput.setAttribute("TotalNumberOfRecords", "1");
		
		return eOutput;
	}
	
	
	
	/**
	 * Builds an Order with one OrderLine whose Action is CREATE, on the same OrderHeaderKey, with
	 * ShipNode taken from the request's NodeKey. Item and UOM come from the first
	 * WorkOrderServiceLine of the saved request. The same Uom fills both the item's UnitOfMeasure
	 * and the transactional UOM. Depends on this instance's massageInput having stored MashupInput
	 * first.
	 */
	private Element getCreateOrderLineInput(SCUIContext uiContext) {
		
		Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		Element eOrderLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrder, "OrderLines"), "OrderLine");
		Element eItem = SCXmlUtil.createChild(eOrderLine, "Item");
		Element eOrderLineTranQuantity = SCXmlUtil.createChild(eOrderLine, "OrderLineTranQuantity");
		
		Element eWOMashupInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "MashupInput", this);
		
		Element eWorkOrderServiceLine = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eWOMashupInput, "WorkOrderServiceLines"));
		Element eOrderLineShipTo = SCXmlUtil.getChildElement(eWOMashupInput, "PersonInfoShipTo");
		
		eOrder.setAttribute("OrderHeaderKey", eWOMashupInput.getAttribute("OrderHeaderKey"));
		
		eOrderLine.setAttribute("Action", "CREATE");
		eOrderLine.setAttribute("ShipNode", eWOMashupInput.getAttribute("NodeKey"));
		
		//Item information
		eItem.setAttribute("ItemID", eWorkOrderServiceLine.getAttribute("ItemID"));
		eItem.setAttribute("UnitOfMeasure", eWorkOrderServiceLine.getAttribute("Uom"));
		
		//Transaction UOM
		eOrderLineTranQuantity.setAttribute("TransactionalUOM", eWorkOrderServiceLine.getAttribute("Uom"));
		
		//Service Instruction (if any)
	    String serviceInstructions = SCXmlUtil.getAttribute(eWOMashupInput, "ServiceInstructions");
    	
    	// Left off the line when void, so an empty instruction is never sent.
    	if (!SCUIUtils.isVoid(serviceInstructions)) {
    		eOrderLine.setAttribute("ServiceInstructions", serviceInstructions);
    	}
	    
    	//Adding the ShipTo Address
    	if (!SCUIUtils.isVoid(eOrderLineShipTo)) {
    		SCXmlUtil.importElement(eOrderLine, eOrderLineShipTo);
    	}
    	
		return eOrder;
		
	}

}
