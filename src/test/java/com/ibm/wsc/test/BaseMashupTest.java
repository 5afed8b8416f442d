/*
 * Drives the web application through its mashup controller and checks what the mashups add around
 * backend calls: ordering and timeout attributes, removed audit fields, paginated lists, region
 * schemas, store sorting, address verification, coupons, mini-cart lines, availability,
 * shipment-count time windows and distance units. Each test sets a canned backend reply with
 * WebApp.answer or drops one with WebApp.forget, then calls WebApp.mashup and asserts on the
 * element it returns. With no canned reply the backend echoes its input, so some tests read the
 * request after processing rather than a reply. The class starts the application once, and each
 * test signs in before it runs.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/** Base mashup processing, paginated lists and the common mashups, through the controller. */
public class BaseMashupTest {

	/**
	 * Timestamp pattern with no zone, so format and parse use the JVM default zone;
	 * availabilityToday and shipmentCountForTheStoreDay both build and read backend times with it.
	 */
	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class, before the first test signs in.
		WebApp.start();
	}

	@Before
	public void signIn() throws Exception {
		// Runs before each test so each mashup call has a session; mobilePageSize signs in again
		// with its own landing page.
		WebApp.signIn();
	}

	@Test
	public void baseProcessingOnEveryMashup() throws Exception {
		// With the reply forgotten the backend echoes, so the first mashup shows the request as it
		// looks after base processing.
		WebApp.forget("test_baseMashup");
		// The input carries a query timeout, a descending sort and a bill-to address with audit
		// fields, each of which is expected to be rewritten.
		Element sent = WebApp.mashup("test_baseMashup", "<Order ApplyQueryTimeout=\"Y\" QueryTimeout=\"45\">"
				+ "<OrderBy><Attribute Name=\"OrderDate-Y\"/></OrderBy>"
				+ "<PersonInfoBillTo FirstName=\"Ann\" LastName=\"Lee\" City=\"Austin\" Createts=\"2026-01-02T10:00:00\" Lockid=\"3\"/></Order>");
		// OrderBy is present, so the ordering flag is set to N; baseProcessingRules checks that
		// the flag is absent when there is no OrderBy.
		assertEquals("N", sent.getAttribute("IgnoreOrdering"));
		// A trailing -Y on the attribute name is split off: OrderDate-Y becomes Name OrderDate
		// with Desc Y.
		assertEquals("OrderDate", SCXmlUtil.getXpathAttribute(sent, "OrderBy/Attribute/@Name"));
		assertEquals("Y", SCXmlUtil.getXpathAttribute(sent, "OrderBy/Attribute/@Desc"));
		Element billTo = SCXmlUtil.getChildElement(sent, "PersonInfoBillTo");
		// Five attributes are sent on PersonInfoBillTo and three remain: Createts and Lockid are
		// dropped, while FirstName, LastName and City stay.
		assertEquals(3, billTo.getAttributes().getLength());
		assertEquals("Austin", billTo.getAttribute("City"));
		// ApplyQueryTimeout is consumed, and the explicit QueryTimeout of 45 is passed on
		// unchanged.
		assertFalse(sent.hasAttribute("ApplyQueryTimeout"));
		assertEquals("45", sent.getAttribute("QueryTimeout"));

		// From here the canned reply stands in for the backend output, to check the processing
		// applied on the way back.
		WebApp.answer("test_baseMashup", "<OrderList><Order OrderNo=\"Y100\"><PersonInfoShipTo Createts=\"2026-01-02T10:00:00\"/>"
				+ "<Customer><PersonInfo FirstName=\"Ann\" Createts=\"2026-01-02T10:00:00\" Modifyts=\"2026-01-03T10:00:00\""
				+ " Createuserid=\"admin\" Modifyuserid=\"admin\" Createprogid=\"api\" Modifyprogid=\"api\" Lockid=\"4\"/></Customer></Order></OrderList>");
		Element out = WebApp.mashup("test_baseMashup", "<Order/>");
		Element personInfo = SCXmlUtil.getXpathElement(out, "Order/Customer/PersonInfo");
		// Of the eight attributes on Customer/PersonInfo only FirstName is kept; the created,
		// modified, user, program and lock fields are removed.
		assertEquals(1, personInfo.getAttributes().getLength());
		assertEquals("Ann", personInfo.getAttribute("FirstName"));
		// PersonInfoShipTo keeps its Createts, so the removal is expected under
		// Customer/PersonInfo but not on this element.
		assertEquals("2026-01-02T10:00:00", SCXmlUtil.getXpathAttribute(out, "Order/PersonInfoShipTo/@Createts"));
	}

	@Test
	public void baseProcessingRules() throws Exception {
		WebApp.forget("test_baseMashup");
		// An extended attribute's order goes under Extn; a timeout is applied when none is given.
		Element sent = WebApp.mashup("test_baseMashup", "<Order ApplyQueryTimeout=\"Y\"><OrderBy><Attribute Name=\"ExtnRank-N\"/></OrderBy></Order>");
		// The plain OrderBy/Attribute disappears and the entry reappears under OrderBy/Extn, still
		// split into Name ExtnRank and Desc N.
		assertNull(SCXmlUtil.getXpathElement(sent, "OrderBy/Attribute"));
		assertEquals("ExtnRank", SCXmlUtil.getXpathAttribute(sent, "OrderBy/Extn/Attribute/@Name"));
		assertEquals("N", SCXmlUtil.getXpathAttribute(sent, "OrderBy/Extn/Attribute/@Desc"));
		assertFalse(sent.hasAttribute("ApplyQueryTimeout"));
		// No QueryTimeout was sent, so only a positive value is asserted, not a particular number.
		assertTrue(Integer.parseInt(sent.getAttribute("QueryTimeout")) > 0);
		// Without OrderBy there is no ordering flag.
		assertFalse(WebApp.mashup("test_baseMashup", "<Order/>").hasAttribute("IgnoreOrdering"));
	}

	@Test
	public void paginatedCustomerList() throws Exception {
		// Echoed again, so the page shows how the paginated input was rewritten.
		WebApp.forget("customerList_getPaginatedCustomerList");
		Element page = WebApp.mashup("customerList_getPaginatedCustomerList", "<Page PageNumber=\"1\"><API><Input>"
				+ "<Customer><OrderBy><Attribute Name=\"CustomerID-Y\"/></OrderBy></Customer></Input></API></Page>");
		// No PageSize was given, so the default of 10 is applied; mobilePageSize expects 5 after a
		// mobile login.
		assertEquals("10", page.getAttribute("PageSize"));
		// The Input/Customer sent comes back under Output, with its ordering split the same way as
		// in base processing.
		assertEquals("CustomerID", SCXmlUtil.getXpathAttribute(page, "Output/Customer/OrderBy/Attribute/@Name"));
		assertEquals("Y", SCXmlUtil.getXpathAttribute(page, "Output/Customer/OrderBy/Attribute/@Desc"));

		// Customer C1 carries a contact address and a payment method nested in lists; C2 has
		// neither, to show that a bare customer is kept.
		WebApp.answer("customerList_getPaginatedCustomerList", "<CustomerList><Customer CustomerID=\"C1\"><CustomerContactList><CustomerContact>"
				+ "<DefaultBillToAddress><PersonInfo City=\"Austin\" Lockid=\"2\"/></DefaultBillToAddress></CustomerContact></CustomerContactList>"
				+ "<CustomerPaymentMethodList><CustomerPaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"4242\"/></CustomerPaymentMethodList>"
				+ "</Customer><Customer CustomerID=\"C2\"/></CustomerList>");
		// An explicit PageSize of 2 overrides the default.
		page = WebApp.mashup("customerList_getPaginatedCustomerList", "<Page PageNumber=\"1\" PageSize=\"2\"><API><Input><Customer/></Input></API></Page>");
		assertEquals("2", page.getAttribute("PageSize"));
		List<Element> customers = SCXmlUtil.getChildren(SCXmlUtil.getXpathElement(page, "Output/CustomerList"), "Customer");
		assertEquals(2, customers.size());
		// DisplayCreditCardNo is lifted from the payment method list onto the customer itself.
		assertEquals("4242", customers.get(0).getAttribute("DisplayCreditCardNo"));
		// The default bill-to PersonInfo becomes a direct child of the customer; its Lockid is
		// removed while City stays.
		Element address = SCXmlUtil.getChildElement(customers.get(0), "PersonInfo");
		assertEquals("Austin", address.getAttribute("City"));
		assertFalse(address.hasAttribute("Lockid"));
	}

	@Test
	public void mobilePageSize() throws Exception {
		// Signs in again through the form login with the mobile landing page, which changes the
		// page size chosen for this session.
		HttpURLConnection c = WebApp.post("/store/login.do", "application/x-www-form-urlencoded",
				"j_username=" + WebApp.USER + "&j_password=" + WebApp.PASSWORD + "&StoreId=Store1&landingpage=orderfulfillmentmobile");
		// A successful form login answers with a redirect (302), not 200.
		assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, c.getResponseCode());
		WebApp.forget("customerList_getPaginatedCustomerList");
		Element page = WebApp.mashup("customerList_getPaginatedCustomerList", "<Page><API><Input><Customer/></Input></API></Page>");
		// The default for a mobile session is 5 instead of 10.
		assertEquals("5", page.getAttribute("PageSize"));
	}

	@Test
	public void regionsOfTheStoreEnterprise() throws Exception {
		// Both the region mashup and the DEFAULT-organization reply are reset, and the recorded
		// calls cleared, so the call count below starts from zero.
		WebApp.forget("common_getRegionSchema");
		WebApp.forget("getRegionSchemaForCountryCode_DEFAULT");
		BackendDouble.clear("getRegionSchemaForCountryCode");
		WebApp.answer("getRegionSchemaForCountryCode", "<RegionSchemaList><RegionSchema RegionSchemaKey=\"RS-MR\"/></RegionSchemaList>");
		Element region = WebApp.mashup("common_getRegionSchema", "<RegionSchema Country=\"US\"/>");
		// The answer gains RegionLevelName State and a ComplexQuery whose Or/Exp value is the
		// found schema key RS-MR.
		assertEquals("State", region.getAttribute("RegionLevelName"));
		assertEquals("RS-MR", SCXmlUtil.getXpathAttribute(region, "ComplexQuery/Or/Exp/@Value"));
		// One backend call is expected, made with the store enterprise's organization code and the
		// country from the input.
		List<Element> calls = BackendDouble.calls("getRegionSchemaForCountryCode");
		assertEquals(1, calls.size());
		assertEquals("Matrix-R", calls.get(0).getAttribute("OrganizationCode"));
		assertEquals("US", calls.get(0).getAttribute("Country"));

		// No schema for the enterprise: the DEFAULT organization's.
		BackendDouble.clear("getRegionSchemaForCountryCode");
		// The enterprise lookup now finds nothing, so a second lookup is answered from the DEFAULT
		// reply.
		WebApp.answer("getRegionSchemaForCountryCode", "<RegionSchemaList/>");
		WebApp.answer("getRegionSchemaForCountryCode_DEFAULT", "<RegionSchemaList><RegionSchema RegionSchemaKey=\"RS-DEF\"/></RegionSchemaList>");
		region = WebApp.mashup("common_getRegionSchema", "<RegionSchema Country=\"US\"/>");
		assertEquals("RS-DEF", SCXmlUtil.getXpathAttribute(region, "ComplexQuery/Or/Exp/@Value"));
		calls = BackendDouble.calls("getRegionSchemaForCountryCode");
		// Both lookups are recorded under the same id, the second with OrganizationCode DEFAULT.
		assertEquals(2, calls.size());
		assertEquals("DEFAULT", calls.get(1).getAttribute("OrganizationCode"));
	}

	@Test
	public void regionsWithoutAnySchema() throws Exception {
		WebApp.forget("common_getRegionSchema");
		WebApp.forget("getRegionSchemaForCountryCode_DEFAULT");
		// The enterprise lookup is empty and the DEFAULT reply is forgotten; the expected result
		// is the key Dummy with no ComplexQuery.
		WebApp.answer("getRegionSchemaForCountryCode", "<RegionSchemaList/>");
		Element region = WebApp.mashup("common_getRegionSchema", "<RegionSchema Country=\"ZZ\"/>");
		assertEquals("Dummy", region.getAttribute("RegionSchemaKey"));
		assertNull(SCXmlUtil.getChildElement(region, "ComplexQuery"));
	}

	@Test
	public void storesNearestFirst() throws Exception {
		// Nodes arrive unsorted, at distances 12.5, 2 and 7.25.
		WebApp.answer("common_getSurroundingNodeList", "<GetSurroundingNodeList><NodeList>"
				+ "<Node ShipNode=\"S3\" DistanceFromShipToAddress=\"12.5\"/><Node ShipNode=\"S1\" DistanceFromShipToAddress=\"2\"/>"
				+ "<Node ShipNode=\"S2\" DistanceFromShipToAddress=\"7.25\"/></NodeList></GetSurroundingNodeList>");
		Element out = WebApp.mashup("common_getSurroundingNodeList", "<GetSurroundingNodeList DistanceToConsider=\"50\"><ShipToAddress ZipCode=\"78701\"/></GetSurroundingNodeList>");
		List<Element> nodes = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(out, "NodeList"), "Node");
		// The expected order is numeric, 2 then 7.25 then 12.5; a text sort would put 12.5 before
		// 2.
		assertEquals("S1", nodes.get(0).getAttribute("ShipNode"));
		assertEquals("S2", nodes.get(1).getAttribute("ShipNode"));
		assertEquals("S3", nodes.get(2).getAttribute("ShipNode"));
	}

	@Test
	public void addressVerificationWithOverride() throws Exception {
		// Two candidate addresses with keys; only the first carries CountryDesc, and
		// ProceedWithSingleAVSResult is N.
		WebApp.answer("common_verifyAddress", "<PersonInfoList ProceedWithSingleAVSResult=\"N\" TotalNumberOfRecords=\"2\">"
				+ "<PersonInfo PersonInfoKey=\"P1\" AddressLine1=\"100 Congress Avenue\" City=\"Austin\" Country=\"US\" CountryDesc=\"United States\"/>"
				+ "<PersonInfo PersonInfoKey=\"P2\" AddressLine1=\"100 Congress Avenue Suite 2\" City=\"Austin\" Country=\"US\"/></PersonInfoList>");
		// The entered address has an extra Remark attribute to show which fields carry over.
		Element out = WebApp.mashup("common_verifyAddress", "<PersonInfo AddressLine1=\"100 Congress Ave\" City=\"Austin\" Country=\"US\" Remark=\"x\"/>");
		List<Element> addresses = SCXmlUtil.getChildren(out, "PersonInfo");
		// The two candidates plus the address as entered, appended last.
		assertEquals(3, addresses.size());
		// Each candidate's PersonInfoKey is copied to OriginalKey.
		assertEquals("P1", addresses.get(0).getAttribute("OriginalKey"));
		Element entered = addresses.get(2);
		// The appended entry is flagged UserEnteredAddress Y, keeps the entered AddressLine1,
		// takes CountryDesc from the first candidate and loses Remark.
		assertEquals("Y", entered.getAttribute("UserEnteredAddress"));
		assertEquals("100 Congress Ave", entered.getAttribute("AddressLine1"));
		assertEquals("United States", entered.getAttribute("CountryDesc"));
		assertFalse(entered.hasAttribute("Remark"));
	}

	@Test
	public void addressVerifiedAsOne() throws Exception {
		// A single candidate, with TotalNumberOfRecords 1.
		WebApp.answer("common_verifyAddress", "<PersonInfoList TotalNumberOfRecords=\"1\">"
				+ "<PersonInfo PersonInfoKey=\"P7\" AddressLine1=\"100 Congress Avenue\"/></PersonInfoList>");
		Element out = WebApp.mashup("common_verifyAddress", "<PersonInfo AddressLine1=\"100 Congress Ave\"/>");
		List<Element> addresses = SCXmlUtil.getChildren(out, "PersonInfo");
		// With one candidate no user-entered address is added.
		assertEquals(1, addresses.size());
		assertEquals("P7", addresses.get(0).getAttribute("OriginalKey"));
	}

	@Test
	public void couponAppliedOnceAndRemoved() throws Exception {
		// The change-order reply is forgotten and its recorded calls cleared, so the list below
		// holds only this test's changes.
		WebApp.forget("coupon_changeOrder");
		BackendDouble.clear("coupon_changeOrder");
		// The barcode translates to coupon SAVE10, and the refreshed order shows it applied at
		// -5.00.
		WebApp.answer("coupon_translateBarCode", "<BarCode BarCodeData=\"9912345\"><Translations TotalNumberOfRecords=\"1\">"
				+ "<Translation><OrderContextualInfo CouponId=\"SAVE10\"/></Translation></Translations></BarCode>");
		WebApp.answer("coupon_getCompleteOrderDetails", "<Order OrderHeaderKey=\"OH4\"><Promotions>"
				+ "<Promotion PromotionId=\"SAVE10\" PromotionApplied=\"Y\" PromotionAmount=\"-5.00\"/></Promotions></Order>");
		// RecordPendingChanges Y on the barcode is expected to reach the change-order input under
		// PendingChanges.
		Element order = WebApp.mashup("coupon_translateBarCode", "<BarCode BarCodeData=\"9912345\" OrderHeaderKey=\"OH4\""
				+ " RecordPendingChanges=\"Y\"><CurrentOrderModel><Order OrderHeaderKey=\"OH4\"/></CurrentOrderModel></BarCode>");
		// When the coupon is applied the mashup answers the refreshed order rather than the
		// barcode.
		assertEquals("Order", order.getNodeName());
		assertEquals("Y", order.getAttribute("PromotionsApplied"));
		// TotalPromotionAmount drops the sign of the promotion amount: -5.00 gives 5.0.
		assertEquals("5.0", order.getAttribute("TotalPromotionAmount"));
		List<Element> changes = BackendDouble.calls("coupon_changeOrder");
		// Exactly one change-order call, creating promotion SAVE10 on order OH4.
		assertEquals(1, changes.size());
		assertEquals("OH4", changes.get(0).getAttribute("OrderHeaderKey"));
		assertEquals("CREATE", SCXmlUtil.getXpathAttribute(changes.get(0), "Promotions/Promotion/@Action"));
		assertEquals("SAVE10", SCXmlUtil.getXpathAttribute(changes.get(0), "Promotions/Promotion/@PromotionId"));
		assertEquals("Y", SCXmlUtil.getXpathAttribute(changes.get(0), "PendingChanges/@RecordPendingChanges"));

		// The same coupon again: not applied twice, the translation comes back as it is.
		BackendDouble.clear("coupon_changeOrder");
		// This time the current order model already lists SAVE10, and no RecordPendingChanges is
		// sent.
		Element out = WebApp.mashup("coupon_translateBarCode", "<BarCode BarCodeData=\"9912345\" OrderHeaderKey=\"OH4\"><CurrentOrderModel>"
				+ "<Order OrderHeaderKey=\"OH4\"><Promotions><Promotion PromotionId=\"SAVE10\"/></Promotions></Order></CurrentOrderModel></BarCode>");
		assertEquals("BarCode", out.getNodeName());
		// No change-order call is made for a coupon already on the order.
		assertTrue(BackendDouble.calls("coupon_changeOrder").isEmpty());

		WebApp.forget("coupon_removeCoupon");
		// After removal the refreshed order has an empty Promotions, so PromotionsApplied turns to
		// N.
		WebApp.answer("coupon_getCompleteOrderDetails", "<Order OrderHeaderKey=\"OH4\"><Promotions/></Order>");
		order = WebApp.mashup("coupon_removeCoupon", "<Order OrderHeaderKey=\"OH4\">"
				+ "<Promotions><Promotion Action=\"REMOVE\" PromotionId=\"SAVE10\"/></Promotions></Order>");
		assertEquals("OH4", order.getAttribute("OrderHeaderKey"));
		assertEquals("N", order.getAttribute("PromotionsApplied"));
		assertNull(SCXmlUtil.getXpathElement(order, "Promotions/Promotion"));
	}

	@Test
	public void miniCartLines() throws Exception {
		// Line L1 has two attribute groups, G1 with three values and G2 with one; line L2 has an
		// ImageLocation but no ImageID and no attributes.
		WebApp.answer("miniCart_getCompleteOrderLineList", "<OrderLineList><OrderLine OrderLineKey=\"L1\"><ItemDetails ItemID=\"SHIRT\">"
				+ "<PrimaryInformation ImageLocation=\"/images\" ImageID=\"shirt.png\"/><ClassificationCodes Model=\"SHIRT-M\"/>"
				+ "<ItemAttributeGroupTypeList><ItemAttributeGroupType><ItemAttributeGroupList>"
				+ "<ItemAttributeGroup ItemAttributeGroupID=\"G1\"><ItemAttributeList>" + attribute("Color", "Red") + attribute("Size", "Large")
				+ attribute("Sleeve", "Long") + "</ItemAttributeList></ItemAttributeGroup>"
				+ "<ItemAttributeGroup ItemAttributeGroupID=\"G2\"><ItemAttributeList>" + attribute("Fit", "Slim") + "</ItemAttributeList></ItemAttributeGroup>"
				+ "</ItemAttributeGroupList></ItemAttributeGroupType></ItemAttributeGroupTypeList></ItemDetails></OrderLine>"
				+ "<OrderLine OrderLineKey=\"L2\"><ItemDetails ItemID=\"MUG\"><PrimaryInformation ImageLocation=\"/images\"/></ItemDetails></OrderLine>"
				+ "</OrderLineList>");
		Element out = WebApp.mashup("miniCart_getCompleteOrderLineList", "<OrderLine OrderHeaderKey=\"OH4\"/>");
		List<Element> lines = SCXmlUtil.getChildren(out, "OrderLine");
		// Values from both groups are joined in order with " | ": Red, Large and Long from G1,
		// then Slim from G2.
		assertEquals("Red | Large | Long | Slim", lines.get(0).getAttribute("variation"));
		// ImageURL joins ImageLocation and ImageID with a slash.
		assertEquals("/images/shirt.png", SCXmlUtil.getXpathAttribute(lines.get(0), "ItemDetails/PrimaryInformation/@ImageURL"));
		// The attribute group tree and any Order element are removed from the line in the output.
		assertNull(SCXmlUtil.getXpathElement(lines.get(0), "ItemDetails/ItemAttributeGroupTypeList"));
		assertNull(SCXmlUtil.getChildElement(lines.get(0), "Order"));
		// Without an ImageID the URL is set to empty, and no variation attribute is added.
		assertEquals("", SCXmlUtil.getXpathAttribute(lines.get(1), "ItemDetails/PrimaryInformation/@ImageURL"));
		assertFalse(lines.get(1).hasAttribute("variation"));
	}

	/**
	 * Builds one ItemAttribute with a single assigned value, for the mini-cart reply.
	 */
	private static String attribute(String id, String value) {
		return "<ItemAttribute><Attribute AttributeID=\"" + id + "\"/><AssignedValueList><AssignedValue Value=\"" + value
				+ "\"/></AssignedValueList></ItemAttribute>";
	}

	@Test
	public void availabilityToday() throws Exception {
		// One clock reading keeps every date relative to the same moment.
		long now = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);
		// Three availabilities: shipping today, shipping in three days (3 × 86400000 ms) and
		// pickup today.
		WebApp.answer("fulfillmentOptions_getItemAvailability", "<Promise><PromiseLines><PromiseLine ItemID=\"SHIRT\"><Availabilities>"
				+ "<Availability DeliveryMethod=\"SHP\" EarliestShipDate=\"" + format.format(new Date(now)) + "\"/>"
				+ "<Availability DeliveryMethod=\"SHP\" EarliestShipDate=\"" + format.format(new Date(now + 3 * 86400000L)) + "\"/>"
				+ "<Availability DeliveryMethod=\"PICK\" EarliestShipDate=\"" + format.format(new Date(now)) + "\"/>"
				+ "</Availabilities></PromiseLine></PromiseLines></Promise>");
		Element out = WebApp.mashup("fulfillmentOptions_getItemAvailability", "<Promise><PromiseLines><PromiseLine ItemID=\"SHIRT\"/></PromiseLines></Promise>");
		List<Element> availabilities = SCXmlUtil.getElements(out, "PromiseLines/PromiseLine/Availabilities/Availability");
		// In this data only the shipping entries are flagged: today gives Y, three days out gives
		// N, and the pickup one gets no attribute.
		assertEquals("Y", availabilities.get(0).getAttribute("IsAvailableToday"));
		assertEquals("N", availabilities.get(1).getAttribute("IsAvailableToday"));
		assertFalse(availabilities.get(2).hasAttribute("IsAvailableToday"));
	}

	@Test
	public void shipmentCountForTheStoreDay() throws Exception {
		WebApp.forget("common_getShipmentCountForStatus");
		// Echoed, so the input comes back with CurrentTime, DayStartTime and DayEndTime filled in.
		Element sent = WebApp.mashup("common_getShipmentCountForStatus", "<Shipment ShipNode=\"Store1\" Status=\"1100.70.06.10\"/>");
		// The store (locale en_US_EST) keeps Eastern Standard Time; the times are in the server's zone.
		TimeZone store = TimeZone.getTimeZone("EST");
		SimpleDateFormat storeDay = new SimpleDateFormat("yyyy-MM-dd");
		storeDay.setTimeZone(store);
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);
		// CurrentTime is parsed in the JVM zone, formatted as an EST calendar date and parsed back
		// as that date's midnight in EST, giving the store day's start as an instant.
		long dayStart = storeDay.parse(storeDay.format(format.parse(sent.getAttribute("CurrentTime")))).getTime();
		assertEquals(format.format(new Date(dayStart)), sent.getAttribute("DayStartTime"));
		// The day ends 86399000 ms after it starts, one second short of 24 hours (86400000 ms), at
		// 23:59:59 store time.
		assertEquals(format.format(new Date(dayStart + 86399000L)), sent.getAttribute("DayEndTime"));
	}

	@Test
	public void distanceUnit() throws Exception {
		// The distance rule names a unit code, and the unit list gives the description for it.
		WebApp.answer("common_getDistanceUOM", "<Rules RuleSetFieldName=\"YCD_DISTANCE_UOM\" RuleSetValue=\"MI4\"/>");
		WebApp.answer("WSCdataprovider_getUOMList", "<UomList><Uom UomType=\"DIMENSION\" Uom=\"MI4\" UomDescription=\"Miles\"/></UomList>");
		Element out = WebApp.mashup("common_getDistanceUOM", "<Rules RuleSetFieldName=\"YCD_DISTANCE_UOM\"/>");
		// DistanceUOMDesc is the description of the Uom whose code matches RuleSetValue.
		assertEquals("Miles", out.getAttribute("DistanceUOMDesc"));
	}
}
