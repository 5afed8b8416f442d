/*
 * Moves a getStoreBatchLocationListInput child out of the request before the API call and keeps it
 * in the UI context for this mashup. After the call, the API output is dropped and the result of
 * the getStoreBatchLocationList mashup, run with that saved element's StoreBatchLocation child, is
 * returned instead. massageInput must run before massageOutput on the same context, or the lookup
 * finds nothing saved.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ISEChangeShipmentForHoldLocation extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if(!SCUtil.isVoid(inputEl))
		{
			// Passing true creates the child when it is absent, so an element is always saved; it
			// is then detached so it is no longer part of the returned input.
			Element getStoreBatchLocationListInput = SCXmlUtil.getChildElement(inputEl, "getStoreBatchLocationListInput", true);
			WSCMashupUtils.addAttributeToUIContext(uiContext, "getStoreBatchLocationListInput", this, getStoreBatchLocationListInput);
			SCXmlUtil.removeNode(getStoreBatchLocationListInput);
		}

		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// A void API output short-circuits with null and skips the location list lookup entirely.
		if(SCUIUtils.isVoid(outEl)) {
			return null;
		}
		Element getStoreBatchLocationListInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "getStoreBatchLocationListInput", this);
		Element apiInput = SCXmlUtil.getChildElement(getStoreBatchLocationListInput, "StoreBatchLocation");
		outEl =(Element) SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.getStoreBatchLocationList", apiInput, uiContext);
		return outEl;
	}

}
