/*
 * Turns a flat, attribute-only input into a nested Customer document for a create or update call,
 * and can then copy the saved customer's details onto an order. massageInput stores any
 * OrderHeaderKey in the UI context and strips it from the input. massageOutput reads that key back
 * from the same context, so it only updates an order when massageInput ran first for this mashup
 * with a non-empty key. The customer ID, the first contact and that contact's first additional
 * address in the output feed a changeOrder mashup call.
 */
package com.ibm.wsc.customer.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Creates or updates a customer from flattened input. When an order is given,
 * the order is then updated with the customer's bill-to details.
 */

public class WSCManageCustomerMashup extends SCUIXAPIMashup {

	/**
	 * Builds the Customer input from the flattened input element. An
	 * OrderHeaderKey, if present, is stored in the UI context and removed
	 * from the input.
	 */

	@Override
	public Element massageInput(final Element eMashupInput, final SCUIMashupMetaData mmd,
			final SCUIContext uictx) {

		// The key is removed after being stored so it never reaches the customer API input; an
		// empty or absent key stores nothing and disables the order update.
		if (!SCUIUtils.isVoid(eMashupInput.getAttribute("OrderHeaderKey"))) {
			WSCMashupUtils.addAttributeToUIContext(uictx, "OrderHeaderKey", this, eMashupInput.getAttribute("OrderHeaderKey"));
			eMashupInput.removeAttribute("OrderHeaderKey");
		}

		// The empty attributes in this template decide which input attributes get copied, so a new
		// field needs an attribute here whose name matches the input.
		Document dCustomer = SCXmlUtil.createFromString("<Customer>"
				+ "<CustomerContactList>"
				+ "<CustomerContact DayPhone=\"\" FirstName=\"\" LastName=\"\" Status=\"\" Title=\"\" CustomerContactID=\"\" EmailID=\"\" >"
				+ "<CustomerAdditionalAddressList>"
				+ "<CustomerAdditionalAddress IsDefaultShipTo=\"\" IsShipTo=\"\" IsDefaultBillTo=\"\" IsBillTo=\"\" >"
				+ "<PersonInfo AddressLine1=\"\" AddressLine2=\"\" DayPhone=\"\" City=\"\" Country=\"\" EMailID=\"\" IsAddressVerified=\"\" FirstName=\"\" LastName=\"\"   State=\"\"  Title=\"\" ZipCode=\"\" />"
				+ "</CustomerAdditionalAddress>"
				+ "</CustomerAdditionalAddressList>"
				+ "</CustomerContact>"
				+ "</CustomerContactList>"
				+ "</Customer>");
		// The flattened input's attributes are copied by name into the template
		Element eTemplate = dCustomer.getDocumentElement();
		Element eCustomerContactList = SCXmlUtil.getChildElement(eTemplate, "CustomerContactList");
		Element eCustomerContact = SCXmlUtil.getChildElement(eCustomerContactList, "CustomerContact");
		NamedNodeMap namedNodeMap = eCustomerContact.getAttributes();

		// Each template attribute takes the input attribute of the same name; a missing input
		// attribute yields an empty string under DOM getAttribute, so every template attribute is
		// always present.
		for (int i = 0; i < namedNodeMap.getLength(); i++) {
			Node node = namedNodeMap.item(i);
			String nodeName = node.getNodeName();
			// Only the lookup name changes: input EMailID is read, but the attribute written stays
			// EmailID.
			if (nodeName.equals("EmailID")) {
				nodeName = "EMailID";
			}
			String value = eMashupInput.getAttribute(nodeName);
			node.setNodeValue(value);
		}
		Element eCustomerAdditionalAddressList = SCXmlUtil.getChildElement(eCustomerContact, "CustomerAdditionalAddressList");

		// With a CustomerKey the template targets that customer and marks its address list with
		// Reset=Y; without one, no key is set.
		if (!SCUIUtils.isVoid(eMashupInput.getAttribute("CustomerKey"))) {
			eTemplate.setAttribute("CustomerKey", eMashupInput.getAttribute("CustomerKey"));
			// Existing customer: reset its additional address list
			eCustomerAdditionalAddressList.setAttribute("Reset", "Y");
		}
		Element eCustomerAdditionalAddress = SCXmlUtil.getChildElement(eCustomerAdditionalAddressList, "CustomerAdditionalAddress");
		// Each input flag drives two attributes; for example IsDefaultShippingAddress="Y" gives
		// both IsDefaultShipTo="Y" and IsShipTo="Y".
		eCustomerAdditionalAddress.setAttribute("IsDefaultShipTo", eMashupInput.getAttribute("IsDefaultShippingAddress"));
		eCustomerAdditionalAddress.setAttribute("IsShipTo", eMashupInput.getAttribute("IsDefaultShippingAddress"));
		eCustomerAdditionalAddress.setAttribute("IsDefaultBillTo", eMashupInput.getAttribute("IsDefaultBillingAddress"));
		eCustomerAdditionalAddress.setAttribute("IsBillTo", eMashupInput.getAttribute("IsDefaultBillingAddress"));
		Element ePersonInfo = SCXmlUtil.getChildElement(eCustomerAdditionalAddress, "PersonInfo");
		NamedNodeMap nodesPersonInfo = ePersonInfo.getAttributes();
		// PersonInfo names are used unchanged, so input EMailID fills both this EMailID and the
		// contact's EmailID.
		for (int i = 0; i < nodesPersonInfo.getLength(); i++) {
			Node node = nodesPersonInfo.item(i);
			String nodeName = node.getNodeName();
			String value = eMashupInput.getAttribute(nodeName);
			node.setNodeValue(value);
		}

		// The new template root replaces the caller's element as the API input.
		return eTemplate;
	}

	/**
	 * If an OrderHeaderKey was stored in the UI context, updates that order
	 * with the customer's bill-to and contact details.
	 * @param outEl
	 * @param mashupMetaData
	 * @param uiContext
	 */

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// This is the value stored by massageInput.
		String orderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrderHeaderKey", this, true);
		if (!SCUIUtils.isVoid(orderHeaderKey)) {
			Document changeOrderDoc = SCXmlUtil.createDocument("Order");
			Element changeOrderApiInput = changeOrderDoc.getDocumentElement();

			changeOrderApiInput.setAttribute("OrderHeaderKey", orderHeaderKey);
			// The order's BillToID comes from the CustomerID returned by the customer API, not
			// from the input.
			changeOrderApiInput.setAttribute("BillToID", outEl.getAttribute("CustomerID"));
			Element eCustomerContactList = SCXmlUtil.getChildElement(outEl, "CustomerContactList");
			Element eCustomerContact = SCXmlUtil.getChildElement(eCustomerContactList, "CustomerContact");
			Element eCustomerAdditionalAddressList = SCXmlUtil.getChildElement(eCustomerContact, "CustomerAdditionalAddressList");
			// Only the first contact and its first additional address are read, matching the
			// single address built in massageInput.
			Element eCustomerAdditionalAddress = SCXmlUtil.getChildElement(eCustomerAdditionalAddressList, "CustomerAdditionalAddress");
			Element personInfoBillTo = SCXmlUtil.createChild(changeOrderApiInput, "PersonInfoBillTo");
			// The bill-to person details come from that address's PersonInfo in the API output.
			SCXmlUtil.setAttributes(SCXmlUtil.getChildElement(eCustomerAdditionalAddress, "PersonInfo"), personInfoBillTo);

			changeOrderApiInput.setAttribute("CustomerContactID", SCXmlUtil.getAttribute(eCustomerContact, "CustomerContactID"));
			changeOrderApiInput.setAttribute("CustomerFirstName", SCXmlUtil.getAttribute(eCustomerContact, "FirstName"));
			changeOrderApiInput.setAttribute("CustomerLastName", SCXmlUtil.getAttribute(eCustomerContact, "LastName"));
			// The output's EmailID attribute becomes the order's CustomerEMailID.
			changeOrderApiInput.setAttribute("CustomerEMailID", SCXmlUtil.getAttribute(eCustomerContact, "EmailID"));
			changeOrderApiInput.setAttribute("CustomerZipCode", SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(eCustomerAdditionalAddress, "PersonInfo"), "ZipCode"));
			changeOrderApiInput.setAttribute("skipConfirmOrder", "Y");

			// The changeOrder result is not used; outEl is returned as received.
			SCUIMashupHelper.invokeMashup("store.views.manage-appointment.customer-lookup.changeOrder", changeOrderApiInput, uiContext);
		}
		return outEl;
	}
}
