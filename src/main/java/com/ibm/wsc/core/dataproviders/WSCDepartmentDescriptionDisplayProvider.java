package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * WSCDepartmentDescriptionDisplayProvider class is used to set the display desc for all Department codes which are configured for the Ent for the given current element.
 */
public class WSCDepartmentDescriptionDisplayProvider implements ISCUIAdditionalDataProvider {

  /**
   * This method gets the Department levels which are configured for the Organization to which current element belongs to and sets the same in
   * DepartmentDisplayDesc attribute of current element, which is further used in UI.
   * 
   * @param context SCUI context object.
   * @param apiInput An Element object representing the input XML document for the current panel.
   * @param apiOutput An Element object representing the output XML document for the current panel.
   * @param interestingElement The current element whose display desc need to be set.
   */
  public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
    // The only guard is a non-null element. When a DepartmentList is present,
    // DepartmentDisplayDesc is rebuilt even if it is already set.
    if ((interestingElement != null) ) {

      //Look for Organization code in the current element, if it does not exist get the current enterprise catalog organization code from session.
      String callingOrgCode = WSCDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);
      // The fallback organization is the CatalogOrganizationCode of the CurrentEnterprise session
      // element.
      if(SCUtil.isVoid(callingOrgCode)) {
        //Get from user session
        HttpSession sess = context.getSession();     
        YFCElement userElement = (YFCElement) sess.getAttribute("CurrentEnterprise");
        callingOrgCode = userElement.getAttribute("CatalogOrganizationCode");
      
      }
     
      // A DepartmentList child takes precedence; the single DepartmentCode attribute is used only
      // when no list exists.
      Element departmentListElem = SCXmlUtil.getChildElement(interestingElement,"DepartmentList"); 
      if (!SCUIUtils.isVoid(departmentListElem)) {
    	  String sDepartmentDescription = "";
    	  ArrayList<Element> departmentElemList = SCXmlUtil.getElements(departmentListElem, "Department");
    	  for (Element departmentElem : departmentElemList) {
    		  String sDepartmentCode = "";
    		  sDepartmentCode = SCXmlUtil.getAttribute(departmentElem, "DepartmentCode");
    		  String sCurrentDepartmentDescription = WSCDataProviderUtils.getDepartmentDescription(context, callingOrgCode, sDepartmentCode);
  		  	  // Entries with an empty DepartmentCode add nothing. Every other entry adds its
  		  	  // description, or its code when none is found, joined by ", ". For example, D1
  		  	  // described as "Shoes" and D2 with no description give "Shoes, D2".
  		  	  if(!SCUtil.isVoid(sDepartmentCode)) {
		          if (!SCUtil.isVoid(sCurrentDepartmentDescription)) {
		        	  if(!SCUtil.isVoid(sDepartmentDescription))
		              {
		        		  sDepartmentDescription = sDepartmentDescription + ", " + sCurrentDepartmentDescription;
		              }
		              else
		              { 
		            	  sDepartmentDescription = sCurrentDepartmentDescription;
		              }
	      			} else {
	      				if(!SCUtil.isVoid(sDepartmentDescription))
	      				{
	      					sDepartmentDescription = sDepartmentDescription + ", " + sDepartmentCode;
	      				}
	      				else
	      				{
	      					sDepartmentDescription = sDepartmentCode;
	      				}
	      			}
  		  	  }
    	  }
    	  // An empty list, or one holding only empty codes, sets the attribute to an empty string.
    	  interestingElement.setAttribute("DepartmentDisplayDesc", sDepartmentDescription);
      } else {
	      // In the single-code case an existing DepartmentDisplayDesc is kept, and the raw code is
	      // shown when no description is found.
	      if ((interestingElement.hasAttribute("DepartmentCode")) &&
	              (!interestingElement.hasAttribute("DepartmentDisplayDesc")) && 
	              !(SCUtil.isVoid(interestingElement.getAttribute("DepartmentCode")))) {
	    	  	   
	    	   String departmentCode = interestingElement.getAttribute("DepartmentCode");
		      String  sCurrentDepartmentDescription = WSCDataProviderUtils.getDepartmentDescription(context, callingOrgCode, departmentCode);
	    	  
		      if (!SCUtil.isVoid(sCurrentDepartmentDescription)) {
		        interestingElement.setAttribute("DepartmentDisplayDesc", sCurrentDepartmentDescription);
		      } else {
		        interestingElement.setAttribute("DepartmentDisplayDesc", departmentCode);
		      }
	      }	    	    
	  }
    }
  }
}
