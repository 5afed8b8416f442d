package com.ibm.wsc.customer.orderhistory;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.List;

import org.w3c.dom.Element;

/**
 *  This mashup inherits from WSCBasePaginatedMashup and is responsible to add item Image URL
 *  to the order's orderline. 
 *  
 *  Specifically this means for every order object, each of its orderlines gets the item image stamped.
 *
 */
public class WSCGetPaginatedOrdersWithItemImages extends WSCBasePaginatedMashup {

	@Override
	public void massageAPIOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The base class's pagination handling runs first, so the images are stamped on the output
		// it leaves behind.
		super.massageAPIOutput(outputEl, mashupMetaData, uiContext);
		
		if (!SCUIUtils.isVoid(outputEl)) {			
			// Each direct child of the output is treated as an order, and each child of its
			// OrderLines element as an order line.
			List<Element> orderList = SCXmlUtil.getChildrenList(outputEl);
			// Loop through all the orders and update the images at their order line level.
			for (Element order : orderList) {
				Element orderLinesElement = SCXmlUtil.getChildElement(order, "OrderLines");
				List<Element> orderLineList = SCXmlUtil.getChildrenList(orderLinesElement);
				for (Element orderLineEle : orderLineList) {
					// The image URL is stamped on every line of every order.
					OrderUtils.stampItemImageURLForOrderLine(uiContext, orderLineEle);
				}
			}		
		}
		
	}

}
