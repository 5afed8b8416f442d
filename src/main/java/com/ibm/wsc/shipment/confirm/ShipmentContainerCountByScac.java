package com.ibm.wsc.shipment.confirm;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/** Makes sure the input has a Shipment child and stamps the next day as its expected shipment date:
<Container>
   <Shipment ExpectedShipmentDate="..."/>
</Container>
**/

public class ShipmentContainerCountByScac extends WSCBaseMashup {
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		Element eInput=super.massageInput(inputEl, mashupMetaData, uiContext);
		if(SCUIUtils.isVoid(eInput)){
			eInput=SCXmlUtil.createDocument("Container").getDocumentElement();
			SCXmlUtil.createChild(eInput, "Shipment");
		}else 	if(SCUIUtils.isVoid(SCXmlUtil.getChildElement(eInput, "Shipment"))){
			SCXmlUtil.createChild(eInput, "Shipment");
		}
		ShipmentUtils.stampNextDayAsExpectedShipmentDate(eInput);
		return eInput;
	}

}
