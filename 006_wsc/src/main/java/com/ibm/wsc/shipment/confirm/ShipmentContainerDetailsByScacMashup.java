package com.ibm.wsc.shipment.confirm;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * 
 * Paginated mashup for shipment container details by SCAC; stamps tracking URLs on the output.
 * 
 *
 */
@SuppressWarnings("nls")
public class ShipmentContainerDetailsByScacMashup extends
		WSCBasePaginatedMashup {

	/**
	 * Shipment packed status.
	 */
	private static final String SHIPMENT_PACKED_STATUS = "1300";

	@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Pass-through override; the base input handling is unchanged.
		super.massageAPIInput(inputEl, mashupMetaData, uiContext);
	}

	/**
	 * @see com.ibm.wsc.common.mashups.WSCBasePaginatedMashup#massageAPIOutput
	 *      (Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext
	 *      uiContext)
	 */
	@Override
	public void massageAPIOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(outEl, mashupMetaData, uiContext);
		// A void output has nothing to stamp. The base output handling has already run at this
		// point.
		if (SCUIUtils.isVoid(outEl))
			return;

		// The method returns nothing, so the tracking URLs must be stamped on outEl itself.
		ShipmentUtils.stampTrackingURL(uiContext, outEl);

	}
}
