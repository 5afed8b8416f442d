package com.ibm.wsc.shipment.confirm;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * This custom mashup handles massageAPIInput and massageAPIOutput.
 * massageAPIInput stamps the next day as expected shipment date when a Shipment element is given.
 * massageAPIOutput stamps the tracking URL on the output.
 */
public class ShipmentContainerDetailsByScacMashup extends WSCBasePaginatedMashup {
	private static final String SHIPMENT_PACKED_STATUS="1300";
	@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(inputEl, mashupMetaData,uiContext);
		if (SCUIUtils.isVoid(inputEl)|| SCUIUtils.isVoid(SCXmlUtil.getChildElement(inputEl,"Shipment"))) {
			return;
		}
		ShipmentUtils.stampNextDayAsExpectedShipmentDate(inputEl);		
	}
	
	@Override
	public void massageAPIOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(outEl, mashupMetaData, uiContext);
		if (SCUIUtils.isVoid(outEl)) {
			return;
		}
		ShipmentUtils.stampTrackingURL(uiContext, outEl);		
	}

}
