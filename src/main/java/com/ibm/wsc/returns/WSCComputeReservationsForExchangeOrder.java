/*
 * Extends the reservation computation for exchange orders. It reads the exchange order key from
 * the UI context entry "orderHeaderKey" and lets the parent build its output. It then fetches the
 * exchange order's details, finds the linked return order, runs returnsList_processReturnOrder on
 * it, and appends that response under a ReturnOrder child of the parent output.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.addItems.WSCComputeReservations;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class  WSCComputeReservationsForExchangeOrder extends WSCComputeReservations {
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// The key is read before the parent, which removes it when it reads it. The parent output
		// is built first so the processed return order can be appended to it.
		String exchangeOrderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "orderHeaderKey", this, false);
		Element eOutput =super.massageOutput(outEl,mashupMetaData,uiContext); 
		callProcessReturnOrder(uiContext, eOutput, exchangeOrderKey);
		return eOutput;
	}
	
	/**
	 * Does nothing when the exchange details or their ReturnOrderHeaderKeyForExchange are empty.
	 * Otherwise it always calls processReturnOrder, with the Channel taken from the matching
	 * return order's EntryType.
	 */
	private void callProcessReturnOrder(SCUIContext uiContext, Element eOutput, String exchangeOrderKey){
		Element eExhangeOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		eExhangeOrder.setAttribute("OrderHeaderKey", exchangeOrderKey);
		Element eExchangeOrderDetails = (Element) SCUIMashupHelper.invokeMashup("returnsList_getExchangeOrderDetails", eExhangeOrder, uiContext);
		if(!SCUIUtils.isVoid(eExchangeOrderDetails)){
			String returnOrderKey = eExchangeOrderDetails.getAttribute("ReturnOrderHeaderKeyForExchange");
			String returnOrderEntryType = "";
			if(!SCUIUtils.isVoid(returnOrderKey)){
				Element eReturnOrdersForExchange = SCXmlUtil.getChildElement(eExchangeOrderDetails, "ReturnOrdersForExchange");
				if(!SCUIUtils.isVoid(eReturnOrdersForExchange)){
					// Only the first return order listed is compared with the return key; any
					// others are not examined.
					Element eReturnOrderForExchange = SCXmlUtil.getFirstChildElement(eReturnOrdersForExchange);
					if(SCUIUtils.equals(returnOrderKey, eReturnOrderForExchange.getAttribute("OrderHeaderKey"))){
						returnOrderEntryType = eReturnOrderForExchange.getAttribute("EntryType");
						// A matching return order with no EntryType gives Channel "null". If
						// nothing matches, the Channel stays the empty string.
						if(SCUIUtils.isVoid(returnOrderEntryType))
							returnOrderEntryType = "null";
					}
				}
				Element eReturnOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
				Element eAppCtxInfo = SCXmlUtil.createChild(eReturnOrder, "AppContextInfo");
				eReturnOrder.setAttribute("OrderHeaderKey", returnOrderKey);
				eAppCtxInfo.setAttribute("Channel", returnOrderEntryType);
				
				Element eProcessReturnOrderDetails = (Element) SCUIMashupHelper.invokeMashup("returnsList_processReturnOrder", eReturnOrder, uiContext);
				// The parent output is left unchanged when the process call returns nothing.
				if(!SCUIUtils.isVoid(eProcessReturnOrderDetails)){
					Element eProcessReturnOrder = SCXmlUtil.createChild(eOutput, "ReturnOrder");
					SCXmlUtil.importElement(eProcessReturnOrder, eProcessReturnOrderDetails);
				}
					
			}
		}
	}
}
