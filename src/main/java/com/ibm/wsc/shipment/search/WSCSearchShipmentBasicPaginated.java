/*
 * Paginated form of the shipment search, using the same shared step as the basic search. The base
 * paginated mashup handles the API input and output first, then WSCShipmentSearchUtils edits those
 * same elements in place. Its returned elements are ignored because these hooks return nothing.
 */
package com.ibm.wsc.shipment.search;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCSearchShipmentBasicPaginated extends WSCBasePaginatedMashup {

	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageAPIInput(inputEl, mashupMetaData, uiContext);
		// The utility's return value is unused, so its edits count only because they are made
		// inside inputEl.
		WSCShipmentSearchUtils.massageInput(inputEl, mashupMetaData, uiContext);
	}

	public void massageAPIOutput(Element apiOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		WSCShipmentSearchUtils
				.massageOutput(apiOutput, mashupMetaData, uiContext);
	}

}
