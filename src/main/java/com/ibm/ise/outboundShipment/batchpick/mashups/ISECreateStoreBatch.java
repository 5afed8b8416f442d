/*
 * After a store batch is created, reads StoreBatchKey from the API output, wraps it in a new
 * StoreBatch document and returns the result of the getStoreBatchDetails mashup in place of the
 * creation output, so the caller receives the batch details rather than the bare creation
 * response.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISECreateStoreBatch extends WSCBaseMashup{
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element getStoreBatchDetailsApiInput = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
		getStoreBatchDetailsApiInput.setAttribute("StoreBatchKey", outEl.getAttribute("StoreBatchKey"));
		Element batchDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.getStoreBatchDetails",
				getStoreBatchDetailsApiInput, uiContext);
		return batchDetails;
	}
}
