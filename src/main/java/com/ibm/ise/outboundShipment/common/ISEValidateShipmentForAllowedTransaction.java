package com.ibm.ise.outboundShipment.common;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * This carries the requested Action from input to output through the UI context. The returned
 * shipment is then validated against it.
 */
public class ISEValidateShipmentForAllowedTransaction extends WSCBaseMashup {

    @Override
    public Element massageInput(final Element inputEl, final SCUIMashupMetaData mashupMetaData,
            final SCUIContext uiContext) {
        // we need to get the action from input and add it to uiContext so
        // that it can be used in massageOutput
        String action = SCXmlUtil.getAttribute(inputEl, "Action");
        WSCMashupUtils.addAttributeToUIContext(uiContext, "Action", this, action);
        // Action is removed so it does not travel into the API input.
        inputEl.removeAttribute("Action");
        return inputEl;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
            SCUIContext uiContext) {
        String actionInContext = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
                "Action", this); // This is from UI context that has been added
                                 // in massageInput.
        SCXmlUtil.setAttribute(outEl, "ngStore", "Y");
        Element retElement = WSCMashupUtils.validateShipment(outEl, mashupMetaData, uiContext,
                actionInContext);
        return retElement;
    }

}
