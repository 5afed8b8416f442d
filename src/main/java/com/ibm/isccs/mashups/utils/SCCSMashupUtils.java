package com.ibm.isccs.mashups.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import org.w3c.dom.Element;

/**
 * Call-center order list helpers. Its other members moved to WSCMashupUtils.
 */
public class SCCSMashupUtils {

	/**
	 * The search screens send the chosen hold type as HoldType on the order list input; the order
	 * list API filters on holds through an OrderHoldType child with the hold type and the status of
	 * a hold in force (1100), so the attribute moves into that child and HoldFlag is set. An empty
	 * HoldType is dropped; an input without one stays as it is.
	 */
	public static void processOrderListHoldType(Element apiInput, SCUIContext uiContext) {
		if (SCUtil.isVoid(apiInput) || !apiInput.hasAttribute("HoldType")) {
			return;
		}
		String holdType = apiInput.getAttribute("HoldType");
		apiInput.removeAttribute("HoldType");
		if (!SCUtil.isVoid(holdType)) {
			Element eOrderHoldType = SCXmlUtil.getChildElement(apiInput, "OrderHoldType", true);
			eOrderHoldType.setAttribute("HoldType", holdType);
			eOrderHoldType.setAttribute("Status", "1100");
			apiInput.setAttribute("HoldFlag", "Y");
		}
	}
}
