/*
 * Rewrites the input of a damaged receipt line query. It reads DocumentType and asks
 * WSCReceivingUtils for the damaged disposition codes of that document type. It turns those codes
 * into a DispositionCode filter and strips DocumentType before the input is passed on. A void
 * input returns null.
 */
package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Mashup: getContainerDamagedReceiptLineList Description: Mashup to get
 * damaged receipt lines for a shipment
 * 
 */
public class WSCGetContainerDamagedReceiptLine extends WSCBaseMashup {

    @Override
    public Element massageInput(Element inEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
        if (SCUtil.isVoid(eInput)) {
            return null;
        }

        List<String> getDamagedDispositionCodeList = WSCReceivingUtils
                .getDamagedDispositionCodeList(eInput
                        .getAttribute("DocumentType"), uiContext);
        // Two or more codes become a ComplexQuery whose Or holds one Exp per code, so codes X and
        // Y give one Exp with Name=DispositionCode and Value=X and another with Value=Y. A single
        // code is set as a plain attribute. An empty list adds no filter.
        if (getDamagedDispositionCodeList.size() > 1) {
            Element complexQuery = SCXmlUtil.createChild(eInput,
                    "ComplexQuery");
            Element orOp = SCXmlUtil.createChild(complexQuery,
                    "Or");
            Element exp;
            // The update clause sets Value on the Exp that the body created in the same pass, so
            // each Exp gets its Name first and its Value right after.
            for (Iterator<String> dispCodeItr = getDamagedDispositionCodeList
                    .iterator(); dispCodeItr.hasNext(); exp
                    .setAttribute("Value", dispCodeItr.next())) {
                exp = SCXmlUtil.createChild(orOp, "Exp");
                exp.setAttribute("Name",
                        "DispositionCode");
            }

        } else if (getDamagedDispositionCodeList.size() == 1) {
            eInput.setAttribute("DispositionCode",
                    getDamagedDispositionCodeList.get(0));
        }

        // DocumentType is only needed to look up the codes, so the input that goes on no longer
        // carries it.
        eInput.removeAttribute("DocumentType");
        return eInput;
    }
}
