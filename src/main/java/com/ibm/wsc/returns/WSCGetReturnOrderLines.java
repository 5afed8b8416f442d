/*
 * Post-processes a return order line list: after the base massageOutput runs, each direct
 * OrderLine child of the output gets variation attributes and an item image URL stamped through
 * OrderUtils, in document order. Empty output is returned unchanged without stamping.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCGetReturnOrderLines extends WSCBaseMashup {

	Logger logger = SCUILoggerHelper.getLogger(WSCGetReturnOrderLines.class.getName());

	/**
	 * Overriding base MassageOutput to enrich the output order lines with
	 * variation attributes and item image URLs
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (SCUIUtils.isVoid(outEl)) {
			return outEl;
		}

		// get individual orderlines to update details
		Iterator<Element> orderLinesItr = SCXmlUtil.getChildren(outEl, "OrderLine").iterator();
		Element orderLineEle;
		while (orderLinesItr.hasNext()) {
			orderLineEle = (Element) orderLinesItr.next();
			OrderUtils.stampVariationAttributeForOrderLine(uiContext, orderLineEle);

			OrderUtils.stampItemImageURLForOrderLine(uiContext, orderLineEle);
		}

		return outEl;
	}
}
