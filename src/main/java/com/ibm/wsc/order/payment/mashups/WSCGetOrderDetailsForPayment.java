package com.ibm.wsc.order.payment.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.order.payment.WSCPaymentUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Order details for the payment screen: the payment methods are masked as the payment rule says,
 * and the default bill-to address of the order's customer is put on the order as
 * CustomerDefaultBillTo. The output is edited in place.
 */
public class WSCGetOrderDetailsForPayment extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		WSCPaymentUtil.updatePaymentMethodsElem(uiContext, outEl);
		if (shouldUpdateCustDefBillTo()) {
			updateDefaultBillingAddressOfCustomer(uiContext, outEl);
		}
		return outEl;
	}

	/**
	 * Whether massageOutput puts the customer's default bill-to on the order. A subclass that
	 * decides this itself answers false.
	 */
	protected boolean shouldUpdateCustDefBillTo() {
		return true;
	}

	/**
	 * Fills, or replaces, CustomerDefaultBillTo on the order with the default bill-to address of
	 * the order's customer (BillToID, in the order's enterprise). An order without a customer, or
	 * whose customer has no default bill-to, keeps what it has.
	 */
	protected void updateDefaultBillingAddressOfCustomer(SCUIContext uiContext, Element orderOut) {
		String customerId = orderOut.getAttribute("BillToID");
		if (SCUIUtils.isVoid(customerId)) {
			return;
		}
		Element customerInput = SCXmlUtil.createDocument("Customer").getDocumentElement();
		customerInput.setAttribute("CustomerID", customerId);
		customerInput.setAttribute("OrganizationCode", orderOut.getAttribute("EnterpriseCode"));
		Element customer = (Element) SCUIMashupHelper.invokeMashup("wsc_paymentConfirmation_getCustomerDetails", customerInput, uiContext);
		Element defaultBillTo = SCXmlUtil.getXpathElement(customer, "CustomerContactList/CustomerContact/DefaultBillToAddress/PersonInfo");
		if (SCUIUtils.isVoid(defaultBillTo)) {
			return;
		}
		SCXmlUtil.removeNode(SCXmlUtil.getChildElement(orderOut, "CustomerDefaultBillTo"));
		SCXmlUtil.setAttributes(defaultBillTo, SCXmlUtil.createChild(orderOut, "CustomerDefaultBillTo"));
	}
}
