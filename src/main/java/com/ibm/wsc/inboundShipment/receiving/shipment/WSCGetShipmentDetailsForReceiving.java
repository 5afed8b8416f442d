/*
 * Adds receiving-screen fields to a shipment details result: a readable order number,
 * ReceivingAllowed and ReceiptClosed flags, and the CaseContentEntryRequired preference. The
 * preference comes from a second mashup call keyed by the shipment's document type and its buyer
 * and seller organizations. The returned element therefore combines the base output with data from
 * that call.
 */
package com.ibm.wsc.inboundShipment.receiving.shipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * Mashup that adds to the shipment details the display order number, whether
 * receiving is allowed, whether the receipt is closed and the case content
 * entry preference.
 */
public class WSCGetShipmentDetailsForReceiving extends WSCBaseMashup {

    private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetShipmentDetailsForReceiving.class.getName());

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput(org.w3c.dom.Element
     * , com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
     * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
     */
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        if (SCUtil.isVoid(eOutput)) {
            return null;
        }

        String displayOrderNo_cnst = SCXmlUtil.getAttribute(eOutput, "DisplayOrderNo");
        // The DisplayOrderNo value is read as a list separated by "|" and rendered with ", "
        // between entries.
        String displayOrderNo = ShipmentUtils.getDisplayOrderNo(displayOrderNo_cnst, "|",
                ", ", false);

        // When the helper returns the MULTIPLE marker, it is replaced by its localized text; any
        // other value is shown as returned.
        if ("MULTIPLE".equals(displayOrderNo)) {
            displayOrderNo = SCUILocalizationHelper.getString(uiContext, displayOrderNo);
        }

        SCXmlUtil.setAttribute(eOutput, "DisplayOrderNoDesc", displayOrderNo);

        boolean isReceivingAllowed = WSCReceivingUtils.isReceivingAllowedForShipment(eOutput);
        if (isReceivingAllowed) {
            eOutput.setAttribute("ReceivingAllowed", "Y");
        } else {
            eOutput.setAttribute("ReceivingAllowed", "N");
        }
        
        // ReceiptClosed is the inverse of this result: an open receipt for the shipment key gives
        // N, and no open receipt gives Y.
        boolean receiptOpen = WSCReceivingUtils.getOpenReceipt(eOutput, eOutput.getAttribute("ShipmentKey"), uiContext);
        if(receiptOpen){
        	eOutput.setAttribute("ReceiptClosed", "N");
        } else {
        	eOutput.setAttribute("ReceiptClosed", "Y");
        }

        // A separate document holds the preference query. Its fields are copied from the shipment,
        // so the preference matches the shipment's document type and its buyer and seller
        // organizations.
        Element getRecPrefInput = SCXmlUtil.createDocument("ReceivingPreference").getDocumentElement();
		getRecPrefInput.setAttribute("DocumentType", eOutput.getAttribute("DocumentType"));
		getRecPrefInput.setAttribute("BuyerOrganizationCode", eOutput.getAttribute("BuyerOrganizationCode"));
		getRecPrefInput.setAttribute("SellerOrganizationCode", eOutput.getAttribute("SellerOrganizationCode"));
		
		cat.verbose("Input to getReceivingPreferences:-"+SCXmlUtil.getString(getRecPrefInput));
        Element getRecPrefOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.home.getReceivingPreferencesByDocumentType", 
				getRecPrefInput, uiContext);
        
        if (cat.isVerboseEnabled()) {
			cat.verbose("Output of getReceivingPreferences:-"
					+ SCXmlUtil.getString(getRecPrefOutput));
        }
        
        // Only CaseContentEntryRequired is taken from the preference output. If that attribute is
        // absent, DOM getAttribute yields an empty string, which is what gets set.
        eOutput.setAttribute("CaseContentEntryRequired", getRecPrefOutput.getAttribute("CaseContentEntryRequired"));
        
        

        if (cat.isVerboseEnabled()) {
            cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
        }
        return eOutput;
    }

}
