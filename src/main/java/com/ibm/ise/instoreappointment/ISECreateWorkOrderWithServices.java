package com.ibm.ise.instoreappointment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Strips ServiceInstructions from the order lines before the API call and keeps them by ItemID in
 * the UI context. After the call it invokes createWorkOrder once for each returned order line that
 * has both keys.
 */
public class ISECreateWorkOrderWithServices extends WSCBaseMashup {


	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		//Mapping each orderline with input ServiceInstruction to the ItemID
		//This will be used to create the workorder instructions later
		HashMap<String, String> itemIdInstMap = createItemInstructionMap(eInput);
		
		//Storing the map in the UIContext for use in massageOutput
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ItemIDInstructionsMap", this, itemIdInstMap);
		
		// The map must already be in the UI context here, because massageOutput reads it back from
		// the same context after the API call.
		return eInput;
	}
	
	
	private HashMap createItemInstructionMap(Element eInput) {
		
		//This method takes the mashup input as a parameter
		//Method creates a HashMap of all ItemIDs across the input XML and Instructions
		//This will be used to create the workorder instructions later
		
		HashMap<String, String> itemIdInstructionsMap = new HashMap<String, String>();
		
		//Looping through all the OrderLines and adding ItemID & attribute as HashMap
		Element eOrderLines = SCXmlUtil.getChildElement(eInput, "OrderLines", true);
		List<Element> orderLineList = SCXmlUtil.getChildrenList(eOrderLines);
		Iterator<Element> itr = orderLineList.iterator();
		
		while(itr.hasNext()) {
			Element orderLine = itr.next();
			
			//Getting itemID
			Element eItem = SCXmlUtil.getChildElement(orderLine, "Item");
			String itemId = SCXmlUtil.getAttribute(eItem, "ItemID");
			
			//Getting the Service Instructions
			String serviceInstructions = SCXmlUtil.getAttribute(orderLine, "ServiceInstructions");
			
			// Keyed by ItemID only, so when two lines share an item the later line's instructions
			// overwrite the earlier ones.
			itemIdInstructionsMap.put(itemId, serviceInstructions);
			
			//Removing the Service Instructions attribute (if ever sent from the UI) as it's not a part
			//of the API input
			orderLine.removeAttribute("ServiceInstructions");
		}
		
		return itemIdInstructionsMap;
	}
	

	@Override
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outputEl, mashupMetaData, uiContext);
		
		//Invoking CreateWorkOrder mashup to create the work order (In an Appointment, 
		//work order is automatically created for Services)
		
		if (!SCUIUtils.isVoid(eOutput)) {
			
			//Getting OrderHeaderKey from the output
			String orderHeaderKey = SCXmlUtil.getAttribute(eOutput, "OrderHeaderKey");
			Element eOrderLines = SCXmlUtil.getChildElement(eOutput, "OrderLines", true);
			List<Element> orderLineList = SCXmlUtil.getChildrenList(eOrderLines);
			Iterator<Element> itr = orderLineList.iterator();
						
			while(itr.hasNext()) {
				
				Element orderLine = itr.next();
				
				//Getting individual OrderLine Key
				String orderLineKey = SCXmlUtil.getAttribute(orderLine, "OrderLineKey");
								
				//If OrderHeaderKey or OrderLineKey is void we should not make the createWorkOrder call
				if (!SCUIUtils.isVoid(orderHeaderKey) && !SCUIUtils.isVoid(orderLineKey)) {
					
					// A new work order document is built for each line, so one line's service line
					// or instructions never leak into the next.
					Element eWorkOrder = SCXmlUtil.createDocument("WorkOrder").getDocumentElement();
					// The work order's NodeKey is taken from the order line's ShipNode.
					eWorkOrder.setAttribute("NodeKey", orderLine.getAttribute("ShipNode"));
					
					Element eOrder = SCXmlUtil.createChild(eWorkOrder, "Order");
					eOrder.setAttribute("OrderHeaderKey", orderHeaderKey);
					
					Element eWorkOrderServiceLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eWorkOrder, "WorkOrderServiceLines"), "WorkOrderServiceLine");
					Element eWorkOrderServiceLineOrderLine = SCXmlUtil.createChild(eWorkOrderServiceLine, "OrderLine");
					eWorkOrderServiceLineOrderLine.setAttribute("OrderLineKey", orderLineKey);
					
					
					//Getting the Service Instructions for this ServiceItemID
					Element eItem = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
					// Output lines carry the ItemID under ItemDetails, while input lines carry it
					// under Item. The lookup only matches when both hold the same ItemID.
					String itemId = SCXmlUtil.getAttribute(eItem, "ItemID");	
					
					String serviceInstructions = getWorkOrderServiceInstructions(uiContext, itemId);		
					
					// Lines whose item had no instructions get a work order without an
					// Instructions element.
					if (!SCUIUtils.isVoid(serviceInstructions)) {				
						Element eWorkOrderInstructions = SCXmlUtil.createChild(SCXmlUtil.createChild(eWorkOrder, "Instructions"), "Instruction");
						eWorkOrderInstructions.setAttribute("InstructionType", "ISA_INS");
						eWorkOrderInstructions.setAttribute("InstructionText", serviceInstructions);
					}
					
					// The createWorkOrder response is not used here, and eOutput is returned as
					// the API gave it.
					SCUIMashupHelper.invokeMashup("store.views.appointments.in-store.manage-appointment.select-services.createWorkOrder", eWorkOrder, uiContext);
				}
			}
		}
		
		return eOutput;

	}
	
	/**
	 * Protected so the subclass can reuse it. It relies on massageInput having stored the map in
	 * this UI context before massageOutput runs.
	 */
	protected String getWorkOrderServiceInstructions(SCUIContext uiContext, String itemId) {
		
		//Getting the Workorder Instructions for this particular ItemID
		HashMap<String, String> itemIdInstMap = (HashMap)WSCMashupUtils.getAttributeFromUIContext(uiContext, "ItemIDInstructionsMap", this, false);
		String serviceInstructions = itemIdInstMap.get(itemId);
		
		return serviceInstructions;
	}

}
