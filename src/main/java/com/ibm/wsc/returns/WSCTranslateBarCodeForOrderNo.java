/*
 * Mashup hooks that follow a barcode translation with an order number lookup for returns.
 * massageInput saves the scanned BarCodeData in the UI context. When the translation yields
 * exactly one record, massageOutput searches orders with that value as OrderNo and sets
 * MatchingOrdersCount on the translation's OrderContextualInfo. massageInput must therefore run
 * first in the same UI context.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCTranslateBarCodeForOrderNo extends WSCBaseMashup {

	Logger logger= SCUILoggerHelper.getLogger(WSCTranslateBarCodeForOrderNo.class.getName());
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {


		Element eInput= super.massageInput(inputEl, mashupMetaData, uiContext);

		//keep the barcode data in the UI context for massageOutput
		String barCodeData = SCXmlUtil.getAttribute(eInput, "BarCodeData");
		WSCMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData",this, barCodeData);
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		Element eOutput= super.massageOutput(outEl, mashupMetaData, uiContext);

		Element eTranslations= SCXmlUtil.getChildElement(eOutput, "Translations");
		if(!SCUIUtils.isVoid(eTranslations)){
			Integer numOfTranslations=0;
			try{
				// An unparsable or missing count becomes 0, and any count other than 1 leaves the
				// output exactly as the base class returned it.
				numOfTranslations= Integer.valueOf(((Element)eTranslations).getAttribute("TotalNumberOfRecords"));
			}catch(Exception ex){
				//default to zero records.
			}
			if(numOfTranslations.intValue()==1){
				String barCodeData = (String)WSCMashupUtils.getAttributeFromUIContext(uiContext, "BarCodeData", this, true);
				Element eGetOrderListInput= SCXmlUtil.createDocument("Order").getDocumentElement();
				// The raw scanned text, not a translated value, is used as the order number.
				eGetOrderListInput.setAttribute("OrderNo", barCodeData);
				Element eOrderList=(Element) SCUIMashupHelper.invokeMashup("returnLookup_getOrderListByOrderNo", eGetOrderListInput, uiContext);
				Integer numOfOrders=0;
				try{
					numOfOrders= Integer.valueOf(eOrderList.getAttribute("TotalNumberOfRecords"));
				}catch(Exception ex){
					//default to zero records.
				}
				// With no matching orders the translation is left untouched. Otherwise the count
				// is recorded, and only when exactly one order matches are that Order element and
				// the contextual info passed to SCXmlUtil.setAttributes.
				if(numOfOrders.intValue()>0){
				Element eOrderContextInfo = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eTranslations, "Translation"), "OrderContextualInfo");
				eOrderContextInfo.setAttribute("MatchingOrdersCount", String.valueOf(numOfOrders));
				if(numOfOrders.intValue()==1){
					SCXmlUtil.setAttributes(SCXmlUtil.getChildElement(eOrderList, "Order"), eOrderContextInfo);
				}

				}
			}
		}
		return eOutput;

	}
}
