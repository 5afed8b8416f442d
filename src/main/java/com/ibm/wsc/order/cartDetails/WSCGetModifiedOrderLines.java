package com.ibm.wsc.order.cartDetails;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This Mashup loops the modified order lines from WSCGetAllModifiedOrderLines
 * output and creates an output, similar to WSCGetCompleteOrderDetails
 */
public class WSCGetModifiedOrderLines extends WSCBaseMashup {
	/**
	 * Builds the reply from a fresh details call keyed on the OrderHeaderKey of this output, not
	 * from outEl itself.
	 */
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (SCUIUtils.isVoid(outEl)) {
			return null;
		}
		
		/**
		 * Creates the generalized input for viewcart_getCompleteorderDetailsUpdated
		 */
		Element getCompleteOrderDetailsInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		getCompleteOrderDetailsInput.setAttribute("OrderHeaderKey", outEl.getAttribute("OrderHeaderKey"));
		
		Element getCompleteOrderDetailsOutput = null;
		
		// ModifiedOrderLines and its TotalNumberOfRecords are expected; parseInt throws when the
		// count is absent or not numeric.
		Element modifiedOrderLines = SCXmlUtil.getChildElement(outEl, "ModifiedOrderLines");
		
		/**
		 * Total Number of modified order lines returned from WSCGetAllModifiedOrderLines.
		 */
		int numOfModifiedLines = Integer.parseInt(modifiedOrderLines.getAttribute("TotalNumberOfRecords"));
		
		
		/**
		 * If there are any order lines in WSCGetAllModifiedOrderLines output,
		 * Then, we create the input with OrderHeaderKey set and orderLines as children.
		 * We just loop over orderLine(s) and import these orderLine elements under specificOrderLines
		 * We then call viewcart_getCompleteorderDetailsUpdated, massage the OrderLines Output for rendering 
		 */
		if (numOfModifiedLines > 0) {
			Element specificOlinesElem = SCXmlUtil.createChild(getCompleteOrderDetailsInput,"SpecificOrderLines");
			
			// Only the lines under ModifiedOrderLines are copied into SpecificOrderLines; the
			// deleted lines are appended to the reply below.
			NodeList elOrderLine = modifiedOrderLines.getElementsByTagName("OrderLine");
			for(int i=0; i<elOrderLine.getLength(); i++){
				Element eorderln = (Element)elOrderLine.item(i);
				SCXmlUtil.importElement(specificOlinesElem, eorderln);
			}
		
			getCompleteOrderDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("viewcart_getCompleteorderDetailsUpdated",
				getCompleteOrderDetailsInput, uiContext);
			
			
			// Each returned line is massaged in place for rendering.
			Element orderLines = SCXmlUtil.getChildElement(getCompleteOrderDetailsOutput, "OrderLines");
	    	NodeList elmOrderLine = orderLines.getElementsByTagName("OrderLine");
	    	for(int j=0; j<elmOrderLine.getLength(); j++){
				Element elorderln = (Element)elmOrderLine.item(j);
				OrderUtils.massageOrderLine(elorderln, uiContext);
			}
	    	
		} else {
			/**
			 * If there are no order lines modified, then, we call viewcart_getCompleteorderHeaderDetails.
			 */
			getCompleteOrderDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("viewcart_getCompleteorderHeaderDetails",
					getCompleteOrderDetailsInput, uiContext);
	    	
		}

		/**
		 * Always check if there are any deleted order lines in WSCGetAllModifiedOrderLines output.
		 */
		Element deletedOrderLines = SCXmlUtil.getChildElement(outEl, "DeletedOrderLines");

		// In both branches, deleted lines are appended to the details output, but only when the
		// element exists and its count is above zero.
		if (!SCUIUtils.isVoid(deletedOrderLines)) {
			int numOfDeletedLines = Integer
					.parseInt(deletedOrderLines.getAttribute("TotalNumberOfRecords"));
	
			if (numOfDeletedLines > 0) {
				SCXmlUtil.importElement(getCompleteOrderDetailsOutput, deletedOrderLines);
			}
		}
		// The reply is the details call output, not outEl.
		return getCompleteOrderDetailsOutput;
	}	
}
