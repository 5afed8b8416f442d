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
 * This class is for deleting the return orders linked to a sales order
 *
 */

public class WSCDeleteReturnOrderLinkedToSalesOrder extends WSCBaseMashup  {

	Logger logger = SCUILoggerHelper.getLogger(WSCDeleteReturnOrderLinkedToSalesOrder.class.getName());
	
	/**
	 * Deletes every return order listed under ReturnOrders in the output
	 * and strips the ReturnOrders element from the output.
	 * 
	 */
	
	@Override
	@SuppressWarnings("unchecked")
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		
		// Initialize
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// Attempt to find the return order to be stripped.
		Element eReturnOrders = SCXmlUtil.getChildElement(outEl, "ReturnOrders");
		// Without a ReturnOrders element the output is returned as the parent produced it, and
		// nothing is deleted.
		if(!SCUIUtils.isVoid(eReturnOrders)) {
			List<Element> returnOrderList = SCXmlUtil.getChildrenList(eReturnOrders);
			// Delete the return orders that could be linked to the same sales order
			Iterator<Element> itr = returnOrderList.iterator();
			// Each child of ReturnOrders is deleted by its own OrderHeaderKey, one mashup call per
			// child, in document order.
			while(itr.hasNext()) {
				Element eReturnOrder = (Element)itr.next();
				// Delete the return order using the delete api
				Element eDeleteReturnOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
				eDeleteReturnOrder.setAttribute("OrderHeaderKey", eReturnOrder.getAttribute("OrderHeaderKey"));
				SCUIMashupHelper.invokeMashup("returnLookup_deleteReturnOrder", eDeleteReturnOrder, uiContext);
			}
			
			// Strip the return orders from output
			SCXmlUtil.removeNode(eReturnOrders);
		}
		// The caller gets the output without the ReturnOrders element processed above.
		return outEl;
	}
}
