/*
 * Carries an "Action" value from the request to the response step. massageInput stores the input's
 * Action attribute in the UI context and strips it from the element before the mashup runs.
 * massageOutput reads it back and passes the output and that action to
 * WSCMashupUtils.validateShipmentForAngularScreen, returning whatever that call returns.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISEValidateShipmentForAllowedTransaction extends WSCBaseMashup {

	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String action = SCXmlUtil.getAttribute(inputEl, "Action");
		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "Action", this, action);
		
		
		// Removed so that the attribute is not sent to the underlying call; its value survives
		// only in the context.
		inputEl.removeAttribute("Action");
		
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String actionInContext = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "Action", this);
		
		Element retElement = WSCMashupUtils.validateShipmentForAngularScreen(outEl, mashupMetaData, uiContext, actionInContext);
		
		return retElement;
		
	}
	

}
