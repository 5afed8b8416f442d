/*
 * Cleans the input for the paginated customer search. After the parent's API-input step, it drops
 * every empty attribute from the first CustomerPaymentMethod under CustomerPaymentMethodList. If
 * no attributes remain, it removes that element entirely, so only filled payment fields reach the
 * API.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCGetCustomerListForReturns extends WSCBasePaginatedMashup{

	@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(inputEl, mashupMetaData, uiContext);
		Element customerPayList = SCXmlUtil.getChildElement(inputEl, "CustomerPaymentMethodList");
		if(!SCUtil.isVoid(customerPayList)){
			Element custPay = SCXmlUtil.getChildElement(customerPayList, "CustomerPaymentMethod");
			if(SCUtil.isVoid(custPay)) return;
			// Counts down because removing an attribute shifts the indexes of the attributes after
			// it; counting up would skip some of them.
			for(int i = custPay.getAttributes().getLength()-1; i >= 0; i--){
				String sAttribute = custPay.getAttributes().item(i).getNodeName();
				if(SCUtil.isVoid(custPay.getAttribute(sAttribute)))
					custPay.removeAttribute(sAttribute);
			}
			if(custPay.getAttributes().getLength() == 0)
				customerPayList.removeChild(custPay);
		}
	}
}
