/*
 * Post-processes a list of order lines. After the base massage, it stamps an item image URL on
 * each direct OrderLine child. When the record total exceeds the OrderLine elements present, it
 * adds the gap as MoreRecords.
 */
package com.ibm.wsc.order.list;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * <b>Purpose</b>: Provides Service to get Item OrderLine Image Thumbnails
 */
@SuppressWarnings("serial")
public class WSCGetItemThumbnails extends WSCBaseMashup {
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
	
		Iterator<Element> orderLinesItr = SCXmlUtil.getChildren(eOutput, "OrderLine").iterator();
		while (orderLinesItr.hasNext()) {
		
			Element orderLineEle = orderLinesItr.next();
			OrderUtils.stampItemImageURLForOrderLine(uiContext, orderLineEle);
		}
		
		// getElementsByTagName counts OrderLine elements at any depth. For example, a total of 25
		// with 10 lines gives MoreRecords 15; a gap of zero or less adds nothing.
		int moreRec = SCXmlUtil.getIntAttribute(eOutput, "TotalNumberOfRecords") - eOutput.getElementsByTagName("OrderLine").getLength();
		if(moreRec>0) {
			SCXmlUtil.setAttribute(eOutput, "MoreRecords", moreRec);
		}
	
		return eOutput;
	}	
	
}
