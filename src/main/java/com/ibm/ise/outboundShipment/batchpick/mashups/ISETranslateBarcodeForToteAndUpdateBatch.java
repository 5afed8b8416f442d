/*
 * Splits a tote-scan request into a barcode translation and a follow-up batch-pick registration.
 * massageInput detaches the registerBatchPickInputElem child and keeps it in the UI context, so
 * the translation call sees only the barcode part. massageOutput reads the Translations count and,
 * for exactly one translation, adds the tote to the stored registration input and invokes
 * registerBatchPickUpdateMode. massageInput must run before massageOutput in the same request for
 * the stored input to be found.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISETranslateBarcodeForToteAndUpdateBatch extends WSCBaseMashup{

    /*
     * The registerBatchPickInputElem is stored in UIContext and removed
     * from the mashup input.
     */
    public Element massageInput(Element inputEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        if (!SCUtil.isVoid(inputEl)) {
            Element registerBatchpickInput = SCXmlUtil.getChildElement(inputEl,
                    "registerBatchPickInputElem", true);
            WSCMashupUtils.addAttributeToUIContext(uiContext,
                    "registerBatchpickInput", this, registerBatchpickInput);
            // The node is removed from the input after it is stored; the stored reference still
            // holds the whole subtree for later use.
            SCXmlUtil.removeNode(registerBatchpickInput);
        }
        return inputEl;
    }

    /*
     * Translate Barcode for the scanned Tote.If only one staging location
     * returned then call registerBatchPickUpdateMode.
     */

    public Element massageOutput(Element outEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
        // TotalNumberOfRecords must be present and numeric, or Integer.parseInt throws
        // NumberFormatException.
        int totalNumRecords = Integer.parseInt(SCXmlUtil.getAttribute(
                translations, "TotalNumberOfRecords"));
        Element outputElem = null;
        // Example: one staging location gives a count of 1, so the first Translation's ToteId goes
        // onto a new StoreBatchLocation under the first ShipmentLine and the update is registered.
        // A count of 2 takes neither branch and returns null.
        if (totalNumRecords == 1) {
            Element apiInput = (Element) WSCMashupUtils
                    .getAttributeFromUIContext(uiContext,
                            "registerBatchpickInput", this);
            // The stored element is the registerBatchPickInputElem wrapper; the actual API input
            // is its StoreBatch child.
            Element registerBatchpickInput = SCXmlUtil.getChildElement(apiInput,
                    "StoreBatch");

            Element shpLines = SCXmlUtil.getChildElement(
                    registerBatchpickInput, "ShipmentLines");
            Element shpLine = SCXmlUtil.getChildElement(shpLines,
                    "ShipmentLine");
            Element storeBatchLocation = SCXmlUtil.createChild(shpLine,
                    "StoreBatchLocation");
            storeBatchLocation.setAttribute("ToteId", SCXmlUtil.getChildElement(
                    SCXmlUtil.getFirstChildElement(translations),
                    "ToteContextualInfo").getAttribute("ToteId"));
            outputElem = (Element) SCUIMashupHelper.invokeMashup(
                    "store.views.shipment.batchpick.registerBatchPickUpdateMode",
                    registerBatchpickInput, uiContext);

        } else if (totalNumRecords == 0) {
            // Zero translations are raised as a mashup error rather than returned as null.
            throw new SCUIMashupException("ApiError_noToteTranslation");
        }

        return outputElem;

    }

}
