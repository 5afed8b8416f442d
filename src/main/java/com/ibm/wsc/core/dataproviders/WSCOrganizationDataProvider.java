package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

/**
 * WSCOrganizationDataProvider class is used to retrieve the Name of Node/Seller for the given current element.
 */
public class WSCOrganizationDataProvider implements ISCUIAdditionalDataProvider {

  /**
   * This method gets the Name of Node/Seller for the given current element and set it in the respective Name attribute.
   * 
   * @param context SCUI context object.
   * @param apiInput An Element object representing the input XML document for the current panel.
   * @param apiOutput An Element object representing the output XML document for the current panel.
   * @param interestingElement The current element whose display desc need to be set.
   */
  public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
    if (interestingElement != null) {
      Element interestingElementToRefer = interestingElement;
      // For a Receipt, the seller and node names are read from and written to its Shipment child.
      // The WorkOrder check below still reads the element itself.
      if(SCUtil.equals(interestingElement.getNodeName(), "Receipt")) {
        interestingElementToRefer = SCXmlUtil.getChildElement(interestingElement, "Shipment");
        if (interestingElementToRefer == null) {
          return;
        }
      }
      
      // Seller Name
      if ((interestingElementToRefer.hasAttribute("SellerOrganizationCode")) &&
              (!SCUtil.isVoid(interestingElementToRefer.getAttribute("SellerOrganizationCode"))) &&
              !interestingElementToRefer.hasAttribute("SellerOrganizationName")) {

        // A name is looked up only when its code is non-empty and the name attribute is absent. An
        // empty result leaves the attribute unset, with no fallback to the code.
        String orgName = WSCDataProviderUtils.getOrganizationName(context, interestingElementToRefer.getAttribute("SellerOrganizationCode"));
        if (!SCUtil.isVoid(orgName)) {
          interestingElementToRefer.setAttribute("SellerOrganizationName", orgName);
        }
      }
      
      // Node Name
      if ((interestingElementToRefer.hasAttribute("ReceivingNode")) &&
              (!SCUtil.isVoid(interestingElementToRefer.getAttribute("ReceivingNode"))) &&
              !interestingElementToRefer.hasAttribute("ReceivingNodeName")) {
        
        String orgName = WSCDataProviderUtils.getOrganizationName(context, interestingElementToRefer.getAttribute("ReceivingNode"));
        if (!SCUtil.isVoid(orgName)) {
          interestingElementToRefer.setAttribute("ReceivingNodeName", orgName);
        }
      }
      
      // Node business calendar for work orders
      if (SCUtil.equals(interestingElement.getNodeName(), "WorkOrder") && (interestingElement.hasAttribute("NodeKey")) &&
              (!SCUtil.isVoid(interestingElement.getAttribute("NodeKey")))) {
        // Only a WorkOrder with a non-empty NodeKey gets NodeBusinessCalendarKey. It is set only
        // when the lookup returns a value, and it replaces any existing value.
        String businessCalendarKey = WSCDataProviderUtils.getNodeBusinessCalendarKey(context, interestingElement.getAttribute("NodeKey"));
        if (!SCUtil.isVoid(businessCalendarKey)) {
            interestingElement.setAttribute("NodeBusinessCalendarKey", businessCalendarKey);
        }
      }
    }
  }
}
