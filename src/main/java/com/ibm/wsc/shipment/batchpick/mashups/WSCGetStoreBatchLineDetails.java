/*
 * Records the batch's BatchType on the UI context and then stamps extra details on its
 * StoreBatchLines. The stamping call gets that same context after BatchType has been set.
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.batchpick.WSCBatchPickupMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCGetStoreBatchLineDetails extends WSCBaseMashup {

	public WSCGetStoreBatchLineDetails() {
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		String batchType = outEl.getAttribute("BatchType");
		// This is set before the stamping call below, which receives this context.
		uiContext.setAttribute("BatchType", batchType);
		WSCBatchPickupMashupUtils.stampAdditionalDetailsToBatchLines(SCXmlUtil.getChildElement(outEl, "StoreBatchLines"), uiContext);
		return outEl;
	}	

}
