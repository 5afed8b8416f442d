/*
 * Replaces the create-batch output with the full store batch details. It fetches them through a
 * second mashup, using only the new StoreBatchKey.
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCCreateStoreBatch extends WSCBaseMashup {

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element getStoreBatchDetailsApiInput = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
        getStoreBatchDetailsApiInput.setAttribute("StoreBatchKey", outEl.getAttribute("StoreBatchKey"));
        // The caller receives this details element, not the original outEl, so no other attribute
        // of the create output reaches it.
        Element batchDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.batchpick.getStoreBatchDetails", getStoreBatchDetailsApiInput, uiContext);

        return batchDetails;

    }

}
