package com.ibm.ise.outboundShipment.common;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISEGetShipmentLineList extends WSCBaseMashup {
    
    /**
     * Method stamps the variation information and additional attributes on every line of the output where applicable.
     */
    
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // The base result is discarded. Both utilities below change outEl in place, and outEl is
        // what is returned.
        super.massageOutput(outEl, mashupMetaData, uiContext);
        ShipmentUtils.handleShipmentLineForVariationItem(outEl, uiContext);
        ShipmentUtils.stampAdditionalAttributesOnLines(outEl, uiContext);
        return outEl;
    }
}
