/*
 * Lists the lines of a shipment that still await receipt and closes the receipt once none remain.
 * massageInput stashes DocumentType and ShipmentKey in the UI context for this mashup and removes
 * only DocumentType from the request. massageOutput drops each fully received ShipmentLine from
 * the fetched output. It adds a not-received quantity to the rest, plus an image URL when item
 * details exist, and records the remaining count. It then either closes the receipt or, when lines
 * remain, calls WSCReceivingUtils.getOpenReceipt on the output.
 */
package com.ibm.wsc.inboundShipment.receiving.product;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCGetNotReceivedItems extends WSCBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetNotReceivedItems.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		if(cat.isVerboseEnabled())
			cat.verbose("eInput in massageInput:-"+SCXmlUtil.getString(eInput));
		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		
		eInput.removeAttribute("DocumentType");
		
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if(cat.isVerboseEnabled())
			cat.verbose("eOutput in massageOutput:-"+SCXmlUtil.getString(eOutput));
		
		String shipmentKey=(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
		String documentType=(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this);
		
		NodeList shpNL=eOutput.getElementsByTagName("ShipmentLine");
		Element shpLine=null;
		// Iterate backwards since fully received lines are removed from the live node list
		for(int i=shpNL.getLength()-1;i>=0;i--){
			shpLine=(Element)shpNL.item(i);
			double qty=SCXmlUtil.getDoubleAttribute(shpLine, "Quantity");
			double recQty=SCXmlUtil.getDoubleAttribute(shpLine, "ReceivedQuantity");
			// A line counts as done once ReceivedQuantity reaches Quantity; removeChild needs each
			// ShipmentLine to be a direct child of the output element.
			if(recQty>=qty){
				eOutput.removeChild(shpLine);
			}
			else{
				Element orderLine=SCXmlUtil.getChildElement(shpLine, "OrderLine");
				Element itemDetails=SCXmlUtil.getChildElement(orderLine, "ItemDetails");
				if(!SCUIUtils.isVoid(itemDetails)){
					Element ePrimaryInfo=SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation");
					shpLine.setAttribute("ImageURL", WSCMashupUtils.getItemImageUrl(ePrimaryInfo));
				}
				// Remainder shown to the user: Quantity 8 with ReceivedQuantity 3 gives a
				// NotReceivedQty of 5.
				SCXmlUtil.setAttribute(shpLine, "NotReceivedQty", qty-recQty);
			}
		}
		// The node list is live, so its length here counts only the lines left after removals.
		SCXmlUtil.setAttribute(eOutput, "TotalNumberOfRecords", shpNL.getLength());
		if(shpNL.getLength()==0){
			// With every line received, a Receipt carrying just ShipmentKey and DocumentType is
			// sent to the close-receipt mashup.
			Element closeReceiptInput=SCXmlUtil.createDocument("Receipt").getDocumentElement();
			closeReceiptInput.setAttribute("ShipmentKey", shipmentKey);
			closeReceiptInput.setAttribute("DocumentType", documentType);
			
			if(cat.isVerboseEnabled())
				cat.verbose("receiveOrderOutput in massageOutput:-"+SCXmlUtil.getString(closeReceiptInput));
			SCUIMashupHelper.invokeMashup("store.views.receiving.closeReceipt", closeReceiptInput, uiContext);
		}
		else{
			WSCReceivingUtils.getOpenReceipt(eOutput, shipmentKey, uiContext);
		}
		
		if(cat.isVerboseEnabled())
			cat.verbose("eOutput in massageOutput:-"+SCXmlUtil.getString(eOutput));
		
		return eOutput;
	}
}
