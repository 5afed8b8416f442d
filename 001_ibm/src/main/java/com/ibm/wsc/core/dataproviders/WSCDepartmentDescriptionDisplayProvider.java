/*
 * Fills a DepartmentDisplayDesc attribute on the element the framework passes in, so screens can
 * show department names instead of codes. The organization code comes from WSCDataProviderUtils.
 * If that is void, it comes from the session's CurrentEnterprise element. When the element has a
 * DepartmentList child, the descriptions of all its departments are joined. Otherwise a single
 * DepartmentCode attribute is resolved, but only if no DepartmentDisplayDesc is already present.
 */
package com.ibm.wsc.core.dataproviders;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class WSCDepartmentDescriptionDisplayProvider implements
		ISCUIAdditionalDataProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider
	 * #addAdditionalData(com.sterlingcommerce.ui.web.framework.context.
	 * SCUIContext, org.w3c.dom.Element, org.w3c.dom.Element,
	 * org.w3c.dom.Element)
	 */
	public void addAdditionalData(SCUIContext context, Element apiInput,
			Element apiOutput, Element interestingElement) {

		// With no interesting element, nothing is added.
		if (interestingElement != null) {
			String callingOrgCode = WSCDataProviderUtils.getOrganizationCode(
					apiInput, apiOutput, interestingElement);
			if (SCUtil.isVoid(callingOrgCode)) {
				// check for the organization in the session, as default case
				HttpSession sess = context.getSession();
				// This fallback expects the session to hold a YFCElement under CurrentEnterprise;
				// its CatalogOrganizationCode is used for the lookups.
				YFCElement userElement = (YFCElement) sess
						.getAttribute("CurrentEnterprise");
				callingOrgCode = userElement
						.getAttribute("CatalogOrganizationCode");
			}

			Element departmentListElem = SCXmlUtil.getChildElement(
					interestingElement, "DepartmentList");

			if (!SCUIUtils.isVoid(departmentListElem)) {

				String sDepartmentDescription = "";
				// Each Department child adds its description, or its raw code when the lookup
				// gives nothing.
				ArrayList<Element> departmentElemList = SCXmlUtil.getElements(
						departmentListElem, "Department");

				Iterator<Element> departmentElemListItr = departmentElemList
						.iterator();
				while (departmentElemListItr.hasNext()) {
					String sDepartmentCode = "";
					Element departmentElem = departmentElemListItr.next();
					sDepartmentCode = SCXmlUtil.getAttribute(departmentElem,
							"DepartmentCode");
					String sCurrentDepartmentDescription = WSCDataProviderUtils
							.getDepartmentDescription(context,
									callingOrgCode, sDepartmentCode);

					// Departments with a void code are skipped. For example, codes A (description
					// "Apparel") and B (no description) give "Apparel, B".
					if (!SCUtil.isVoid(sDepartmentCode)) {
						if (!SCUtil.isVoid(sCurrentDepartmentDescription)) {
							if (!SCUtil.isVoid(sDepartmentDescription)) {
								sDepartmentDescription += "," + " "
										+ sCurrentDepartmentDescription;
							} else {
								sDepartmentDescription = sCurrentDepartmentDescription;
							}
						}

						else {
							if (!SCUtil.isVoid(sDepartmentDescription)) {
								sDepartmentDescription += "," + " "
										+ sDepartmentCode;
							} else {
								sDepartmentDescription = sDepartmentCode;
							}
						}
					}
				}
				// The attribute is set even when every code was void, leaving an empty string, and
				// it replaces any earlier value.
				interestingElement.setAttribute("DepartmentDisplayDesc",
						sDepartmentDescription);
			}

			else if (interestingElement.hasAttribute("DepartmentCode")
					&& !interestingElement
							.hasAttribute("DepartmentDisplayDesc")
					&& !SCUtil.isVoid(interestingElement
							.getAttribute("DepartmentCode"))) {
				// This branch runs only without a DepartmentList, and only when a non-void code
				// exists and no display description is already set.
				String departmentCode = interestingElement
						.getAttribute("DepartmentCode");
				String sCurrentDepartmentDescription = WSCDataProviderUtils
						.getDepartmentDescription(context,
								callingOrgCode, departmentCode);
				if (!SCUtil.isVoid(sCurrentDepartmentDescription)) {
					interestingElement.setAttribute("DepartmentDisplayDesc",
							sCurrentDepartmentDescription);
				} else {
					// Without a description, the raw code is shown so the field is never left
					// blank.
					interestingElement.setAttribute("DepartmentDisplayDesc",
							departmentCode);
				}

			}
		}

	}

}
