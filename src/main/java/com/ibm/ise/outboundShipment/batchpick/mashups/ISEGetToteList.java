/*
 * Stamps tote-related details onto the tote list output through the shared batch pick utility,
 * under the ToteList context, and returns the same element.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.ise.outboundShipment.batchpick.ISEBatchPickupMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISEGetToteList extends WSCBaseMashup {
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		uiContext.getRequest().getScheme();
		uiContext.getRequest().getProtocol();
		uiContext.getRequest().getContextPath();
		uiContext.getRequest().getHeader("host");
		ISEBatchPickupMashupUtils.stampToteRelatedDetails(outEl, uiContext, "ToteList");

		return outEl;
	}
}
