/*
 * Enriches a shipment line list for receiving. Variation-item handling runs over the whole output
 * first. Then each direct ShipmentLine child has its image URL, variation details and receiving
 * quantity attributes stamped in place.
 */
package com.ibm.wsc.inboundShipment.receiving.shipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Mashup that enriches each shipment line of the output with image, variation
 * and receiving quantity details.
 */
public class WSCGetShipmentLineListForReceiving extends WSCBaseMashup {
    private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetShipmentLineListForReceiving.class.getName());

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput(org.w3c.dom.Element
     * , com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
     * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
     */
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        if (SCUtil.isVoid(eOutput)) {
            return null;
        }

        // This runs before the lines are collected, so the loop works on whatever ShipmentLine
        // children remain after it.
        ShipmentUtils.handleShipmentLineForVariationItem(eOutput, uiContext);

        // Only direct ShipmentLine children of the root are visited; lines nested deeper are not.
        ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(eOutput, "ShipmentLine");
        // An empty list skips the loop, and the output is returned with only the variation
        // handling applied.
        if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
            Iterator<Element> shipmentItr = shipmentLineList.iterator();
            while (shipmentItr.hasNext()) {

                Element shipmentLine = shipmentItr.next();
                // Each helper changes the line element itself and returns nothing, so eOutput
                // carries the stamped values without any copying back.
                ShipmentUtils.stampImageUrlOnLine(shipmentLine);
                ShipmentUtils.stampVariationOnLine(shipmentLine, uiContext);
                WSCReceivingUtils.stampReceivingQuantityAttributes(shipmentLine, uiContext);
            }
        }

        if (cat.isVerboseEnabled()) {
            cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
        }
        return eOutput;
    }

}
