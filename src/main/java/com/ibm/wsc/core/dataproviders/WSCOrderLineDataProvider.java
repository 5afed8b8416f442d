/*
 * Fills in readable names on an order line element: DeliveryMethodName, ReturnReasonShortDesc and
 * CarrierServiceName, each only when its code attribute is there and the name is not. The return
 * reason step replaces the organization code with the session store's enterprise, so it must run
 * before the carrier step.
 */
package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * This dataprovider populates additional data to the WSC orderLine
 *          
 *          The following information is added to the command output
 *          DeliveryMethodName
 *          ReturnReasonShortDesc
 *          CarrierServiceName
 *          
 */  
@SuppressWarnings({"unchecked"})
public class WSCOrderLineDataProvider  implements ISCUIAdditionalDataProvider {

	// Changes interestingElement in place and returns nothing; with a null element no attribute is
	// touched.
	public void addAdditionalData(SCUIContext aContext,
			Element aInput, 
			Element aOutput,
			Element interestingElement) {
		    		
		if (interestingElement != null) {

			// Starting organization code for the lookups below, worked out from the input, the
			// output and the element.
			String callingOrgCode = WSCDataProviderUtils.getOrganizationCode(aInput, aOutput, interestingElement);
			
			// A name that is already present is never overwritten; the common code lookup passes
			// no organization code.
			if (interestingElement.hasAttribute("DeliveryMethod") && !interestingElement.hasAttribute("DeliveryMethodName") ) {
				
				String temp = WSCDataProviderUtils.getCommonCodeShortDescription(aContext, interestingElement.getAttribute("DeliveryMethod"), "DELIVERY_METHOD", null, null);
				
				// PICK always shows the localized Pickup text in place of its DELIVERY_METHOD
				// description.
				if (SCUIUtils.equals(interestingElement.getAttribute("DeliveryMethod"),"PICK")) {
					
					temp = SCUILocalizationHelper.getString(aContext,"Pickup") ; 
				}
				
				// If neither lookup gave text, DeliveryMethodName stays unset.
				if (!SCUtil.isVoid(temp)) {
					interestingElement.setAttribute("DeliveryMethodName", temp);
				}
			}
			
			if (interestingElement.hasAttribute("ReturnReason") && !interestingElement.hasAttribute("ReturnReasonShortDesc")
					&& !SCUtil.isVoid(interestingElement.getAttribute("ReturnReason"))) {
								
                 String sCodeValue =   interestingElement.getAttribute("ReturnReason");
                 HttpSession sess = aContext.getSession();
                 // Expects the session to hold the store as a YFCElement under CurrentStore.
                 YFCElement currentStore = (YFCElement) sess.getAttribute("CurrentStore");
                 // the store's enterprise also applies to the carrier service lookup below
                 callingOrgCode = currentStore.getAttribute("EnterpriseCode");
								
                 String sCodeShortDesc =   WSCDataProviderUtils.getCommonCodeShortDescription(aContext, interestingElement.getAttribute("ReturnReason"), "RETURN_REASON", callingOrgCode,"");			

					// Falls back to the raw code, so once this branch runs ReturnReasonShortDesc
					// is always set; a code with no RETURN_REASON entry shows as itself.
					if (!SCUtil.isVoid(sCodeShortDesc) ) {
						interestingElement.setAttribute("ReturnReasonShortDesc", sCodeShortDesc);
					} else {
						interestingElement.setAttribute("ReturnReasonShortDesc", sCodeValue);
					}
			}
			
			// The carrier description is stored as returned, with no fallback to the code.
			if ( interestingElement.hasAttribute("CarrierServiceCode") && !interestingElement.hasAttribute("CarrierServiceName")
					&& !SCUtil.isVoid(interestingElement.getAttribute("CarrierServiceCode"))) {
				
				interestingElement.setAttribute("CarrierServiceName",
						WSCDataProviderUtils.getCarrierServiceDescription(aContext, callingOrgCode, interestingElement.getAttribute("CarrierServiceCode")));
			}
		}
	}
}
