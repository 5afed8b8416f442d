/*
 * Adds MessageCodeDesc to an approval violation message element by looking up its MessageCode as
 * an APPROVAL_VIOLATION common code. The lookup is scoped by the enterprise of the enclosing
 * order, which is found by climbing the DOM from the message. When no order is found or the lookup
 * is empty, the code itself becomes the description.
 */
package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

/**
 * This dataprovider populates additional data to approval violation messages
 * 
 *          The following information is added to the command output
 *          MessageCodeDesc
 *          
 */  
@SuppressWarnings({"unchecked"})
public class WSCViolationMessageProvider  implements ISCUIAdditionalDataProvider {

	public void addAdditionalData(SCUIContext aContext,
			Element aInput, 
			Element aOutput, 
			Element interestingElement) {
		    		
		// A description that is already present is kept.
		if (interestingElement.hasAttribute("MessageCode") && !interestingElement.hasAttribute("MessageCodeDesc") ) {
			
			Element eOrder = null;

			
			if (!SCUIUtils.isVoid(aOutput) && SCUIUtils.equals("Order",aOutput.getNodeName())) {

				// The loop has no body: it climbs parents until it reaches an element named Order,
				// or until the node is void, in which case eOrder ends void.
				for (eOrder= interestingElement ; 
					 !SCUtil.isVoid(eOrder) &&
					 !eOrder.getNodeName().equals("Order") ;
					 eOrder = (Element) eOrder.getParentNode()) ;
			} else if (!SCUIUtils.isVoid(aOutput) && SCUIUtils.equals("OrderLineList",aOutput.getNodeName())) {

				// For line lists the order is not an ancestor, so it climbs to the enclosing
				// OrderLine and takes that line's Order child.
				Element eOrderLine;
				for (eOrderLine= interestingElement ; 
					 !SCUtil.isVoid(eOrderLine) &&
					 !eOrderLine.getNodeName().equals("OrderLine") ;
					 eOrderLine = (Element) eOrderLine.getParentNode()) ;
				if (!SCUtil.isVoid(eOrderLine)) {
					eOrder = SCXmlUtil.getChildElement(eOrderLine,"Order") ;
				}
			}
			
			if (!SCUtil.isVoid(eOrder)) {
				
				// Scopes the lookup by the order's EnterpriseCode and the return order type from
				// the context.
				String sCodeDesc = WSCDataProviderUtils.getCommonCodeShortDescription(aContext,
																	   interestingElement.getAttribute("MessageCode"),
																	   "APPROVAL_VIOLATION", 
																	   eOrder.getAttribute("EnterpriseCode"),
																	   WSCDataProviderUtils.getReturnOrderType(aContext)
																	   );
				
				if (!SCUtil.isVoid(sCodeDesc)) {
	    			interestingElement.setAttribute("MessageCodeDesc", sCodeDesc);
				} else {
	    			interestingElement.setAttribute("MessageCodeDesc", interestingElement.getAttribute("MessageCode")); 
				}
			} else {
    			// No order was found, so the code is shown as its own description.
    			interestingElement.setAttribute("MessageCodeDesc", interestingElement.getAttribute("MessageCode")); 
			}
		}
	}
}
