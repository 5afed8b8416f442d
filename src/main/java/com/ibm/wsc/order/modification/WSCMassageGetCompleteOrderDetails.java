/*
 * Enriches complete order details for the UI; a void output is returned unchanged. It looks up the
 * seller organization's hierarchy and sets isOrgRoleNode to Y when any listed role has RoleKey
 * NODE, ignoring case. It blanks whitespace-only customer fields, applies the promotions flag, and
 * massages every OrderLine through OrderUtils.
 */
package com.ibm.wsc.order.modification;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is used to massage order details and restructure output xml
 * 
 */
@SuppressWarnings("serial")
public class WSCMassageGetCompleteOrderDetails extends WSCBaseMashup {
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (!SCUtil.isVoid(outEl)) {
			/*
			* Flag the order when the seller organization has the NODE role
			*/
			String isOrgRoleNode = "N";
			String sSellerOrganizationCode = outEl.getAttribute("SellerOrganizationCode");
			
			Element eOrgRoleListInput = SCXmlUtil.createDocument("Organization").getDocumentElement();
			eOrgRoleListInput.setAttribute("OrganizationCode",sSellerOrganizationCode);
			// One extra mashup call is made per order; a void result leaves the flag at N.
			Element eOrgRoleListOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.order.modification.getOrganizationHierarchy", eOrgRoleListInput, uiContext);
			 if (!SCUIUtils.isVoid(eOrgRoleListOutput)) {
				 // Roles are read from the children of the result's first child element.
				 Element eOrgRoleList = SCXmlUtil.getFirstChildElement(eOrgRoleListOutput );
				 List<Element> lOrgRoles = SCXmlUtil.getChildrenList(eOrgRoleList);
				 if (null != lOrgRoles && lOrgRoles.size() > 0 ) {
					 for (int i=0; i< lOrgRoles.size(); i++) {
						 Element eOrgRoleElement = lOrgRoles.get(i);
						 String aRoleKey = eOrgRoleElement.getAttribute("RoleKey");
						 if (aRoleKey.equalsIgnoreCase("NODE")) {
							 isOrgRoleNode = "Y" ; 
						 }
					 }
				 }				 			 
			 
			 }

			
			outEl.setAttribute(
					"isOrgRoleNode", isOrgRoleNode);


			String customerFirstName = outEl.getAttribute("CustomerFirstName");
			String customerLastName = outEl.getAttribute("CustomerLastName");
			String customerPhoneNo = outEl.getAttribute("CustomerPhoneNo");
			String customerZipCode = outEl.getAttribute("CustomerZipCode");

			// DOM getAttribute returns an empty string when the attribute is absent. So a missing
			// field is added as empty, and a value such as three spaces is replaced with empty.
			if (customerFirstName.trim().length() <= 0) {
				outEl.setAttribute("CustomerFirstName", "");
			}

			if (customerLastName.trim().length() <= 0) {
				outEl.setAttribute("CustomerLastName", "");
			}

			if (customerPhoneNo.trim().length() <= 0) {
				outEl.setAttribute("CustomerPhoneNo", "");
			}

			if (customerZipCode.trim().length() <= 0) {
				outEl.setAttribute("CustomerZipCode", "");
			}
			
			OrderUtils.applyPromotionsAppliedFlag(uiContext, outEl);
			// Massage each order line
			NodeList elOrderLine = outEl.getElementsByTagName("OrderLine");
			// The list holds OrderLine elements at any depth, and each one is massaged in document
			// order.
			for (int i = 0; i < elOrderLine.getLength(); i++) {
				Element eorderln = (Element) elOrderLine.item(i);
				OrderUtils.massageOrderLine(eorderln, uiContext);
			}

		}
		return outEl;
	}
}
