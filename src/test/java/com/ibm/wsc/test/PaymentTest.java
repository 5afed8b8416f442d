/*
 * Tests the payment screen's mashups end to end against a running web app. Each test sets canned
 * server answers with WebApp.answer, runs a mashup by id with WebApp.mashup, and checks the
 * returned element as well as the inputs recorded by BackendDouble or captured by the two mashup
 * subclasses. The app starts once per class. Before each test the user signs in, masking is
 * switched on, the customer lookup is given a default bill-to, and BackendDouble's recorded calls
 * are cleared, so every test starts from that same state. The static sentCapture and sentPayment
 * fields are written by the subclasses during a mashup call and read by the tests after it
 * returns.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.ibm.wsc.order.payment.mashups.WSCAddPaymentWithChangeOrderMashup;
import com.ibm.wsc.order.payment.mashups.WSCCapturePaymentMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

/**
 * Payment: the payment screen's order details (also for a return or exchange), card types,
 * capturing and adding a payment, processing the payments, confirming a draft order and the
 * order's coupons. Server calls whose input is checked are answered by BackendDouble; the capture
 * and add-payment mashups run under test ids as SentCapture and SentPayment, which keep what they
 * send (test/resources/webapp/mashups/paymenttest_mashups.xml).
 */
public class PaymentTest {

	/**
	 * Mashup ids whose answers the tests set or whose recorded inputs they read; RULE's answer is
	 * the masking rule that the masking helper writes.
	 */
	private static final String RULE = "wsc_PaymentCapture_getRuleDetails";
	private static final String DETAILS = "wsc_paymentConfirmation_getCompleteOrderDetails";
	private static final String CUSTOMER = "wsc_paymentConfirmation_getCustomerDetails";
	private static final String CAPTURE = "wsc_paymentCapture_capturePayment";
	/**
	 * The bill-to update call; the capture tests expect it only when a card is captured with
	 * SaveBillToOnOrder=Y and the capture succeeds.
	 */
	private static final String BILL_TO = "paymentConfirmation_modifyBillToAddressOnOrder";
	private static final String PROCESS = "wsc_paymentConfirmation_processOrderPayments";

	/**
	 * A credit card with cleartext expiry and names; its two-digit expiry year is written out with
	 * four digits when masking is off, as paymentScreenRules checks.
	 */
	private static final String CARD = "<PaymentMethod PaymentKey=\"PK1\" PaymentType=\"CREDIT_CARD\" PaymentTypeGroup=\"CREDIT_CARD\""
			+ " CreditCardType=\"VISA\" DisplayCreditCardNo=\"1111\" CreditCardExpDate=\"12/30\" CreditCardName=\"Ann Lee\" FirstName=\"Ann\" LastName=\"Lee\"/>";
	/**
	 * A non-card method; tests use it to show that masking and error details touch only the card.
	 */
	private static final String CHECK = "<PaymentMethod PaymentKey=\"PK2\" PaymentType=\"CHECK\" PaymentTypeGroup=\"OTHER\" FirstName=\"Bob\"/>";
	/**
	 * The customer lookup answer, with a default bill-to on its contact; tests look for its
	 * address line on the order's CustomerDefaultBillTo.
	 */
	private static final String CUSTOMER_ANSWER = "<Customer CustomerID=\"C1\"><CustomerContactList><CustomerContact CustomerContactID=\"CC1\">"
			+ "<DefaultBillToAddress><PersonInfo AddressLine1=\"1 Main St\" City=\"Austin\" ZipCode=\"78701\"/></DefaultBillToAddress>"
			+ "</CustomerContact></CustomerContactList></Customer>";

	/**
	 * Test mashup ids that run SentCapture and SentPayment, so answers set on them are what those
	 * subclasses' server calls get back.
	 */
	private static final String SENT_CAPTURE = "test_paymentCapture_capturePayment";
	private static final String SENT_PAYMENT = "test_paymentCapture_addPaymentWithChangeOrder";

	/** The last API input of SentCapture and SentPayment. */
	static volatile Element sentCapture, sentPayment;

	/**
	 * Runs the real capture mashup and records the API input it produces, so tests can check what
	 * the capture would send to the server.
	 */
	@SuppressWarnings("serial")
	public static class SentCapture extends WSCCapturePaymentMashup {
		@Override
		public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
			super.massageAPIInput(apiInput, mashupMetaData, uiContext);
			// Recorded after super, so the element shows the input as the parent mashup left it,
			// with attributes removed and the expiry rebuilt.
			sentCapture = SCXmlUtil.getCopy(apiInput);
		}
	}

	/**
	 * Same as SentCapture, for the add-payment mashup's API input.
	 */
	@SuppressWarnings("serial")
	public static class SentPayment extends WSCAddPaymentWithChangeOrderMashup {
		@Override
		public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
			super.massageAPIInput(apiInput, mashupMetaData, uiContext);
			sentPayment = SCXmlUtil.getCopy(apiInput);
		}
	}

	/**
	 * One app for the whole class; signIn below resets the per-test state.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/**
	 * The masking rule and the customer answer are reset here because paymentScreenRules changes
	 * both. Clearing BackendDouble means that calls(...).get(0) in a test refers to that test's
	 * first call.
	 */
	@Before
	public void signIn() throws Exception {
		WebApp.signIn();
		masking(true);
		WebApp.answer(CUSTOMER, CUSTOMER_ANSWER);
		BackendDouble.clear();
	}

	/** The rule that says whether the card's expiry date and names are masked. */
	private static void masking(boolean on) throws Exception {
		// Y turns masking of the card's expiry and names on, and N turns it off.
		WebApp.answer(RULE, "<Rules RuleSetFieldName=\"ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP\" RuleSetValue=\"" + (on ? "Y" : "N") + "\"/>");
	}

	private static Element method(Element order, String paymentKey) {
		// Finds the payment method by PaymentKey under the order's PaymentMethods.
		return SCXmlUtil.getXpathElement(order, "PaymentMethods/PaymentMethod[@PaymentKey='" + paymentKey + "']");
	}

	// Payment screen

	@Test
	public void paymentScreenOrderDetails() throws Exception {
		WebApp.answer(DETAILS, "<Order OrderHeaderKey=\"OH1\" OrderNo=\"Y100\" BillToID=\"C1\" EnterpriseCode=\"Matrix-R\">"
				+ "<PaymentMethods>" + CARD + CHECK + "</PaymentMethods></Order>");
		Element order = WebApp.mashup(DETAILS, "<Order OrderHeaderKey=\"OH1\"/>");
		Element card = method(order, "PK1");
		// With masking on, the expiry and its split month and year come back as asterisks, while
		// the cleartext expiry is kept in UnEncryptedCreditCardExpDate.
		assertEquals("**/****", card.getAttribute("CreditCardExpDate"));
		assertEquals("**", card.getAttribute("CreditCardExpMonth"));
		assertEquals("****", card.getAttribute("CreditCardExpYear"));
		assertEquals("12/30", card.getAttribute("UnEncryptedCreditCardExpDate"));
		// Masked names have a fixed width, whatever their real length.
		assertEquals("*******", card.getAttribute("CreditCardName"));
		assertEquals("*******", card.getAttribute("FirstName"));
		// Masking replaces only the names that are present and adds none.
		assertFalse(card.hasAttribute("MiddleName"));
		// The check is not in the credit card group, so its name stays as it was.
		assertEquals("Bob", method(order, "PK2").getAttribute("FirstName"));
		assertEquals("1 Main St", SCXmlUtil.getXpathAttribute(order, "CustomerDefaultBillTo/@AddressLine1"));
		// The customer lookup sends the order's BillToID as CustomerID and its EnterpriseCode as
		// OrganizationCode.
		Element lookup = BackendDouble.calls(CUSTOMER).get(0);
		assertEquals("C1", lookup.getAttribute("CustomerID"));
		assertEquals("Matrix-R", lookup.getAttribute("OrganizationCode"));
	}

	@Test
	public void returnPaymentScreenShowsExchangeOrder() throws Exception {
		WebApp.answer("wsc_paymentConfirmation_getReturnExchangeOrderDetails", "<Order OrderHeaderKey=\"RO1\" OrderNo=\"R100\" DocumentType=\"0003\""
				+ " BillToID=\"C1\"><ExchangeOrders><ExchangeOrder OrderHeaderKey=\"EX1\"/></ExchangeOrders></Order>");
		WebApp.answer(DETAILS, "<Order OrderHeaderKey=\"EX1\" OrderNo=\"X100\" DocumentType=\"0001\" ExchangeType=\"REGULAR\" BillToID=\"C1\""
				+ " EnterpriseCode=\"Matrix-R\"><PaymentMethods>" + CARD + "</PaymentMethods></Order>");
		// The return's details are answered with the exchange order, which becomes the top-level
		// result, while the return is placed under Return/Order.
		Element order = WebApp.mashup("wsc_paymentConfirmation_getReturnExchangeOrderDetails", "<Order OrderHeaderKey=\"RO1\"/>");
		assertEquals("X100", order.getAttribute("OrderNo"));
		assertEquals("**/****", method(order, "PK1").getAttribute("CreditCardExpDate"));
		assertEquals("R100", SCXmlUtil.getXpathAttribute(order, "Return/Order/@OrderNo"));
		assertEquals("1 Main St", SCXmlUtil.getXpathAttribute(order, "CustomerDefaultBillTo/@AddressLine1"));
		// The return gets the exchange order's default bill-to; the customer is looked up once.
		assertEquals("1 Main St", SCXmlUtil.getXpathAttribute(order, "Return/Order/CustomerDefaultBillTo/@AddressLine1"));
		assertEquals(1, BackendDouble.calls(CUSTOMER).size());
	}

	@Test
	public void paymentScreenRules() throws Exception {
		// Masking off: the two-digit year is written out in full and the names are kept.
		masking(false);
		WebApp.answer(DETAILS, "<Order OrderHeaderKey=\"OH1\"><PaymentMethods>" + CARD + "</PaymentMethods>"
				+ "<CustomerDefaultBillTo AddressLine1=\"9 Old Rd\"/></Order>");
		// The order has no BillToID, so no customer lookup is made.
		Element order = WebApp.mashup(DETAILS, "<Order OrderHeaderKey=\"OH1\"/>");
		Element card = method(order, "PK1");
		assertEquals("12/2030", card.getAttribute("CreditCardExpDate"));
		assertEquals("12", card.getAttribute("CreditCardExpMonth"));
		assertEquals("2030", card.getAttribute("CreditCardExpYear"));
		// The cleartext copy is added only when masking is on.
		assertFalse(card.hasAttribute("UnEncryptedCreditCardExpDate"));
		assertEquals("Ann Lee", card.getAttribute("CreditCardName"));
		// An order without a customer keeps its bill-to, and no customer is looked up.
		assertEquals("9 Old Rd", SCXmlUtil.getXpathAttribute(order, "CustomerDefaultBillTo/@AddressLine1"));
		assertTrue(BackendDouble.calls(CUSTOMER).isEmpty());

		// A customer's default bill-to replaces the one the order had.
		WebApp.answer(DETAILS, "<Order OrderHeaderKey=\"OH1\" BillToID=\"C1\"><CustomerDefaultBillTo AddressLine1=\"9 Old Rd\"/></Order>");
		order = WebApp.mashup(DETAILS, "<Order OrderHeaderKey=\"OH1\"/>");
		// A count of one shows the customer's bill-to replaced the order's rather than being added
		// beside it.
		assertEquals(1, SCXmlUtil.getChildren(order, "CustomerDefaultBillTo").size());
		assertEquals("1 Main St", SCXmlUtil.getXpathAttribute(order, "CustomerDefaultBillTo/@AddressLine1"));
		// A customer without one leaves the order's as it was.
		WebApp.answer(CUSTOMER, "<Customer CustomerID=\"C1\"><CustomerContactList><CustomerContact/></CustomerContactList></Customer>");
		order = WebApp.mashup(DETAILS, "<Order OrderHeaderKey=\"OH1\"/>");
		assertEquals("9 Old Rd", SCXmlUtil.getXpathAttribute(order, "CustomerDefaultBillTo/@AddressLine1"));
	}

	@Test
	public void returnAndExchangePaymentScreenBranches() throws Exception {
		String id = "wsc_paymentConfirmation_getReturnExchangeOrderDetails";
		// An exchange order gets its return under Return, and the return's default bill-to when it has none.
		WebApp.answer(id, "<Order OrderHeaderKey=\"EX1\" OrderNo=\"X100\" DocumentType=\"0001\" ExchangeType=\"REGULAR\">"
				+ "<ReturnOrdersForExchange><ReturnOrderForExchange OrderHeaderKey=\"RO1\"/></ReturnOrdersForExchange></Order>");
		WebApp.answer(DETAILS, "<Order OrderHeaderKey=\"RO1\" OrderNo=\"R100\" DocumentType=\"0003\" BillToID=\"C1\"/>");
		// The exchange order is the result here and the return order is fetched through DETAILS;
		// the bill-to comes from the return's customer.
		Element order = WebApp.mashup(id, "<Order OrderHeaderKey=\"EX1\"/>");
		assertEquals("X100", order.getAttribute("OrderNo"));
		assertEquals("R100", SCXmlUtil.getXpathAttribute(order, "Return/Order/@OrderNo"));
		assertEquals("1 Main St", SCXmlUtil.getXpathAttribute(order, "CustomerDefaultBillTo/@AddressLine1"));
		// ... but keeps its own.
		WebApp.answer(id, "<Order OrderHeaderKey=\"EX1\" OrderNo=\"X100\" DocumentType=\"0001\" ExchangeType=\"REGULAR\">"
				+ "<CustomerDefaultBillTo AddressLine1=\"9 Old Rd\"/>"
				+ "<ReturnOrdersForExchange><ReturnOrderForExchange OrderHeaderKey=\"RO1\"/></ReturnOrdersForExchange></Order>");
		order = WebApp.mashup(id, "<Order OrderHeaderKey=\"EX1\"/>");
		// The exchange order's own bill-to is not joined by a second one.
		assertEquals(1, SCXmlUtil.getChildren(order, "CustomerDefaultBillTo").size());
		assertEquals("9 Old Rd", SCXmlUtil.getXpathAttribute(order, "CustomerDefaultBillTo/@AddressLine1"));

		// An order with neither gets the customer's default bill-to itself.
		BackendDouble.clear(CUSTOMER);
		WebApp.answer(id, "<Order OrderHeaderKey=\"OH1\" OrderNo=\"Y100\" DocumentType=\"0001\" BillToID=\"C1\"/>");
		order = WebApp.mashup(id, "<Order OrderHeaderKey=\"OH1\"/>");
		assertEquals("Y100", order.getAttribute("OrderNo"));
		// A plain sales order has no Return element.
		assertNull(SCXmlUtil.getChildElement(order, "Return"));
		assertEquals("1 Main St", SCXmlUtil.getXpathAttribute(order, "CustomerDefaultBillTo/@AddressLine1"));
		assertEquals(1, BackendDouble.calls(CUSTOMER).size());
	}

	// Card types

	@Test
	public void creditCardTypes() throws Exception {
		String id = "wsc_paymentCapture_getCreditCardType";
		// A rule value of Y together with enterprise config N takes the branch that asks for the
		// payment card type list.
		WebApp.answer(id, "<Rules RuleSetValue=\"Y\"/>");
		WebApp.answer("wsc_paymentCapture_getRulesDetails_PaymentConfigOnEnterprise", "<Rules RuleSetValue=\"N\"/>");
		WebApp.answer("wsc_paymentCapture_getPaymentCardTypeList", "<PaymentCardTypeList>"
				+ "<PaymentCardType PaymentCardType=\"VISA\" ShortDescription=\"Visa\"/></PaymentCardTypeList>");
		// Cleared just before the call so that get(0) is this mashup's request.
		BackendDouble.clear("wsc_paymentCapture_getPaymentCardTypeList");
		Element list = WebApp.mashup(id, "<Order CallingOrganizationCode=\"Matrix-R\" CallingSellerOrganizationCode=\"Seller1\""
				+ " CallingEnterpriseCode=\"Matrix-R\"/>");
		assertEquals("VISA", SCXmlUtil.getXpathAttribute(list, "PaymentCardType/@PaymentCardType"));
		Element sent = BackendDouble.calls("wsc_paymentCapture_getPaymentCardTypeList").get(0);
		// The list is asked for the seller organization, not the calling one, and always for the
		// credit card payment type.
		assertEquals("Seller1", sent.getAttribute("OrganizationCode"));
		assertEquals("CREDIT_CARD", sent.getAttribute("PaymentType"));
	}

	@Test
	public void creditCardTypeRules() throws Exception {
		String id = "wsc_paymentCapture_getCreditCardType";
		String input = "<Order CallingOrganizationCode=\"Matrix-R\" DocumentType=\"0001\" CallingSellerOrganizationCode=\"Seller1\""
				+ " CallingEnterpriseCode=\"Ent1\"/>";
		// Enterprise config Y makes the calling enterprise the payment organization in the branch
		// tested below.
		WebApp.answer("wsc_paymentCapture_getRulesDetails_PaymentConfigOnEnterprise", "<Rules RuleSetValue=\"Y\"/>");
		// The rule is asked for the calling organization and document type; without a value its answer is the result.
		WebApp.forget(id);
		Element rules = WebApp.mashup(id, input);
		assertEquals("Rules", rules.getNodeName());
		// With no canned answer, the result carries the input's calling organization and document
		// type.
		assertEquals("Matrix-R", rules.getAttribute("CallingOrganizationCode"));
		assertEquals("0001", rules.getAttribute("DocumentType"));

		// Other than Y: the common codes of the enterprise the payment organization inherits from.
		WebApp.answer(id, "<Rules RuleSetValue=\"N\"/>");
		WebApp.answer("wsc_paymentCapture_getOrganizationList", "<OrganizationList>"
				+ "<Organization OrganizationCode=\"Ent1\" InheritConfigFromEnterprise=\"Parent1\"/></OrganizationList>");
		WebApp.answer("wsc_payment_getCommonPaymentCardTypeList", "<CommonCodeList>"
				+ "<CommonCode CodeValue=\"AMEX\" CodeShortDescription=\"American Express\"/></CommonCodeList>");
		BackendDouble.clear("wsc_paymentCapture_getOrganizationList");
		BackendDouble.clear("wsc_payment_getCommonPaymentCardTypeList");
		Element list = WebApp.mashup(id, input);
		assertEquals("PaymentCardTypeList", list.getNodeName());
		// Each common code becomes a PaymentCardType, with CodeValue as the card type and
		// CodeShortDescription as ShortDescription.
		assertEquals("AMEX", SCXmlUtil.getXpathAttribute(list, "PaymentCardType/@PaymentCardType"));
		assertEquals("American Express", SCXmlUtil.getXpathAttribute(list, "PaymentCardType/@ShortDescription"));
		// Payment on the enterprise: the enterprise is the payment organization.
		assertEquals("Ent1", BackendDouble.calls("wsc_paymentCapture_getOrganizationList").get(0).getAttribute("OrganizationCode"));
		Element codes = BackendDouble.calls("wsc_payment_getCommonPaymentCardTypeList").get(0);
		// The common codes are asked for the organization named in InheritConfigFromEnterprise,
		// with the credit card type code type.
		assertEquals("Parent1", codes.getAttribute("OrganizationCode"));
		assertEquals("YCD_CREDIT_CARD_TYPE", codes.getAttribute("CodeType"));
		// An organization that inherits from none keeps its own codes.
		WebApp.answer("wsc_paymentCapture_getOrganizationList", "<OrganizationList><Organization OrganizationCode=\"Ent1\"/></OrganizationList>");
		WebApp.mashup(id, input);
		// get(1) is the second lookup in this test, made after the organization answer lost its
		// inherit value.
		assertEquals("Ent1", BackendDouble.calls("wsc_payment_getCommonPaymentCardTypeList").get(1).getAttribute("OrganizationCode"));
	}

	// Capture a payment

	private static final String CAPTURE_INPUT = "<Order OrderHeaderKey=\"OH1\"><PaymentMethods>"
			+ "<PaymentMethod PaymentKey=\"PK1\" PaymentType=\"CREDIT_CARD\" PaymentTypeGroup=\"CREDIT_CARD\" SecureAuthenticationCode=\"737\""
			+ " CreditCardName=\"*******\" FirstName=\"Ann\" LastName=\"*******\" CreditCardExpMonth=\"07\" CreditCardExpYear=\"2031\""
			+ " OrganizationCode=\"Matrix-R\" NoProcessingRequired=\"N\" SellerOrganizationCode=\"Seller1\" SaveBillToOnOrder=\"Y\">"
			+ "<PersonInfoBillTo AddressLine1=\"1 Main St\" City=\"Austin\"/></PaymentMethod></PaymentMethods></Order>";

	@Test
	public void capturePayment() throws Exception {
		WebApp.answer(SENT_CAPTURE, "<Order OrderHeaderKey=\"OH1\"><PaymentMethods>" + CARD + "</PaymentMethods></Order>");
		Element out = WebApp.mashup(SENT_CAPTURE, CAPTURE_INPUT);
		// The mashup removes the masked names and keeps the unmasked first name; the month and
		// year are joined with a slash into CreditCardExpDate.
		Element card = method(sentCapture, "PK1");
		assertFalse(card.hasAttribute("CreditCardName"));
		assertFalse(card.hasAttribute("LastName"));
		assertEquals("Ann", card.getAttribute("FirstName"));
		assertEquals("07/2031", card.getAttribute("CreditCardExpDate"));
		// Helper attributes used only on the screen are removed before the server call.
		for (String gone : new String[] { "CreditCardExpMonth", "CreditCardExpYear", "OrganizationCode", "NoProcessingRequired",
				"SellerOrganizationCode", "SaveBillToOnOrder", "PaymentTypeGroup" }) {
			assertFalse(gone, card.hasAttribute(gone));
		}
		assertEquals("737", card.getAttribute("SecureAuthenticationCode"));
		// The answer has no charge in error, so ErrorFound is N.
		assertEquals("N", out.getAttribute("ErrorFound"));
		// Because SaveBillToOnOrder was Y, the bill-to is sent with the order key to the bill-to
		// update.
		Element billTo = BackendDouble.calls(BILL_TO).get(0);
		assertEquals("OH1", billTo.getAttribute("OrderHeaderKey"));
		assertEquals("1 Main St", SCXmlUtil.getXpathAttribute(billTo, "PersonInfoBillTo/@AddressLine1"));

		// A charge in error is flagged on its payment method, the answer masked, the secure code put back.
		WebApp.answer(CAPTURE, "<Order OrderHeaderKey=\"OH1\"><PaymentMethods>" + CARD + "</PaymentMethods><ChargeTransactionDetails>"
				+ "<ChargeTransactionDetail PaymentKey=\"PK1\" Status=\"ERROR\" TransactionDate=\"2026-03-01T10:00:00\">"
				+ "<CreditCardTransactions><CreditCardTransaction InternalReturnMessage=\"Card declined\"/></CreditCardTransactions>"
				+ "</ChargeTransactionDetail></ChargeTransactionDetails></Order>");
		out = WebApp.mashup(CAPTURE, CAPTURE_INPUT);
		// The error charge's PaymentKey ties it to its method, which gets a
		// ProcessChargeTransactionDetail marked unsuccessful.
		assertEquals("Y", out.getAttribute("ErrorFound"));
		card = method(out, "PK1");
		assertEquals("N", SCXmlUtil.getXpathAttribute(card, "ProcessChargeTransactionDetail/ChargeTransactionDetail/@PaymentTransactionSuccessful"));
		// Each card transaction's InternalReturnMessage becomes the Message of a
		// PaymentTransactionError.
		assertEquals("Card declined", SCXmlUtil.getXpathAttribute(card,
				"ProcessChargeTransactionDetail/ChargeTransactionDetail/PaymentTransactionErrorList/PaymentTransactionError/@Message"));
		assertEquals("**/****", card.getAttribute("CreditCardExpDate"));
		// The secure code comes from the input, because the answer's card has none.
		assertEquals("737", card.getAttribute("SecureAuthenticationCode"));
	}

	@Test
	public void captureRules() throws Exception {
		// A masked expiry (as the payment screen shows it) and masked names are not sent on; without
		// SaveBillToOnOrder=Y the order's bill-to is left alone.
		WebApp.answer(SENT_CAPTURE, "<Order OrderHeaderKey=\"OH1\"><PaymentMethods>" + CARD + "</PaymentMethods></Order>");
		// A masked expiry cannot be rebuilt, so it is left out together with its month and year
		// rather than being sent as asterisks.
		WebApp.mashup(SENT_CAPTURE, "<Order OrderHeaderKey=\"OH1\"><PaymentMethods><PaymentMethod PaymentKey=\"PK1\" PaymentTypeGroup=\"CREDIT_CARD\""
				+ " CreditCardExpDate=\"**/****\" CreditCardExpMonth=\"**\" CreditCardExpYear=\"****\" FirstName=\"*******\" SaveBillToOnOrder=\"N\">"
				+ "<PersonInfoBillTo AddressLine1=\"1 Main St\"/></PaymentMethod></PaymentMethods></Order>");
		Element card = method(sentCapture, "PK1");
		for (String gone : new String[] { "CreditCardExpDate", "CreditCardExpMonth", "CreditCardExpYear", "FirstName", "SaveBillToOnOrder" }) {
			assertFalse(gone, card.hasAttribute(gone));
		}
		// Nothing was recorded here because SaveBillToOnOrder is N.
		assertTrue(BackendDouble.calls(BILL_TO).isEmpty());

		// Only the latest transaction of a payment counts: a later success clears an earlier error.
		WebApp.answer(CAPTURE, "<Order OrderHeaderKey=\"OH1\"><PaymentMethods>" + CARD + "</PaymentMethods><ChargeTransactionDetails>"
				+ "<ChargeTransactionDetail PaymentKey=\"PK1\" Status=\"ERROR\" TransactionDate=\"2026-03-01T10:00:00\"/>"
				+ "<ChargeTransactionDetail PaymentKey=\"PK1\" Status=\"CHARGED\" TransactionDate=\"2026-03-01T11:00:00\"/>"
				+ "</ChargeTransactionDetails></Order>");
		// Charges for one key are compared by TransactionDate, and the later CHARGED one wins.
		Element out = WebApp.mashup(CAPTURE, "<Order OrderHeaderKey=\"OH1\"/>");
		assertEquals("N", out.getAttribute("ErrorFound"));
		// No charge is in error, so no method gets error details.
		assertNull(SCXmlUtil.getXpathElement(out, "PaymentMethods/PaymentMethod/ProcessChargeTransactionDetail"));

		// A server error reaches the caller.
		WebApp.answer(CAPTURE, "<Errors><Error ErrorCode=\"YFS10001\"/></Errors>");
		try {
			WebApp.mashup(CAPTURE, CAPTURE_INPUT);
			fail("error answer expected");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("400") && e.getMessage().contains("YFS10001"));
		}
		// The failing call had SaveBillToOnOrder=Y, and the earlier calls in this test made no
		// bill-to update, so an empty list shows that a failed capture saves no bill-to.
		assertTrue(BackendDouble.calls(BILL_TO).isEmpty());
	}

	// Add a payment through a change of order

	@Test
	public void addPaymentWithChangeOrder() throws Exception {
		WebApp.answer(SENT_PAYMENT, "<Order OrderHeaderKey=\"OH1\"><PaymentMethods><PaymentMethod PaymentKey=\"PK3\" PaymentType=\"GIFT_CARD\""
				+ " PaymentTypeGroup=\"STORED_VALUE_CARD\" MaxChargeLimit=\"25.00\"/></PaymentMethods></Order>");
		// RequestedAmount on a stored value card is sent as MaxChargeLimit, while screen-only
		// attributes and masked expiry parts are removed.
		Element out = WebApp.mashup(SENT_PAYMENT, "<Order OrderHeaderKey=\"OH1\"><PaymentMethods><PaymentMethod PaymentKey=\"PK3\""
				+ " PaymentType=\"GIFT_CARD\" PaymentTypeGroup=\"STORED_VALUE_CARD\" RequestedAmount=\"25.00\" Operation=\"Manage\""
				+ " CreditCardExpMonth=\"**\" CreditCardExpYear=\"****\"/></PaymentMethods></Order>");
		Element method = method(sentPayment, "PK3");
		assertEquals("25.00", method.getAttribute("MaxChargeLimit"));
		for (String gone : new String[] { "RequestedAmount", "Operation", "PaymentTypeGroup", "CreditCardExpMonth", "CreditCardExpYear",
				"CreditCardExpDate" }) {
			assertFalse(gone, method.hasAttribute(gone));
		}
		// No charge failed, so ErrorFound is N.
		assertEquals("N", out.getAttribute("ErrorFound"));
	}

	// Process payments

	@Test
	public void processOrderPayments() throws Exception {
		WebApp.answer(PROCESS, "<Order OrderHeaderKey=\"OH1\" DraftOrderFlag=\"Y\"><PaymentMethods>" + CARD + "</PaymentMethods>"
				+ "<ChargeTransactionDetails><ChargeTransactionDetail PaymentKey=\"PK1\" PaymentTransactionSuccessful=\"Y\"/>"
				+ "</ChargeTransactionDetails></Order>");
		// On success, the process answer is returned with ErrorFound set to N.
		Element ok = WebApp.mashup(PROCESS, "<Order OrderHeaderKey=\"OH1\"/>");
		assertEquals("OH1", ok.getAttribute("OrderHeaderKey"));
		assertEquals("N", ok.getAttribute("ErrorFound"));
		assertEquals("Y", ok.getAttribute("DraftOrderFlag"));
		assertEquals("PK1", SCXmlUtil.getXpathAttribute(ok, "ChargeTransactionDetails/ChargeTransactionDetail/@PaymentKey"));

		// On failure: the order's details (masked) with the failed card's errors, one per card transaction.
		WebApp.answer(PROCESS, "<Order OrderHeaderKey=\"OH1\"><ChargeTransactionDetails>"
				+ "<ChargeTransactionDetail PaymentKey=\"PK1\" PaymentTransactionSuccessful=\"N\"><CreditCardTransactions>"
				+ "<CreditCardTransaction InternalReturnMessage=\"Card declined\"/><CreditCardTransaction InternalReturnMessage=\"Call issuer\"/>"
				+ "</CreditCardTransactions></ChargeTransactionDetail></ChargeTransactionDetails></Order>");
		// On failure, the order is fetched again through DETAILS, so the result has the order
		// number and masked methods of that answer.
		WebApp.answer(DETAILS, "<Order OrderHeaderKey=\"OH1\" OrderNo=\"Y100\"><PaymentMethods>" + CARD + CHECK + "</PaymentMethods></Order>");
		Element failed = WebApp.mashup(PROCESS, "<Order OrderHeaderKey=\"OH1\"/>");
		assertEquals("Y100", failed.getAttribute("OrderNo"));
		assertEquals("Y", failed.getAttribute("ErrorFound"));
		Element card = method(failed, "PK1");
		assertEquals("**/****", card.getAttribute("CreditCardExpDate"));
		List<Element> errors = SCXmlUtil.getElements(card,
				"ProcessChargeTransactionDetail/ChargeTransactionDetail/PaymentTransactionErrorList/PaymentTransactionError");
		// The errors keep the order of the card transactions.
		assertEquals(2, errors.size());
		assertEquals("Card declined", errors.get(0).getAttribute("Message"));
		assertEquals("Call issuer", errors.get(1).getAttribute("Message"));
		// The check had no failed charge and so gets no error details.
		assertNull(SCXmlUtil.getXpathElement(method(failed, "PK2"), "ProcessChargeTransactionDetail"));
	}

	@Test
	public void processPaymentFailureWithoutCardMessages() throws Exception {
		// The first failed charge is reported; without card transactions it carries the general message.
		WebApp.answer(PROCESS, "<Order OrderHeaderKey=\"OH1\"><ChargeTransactionDetails>"
				+ "<ChargeTransactionDetail PaymentKey=\"PK2\" PaymentTransactionSuccessful=\"N\"/>"
				+ "<ChargeTransactionDetail PaymentKey=\"PK1\" PaymentTransactionSuccessful=\"N\"/>"
				+ "</ChargeTransactionDetails></Order>");
		WebApp.answer(DETAILS, "<Order OrderHeaderKey=\"OH1\"><PaymentMethods>" + CARD + CHECK + "</PaymentMethods></Order>");
		Element failed = WebApp.mashup(PROCESS, "<Order OrderHeaderKey=\"OH1\"/>");
		// PK2 fails first in document order, so it gets the general message because it has no card
		// transactions.
		assertEquals("Authorization failed. No further details were given.", SCXmlUtil.getXpathAttribute(method(failed, "PK2"),
				"ProcessChargeTransactionDetail/ChargeTransactionDetail/PaymentTransactionErrorList/PaymentTransactionError/@Message"));
		// Only the first failed charge is reported, even though PK1 failed as well.
		assertNull(SCXmlUtil.getXpathElement(method(failed, "PK1"), "ProcessChargeTransactionDetail"));
	}

	// Confirm a draft order, the order's coupons

	@Test
	public void confirmDraftOrder() throws Exception {
		String id = "wsc_paymentConfirmation_confirmDraftOrder";
		// With no canned answer, the result shows the input that the confirm mashup sends.
		WebApp.forget(id);
		BackendDouble.clear("wsc_paymentCapture_captureBillingAddress");
		Element sent = WebApp.mashup(id, "<Order OrderHeaderKey=\"OH1\" OrderNo=\"Y100\"><PersonInfoBillTo AddressLine1=\"1 Main St\"/></Order>");
		// Only OrderHeaderKey is sent; the order number and bill-to are stripped.
		assertEquals("ConfirmDraftOrder", sent.getNodeName());
		assertEquals("OH1", sent.getAttribute("OrderHeaderKey"));
		assertEquals(1, sent.getAttributes().getLength());
		// The bill-to is saved through a separate call that carries the order key.
		Element billTo = BackendDouble.calls("wsc_paymentCapture_captureBillingAddress").get(0);
		assertEquals("OH1", billTo.getAttribute("OrderHeaderKey"));
		assertEquals("1 Main St", SCXmlUtil.getXpathAttribute(billTo, "PersonInfoBillTo/@AddressLine1"));
		// Without a bill-to the order is confirmed as it is.
		WebApp.mashup(id, "<Order OrderHeaderKey=\"OH2\"/>");
		// The count stays at one, so the order without a bill-to made no bill-to call.
		assertEquals(1, BackendDouble.calls("wsc_paymentCapture_captureBillingAddress").size());
	}

	@Test
	public void orderCoupons() throws Exception {
		String id = "wsc_paymentCapture_getOrderCouponsWithNotes";
		WebApp.answer(id, "<Order OrderHeaderKey=\"OH1\"><PriceInfo Currency=\"USD\"/><Promotions>"
				+ "<Promotion PromotionId=\"SAVE10\" PromotionApplied=\"Y\"/><Promotion PromotionId=\"OLD5\" PromotionApplied=\"N\"/>"
				+ "</Promotions></Order>");
		Element order = WebApp.mashup(id, "<Order OrderHeaderKey=\"OH1\"/>");
		// Promotions are split by PromotionApplied into Valid (Y) and Invalid, and each one gets
		// the order's currency from PriceInfo.
		assertEquals("SAVE10", SCXmlUtil.getXpathAttribute(order, "Promotions/Valid/Promotion/@PromotionId"));
		assertEquals("USD", SCXmlUtil.getXpathAttribute(order, "Promotions/Valid/Promotion/@Currency"));
		assertEquals("OLD5", SCXmlUtil.getXpathAttribute(order, "Promotions/Invalid/Promotion/@PromotionId"));
		// No promotion is left directly under Promotions.
		assertNull(SCXmlUtil.getXpathElement(order, "Promotions/Promotion"));
	}
}
