/*
 * Runs OrderUtils.massageOrderLine on every OrderLine element in the reply and returns the same
 * element, modified in place.
 */
package com.ibm.wsc.order.cartDetails;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This mashup massages each order line in the order line list.
 * 
 */
public class WSCMassageOrderLineList extends WSCBaseMashup {
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// A void reply yields null rather than an empty element.
		if (SCUIUtils.isVoid(outEl)) {
			return null;
		}
		
		// getElementsByTagName matches OrderLine at any depth, in document order.
		NodeList elOrderLine = outEl.getElementsByTagName("OrderLine");
		for(int i=0; i<elOrderLine.getLength(); i++){
			Element eorderln = (Element)elOrderLine.item(i);
			OrderUtils.massageOrderLine(eorderln, uiContext);
		}
		
		return outEl;	
	}
}
