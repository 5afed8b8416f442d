/*
 * Receives a shipment container through a mashup, then refreshes that container in the result.
 * massageInput saves the shipment and container keys in the UI context and removes the container
 * key from the request. massageOutput reads both keys back and fetches the current container
 * details through a second mashup. It merges those details into the output and stamps the shipment
 * status on it. The output step therefore relies on massageInput having run first on the same
 * context.
 */
package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class WSCReceiveContainer extends WSCBaseMashup {

    private static YFCLogCategory cat = YFCLogCategory.instance(WSCReceiveContainer.class.getName());

    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
            SCUIContext uiContext) {

        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
        if (cat.isVerboseEnabled()) {
            cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));
        }
        // Both keys are saved before the container key is removed, because massageOutput needs
        // them and the request no longer carries the container key.
        WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, SCXmlUtil
                .getAttribute(eInput, "ShipmentKey"));
        WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContainerKey", this,
                SCXmlUtil.getAttribute(eInput, "ShipmentContainerKey"));
        eInput.removeAttribute("ShipmentContainerKey");

        return eInput;
    }

    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
            SCUIContext uiContext) {

        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        if (cat.isVerboseEnabled()) {
            cat.verbose("before eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
        }

        // Reads back the key saved by massageInput; it is the only attribute of the refresh
        // request built below.
        String contKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
                "ShipmentContainerKey", this);

        // Call getUpdatedShipmentContainerDetails mashup to refresh data
        Element getShpContDetailsInput = SCXmlUtil.createDocument("Container")
                .getDocumentElement();
        getShpContDetailsInput.setAttribute("ShipmentContainerKey", contKey);
        Element getShpContDetailsOutput = (Element) SCUIMashupHelper.invokeMashup(
                "store.views.receiving.getUpdatedShipmentContainerDetails", getShpContDetailsInput,
                uiContext);

        // The refreshed container details are imported into the output, so the caller gets the
        // container as it stands after the receive, alongside the receive result.
        SCXmlUtil.importElement(eOutput, getShpContDetailsOutput);

        String shipmentKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext,
                "ShipmentKey", this, false);
        // ShipmentKey is also read from what massageInput saved; the helper adds the shipment's
        // status to the same output element.
        WSCReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);

        if (cat.isVerboseEnabled()) {
            cat.verbose("after eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
        }

        return eOutput;
    }
}
