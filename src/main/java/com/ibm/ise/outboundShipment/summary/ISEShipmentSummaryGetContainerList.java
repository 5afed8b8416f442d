package com.ibm.ise.outboundShipment.summary;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEShipmentSummaryGetContainerList extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		if (!SCUtil.isVoid(inputEl)) {
			String isTrackingURLRequired = SCXmlUtil.getAttribute(inputEl, "isTrackingURLRequired");
			// Remember whether tracking URLs should be stamped on the output.
			if (!SCUIUtils.isVoid(isTrackingURLRequired)) {
		          // The flag is moved into the UI context and removed from the input, so the
		          // container list call receives only its own attributes.
		          WSCMashupUtils.addAttributeToUIContext(uiContext, "pack_isTrackingURLRequired", this, isTrackingURLRequired);
		          inputEl.removeAttribute("isTrackingURLRequired");
		    }
	      }
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		
		if (SCUtil.isVoid(outEl)) {
			return null;
		}
		
		String isTrackingURLRequired = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "pack_isTrackingURLRequired", this);
		// Only the exact value "Yes" turns on tracking URLs; "Y" or "yes" does not.
		if (SCUIUtils.equals(isTrackingURLRequired, "Yes")) {
			ShipmentUtils.stampTrackingURL(uiContext, outEl);
		}
		// This matches Container elements at any depth, in document order.
		NodeList containerList = outEl.getElementsByTagName("Container");
		
		//Look up the weight UOM description of the first container and apply it to containers without a UOM.
		Element container = (Element)containerList.item(0);
		// With no containers, nothing is stamped. A container with no UOM takes the UOM at index 0
		// and its description; a container with its own UOM gets that UOM's description.
		if (!SCUIUtils.isVoid(container)) {
			String actualWeightUOM = container.getAttribute("ActualWeightUOM");
			String[] actualWeightUOMInfo = WSCDataProviderUtils.getActualWeightUOMDescription(uiContext, actualWeightUOM);
			for (int i=0; i<containerList.getLength(); i++) {
	        	Element elContainer = (Element)containerList.item(i);
	        	String[] elUOMInfo = actualWeightUOMInfo;
	        	if (SCUIUtils.isVoid(elContainer.getAttribute("ActualWeightUOM"))) {
	        		elContainer.setAttribute("ActualWeightUOM", actualWeightUOMInfo[0]);
	        	} else if (!SCUIUtils.equals(elContainer.getAttribute("ActualWeightUOM"), actualWeightUOM)) {
	        		elUOMInfo = WSCDataProviderUtils.getActualWeightUOMDescription(uiContext, elContainer.getAttribute("ActualWeightUOM"));
	        	}
	        	elContainer.setAttribute("UomDescription", elUOMInfo[1]);
	    	}        	
		}
		
		
		return outEl;
	}
}
