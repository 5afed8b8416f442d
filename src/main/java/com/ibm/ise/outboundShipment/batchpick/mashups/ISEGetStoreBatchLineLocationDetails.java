/*
 * Post-processes batch line location details: after base massaging, the first StoreBatchLine under
 * StoreBatchLines gets its cumulative picked quantity stamped, then the shared utility sorts the
 * tote list by SLA under the getStoreBatchDetails context, and the modified output is returned.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.ise.outboundShipment.batchpick.ISEBatchPickupMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISEGetStoreBatchLineLocationDetails extends WSCBaseMashup {
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		Element batchLineEle = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "StoreBatchLines"));
		ISEBatchPickupMashupUtils.stampCumulativePickedQuantity(batchLineEle);
		ISEBatchPickupMashupUtils.getSortedToteListbySLA(outEl, uiContext, "getStoreBatchDetails");
		return outEl;
	}


}
