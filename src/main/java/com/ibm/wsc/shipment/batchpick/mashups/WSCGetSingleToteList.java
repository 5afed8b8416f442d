/*
 * Returns the tote list output after the base mashup processing, with tote-related details stamped
 * onto it. The stamping utility gets the UI context and the element name "ToteList".
 */
package com.ibm.wsc.shipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.batchpick.WSCBatchPickupMashupUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Returns a single tote list.
 * 
 * massageInput: no need to change
 * 
 * massageOutput: stamps the tote related details
 */
public class WSCGetSingleToteList extends WSCBaseMashup {

	public WSCGetSingleToteList() {

	}

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The input is handed to the base class and returned unchanged.
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		// This runs after the base processing, so the stamping works on the already-processed
		// output element.
		WSCBatchPickupMashupUtils.stampToteRelatedDetails(outEl, uiContext, "ToteList");
		return outEl;
	}

}
