/*
 * Adds the item's variation text to the product-details output. After the base mashup has massaged
 * the output, ShipmentUtils derives a variation string from it, and that string is set as the
 * Variation attribute on the output's Item child.
 */
package com.ibm.ise.outboundShipment.common;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ISEGetProductDetailsItemVariation extends WSCBaseMashup {

    /**
     * Method uses ShipmentUtils to stamp the item's variation information
     * on the Item element of the output.
     */

    @Override
    public Element massageOutput(final Element outEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData,
                uiContext);
        String variationAttributes = ShipmentUtils.getItemVariationAttributes(
                eOutput, uiContext);
        // When no variation string comes back, nothing is added and the Item element stays as the
        // base class returned it.
        if (!SCUIUtils.isVoid(variationAttributes)) {
            Element itemElement = SCXmlUtil.getChildElement(eOutput, "Item");
            itemElement.setAttribute("Variation", variationAttributes);
        }
        return eOutput;
    }
}
