package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

/**
 * WSCSCACDataProvider class is used to retrieve the Scac desc for given scac code.
 */
public class WSCSCACDataProvider implements ISCUIAdditionalDataProvider {

  /**
   * This method gets the Scac desc for given current element and sets the same in
   * DisplaySCAC attribute of current element, which is further used in UI.
   * 
   * @param context SCUI context object.
   * @param apiInput An Element object representing the input XML document for the current panel.
   * @param apiOutput An Element object representing the output XML document for the current panel.
   * @param interestingElement The current element whose display desc need to be set.
   */
  public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
    if (interestingElement != null) {
      Element interestingElementToRefer = interestingElement;
      // For a Receipt, both the organization code and the SCAC are taken from its Shipment child.
      if(SCUtil.equals(interestingElement.getNodeName(), "Receipt")) {
        interestingElementToRefer = SCXmlUtil.getChildElement(interestingElement, "Shipment");
        if (interestingElementToRefer == null) {
          return;
        }
      }
      
      String callingOrgCode = WSCDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElementToRefer);
      // The fallback organization is the EnterpriseCode of the CurrentUser session element.
      if(SCUtil.isVoid(callingOrgCode)) {
        //Get from user session
        YFCElement userElement = (YFCElement) context.getSession().getAttribute("CurrentUser");
        callingOrgCode = userElement.getAttribute("EnterpriseCode");
      
      }
      
      // Only a Shipment, given directly or found under a Receipt, gets DisplaySCAC.
      if (SCUtil.equals(interestingElementToRefer.getNodeName(), "Shipment")) {
        
        String localizedScac = "";
        // The lookup is skipped when DisplaySCAC already exists or SCAC is empty, so an existing
        // value is kept.
        if (interestingElementToRefer.hasAttribute("SCAC") && !interestingElementToRefer.hasAttribute("DisplaySCAC") && 
            !SCUIUtils.isVoid(interestingElementToRefer.getAttribute("SCAC"))) {
          String scacDescription = WSCDataProviderUtils.getScacDescriptionByScac(context, callingOrgCode, interestingElementToRefer.getAttribute("SCAC"));
          if (!SCUIUtils.isVoid(scacDescription)) {
            // The description is passed through the localization helper. DisplaySCAC is set only
            // when the localized text is non-empty, with no fallback to the raw SCAC.
            localizedScac = SCUILocalizationHelper.getDBString(context, scacDescription);
          }
          if (!SCUIUtils.isVoid(localizedScac)) {
            interestingElementToRefer.setAttribute("DisplaySCAC", localizedScac);
          }
        }
      }
    }
  }
}
