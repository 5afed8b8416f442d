/*
 * Narrows each listed shipment line to the one container being unpacked. The input pass saves the
 * container key from the search criteria. The output pass uses it to replace each line's
 * ContainerDetails list with the matching ContainerDetail, then adds variation item details to the
 * line's order line item. The output pass leaves the response untouched when the response or the
 * saved key is empty.
 */
package com.ibm.wsc.shipment.container.unpack.mashups;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UnpackGetShipmentLineListMashup extends WSCBasePaginatedMashup {
	@Override
	public void massageAPIInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(inputEl, mashupMetaData, uiContext);
		if(!SCUtil.isVoid(inputEl)) {
			uiContext.setAttribute(getClass().getSimpleName()+"_ShipmentContainerKey",
					SCXmlUtil.getXpathAttribute(inputEl, "//ShipmentLine/ContainerDetails/ContainerDetail/@ShipmentContainerKey"));
		}
	}
	
	@Override
	public void massageAPIOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(eOutput, mashupMetaData, uiContext);
		
		if(SCUtil.isVoid(eOutput)) return;
		
		String shpContKey = (String)uiContext.getAttribute(getClass().getSimpleName()+"_ShipmentContainerKey");
		if(SCUtil.isVoid(shpContKey)) return;
				
		NodeList shpLineList = eOutput.getElementsByTagName("ShipmentLine");
		// Example: with saved key C1 and a line holding details C1 and C2, the line ends with only
		// the C1 detail directly beneath it; with no match it ends with no ContainerDetail at all.
		for(int i=0; i<shpLineList.getLength(); i++) {
			Element shpLine = (Element)shpLineList.item(i);
			Element contDetails = SCXmlUtil.getChildElement(shpLine, "ContainerDetails");
			NodeList contDetailList = contDetails.getElementsByTagName("ContainerDetail");
			for(int j=0; j<contDetailList.getLength(); j++) {
				Element contDetail = (Element)contDetailList.item(j);
				// Only the first matching detail is taken; the break skips any later detail with
				// the same key.
				if(shpContKey.equals(contDetail.getAttribute("ShipmentContainerKey"))) {
					SCXmlUtil.importElement(shpLine, contDetail);
					break;
				}
					
			}
			shpLine.removeChild(contDetails);
			
			Element orderline = SCXmlUtil.getChildElement(shpLine, "OrderLine");	
			if(!SCUtil.isVoid(orderline)){
				Element itemDetails = SCXmlUtil.getChildElement(orderline, "ItemDetails");
				if(!SCUtil.isVoid(itemDetails)){
					ShipmentUtils.appendVariationItemDetails(itemDetails, uiContext);
				}					
			}
		}		
	}
	
}
