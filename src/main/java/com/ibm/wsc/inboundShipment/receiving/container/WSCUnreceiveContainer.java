/*
 * Unreceives a shipment container and returns its refreshed details. massageInput saves
 * ShipmentContainerKey in the UI context and removes it from the request. massageOutput reads the
 * key back and calls the container details mashup with it. It returns that result in place of the
 * unreceive output, so massageInput must run first on the same context.
 */
package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class WSCUnreceiveContainer extends WSCBaseMashup {
	
	private static YFCLogCategory cat = YFCLogCategory
			.instance(WSCUnreceiveContainer.class.getName());

	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled())
            cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));
		
		// The key is saved before it is removed because it is the only value massageOutput reads
		// back.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContainerKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentContainerKey"));
		eInput.removeAttribute("ShipmentContainerKey");								
		return eInput;
	}
	
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("before eOutput in massageOutput:-"+SCXmlUtil.getString(eOutput));
		}
		String contKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentContainerKey", this);
		
		//Call getUpdatedShipmentContainerDetails mashup to refresh data
		 Element getShpContDetailsInput = SCXmlUtil.createDocument("Container")
					.getDocumentElement();
		 getShpContDetailsInput.setAttribute("ShipmentContainerKey", contKey);
		 // The unreceive output eOutput is only logged; the caller receives this details result,
		 // which is also what the second log line prints.
		 Element getShpContDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.receiving.getUpdatedShipmentContainerDetails", getShpContDetailsInput, uiContext);
		 
		 if (cat.isVerboseEnabled())
			 cat.verbose("after eOutput in massageOutput:-" + SCXmlUtil.getString(getShpContDetailsOutput));
		
		return getShpContDetailsOutput;
	}

}
