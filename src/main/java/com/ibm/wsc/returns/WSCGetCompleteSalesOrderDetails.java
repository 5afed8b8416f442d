package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.utils.WSCUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * This class is used to get the sales order details along with its latest draft return order.
 * 
 *
 */

public class WSCGetCompleteSalesOrderDetails extends WSCBaseMashup  {

	Logger logger = SCUILoggerHelper.getLogger(WSCGetCompleteSalesOrderDetails.class.getName());
	
	/**
	 * Picks the most recently modified draft return order from ReturnOrders,
	 * adds it to the output and strips the ReturnOrders element.
	 * 
	 */
	
	@Override
	@SuppressWarnings("unchecked")
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		
		// Initialize
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// Attempt to find the return order to be stripped.
		Element eReturnOrders = SCXmlUtil.getChildElement(outEl, "ReturnOrders");
		if(!SCUIUtils.isVoid(eReturnOrders)) {
			List<Element> returnOrderList = SCXmlUtil.getChildrenList(eReturnOrders);
			// An empty ReturnOrders element adds nothing to the output but is still stripped
			// below.
			if(returnOrderList.size() > 0) {
				
				// Find the most recent order in case there are multiple return orders within the sales order
 				List<Element> draftReturnOrderList = new ArrayList<Element>();
				// Drafts are copied into a separate ReturnOrders document, so they can be sorted
				// without reordering the output.
				Element eDraftReturnOrders = SCXmlUtil.createDocument("ReturnOrders").getDocumentElement();
				Element eReturnOrder = null;
				// Collect the draft return orders
				Iterator<Element> itr = returnOrderList.iterator();
				while(itr.hasNext()) {
					eReturnOrder = (Element)itr.next();
					// Only orders whose DraftOrderFlag is exactly Y are kept. Non-draft return
					// orders never reach the output.
					if(!SCUIUtils.isVoid(eReturnOrder) && SCUIUtils.equals("Y", eReturnOrder.getAttribute("DraftOrderFlag"))) {
						draftReturnOrderList.add(eReturnOrder);
						SCXmlUtil.importElement(eDraftReturnOrders, eReturnOrder);
					}
				}
				if(draftReturnOrderList.size() > 0) {
					// With a single draft there is nothing to sort, and MultipleReturnOrderExists
					// is not set.
					if(draftReturnOrderList.size() > 1) {
						// Add a flag to indicate that multiple draft return orders are
						// applicable for the same sales order
						outEl.setAttribute("MultipleReturnOrderExists", "Y");
						// Sort list on modification date
						WSCUtils.sortChildrenOnDateAttr(eDraftReturnOrders, "Modifyts", false, true);		
					}
					// The first child is the draft that is returned. When several drafts exist, it
					// is the first one after sorting on Modifyts.
					eReturnOrder = SCXmlUtil.getFirstChildElement(eDraftReturnOrders);
					// The minicart line count is stamped on the chosen copy before it is added, so
					// the caller sees it on the return order.
					OrderUtils.stampNumLinesForMinicart(uiContext, eReturnOrder);
					// Only this chosen draft is added to the output. The other drafts are dropped
					// when ReturnOrders is removed.
					SCXmlUtil.importElement(outEl, eReturnOrder);
			    }		
			}
			// Strip the return orders from output
			SCXmlUtil.removeNode(eReturnOrders);
		}
		return outEl;
	}
}
