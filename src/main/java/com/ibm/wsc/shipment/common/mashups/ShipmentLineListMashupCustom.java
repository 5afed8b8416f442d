/*
 * Post-processes a shipment line list result: the base class output goes through two ShipmentUtils
 * steps, one adjusting variation-item lines and one stamping extra line attributes.
 */
package com.ibm.wsc.shipment.common.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ShipmentLineListMashupCustom extends WSCBaseMashup {
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The base massaging runs first, so both helpers work on its result.
		Element outputEle = super.massageOutput(outEl, mashupMetaData, uiContext);
		ShipmentUtils.handleShipmentLineForVariationItem(outputEle, uiContext);
		ShipmentUtils.stampAdditionalAttributesOnLines(outputEle, uiContext);
		return outputEle;
	}

}
