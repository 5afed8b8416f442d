/*
 * Handles a paginated tote list. Input goes to the paginated base unchanged, and each API output
 * gets the same tote stamping, under "ToteList", that the single tote list uses.
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.shipment.batchpick.WSCBatchPickupMashupUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Returns the paginated tote list.
 * 
 * massageAPIInput: no need to change
 * 
 * massageAPIOutput: stamps the tote related details
 */
public class WSCGetToteList extends WSCBasePaginatedMashup {

	public WSCGetToteList() {

	}

	@Override
	public void massageAPIInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Nothing is added to the base behaviour here.
		super.massageAPIInput(inputEl, mashupMetaData, uiContext);
	}

	@Override
	public void massageAPIOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(outEl, mashupMetaData, uiContext);
		// The page output is modified in place, because this method returns nothing.
		WSCBatchPickupMashupUtils.stampToteRelatedDetails(outEl, uiContext, "ToteList");
	}

}
