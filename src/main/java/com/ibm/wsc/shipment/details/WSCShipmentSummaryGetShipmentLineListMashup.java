/*
 * Passes non-empty paginated getShipmentLineList output to ShipmentUtils for variation-item
 * handling.
 */
package com.ibm.wsc.shipment.details;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Handles variation items in the output of getShipmentLineList Mashup.
 */

public class WSCShipmentSummaryGetShipmentLineListMashup extends
        WSCBasePaginatedMashup {

    @Override
    public void massageAPIOutput(Element eOutput,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // Void output is returned unchanged, so the utility is never called with it.
        if (SCUtil.isVoid(eOutput)) {
            return;
        }

        ShipmentUtils.handleShipmentLineForVariationItem(eOutput, uiContext);
    }

}
