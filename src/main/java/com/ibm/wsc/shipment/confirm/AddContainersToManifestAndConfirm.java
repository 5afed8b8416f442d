/*
 * Wraps an add-containers-to-manifest call and closes the manifest afterwards when no container
 * failed. On input it saves the request into the UI context under this mashup's key. On output it
 * stamps two Y/N flags that tell the caller whether the close was tried and whether it worked.
 */
package com.ibm.wsc.shipment.confirm;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.core.YFCObject;

import org.w3c.dom.Element;

@SuppressWarnings({ "nls", "deprecation" })
public class AddContainersToManifestAndConfirm extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		WSCMashupUtils.addAttributeToUIContext(uiContext,"AddContainersToManifest",this, inputEl);
		return inputEl;
	}
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The flags start as N/N for the case where the close is never tried. After that they end
		// up Y/Y on success or Y/N when the close throws.
		outEl.setAttribute("CloseManifestSuccess", "N");
		outEl.setAttribute("CloseManifestCalled", "N");
		if(!YFCObject.isVoid(outEl)){
		// TotalFailures must be exactly the text "0". A missing attribute or any other count
		// leaves the flags at N/N.
		String count=SCXmlUtil.getAttribute(outEl,"TotalFailures");
		// Close the manifest only when every container was added successfully
		if ("0".equals(count)){
		try{
		    WSCMashupUtils.closeManifestUtil(outEl, uiContext);
		    outEl.setAttribute("CloseManifestCalled", "Y");
			outEl.setAttribute("CloseManifestSuccess", "Y");
			}
			catch(Exception ex){
				// The exception is swallowed, and the outcome is reported only through the flags.
				outEl.setAttribute("CloseManifestCalled", "Y");
				outEl.setAttribute("CloseManifestSuccess", "N");
			}
		}
		}
		return outEl;
	}
}
