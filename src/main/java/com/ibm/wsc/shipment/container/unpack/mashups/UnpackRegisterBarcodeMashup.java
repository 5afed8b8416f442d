/*
 * Shapes the response of a barcode scan during unpacking. The input pass saves the container key
 * from ShipmentContextualInfo in the UI context. The output pass updates the shipment status by
 * its containerized flag and adds variation item details. When the scanned line has no
 * ContainerDetail, it adds an empty one tied to that saved key, so the line can be shown against
 * the container.
 */
package com.ibm.wsc.shipment.container.unpack.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.ibm.ise.outboundShipment.utils.ISEShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class UnpackRegisterBarcodeMashup extends WSCBaseMashup {
	private static YFCLogCategory logger =
        YFCLogCategory.instance(UnpackRegisterBarcodeMashup.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.debug("Inside massageInput");
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (logger.isVerboseEnabled()) {
			logger.verbose("inputEl:-" + SCXmlUtil.getString(inputEl));
		}
		
		if(!SCUtil.isVoid(inputEl)){
			Element shipmentContextualInfo = SCXmlUtil.getChildElement(inputEl,
					"ShipmentContextualInfo");
       		// The key must be parked here for the output pass to fill the placeholder detail's
       		// ShipmentContainerKey.
       		uiContext.setAttribute(getClass().getSimpleName()+"_ShipmentContainerKey", 
        			SCXmlUtil.getAttribute(shipmentContextualInfo, "ShipmentContainerKey") );
       	}
		
		return eInput;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.debug("Inside UnpackRegisterBarcodeMashup massageOutput");
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		if (logger.isVerboseEnabled()) {
			logger.verbose("eOutput is :-" + SCXmlUtil.getString(eOutput));

		}
		
		ISEShipmentUtils.updateStatusAccToContainerizedFlag(SCXmlUtil.getChildElement(outEl, "Shipment"), uiContext, null);
		
		// The XPath yields a single element, so only the first matching line's item details get
		// the variation details.
		ShipmentUtils.appendVariationItemDetails(SCXmlUtil.getXpathElement(outEl, "//BarCode/Shipment/ShipmentLine/OrderLine/ItemDetails"), uiContext);

		String shContkey = (String)uiContext.getAttribute(getClass().getSimpleName()+"_ShipmentContainerKey");
		Element shipmentLine = SCXmlUtil.getXpathElement(outEl, "//BarCode/Shipment/ShipmentLine");
		
		if (logger.isVerboseEnabled()) {
			logger.verbose("shipmentline is :-" + SCXmlUtil.getString(shipmentLine));
		}
		Element contDetail = SCXmlUtil.getChildElement(shipmentLine, "ContainerDetail");
		// Placeholder for a scanned line that has no detail for this container yet: it copies the
		// line's key, item and unit, takes the saved container key, and starts both quantities at
		// zero.
		if(SCUtil.isVoid(contDetail)){
			contDetail = SCXmlUtil.createChild(shipmentLine, "ContainerDetail");
			contDetail.setAttribute("ShipmentLineKey", shipmentLine.getAttribute("ShipmentLineKey"));		
			contDetail.setAttribute("ShipmentContainerKey", shContkey);							
			contDetail.setAttribute("ItemID", shipmentLine.getAttribute("ItemID"));
			contDetail.setAttribute("UnitOfMeasure", shipmentLine.getAttribute("UnitOfMeasure"));
			SCXmlUtil.setAttribute(contDetail, "Quantity", 0);
			SCXmlUtil.setAttribute(contDetail, "QuantityPlaced", 0);

	        // Rule value H hides the unit, so the detail gets UOMDisplayFormat qtyOnly. Any other
	        // rule value adds the unit description, looked up from the line's unit, the enterprise
	        // and the order line's item group, and sets formattedQty.
	        String sHideUOMRule = WSCDataProviderUtils.getUOMDisplayRuleValue(uiContext, eOutput.getAttribute("EnterpriseCode"));
	        if(!SCUtil.equals("H", sHideUOMRule)) {
	        	String uomDesc = WSCDataProviderUtils.getUnitOfMeasureDescription(uiContext, shipmentLine.getAttribute("UnitOfMeasure"), eOutput.getAttribute("EnterpriseCode"), SCXmlUtil.getChildElement(shipmentLine, "OrderLine", true).getAttribute("ItemGroupCode"));       	
	        	contDetail.setAttribute("DisplayUnitOfMeasure", uomDesc);
	        	contDetail.setAttribute("UOMDisplayFormat", "formattedQty");
			} else{
				contDetail.setAttribute("UOMDisplayFormat", "qtyOnly");
			}  
		}
		
		if(logger.isVerboseEnabled()) {
			logger.verbose("UnpackRegisterBarcodeMashup returning eOutput" + SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}
	
}
