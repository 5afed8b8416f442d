package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

/**
 * WSCSCACServiceDataProvider class is used to retrive Scac and Service desc for the given current element.
 */
public class WSCSCACServiceDataProvider implements ISCUIAdditionalDataProvider {

  /**
   * This method gets the Scac & Service desc for given current element and sets the same in
   * DisplayScacAndService attribute of current element, which is further used in UI.
   * 
   * @param context SCUI context object.
   * @param apiInput An Element object representing the input XML document for the current panel.
   * @param apiOutput An Element object representing the output XML document for the current panel.
   * @param interestingElement The current element whose display desc need to be set.
   */
  public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
    if (interestingElement != null) {
      // A Receipt is not unwrapped here, so only an element that is itself a Shipment gets
      // DisplayScacAndService.
      Element interestingElementToRefer = interestingElement;
      
      String callingOrgCode = WSCDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElementToRefer);
      // The fallback organization is the EnterpriseCode of the CurrentStore session object.
      if(SCUtil.isVoid(callingOrgCode)) {
        //Get from user session
        YFCElement currentStore = (YFCElement)WSCSessionUtils.getObjFromSession(context.getSession(), "CurrentStore");
        callingOrgCode = currentStore.getAttribute("EnterpriseCode");
      
      }
      
      if (SCUtil.equals(interestingElementToRefer.getNodeName(), "Shipment")) {
        
        String localizedScac = "";
        // The lookup runs only when ScacAndService is non-empty and DisplayScacAndService is
        // absent, so an existing value is kept.
        if (interestingElementToRefer.hasAttribute("ScacAndService") && !interestingElementToRefer.hasAttribute("DisplayScacAndService") && 
            !SCUIUtils.isVoid(interestingElementToRefer.getAttribute("ScacAndService"))) {
          String scacDescription = WSCDataProviderUtils.getScacServiceDescriptionByScac(context, callingOrgCode, interestingElementToRefer.getAttribute("ScacAndService"));
          if (!SCUIUtils.isVoid(scacDescription)) {
            // The description is localized. The attribute is set only when that text is non-empty,
            // with no fallback to the raw ScacAndService value.
            localizedScac = SCUILocalizationHelper.getDBString(context, scacDescription);
          }
          if (!SCUIUtils.isVoid(localizedScac)) {
            interestingElementToRefer.setAttribute("DisplayScacAndService", localizedScac);
          }
        }
      }
    }
  }
}
