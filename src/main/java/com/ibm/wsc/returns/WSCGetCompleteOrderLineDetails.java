/*
 * Prepares the order-line query for return entry. massageInput moves SkipRuleAndViolation from the
 * request into the UI context. Unless the flag is "true", it looks up the
 * YCD_SHOW_RESHIP_ON_RETURN_ENTRY rule. When that rule's value is "N", it adds
 * ReshipParentLineKeyQryType=ISNULL so the query keeps only lines without a reship parent.
 * Subclasses read the stored flag back in their output step.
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

public class WSCGetCompleteOrderLineDetails extends WSCBaseMashup {
	Logger logger = SCUILoggerHelper.getLogger(WSCGetCompleteOrderLineDetails.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		String skipRule = eInput.getAttribute("SkipRuleAndViolation");
		// A missing attribute is stored as the empty string, which counts as not skipped.
		WSCMashupUtils.addAttributeToUIContext(uiContext, "SkipRuleAndViolation", this, skipRule);
		eInput.removeAttribute("SkipRuleAndViolation");

		// Adding a conditional logic to filter out reships on return orders

		if(!SCUIUtils.equals("true", skipRule)){
			Element ruleElement = SCXmlUtil.createDocument("Rules").getDocumentElement();
			ruleElement.setAttribute("RuleSetFieldName", "YCD_SHOW_RESHIP_ON_RETURN_ENTRY");
			Element ruleDetailsElem = (Element) SCUIMashupHelper.invokeMashup("orderDetails_getRuleDetails", ruleElement, uiContext);
			// A missing rule, or any value other than "N", leaves the query unfiltered.
			if(!SCUIUtils.isVoid(ruleDetailsElem) && SCUIUtils.equals("N", SCXmlUtil.getAttribute(ruleDetailsElem, "RuleSetValue"))){
				eInput.setAttribute("ReshipParentLineKeyQryType", "ISNULL");
			}
		}
		return eInput;
	}
}
