/*
 * Unpacks every container returned by a container list mashup, with one unpack call per container.
 * The input step saves ShipmentKey in the UI context. The output step uses it to build an unpack
 * request whose single Container entry is swapped for each container in turn, and the result is
 * the last unpack response.
 */
package com.ibm.ise.outboundShipment.containerPack;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ISEUpdateShipmentPackQuantity extends WSCBaseMashup {
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,inputEl.getAttribute("ShipmentKey"));
		return inputEl;
	}
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// TotalNumberOfRecords must be an integer string; at 0 the list is returned unchanged and
		// no unpack runs.
		int totalNumberOfRecords = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "TotalNumberOfRecords"));
		String ShipmentKey =(String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
		if(totalNumberOfRecords==0)
			return outEl;
		Element  getShipmentContainerListOutput = null ;
		if(totalNumberOfRecords>0){
			Element unpackShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			unpackShipmentInput.setAttribute("ShipmentKey", ShipmentKey);
			outEl.removeAttribute("TotalNumberOfRecords");
			List<Element> containerList = SCXmlUtil.getChildrenList(outEl);
			
			containerList.size();
			Element containersElem = SCXmlUtil.createChild(unpackShipmentInput, "Containers");
			Iterator<Element> itr = containerList.iterator();
			// Unpack the containers one at a time
			while(itr.hasNext()){
				Element elemContainer = itr.next();
				// Removing the previous Container keeps one container per request, so each call
				// unpacks only the current one.
				Element oldContainerElement = SCXmlUtil.getChildElement(containersElem, "Container");
				if(!SCUIUtils.isVoid(oldContainerElement))
					SCXmlUtil.removeNode(oldContainerElement);
				SCXmlUtil.importElement(containersElem, elemContainer);
				getShipmentContainerListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.containerpack.startOver_unpackShipment", unpackShipmentInput, uiContext);
				
			}
		}
		// With two containers, two unpack calls run and only the second call's output is returned.
		return getShipmentContainerListOutput;
	}
}
