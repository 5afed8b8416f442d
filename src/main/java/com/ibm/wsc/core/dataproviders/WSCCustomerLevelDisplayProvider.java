package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * WSCCustomerLevelDisplayProvider class is used to set display desc for given customer level code.
 */
public class WSCCustomerLevelDisplayProvider implements ISCUIAdditionalDataProvider {

  /**
   * This method gets the Customer level desc for given current element and sets the same in
   * CustomerLevelDesc attribute of current element, which is further used in UI.
   * 
   * @param context SCUI context object.
   * @param apiInput An Element object representing the input XML document for the current panel.
   * @param apiOutput An Element object representing the output XML document for the current panel.
   * @param interestingElement The current element whose display desc need to be set.
   */
  public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
    // Runs only when CustomerLevel is non-empty and CustomerLevelDesc is absent. A description
    // already present is never overwritten, and repeat calls do no lookup.
    if ((interestingElement != null) && 
        (interestingElement.hasAttribute("CustomerLevel")) &&
        (!interestingElement.hasAttribute("CustomerLevelDesc")) && 
        !(SCUtil.isVoid(interestingElement.getAttribute("CustomerLevel")))) {

      String callingOrgCode = WSCDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);
      // When no organization code comes from the input, the output or the element, the
      // EnterpriseCode of the CurrentStore session element is used for the lookup.
      if(SCUtil.isVoid(callingOrgCode)) {
        //Get from user session
        HttpSession sess = context.getSession();     
        YFCElement userElement = (YFCElement) sess.getAttribute("CurrentStore");
        callingOrgCode = userElement.getAttribute("EnterpriseCode");
      
      }
      
      String sCodeValue = interestingElement.getAttribute("CustomerLevel");
      String description = WSCDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, "CUSTOMER_LEVEL", callingOrgCode, "");
      
      // When no description is found the raw code is shown, so CustomerLevelDesc is always set
      // once the guard above passes.
      if (!SCUtil.isVoid(description)) {
        interestingElement.setAttribute("CustomerLevelDesc", description);
      }
      else
      {
        interestingElement.setAttribute("CustomerLevelDesc", sCodeValue);
      }
    }
  }
}
