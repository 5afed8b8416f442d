/*
 * Adds an AssignedToUsername attribute to the passed element by resolving its AssignedToUserId
 * through WSCDataProviderUtils.getUserNameById. The organization code comes from the API data, or
 * else from the session's CurrentUser EnterpriseCode. When no name is found, the user id itself is
 * shown.
 */
package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

public class WSCUsernameDisplayProvider implements ISCUIAdditionalDataProvider {

	/*
	 * (non-Javadoc)
	 * @see com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider#addAdditionalData(com.sterlingcommerce.ui.web.framework.context.SCUIContext, org.w3c.dom.Element, org.w3c.dom.Element, org.w3c.dom.Element)
	 */
	public void addAdditionalData(SCUIContext context, Element apiInput,
			Element apiOutput, Element interestingElement) {
		
		// Returns early when there is no element, when it has no AssignedToUserId or that
		// attribute is void, or when AssignedToUsername is already present, so an existing name is
		// never overwritten.
		if((interestingElement == null)|| 
				(interestingElement != null && !interestingElement.hasAttribute("AssignedToUserId"))||
					(interestingElement != null && interestingElement.hasAttribute("AssignedToUserId") && (interestingElement.hasAttribute("AssignedToUsername")||
						(SCUtil.isVoid(interestingElement.getAttribute("AssignedToUserId")))))){
			return;
		}
		
		String sCodeValue = interestingElement.getAttribute("AssignedToUserId");		
		String sOrgCode = WSCDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);
		if (SCUtil.isVoid(sOrgCode)) {
			// check for the organization in the session, as default case
			YFCElement userElement = (YFCElement) context.getSession().getAttribute("CurrentUser");
			sOrgCode = userElement.getAttribute("EnterpriseCode");
		}
		
		String username = WSCDataProviderUtils.getUserNameById(context,sCodeValue, sOrgCode);
		if(!SCUtil.isVoid(username)){
			interestingElement.setAttribute("AssignedToUsername",username);
		}else{
			// No name was found, so the id is written to keep the display filled.
			interestingElement.setAttribute("AssignedToUsername",sCodeValue);
		}
			
	}

}
