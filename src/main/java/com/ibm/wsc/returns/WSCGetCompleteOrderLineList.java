/*
 * Decorates the order-line list returned for return entry. For each OrderLine, massageOutput sets
 * IsOrderLineReturnable and stamps the image URL and variation attributes. It also stamps a
 * policy-violation description unless the SkipRuleAndViolation flag saved by the inherited
 * massageInput is "true". Finally it marks on the list whether every line has a ReturnReason.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCGetCompleteOrderLineList extends WSCGetCompleteOrderLineDetails {
	Logger logger = SCUILoggerHelper.getLogger(WSCGetCompleteOrderLineList.class.getName());

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		int noOfOrderLines = 0;
		if(!SCUIUtils.isVoid(outEl)){
			try{
				// A missing or non-numeric count leaves 0. No line is then decorated and an error
				// is logged.
				noOfOrderLines = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "TotalNumberOfRecords"));
			} catch(NumberFormatException e){
				//do nothing
			}
		}
		boolean allLinesHaveReturnReason = true;
		if(noOfOrderLines > 0){
			String skipViolation = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "SkipRuleAndViolation", this, true);
			Iterator<Element> orderLinesItr = SCXmlUtil.getChildren(outEl, "OrderLine").iterator();
			while(orderLinesItr.hasNext()){
				Element orderLineEle = orderLinesItr.next();
				Double returnableQty=0.0;
	    		try{
	    			// An empty or unparsable ReturnableQty stays 0.0. For example, "2.0" gives
	    			// "Y", while "0" or "" gives "N".
	    			returnableQty = Double.valueOf(orderLineEle.getAttribute("ReturnableQty"));
	    		}catch(Exception e){

	    		}
	    		orderLineEle.setAttribute("IsOrderLineReturnable", returnableQty > Double.valueOf(0) ? "Y": "N");

	    		OrderUtils.stampItemImageURLForOrderLine(uiContext, orderLineEle);
	    		OrderUtils.stampVariationAttributeForOrderLine(uiContext, orderLineEle);

	    		if(!SCUIUtils.equals("true", skipViolation))
	    			OrderUtils.stampPolicyViolationDescriptionForOrderLine(orderLineEle);

	    		// Once a line lacks a ReturnReason the flag stays false. With no lines it stays
	    		// true.
	    		if(allLinesHaveReturnReason)
	    			allLinesHaveReturnReason = allLinesHaveReturnReason && !SCUtil.isVoid(orderLineEle.getAttribute("ReturnReason"));
			}
		} else{
			logger.error("No Order lines for the order");
		}
		SCXmlUtil.setAttribute(outEl, "AllLinesHaveReturnReason", allLinesHaveReturnReason);
		return outEl;
	}
}
