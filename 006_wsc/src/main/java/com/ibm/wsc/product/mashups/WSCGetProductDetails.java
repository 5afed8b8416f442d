/*
 * Post-processes the product details mashup response. After the base class massages the output,
 * variation attributes computed from the whole output are copied under its "Item" child.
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
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

        Element itemElement = SCXmlUtil.getChildElement(eOutput, "Item");
        Element itemAttrList = ShipmentUtils.updateShipmentLineVariationAttributes(eOutput);
        // The import is skipped when the helper yields nothing, which leaves the Item element
        // unchanged.
        if (!SCUIUtils.isVoid(itemAttrList)) {
            SCXmlUtil.importElement(itemElement, itemAttrList);
        }

		return eOutput;
	}
	
	
}
