/*
 * Runs the base mashup's input and output processing for a shipment search, then passes the result
 * to WSCShipmentSearchUtils. That utility resolves bar codes, rewrites the status filter and
 * stamps display attributes on each shipment.
 */
package com.ibm.wsc.shipment.search;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCSearchShipmentBasic extends WSCBaseMashup {

	public WSCSearchShipmentBasic() {
		super();
	}

	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The search-specific step works on the element the base call returns, not on the raw
		// inputEl.
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		return WSCShipmentSearchUtils.massageInput(eInput, mashupMetaData,
				uiContext);

	}

	public Element massageOutput(Element apiOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The base call's return value is dropped, so only changes it makes inside apiOutput
		// itself reach the shared output step.
		super.massageOutput(apiOutput, mashupMetaData, uiContext);
		return WSCShipmentSearchUtils.massageOutput(apiOutput, mashupMetaData,
				uiContext);
	}
}
