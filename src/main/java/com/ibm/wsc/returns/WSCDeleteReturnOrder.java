package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * This class is used to delete a return order and its associated exchange orders
 *
 */

public class WSCDeleteReturnOrder extends WSCBaseMashup  {
	
	Logger logger = SCUILoggerHelper.getLogger(WSCDeleteReturnOrder.class.getName());
	
	/**
	 * Massage input before invoking delete return order API
	 */
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
		// Initialize
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// Get the return order header key from the input
		String returnOrderHeaderKey = eInput.getAttribute("OrderHeaderKey");
		
		// Get the exchange orders for this return order and delete them, if found
		deleteAssociatedExchangeOrders(uiContext, returnOrderHeaderKey);
		
		// Return the modified input
		return eInput;
	}
	
	/**
	 * Deletes the exchange orders associated with the given return order HK
	 * First it gets the exchange orders of the return order
	 * Then deletes each of them
	 * 
	 * @param uiContext
	 * @param returnOrderHeaderKey
	 */
	private void deleteAssociatedExchangeOrders(SCUIContext uiContext, String returnOrderHeaderKey ) {
		
		// Prepare input
		Element eGetExchangeOrdersForReturnOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
		// The lookup is keyed by the return order header key. This runs from massageInput, so
		// exchange orders are deleted before the return order delete request is sent.
		eGetExchangeOrdersForReturnOrder.setAttribute("OrderHeaderKey", returnOrderHeaderKey);
		// Invoke mashup
		Element eReturnOrderDetails = (Element)SCUIMashupHelper.invokeMashup("shared.lookup.getExchangeOrderDetailsForReturnOrder", eGetExchangeOrdersForReturnOrder, uiContext);
		// An empty lookup result means there are no exchange orders. Nothing is deleted and the
		// input passes through as massaged by the parent.
		if(!SCUIUtils.isVoid(eReturnOrderDetails)) {
			// Delete the exchange orders
			Element eExchangeOrders = SCXmlUtil.getChildElement(eReturnOrderDetails, "ExchangeOrders");
			if(!SCUIUtils.isVoid(eExchangeOrders)) {
				// Every child of ExchangeOrders is treated as an exchange order, whatever its
				// element name.
				List<Element> exchangeOrderList = SCXmlUtil.getChildrenList(eExchangeOrders);
				if(exchangeOrderList.size() > 0) {
					Iterator<Element> listItr = exchangeOrderList.iterator();
					while(listItr.hasNext()) {
						Element eExchangeOrder = (Element)listItr.next();
						// Delete the exchangeorder
						Element eDeleteExchangeOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
						eDeleteExchangeOrder.setAttribute("OrderHeaderKey", eExchangeOrder.getAttribute("OrderHeaderKey"));
						// Each delete request carries both the exchange order key and the key of
						// the parent return order.
						eDeleteExchangeOrder.setAttribute("ReturnOrderHeaderKey", returnOrderHeaderKey);
						// One delete call per exchange order, in document order.
						SCUIMashupHelper.invokeMashup("returnsList_deleteExchangeOrder", eDeleteExchangeOrder, uiContext);
					}	
				}
			}
		}							
	}
}
