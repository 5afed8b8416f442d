/*
 * Paginated list mashup that, after the base output handling, adds variation attributes to each
 * ShipmentLine whose item is a model item. For each such line it fetches the complete item list
 * through ShipmentUtils with the UI context, derives an attribute list from it, and imports that
 * list under the line's OrderLine/ItemDetails element. Input handling is left unchanged from the
 * base class.
 */
package com.ibm.wsc.shipment.backroompick.mashups;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ShipmentLineListMashup extends WSCBasePaginatedMashup {

	@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(inputEl, mashupMetaData, uiContext);
	}
	
	

	@Override
	public void massageAPIOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Base processing runs first, so the enrichment below works on the output the base class
		// leaves.
		super.massageAPIOutput(outEl, mashupMetaData, uiContext);

		// Identifies if shipmentline belongs to model item and if does so
		// update it's variation attribute list 
		ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(outEl,
				"ShipmentLine");
		// A void or empty list skips enrichment entirely.
		if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
			Iterator<Element> shipmentItr = shipmentLineList.iterator();
			while (shipmentItr.hasNext()) {
				Element shipmentLine = shipmentItr.next();
				if (ShipmentUtils.shipmentLineContainsModelItem(shipmentLine)) {
					Element completeItemListElement = ShipmentUtils.getCompleteItemList(shipmentLine, uiContext);
					// A line whose item lookup or derived attribute list comes back void is left
					// unchanged.
					if (!SCUIUtils.isVoid(completeItemListElement)) {
						Element itemAttrList = ShipmentUtils.updateShipmentLineVariationAttributes(completeItemListElement);
						if (!SCUIUtils.isVoid(itemAttrList)) {
							// ItemDetails is found under the OrderLine child of the current line,
							// and the attribute list is imported into it.
							SCXmlUtil.importElement(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(
									shipmentLine, "OrderLine"),
									"ItemDetails"), itemAttrList);
						}
					}
				}
			}
		}
	}
}
