/*
 * Narrows a receipt-line list request to damaged lines. massageInput takes DocumentType off the
 * input. When that value is present, appendDamagedDispositionCode adds a ComplexQuery whose Or
 * holds one DispositionCode expression for each code returned for that document type. Without a
 * DocumentType no filter is added, so the request is sent without this filter.
 */
package com.ibm.wsc.inboundShipment.receiving.shipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 *	Appends DispositionCode list to the API input to return all Damaged Receiving Lines.
 */
public class WSCGetDamagedReceiptLineList extends WSCBaseMashup{
	
	private static YFCLogCategory cat = YFCLogCategory
	.instance(WSCGetDamagedReceiptLineList.class.getName());
	
	/* (non-Javadoc)
	 * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eInput)) {
			return null;
		}
		
		String shipmentDocumentType = SCXmlUtil.getAttribute(eInput, "DocumentType");
		// DocumentType is removed before the API call whether or not it was set, because it is
		// used only to look up the disposition codes.
		eInput.removeAttribute("DocumentType");
		if (!SCUIUtils.isVoid(shipmentDocumentType)) {
			appendDamagedDispositionCode(eInput, shipmentDocumentType, uiContext);
		}
		if(cat.isDebugEnabled()) {
			cat.debug("Mashup Input : "+SCXmlUtil.getString(eInput));
		}
		return eInput;
	}

	private void appendDamagedDispositionCode(Element eInput, String documentType, 
			SCUIContext uiContext) {
		// Builds ComplexQuery/Or/Exp so that a line matches when its DispositionCode equals any
		// listed code; for example, codes A and B give two Exp children under one Or. An empty
		// code list leaves the Or with no Exp children.
		Element eRoot = SCXmlUtil.createChild(eInput, "ComplexQuery");
		Element eOr = SCXmlUtil.createChild(eRoot, "Or");
        List<String> damageDispositionList = WSCReceivingUtils.getDamagedDispositionCodeList(documentType, uiContext);
        Iterator<String> itr = damageDispositionList.iterator();
        while (itr.hasNext()) {
        	String damageDispositionCode = itr.next();
        	Element eExpression = SCXmlUtil.createChild(eOr, "Exp");
        	eExpression.setAttribute("Name", "DispositionCode");
        	eExpression.setAttribute("Value", damageDispositionCode);
        }
	}
	
}
