/*
 * Fills in a display name for the user an element is assigned to. It acts only when the element
 * has a non-blank AssignedToUserId and no AssignedToUsername yet. It looks the name up within the
 * signed-in user's enterprise and writes it back, falling back to the id itself.
 */
package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

public class WSCUsernameDisplayProvider implements ISCUIAdditionalDataProvider{

	@Override
	public void addAdditionalData(SCUIContext uiContext, Element inputXmlData,Element resultXmlData, Element xmlDataToTransform) {

        if (xmlDataToTransform != null && xmlDataToTransform.hasAttribute("AssignedToUserId")
              && !xmlDataToTransform.hasAttribute("AssignedToUsername")
              && !SCUtil.isVoid(xmlDataToTransform.getAttribute("AssignedToUserId"))){
              String sCodeValue = xmlDataToTransform.getAttribute("AssignedToUserId");
              // The lookup is scoped by the EnterpriseCode of the YFCElement stored in the session
              // under "CurrentUser", not by any attribute of the transformed element.
              YFCElement el = (YFCElement) uiContext.getSession().getAttribute("CurrentUser");
              String sOrgCode = el.getAttribute("EnterpriseCode");
              if (!SCUtil.isVoid(sCodeValue))
              {
                     String username = WSCDataProviderUtils.getUserNameById(uiContext,sCodeValue,sOrgCode);
                     if (!SCUtil.isVoid((username))){
                    	xmlDataToTransform.setAttribute("AssignedToUsername", username);
                     }
                     else{
                    	 // A blank lookup result still sets the attribute, so once this branch
                    	 // runs, AssignedToUsername is always present and shows at least the raw
                    	 // id.
                    	 xmlDataToTransform.setAttribute("AssignedToUsername", sCodeValue);
                     }
              }
        }
		
	}

}
