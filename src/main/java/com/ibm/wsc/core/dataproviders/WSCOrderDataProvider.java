package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

/**
 * WSCOrderDataProvider class is used to set the display desc for EntryType.
 */
public class WSCOrderDataProvider implements ISCUIAdditionalDataProvider {

  /**
   * This method gets the EntryType for the given current element and sets the same in
   * DisplayEntryType attribute of current element, which is further used in UI.
   * 
   * @param context SCUI context object.
   * @param apiInput An Element object representing the input XML document for the current panel.
   * @param apiOutput An Element object representing the output XML document for the current panel.
   * @param interestingElement The current element whose display desc need to be set.
   */
  public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
    // The lookup runs only when EntryType is non-empty and DisplayEntryType is absent, so a value
    // already set is kept.
    if ((interestingElement != null) && 
        (interestingElement.hasAttribute("EntryType")) &&
        (!interestingElement.hasAttribute("DisplayEntryType")) && 
        !(SCUtil.isVoid(interestingElement.getAttribute("EntryType")))) {

      String sCodeValue = interestingElement.getAttribute("EntryType");
      // EntryType is resolved as a YCD_CHANNEL common code, with null passed for both the
      // organization and the last argument.
      String description = WSCDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, "YCD_CHANNEL", null, null);
      
      // An entry type that cannot be resolved is shown as its raw code.
      if (SCUtil.isVoid(description)) {
        description = sCodeValue;
      }
      interestingElement.setAttribute("DisplayEntryType", description);
      
    }
  }
}
