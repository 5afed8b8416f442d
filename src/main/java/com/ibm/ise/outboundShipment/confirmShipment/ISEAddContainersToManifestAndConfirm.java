/*
 * Adds containers to a manifest and, when that reports no failures, closes the manifest in the
 * same request. The massaged input is kept in the UI context under AddContainersToManifest. The
 * output carries CloseManifestCalled and CloseManifestSuccess flags that describe the close
 * attempt.
 */
package com.ibm.ise.outboundShipment.confirmShipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.core.YFCObject;

import org.w3c.dom.Element;

public class ISEAddContainersToManifestAndConfirm extends WSCBaseMashup {
	
	@Override
	public Element massageInput(final Element inputEl, final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {

		Element outputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		WSCMashupUtils.addAttributeToUIContext(uiContext, "AddContainersToManifest", this, outputEl);
		return outputEl;
	}

	@Override
	public Element massageOutput(final Element outEl, final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {

		// Both flags default to N, so an output that has failures, or no TotalFailures at all,
		// shows that no close was tried.
		outEl.setAttribute("CloseManifestSuccess", "N");
		outEl.setAttribute("CloseManifestCalled", "N");

		if (!YFCObject.isVoid(outEl)) {
			final String count = SCXmlUtil.getAttribute(outEl, "TotalFailures");
			// Only a TotalFailures of exactly 0 leads to a close. A close that throws is caught
			// and reported as Called Y, Success N, so the response does not fail.
			if ("0".equals(count)) {
				try {
					WSCMashupUtils.closeManifestUtil(outEl, uiContext);
					outEl.setAttribute("CloseManifestCalled", "Y");
					outEl.setAttribute("CloseManifestSuccess", "Y");
				} catch (final Exception ex) {
					outEl.setAttribute("CloseManifestCalled", "Y");
					outEl.setAttribute("CloseManifestSuccess", "N");
				}
			}
		}
		return outEl;
	}

}
