/*
 * Sends a cart status notification after a cart is pulled from online. massageInput detaches the
 * notifyCartStatusInput element from the request, so the main API never receives it, and stores it
 * in the UI context. massageOutput must run later on the same context, where it uses the stored
 * element's CartStatus child as input to the notify mashup.
 */
package com.ibm.wsc.customer;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * This class is for the PullCartFromOnlineMashup
 */
public class WSCPullCartFromOnline extends WSCBaseMashup {

    public WSCPullCartFromOnline() {
    }

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        // When the input is void, nothing is stored for massageOutput.
        if (!SCUtil.isVoid(inputEl)) {
            Element notifyCartStatusInput = SCXmlUtil.getChildElement(inputEl, "notifyCartStatusInput", true);
            WSCMashupUtils.addAttributeToUIContext(uiContext, "notifyCartStatusInput", this, notifyCartStatusInput);
            SCXmlUtil.removeNode(notifyCartStatusInput);
        }

        return inputEl;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element notifyCartStatusInput =
                (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "notifyCartStatusInput", this);
        Element apiInput = SCXmlUtil.getChildElement(notifyCartStatusInput, "CartStatus");
        // The notify mashup's result is ignored, and the main output is returned unchanged.
        SCUIMashupHelper.invokeMashup("store.views.customer.customer-profile.storeNotifyCartStatus", apiInput,
                uiContext);

        return outEl;
    }

}
