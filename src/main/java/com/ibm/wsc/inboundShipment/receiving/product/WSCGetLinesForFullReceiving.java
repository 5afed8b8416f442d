/*
 * Receives every outstanding quantity on one shipment in a single step, records a note on the
 * shipment and closes the receipt. massageInput stashes DefaultDispositionCode, DocumentType,
 * ShipmentKey and NoteText in the UI context for this mashup and strips all but ShipmentKey from
 * the request that fetches the shipment lines. massageOutput reads those values back and builds a
 * Receipt from the lines still short of their quantity, receiving it if it has any lines. It then
 * calls the change-shipment mashup with the note and finally the close-receipt mashup, returning
 * the fetched output stamped with ShipmentKey.
 */
package com.ibm.wsc.inboundShipment.receiving.product;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCGetLinesForFullReceiving extends WSCBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetLinesForFullReceiving.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		if(cat.isVerboseEnabled())
			cat.verbose("eInput in massageInput:-"+SCXmlUtil.getString(eInput));
		
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DefaultDispositionCode", this,
				SCXmlUtil.getAttribute(eInput, "DefaultDispositionCode"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		WSCMashupUtils.addAttributeToUIContext(uiContext, "NoteText", this,
				SCXmlUtil.getAttribute(eInput, "NoteText"));

		// ShipmentKey stays on the request, unlike the other three attributes, so the
		// shipment-line fetch still sees it.
		eInput.removeAttribute("DocumentType");
		eInput.removeAttribute("DefaultDispositionCode");
		eInput.removeAttribute("NoteText");
		
		return eInput;
	}
	
	/**
	 * Builds a Receipt input with one ReceiptLine per shipment line that is not yet fully
	 * received, using the stashed DocumentType and DefaultDispositionCode; the caller passes in
	 * ShipmentKey.
	 */
	private Element formInputToReceiveOrderAPI(SCUIContext uiContext,Element getShpLinesOutput,String shpKey){
		String defDispCode=(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "DefaultDispositionCode", this);
		String docType=(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this);
		
		Element receiveOrderInput=SCXmlUtil.createDocument("Receipt").getDocumentElement();
		receiveOrderInput.setAttribute("ShipmentKey", shpKey);
		receiveOrderInput.setAttribute("DocumentType", docType);
		
		Element receiptLines=SCXmlUtil.createChild(receiveOrderInput,"ReceiptLines");
		NodeList shpNL=getShpLinesOutput.getElementsByTagName("ShipmentLine");
		Element shpLine=null;
		for (int i=0;i<shpNL.getLength();i++){
			shpLine=(Element)shpNL.item(i);
			double qty=SCXmlUtil.getDoubleAttribute(shpLine,"Quantity");
			double recQty=SCXmlUtil.getDoubleAttribute(shpLine,"ReceivedQuantity");
			// Only lines with something left are included, and each asks for the remainder:
			// Quantity 10 with ReceivedQuantity 4 yields a ReceiptLine of 6, while 5 of 5 is
			// skipped.
			if(recQty<qty){
				Element recLine=SCXmlUtil.createChild(receiptLines,"ReceiptLine");
				recLine.setAttribute("ItemID", shpLine.getAttribute("ItemID"));
				recLine.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
				recLine.setAttribute("UnitOfMeasure", shpLine.getAttribute("UnitOfMeasure"));
				recLine.setAttribute("DispositionCode", defDispCode);
				SCXmlUtil.setAttribute(recLine,"Quantity",qty-recQty);
			}
		}
		if(cat.isVerboseEnabled())
			cat.verbose("receiveOrderInput in formInputToReceiveOrderAPI:-"+SCXmlUtil.getString(receiveOrderInput));
		
		return receiveOrderInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if(cat.isVerboseEnabled())
			cat.verbose("eOutput in massageOutput:-"+SCXmlUtil.getString(eOutput));
		
		String shpKey=(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
		String shpNoteText=(String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "NoteText", this);
		
		Element receiveOrderInput=formInputToReceiveOrderAPI(uiContext,eOutput,shpKey);
		Element receiveOrderOutput=null;
		// With no ReceiptLine there is nothing left to receive, so the receive mashup is skipped.
		if(receiveOrderInput.getElementsByTagName("ReceiptLine").getLength()>0)
			receiveOrderOutput=(Element)SCUIMashupHelper.invokeMashup("store.views.receiving.receiveOrderForFullReceiving", receiveOrderInput, uiContext);
		else
		{
			// Nothing left to receive: drop the empty ReceiptLines element before closing the receipt
			receiveOrderOutput=receiveOrderInput;
			// ReceiptLines is the only child put on the Receipt, so removing the first child
			// leaves just ShipmentKey and DocumentType for closeReceipt.
			receiveOrderOutput.removeChild(receiveOrderOutput.getFirstChild());
		}
		
		Element changeShipmentInput=SCXmlUtil.createDocument("Shipment").getDocumentElement();
		changeShipmentInput.setAttribute("ShipmentKey", shpKey);
		// The note is nested as Shipment/Notes/Note under the same ShipmentKey.
		Element note=SCXmlUtil.createChild(SCXmlUtil.createChild(changeShipmentInput, "Notes"), "Note");
		note.setAttribute("NoteText", shpNoteText);
		
		if(cat.isVerboseEnabled())
			cat.verbose("changeShipmentInput in massageOutput:-"+SCXmlUtil.getString(changeShipmentInput));
		Element changeShipmentOutput=(Element)SCUIMashupHelper.invokeMashup("store.views.receiving.changeShipmentForFullReceiving", changeShipmentInput, uiContext);
		if(cat.isVerboseEnabled())
			cat.verbose("changeShipmentOutput in massageOutput:-"+SCXmlUtil.getString(changeShipmentOutput));
		
		if(cat.isVerboseEnabled())
			cat.verbose("receiveOrderOutput in massageOutput:-"+SCXmlUtil.getString(receiveOrderOutput));
		// Closing runs last, after receiving and the note update, on either the receive output or
		// the trimmed Receipt input.
		SCUIMashupHelper.invokeMashup("store.views.receiving.closeReceipt", receiveOrderOutput, uiContext);
		eOutput.setAttribute("ShipmentKey", shpKey);
		if(cat.isVerboseEnabled())
			cat.verbose("eOutput in massageOutput:-"+SCXmlUtil.getString(eOutput));
		
		return eOutput;
	}
}
