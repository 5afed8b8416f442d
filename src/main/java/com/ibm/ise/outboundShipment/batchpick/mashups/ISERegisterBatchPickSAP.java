package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/*
 * ISERegisterBatchPickSAP mashup class
 * 
 * Wraps the register batch pick mashup used in the 'scan item' step of batch pick.
 * The output is enriched with the refreshed batch line, the DeliveryMethod of the
 * shipment and the variation item details.
 * 
 */

public class ISERegisterBatchPickSAP extends WSCBaseMashup  {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(ISERegisterBatchPickSAP.class.getName());
	
	/*
	 * Delegates to the base implementation without adjusting the input.
	 */
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
				inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
				return inputEl;
			
	}

	/*
	 * a) we call the refreshStoreBatchLineSAP mashup and use the output to adjust 
	 * the output of the mashup. 
	 * b) we find out the DeliveryMethod of the shipmentLine on the batch from the
	 * output of this mashup.
	 * c) Variation details are appended to the output of this mashup.
	 */
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element getSBDetailsInput;
		Element getSBDetailsOutput;
		Element batchLine;
		
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// Builds the refresh input from the register output so that the refreshed line is the one
		// for the item just scanned.
		getSBDetailsInput = getStoreBatchDetailsInput(outEl, uiContext);
		getSBDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.refreshStoreBatchLineSAP", getSBDetailsInput, uiContext);
		
		if(cat.isVerboseEnabled())
			cat.verbose("getSBDetailsOutput:-" + SCXmlUtil.getString(getSBDetailsOutput));
		
		// Only the first StoreBatchLine of the refresh output is used. It gets the DeliveryMethod
		// and variation details below.
		batchLine = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(getSBDetailsOutput, "StoreBatchLines"), "StoreBatchLine");
		
		/*
		 * find out the delivery method.
		 */
		String delMethod = SCXmlUtil.getXpathAttribute(outEl, "//StoreBatch/ShipmentLines/ShipmentLine/Shipment/@DeliveryMethod");
		
		/*
		 * set the derived value to the batch output of mashup
		 */
		batchLine.setAttribute("DeliveryMethod", delMethod);
		
		/*
		 * add variation details
		 */
		ShipmentUtils.appendVariationItemDetails(SCXmlUtil.getChildElement(batchLine, "ItemDetails"), uiContext);
		
		//import the batch line into the output of the mashup.
		SCXmlUtil.importElement(outEl, batchLine);	
		
		if(cat.isVerboseEnabled())
			cat.verbose("mashup output is:-" + SCXmlUtil.getString(outEl));
		return outEl;
	}
	
	/**
	 * Uses the StoreBatchKey and the ItemID and UnitOfMeasure of the first ShipmentLine only. Any
	 * further shipment lines in the output are ignored.
	 */
	private Element getStoreBatchDetailsInput(Element outEl, SCUIContext uiContext){
		
		String storeBatchKey =  outEl.getAttribute("StoreBatchKey"); 
		Element shipmentLineEle = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(outEl, "ShipmentLines"), "ShipmentLine");
		Element inputEle = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
		Element itemEle = SCXmlUtil.createChild(inputEle, "StoreBatchLine");
		
		inputEle.setAttribute("StoreBatchKey", storeBatchKey);
		itemEle.setAttribute("ItemID", shipmentLineEle.getAttribute("ItemID")); 
		itemEle.setAttribute("UnitOfMeasure", shipmentLineEle.getAttribute("UnitOfMeasure"));
		
		return inputEle;
	}
	
	
}
