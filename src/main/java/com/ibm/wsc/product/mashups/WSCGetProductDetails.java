/*
 * Enriches product-detail output after the base processing. Variation attributes derived from the
 * output by ShipmentUtils are imported under the Item child when present. Additional attributes
 * are then stamped onto items using the UI context.
 */
package com.ibm.wsc.product.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class WSCGetProductDetails extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		Element itemElement = SCXmlUtil.getChildElement(eOutput, "Item");
		Element itemAttrList = ShipmentUtils.updateShipmentLineVariationAttributes(eOutput);
		// Nothing is imported when no variation attributes are derived, leaving the Item
		// unchanged.
		if (!SCUIUtils.isVoid(itemAttrList)) {
			SCXmlUtil.importElement(itemElement, itemAttrList);
		}
		ShipmentUtils.stampAdditionalAttributesOnItems(eOutput, uiContext);

		return eOutput;
	}

}
