/*
 * Drives the receiving mashups through WebApp and checks both what each mashup returns and what it
 * builds for the backend. The areas covered are the dashboard counts and shipment list, barcode
 * scans, the shipment header, receiving and unreceiving by line and by container, and finishing
 * receiving. Each test first registers backend outputs with WebApp.answer, then calls a mashup and
 * reads the result by XPath through child. After WebApp.forget drops an answer, the asserts read
 * the request the mashup built, while sent reads the calls recorded by BackendDouble and clears
 * them. signIn clears all recorded calls before every test, and expected date strings come from
 * storeTime and storeToday so they match the server's time zone.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/** Receiving: dashboard, scan to receive, shipment header, receive by line and by container, finish receiving. */
public class ReceivingTest {

	/**
	 * Runs once for the class, before the first signIn; every test below reuses that one started
	 * app.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/** The receiving screens are used signed in; the display data of their outputs need the user. */
	@Before
	public void signIn() throws Exception {
		// Clearing before signing in drops calls recorded by earlier tests, so an assertNull on
		// sent in a test can only be about that test's own calls.
		BackendDouble.clear();
		WebApp.signIn();
	}

	/** The input of the last call of the backend id since the last look (mashups/receivingtest_mashups.xml), else null. */
	private static Element sent(String id) {
		List<Element> calls = BackendDouble.calls(id);
		// Clearing after reading means the next sent for the same id sees only later calls. That
		// is how assertNull(sent(...)) shows a mashup made no such call, for instance no unreceive
		// before marking a not-received container damaged.
		BackendDouble.clear(id);
		// Only the last call counts: with two calls recorded, index size - 1 = 1 is returned.
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	/** POSTs to the controller and answers the Error of the 4xx answer. */
	private static Element child(Element e, String path) {
		// Evaluates the XPath relative to e through SCXmlUtil. Paths such as
		// Output/Shipments/Shipment walk child elements by name, and the asserts treat a null
		// result as the node being absent.
		return SCXmlUtil.getXpathElement(e, path);
	}

	/** Backend answers for the shipment status that the receive mashups stamp (store.views.receiving.getReceivingShipmentDetails). */
	private static void shipmentStatus(String status) throws Exception {
		// All three answers are registered because the receive mashups look at the shipment, its
		// receipts and the receiving preference. The status given here reappears as ShipmentStatus
		// on their outputs, for example 1350.
		WebApp.answer("store.views.receiving.getReceivingShipmentDetails", "<Shipment ShipmentKey=\"SK1\" Status=\"" + status + "\" DocumentType=\"0005\"/>");
		WebApp.answer("store.views.receiving.getReceiptListByShipmentKey", "<Receipts/>");
		WebApp.answer("store.views.home.getReceivingPreferencesByDocumentType", "<ReceivingPreference CaseContentEntryRequired=\"N\"/>");
	}

	/** The signed-in store's (en_US_EST) wall-clock time, written in the server's time zone. */
	private static String storeTime(LocalDateTime storeWallClock) {
		// ZoneId.SHORT_IDS maps EST to the fixed offset -05:00, so no daylight saving applies.
		// Store midnight becomes 05:00 the same day on a server running in UTC, and 23:59:59
		// becomes 04:59:59 the next day. The pattern writes no offset, like the timestamps the
		// mashups exchange.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(
				storeWallClock.atZone(ZoneId.of("EST", ZoneId.SHORT_IDS)).withZoneSameInstant(ZoneId.systemDefault()));
	}

	private static LocalDate storeToday() {
		// Today at the store's -05:00 offset, which near midnight can differ from the server's own
		// date; expectations about the current day must start from this date.
		return LocalDate.now(ZoneId.of("EST", ZoneId.SHORT_IDS));
	}

	/**
	 * An allowed-transaction list holding the include-in-receipt transaction for document type
	 * 0005. Shipments carrying it are the ones the tests expect to be receivable, while a shipment
	 * allowing only CONFIRM_SHIPMENT is not.
	 */
	private static final String RECEIVABLE = "<AllowedTransactions><Transaction Tranid=\"INCLUDE_IN_RECEIPT.0005\"/></AllowedTransactions>";

	/**
	 * An order line for item I1 with an image location and id, which the outputs join with a slash
	 * into ImageURL, and a model classification. Lines carrying it get a variation in the tests;
	 * lines without it do not.
	 */
	private static final String MODEL_ITEM = "<OrderLine><ItemDetails ItemID=\"I1\" UnitOfMeasure=\"EACH\">"
			+ "<PrimaryInformation ImageLocation=\"http://img\" ImageID=\"i1.png\"/><ClassificationCodes Model=\"M1\"/></ItemDetails></OrderLine>";

	/** The complete item list of the model item I1: colour Red, size Large. */
	private static void variationOfModelItem() throws Exception {
		// Each attribute contributes its assigned value's short description, and the asserts
		// expect them joined in list order with " | ", giving Red | Large.
		WebApp.answer("common_getCompleteItemList", "<ItemList><Item ItemID=\"I1\"><ItemAttributeGroupTypeList><ItemAttributeGroupType>"
				+ "<ItemAttributeGroupList><ItemAttributeGroup><ItemAttributeList>"
				+ "<ItemAttribute><Attribute AttributeID=\"Color\"/><AssignedValueList><AssignedValue ShortDescription=\"Red\"/></AssignedValueList></ItemAttribute>"
				+ "<ItemAttribute><Attribute AttributeID=\"Size\"/><AssignedValueList><AssignedValue ShortDescription=\"Large\"/></AssignedValueList></ItemAttribute>"
				+ "</ItemAttributeList></ItemAttributeGroup></ItemAttributeGroupList></ItemAttributeGroupType></ItemAttributeGroupTypeList></Item></ItemList>");
	}

	// ---- 1. Receiving dashboard

	@Test
	public void dashboardCountsAndShipmentList() throws Exception {
		// Expected bounds of the store's current day, 00:00:00 to 23:59:59, shifted to the
		// server's zone; the dates passed in below are not kept but replaced by these.
		String dayStart = storeTime(storeToday().atStartOfDay());
		String dayEnd = storeTime(storeToday().atTime(23, 59, 59));
		WebApp.answer("store.views.receiving.getToBeReceivedShipmentCount", "<Shipments TotalNumberOfRecords=\"4\"/>");
		// With an answer registered, the count in the result comes from that answer, here 4.
		assertEquals("4", WebApp.mashup("store.views.receiving.getToBeReceivedShipmentCount",
				"<Shipment FromExpectedDeliveryDate=\"2001-01-01T00:00:00\" ToExpectedDeliveryDate=\"2001-01-02T00:00:00\"/>")
				.getAttribute("TotalNumberOfRecords"));
		// Once the answer is forgotten, the result holds the request's dates: the day sent in is
		// replaced by the store's current day.
		WebApp.forget("store.views.receiving.getToBeReceivedShipmentCount");
		Element toBe = WebApp.mashup("store.views.receiving.getToBeReceivedShipmentCount",
				"<Shipment FromExpectedDeliveryDate=\"2001-01-01T00:00:00\" ToExpectedDeliveryDate=\"2001-01-02T00:00:00\"/>");
		assertEquals(dayStart, toBe.getAttribute("FromExpectedDeliveryDate"));
		assertEquals(dayEnd, toBe.getAttribute("ToExpectedDeliveryDate"));
		// The received count rewrites FromReceiptDate and ToReceiptDate in the same way.
		WebApp.forget("store.views.receiving.getReceivedShipmentCount");
		Element received = WebApp.mashup("store.views.receiving.getReceivedShipmentCount",
				"<Receipt FromReceiptDate=\"2001-01-01T00:00:00\" ToReceiptDate=\"2001-01-02T00:00:00\"/>");
		assertEquals(dayStart, received.getAttribute("FromReceiptDate"));
		assertEquals(dayEnd, received.getAttribute("ToReceiptDate"));

		// One shipment due today at 10:00 store time, with status 1100.70, the receivable
		// transaction, a line chained from a ship order line and one container. The user exit
		// answer below maps that container to a URL.
		WebApp.answer("receivingShipmentList_getShipmentList_incoming", "<Shipments TotalNumberOfRecords=\"1\">"
				+ "<Shipment ShipmentKey=\"SK1\" Status=\"1100.70\" ExpectedDeliveryDate=\"" + storeTime(storeToday().atTime(10, 0)) + "\">" + RECEIVABLE
				+ "<ShipmentLines><ShipmentLine><OrderLine ChainedFromOrderHeaderKey=\"OH1\"><ChainedFromOrderLine DeliveryMethod=\"SHP\"/></OrderLine></ShipmentLine></ShipmentLines>"
				+ "<Containers><Container ContainerNo=\"C1\" TrackingNo=\"T1\"/></Containers></Shipment></Shipments>");
		WebApp.answer("unpack_getTrackingNoFromUE", "<InvokeUE IsUserExitImplemented=\"Y\"><XMLData><TrackingNumbers>"
				+ "<TrackingNumber RequestNo=\"C1\" TrackingNo=\"T1\" URL=\"http://track/T1\"/></TrackingNumbers></XMLData></InvokeUE>");
		Element page = WebApp.mashup("receivingShipmentList_getShipmentList_incoming", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input>"
				+ "<Shipment ReceivingNode=\"Store1\"><ComplexQuery Operator=\"AND\"><Or><Exp Name=\"Status\" Value=\"1100.70\"/></Or></ComplexQuery></Shipment>"
				+ "</Input></API></Page>");
		Element shipment = child(page, "Output/Shipments/Shipment");
		// The status dot becomes an underscore for the bundle key, so 1100.70 gives 1100_70.
		// CustomShowReceiveUI is Y from the receivable transaction, and Type is SHP from the only
		// chained line's delivery method. With one container, the tracking number and its URL come
		// through and the multiple flag is false.
		assertEquals("1100_70", shipment.getAttribute("StatusBundleKey"));
		assertEquals("Y", shipment.getAttribute("CustomShowReceiveUI"));
		assertEquals("true", shipment.getAttribute("IsCurrentDayShipment"));
		assertEquals("SHP", shipment.getAttribute("Type"));
		assertEquals("T1", shipment.getAttribute("TrackingNo"));
		assertEquals("http://track/T1", shipment.getAttribute("TrackingNoUrl"));
		assertEquals("false", shipment.getAttribute("CustomHasMultipleTrackingNos"));
	}

	@Test
	public void shipmentListKeepsTheQueryAndShiftsTheChosenDatesToTheStore() throws Exception {
		// Forgetting the answer makes Output/Shipment the input sent on, so the asserts check how
		// the query is rewritten.
		WebApp.forget("receivingShipmentList_getShipmentList_incoming");
		String query = "<ComplexQuery Operator=\"AND\"><Or><Exp Name=\"Status\" Value=\"1100.70\"/><Exp Name=\"Status\" Value=\"1300\"/></Or></ComplexQuery>";
		// With the between flag Y, the flag and the single ExpectedDeliveryDate are dropped. Only
		// the From/To range is kept, each end shifted from store to server time as storeTime does.
		Element sent = child(WebApp.mashup("receivingShipmentList_getShipmentList_incoming", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input>"
				+ "<Shipment CustomOnlyConsiderBetweenQryForDates=\"Y\" ExpectedDeliveryDate=\"2026-01-09T00:00:00\""
				+ " FromExpectedDeliveryDate=\"2026-01-10T00:00:00\" ToExpectedDeliveryDate=\"2026-01-10T23:59:59\">" + query
				+ "</Shipment></Input></API></Page>"), "Output/Shipment");
		assertFalse(sent.hasAttribute("CustomOnlyConsiderBetweenQryForDates"));
		assertFalse(sent.hasAttribute("ExpectedDeliveryDate"));
		assertEquals(storeTime(LocalDateTime.of(2026, 1, 10, 0, 0)), sent.getAttribute("FromExpectedDeliveryDate"));
		assertEquals(storeTime(LocalDateTime.of(2026, 1, 10, 23, 59, 59)), sent.getAttribute("ToExpectedDeliveryDate"));
		// The ComplexQuery must pass through untouched; comparing serialized strings catches any
		// reordering or lost Exp.
		assertEquals(query, SCXmlUtil.getString(SCXmlUtil.getChildElement(sent, "ComplexQuery")));

		// With the flag N the reverse holds: the range is dropped and the single
		// ExpectedDeliveryDate is shifted.
		sent = child(WebApp.mashup("receivingShipmentList_getShipmentList_incoming", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input>"
				+ "<Shipment CustomOnlyConsiderBetweenQryForDates=\"N\" ExpectedDeliveryDate=\"2026-01-09T00:00:00\""
				+ " FromExpectedDeliveryDate=\"2026-01-10T00:00:00\" ToExpectedDeliveryDate=\"2026-01-10T23:59:59\">" + query
				+ "</Shipment></Input></API></Page>"), "Output/Shipment");
		assertFalse(sent.hasAttribute("FromExpectedDeliveryDate"));
		assertEquals(storeTime(LocalDateTime.of(2026, 1, 9, 0, 0)), sent.getAttribute("ExpectedDeliveryDate"));
	}

	@Test
	public void shipmentTypeTrackingNumberAndTodayFlag() throws Exception {
		// A chained shipment line whose delivery method String.format fills in; a line with a bare
		// OrderLine counts as not chained.
		String line = "<ShipmentLine><OrderLine ChainedFromOrderHeaderKey=\"OH1\"><ChainedFromOrderLine DeliveryMethod=\"%s\"/></OrderLine></ShipmentLine>";
		// S1 mixes an unchained line with a chained PICK line and has containers tracked A, A and
		// B. S2 has only chained lines, PICK and SHP, and containers A and A. S3 has one unchained
		// line and no containers. Only S1 is due today, at 23:00 store time; S2 is due yesterday
		// and S3 at tomorrow's midnight.
		WebApp.answer("receivingShipmentList_getShipmentList_incoming", "<Shipments>"
				+ "<Shipment ShipmentKey=\"S1\" Status=\"1100\" ExpectedDeliveryDate=\"" + storeTime(storeToday().atTime(23, 0)) + "\">"
				+ "<ShipmentLines><ShipmentLine><OrderLine/></ShipmentLine>" + String.format(line, "PICK") + "</ShipmentLines>"
				+ "<Containers><Container ContainerNo=\"C1\" TrackingNo=\"A\"/><Container ContainerNo=\"C2\" TrackingNo=\"A\"/>"
				+ "<Container ContainerNo=\"C3\" TrackingNo=\"B\"/></Containers></Shipment>"
				+ "<Shipment ShipmentKey=\"S2\" Status=\"1100\" ExpectedDeliveryDate=\"" + storeTime(storeToday().minusDays(1).atTime(23, 0)) + "\">"
				+ "<ShipmentLines>" + String.format(line, "PICK") + String.format(line, "SHP") + "</ShipmentLines>"
				+ "<Containers><Container ContainerNo=\"C4\" TrackingNo=\"A\"/><Container ContainerNo=\"C5\" TrackingNo=\"A\"/></Containers></Shipment>"
				+ "<Shipment ShipmentKey=\"S3\" Status=\"1100\" ExpectedDeliveryDate=\"" + storeTime(storeToday().plusDays(1).atStartOfDay()) + "\">"
				+ "<ShipmentLines><ShipmentLine><OrderLine/></ShipmentLine></ShipmentLines><Containers/></Shipment></Shipments>");
		// Without the user exit the tracking numbers themselves are compared. S1 gets Multiple for
		// A and B, S2 gets A because A twice counts once, and S3 gets an empty value.
		WebApp.answer("unpack_getTrackingNoFromUE", "<InvokeUE IsUserExitImplemented=\"N\"/>");
		List<Element> shipments = SCXmlUtil.getChildren(child(WebApp.mashup("receivingShipmentList_getShipmentList_incoming",
				"<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><Shipment><ComplexQuery/></Shipment></Input></API></Page>"),
				"Output/Shipments"), "Shipment");
		// An unchained line plus a chained one gives MIXED, chained lines of different methods
		// give MIXED_CHAINED, and unchained lines only give INV.
		assertEquals("MIXED", shipments.get(0).getAttribute("Type"));
		assertEquals("MIXED_CHAINED", shipments.get(1).getAttribute("Type"));
		assertEquals("INV", shipments.get(2).getAttribute("Type"));
		// Only a delivery date on the store's current day sets the flag; the other shipments lack
		// the attribute rather than holding false. S1 has no receivable transaction, so its
		// CustomShowReceiveUI is absent.
		assertEquals("true", shipments.get(0).getAttribute("IsCurrentDayShipment"));
		assertFalse(shipments.get(1).hasAttribute("IsCurrentDayShipment"));
		assertFalse(shipments.get(2).hasAttribute("IsCurrentDayShipment"));
		assertFalse(shipments.get(0).hasAttribute("CustomShowReceiveUI"));
		assertEquals("Multiple", shipments.get(0).getAttribute("TrackingNo"));
		assertEquals("true", shipments.get(0).getAttribute("CustomHasMultipleTrackingNos"));
		assertEquals("A", shipments.get(1).getAttribute("TrackingNo"));
		assertEquals("false", shipments.get(1).getAttribute("CustomHasMultipleTrackingNos"));
		assertEquals("", shipments.get(2).getAttribute("TrackingNo"));

		// With the tracking user exit, the URLs decide: two containers with different URLs are several numbers.
		WebApp.answer("receivingShipmentList_getShipmentList_incoming", "<Shipments><Shipment ShipmentKey=\"S4\" Status=\"1100\""
				+ " ExpectedDeliveryDate=\"" + storeTime(storeToday().atTime(9, 0)) + "\"><Containers>"
				+ "<Container ContainerNo=\"C1\" TrackingNo=\"A\"/><Container ContainerNo=\"C2\" TrackingNo=\"A\"/><Container ContainerNo=\"C3\" TrackingNo=\"B\"/>"
				+ "</Containers></Shipment></Shipments>");
		// C1 and C2 share a URL and C3 has another, so two distinct URLs make both TrackingNo and
		// TrackingNoUrl read Multiple, even though C1 and C2 also share a number.
		WebApp.answer("unpack_getTrackingNoFromUE", "<InvokeUE IsUserExitImplemented=\"Y\"><XMLData><TrackingNumbers>"
				+ "<TrackingNumber RequestNo=\"C1\" URL=\"http://track/A\"/><TrackingNumber RequestNo=\"C2\" URL=\"http://track/A\"/>"
				+ "<TrackingNumber RequestNo=\"C3\" URL=\"http://track/B\"/></TrackingNumbers></XMLData></InvokeUE>");
		Element shipment = child(WebApp.mashup("receivingShipmentList_getShipmentList_incoming",
				"<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><Shipment><ComplexQuery/></Shipment></Input></API></Page>"),
				"Output/Shipments/Shipment");
		assertEquals("Multiple", shipment.getAttribute("TrackingNo"));
		assertEquals("Multiple", shipment.getAttribute("TrackingNoUrl"));
		assertEquals("true", shipment.getAttribute("CustomHasMultipleTrackingNos"));
	}

	// ---- 2. Scan to receive

	@Test
	public void scannedShipmentGivesItsReceivableShipments() throws Exception {
		// The translation yields a shipment key, and the shipments for receiving are then filtered
		// to those with the receivable transaction. SK2, which allows only CONFIRM_SHIPMENT, is
		// dropped, so the total is 1.
		WebApp.answer("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"SHP1\"><Translations>"
				+ "<Translation><ShipmentContextualInfo ShipmentKey=\"SK1\"/></Translation></Translations></BarCode>");
		WebApp.answer("store.views.receiving.getShipmentListForReceiving", "<Shipments>"
				+ "<Shipment ShipmentKey=\"SK1\" DisplayOrderNo=\"PO1|PO2\">" + RECEIVABLE + "</Shipment>"
				+ "<Shipment ShipmentKey=\"SK2\"><AllowedTransactions><Transaction Tranid=\"CONFIRM_SHIPMENT\"/></AllowedTransactions></Shipment></Shipments>");
		Element out = WebApp.mashup("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"SHP1\"/>");
		assertEquals("SHIPMENT", out.getAttribute("BarCodeTranslatedEntity"));
		Element shipments = SCXmlUtil.getChildElement(out, "Shipments");
		assertEquals("1", shipments.getAttribute("TotalNumberOfRecords"));
		assertEquals(1, SCXmlUtil.getChildren(shipments, "Shipment").size());
		assertEquals("SK1", child(shipments, "Shipment").getAttribute("ShipmentKey"));
		// Order numbers joined with a bar are shown separated by a comma and a space.
		assertEquals("PO1, PO2", child(shipments, "Shipment").getAttribute("DisplayOrderNoDesc"));
	}

	@Test
	public void scannedPackageProductAndOrderGiveTheirShipments() throws Exception {
		WebApp.answer("store.views.receiving.getShipmentListForReceiving", "<Shipments><Shipment ShipmentKey=\"SK1\">" + RECEIVABLE + "</Shipment></Shipments>");
		// A container translation makes the entity PACKAGE, and the translated value is the
		// scanned barcode itself.
		WebApp.answer("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"00012345\"><Translations>"
				+ "<Translation><ContainerContextualInfo ContainerNo=\"C1\"/></Translation></Translations></BarCode>");
		Element out = WebApp.mashup("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"00012345\"/>");
		assertEquals("PACKAGE", out.getAttribute("BarCodeTranslatedEntity"));
		assertEquals("00012345", out.getAttribute("BarCodeTranslatedValue"));
		assertEquals("SK1", child(out, "Shipments/Shipment").getAttribute("ShipmentKey"));

		// An item translation makes the entity PRODUCT with the item id as its value, and the
		// translated quantity 0 becomes 1.0 to receive.
		WebApp.answer("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"012345678905\"><Translations>"
				+ "<Translation><ItemContextualInfo ItemID=\"I1\" InventoryUOM=\"EACH\" Quantity=\"0\"/></Translation></Translations></BarCode>");
		out = WebApp.mashup("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"012345678905\"/>");
		assertEquals("PRODUCT", out.getAttribute("BarCodeTranslatedEntity"));
		assertEquals("I1", out.getAttribute("BarCodeTranslatedValue"));
		assertEquals("1.0", out.getAttribute("ProductQuantityToReceive"));
		assertEquals("SK1", child(out, "Shipments/Shipment").getAttribute("ShipmentKey"));

		// An order number: the order lookup under both ids, each order's receivable shipments merged.
		String orders = "<OrderList><Order OrderNo=\"PO1\" DocumentType=\"0005\"/><Order OrderNo=\"PO1\" DocumentType=\"0001\" OrderHeaderKey=\"OH1\"/></OrderList>";
		WebApp.answer("store.views.receiving.getReceivingShipmentListByOrderNo", orders);
		WebApp.answer("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"PO1\"><Translations>"
				+ "<Translation><OrderContextualInfo OrderNo=\"PO1\"/></Translation></Translations></BarCode>");
		out = WebApp.mashup("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"PO1\"/>");
		assertEquals("ORDER", out.getAttribute("BarCodeTranslatedEntity"));
		assertEquals("2", child(out, "Shipments").getAttribute("TotalNumberOfRecords"));
		assertEquals(2, SCXmlUtil.getChildren(child(out, "Shipments"), "Shipment").size());

		// The order screen's lookup answers the same two orders, and its result nests the merged
		// Shipments under OrderList.
		WebApp.answer("shared.lookup.getReceivingShipmentListByOrderNo", orders);
		WebApp.forget("shared.lookup.translateBarCodeForOrderReceiving");
		out = WebApp.mashup("shared.lookup.translateBarCodeForOrderReceiving", "<BarCode BarCodeData=\"PO1\"/>");
		assertEquals("2", child(out, "OrderList/Shipments").getAttribute("TotalNumberOfRecords"));
	}

	@Test
	public void scanThatMatchesNothingSaysWhatWasNotFound() throws Exception {
		// With an empty shipment list every scan below fails, and the error description follows
		// the translated entity.
		WebApp.answer("store.views.receiving.getShipmentListForReceiving", "<Shipments/>");
		WebApp.answer("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"SHP9\"><Translations>"
				+ "<Translation><ShipmentContextualInfo ShipmentNo=\"SHP9\"/></Translation></Translations></BarCode>");
		assertEquals("Shipment not found.", WebApp.error("store.views.receiving.translateBarCodeForShipmentReceiving",
				"<BarCode BarCodeData=\"SHP9\"/>").getAttribute("ErrorDescription"));
		WebApp.answer("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"00099999\"><Translations>"
				+ "<Translation><ContainerContextualInfo ShipmentKey=\"SK9\"/></Translation></Translations></BarCode>");
		// A container translation carrying only a shipment key still reports that the package was
		// not found.
		assertEquals("Package not found.", WebApp.error("store.views.receiving.translateBarCodeForShipmentReceiving",
				"<BarCode BarCodeData=\"00099999\"/>").getAttribute("ErrorDescription"));
		WebApp.answer("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"PO9\"><Translations>"
				+ "<Translation><OrderContextualInfo OrderNo=\"PO9\"/></Translation></Translations></BarCode>");
		// An order found only as document type 0005, with no receivable shipment, fails with the
		// order error code as well as the message.
		WebApp.answer("store.views.receiving.getReceivingShipmentListByOrderNo", "<OrderList><Order OrderNo=\"PO9\" DocumentType=\"0005\"/></OrderList>");
		Element e = WebApp.error("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"PO9\"/>");
		assertEquals("ApiError_noOrderBarcodeTranslation", e.getAttribute("ErrorCode"));
		assertEquals("Order not found.", e.getAttribute("ErrorDescription"));
		// With no translation at all, the shipment message is used.
		WebApp.answer("store.views.receiving.translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"XYZ\"><Translations/></BarCode>");
		assertEquals("Shipment not found.", WebApp.error("store.views.receiving.translateBarCodeForShipmentReceiving",
				"<BarCode BarCodeData=\"XYZ\"/>").getAttribute("ErrorDescription"));

		// On the order screen a barcode without translation is taken as the order number.
		WebApp.forget("shared.lookup.translateBarCodeForOrderReceiving");
		// An empty order list fails, and so does an order of document type 0006 only; both report
		// the order as not found.
		WebApp.answer("shared.lookup.getReceivingShipmentListByOrderNo", "<OrderList/>");
		assertEquals("Order not found.", WebApp.error("shared.lookup.translateBarCodeForOrderReceiving",
				"<BarCode BarCodeData=\"PO8\"/>").getAttribute("ErrorDescription"));
		WebApp.answer("shared.lookup.getReceivingShipmentListByOrderNo", "<OrderList><Order OrderNo=\"PO8\" DocumentType=\"0006\"/></OrderList>");
		assertEquals("Order not found.", WebApp.error("shared.lookup.translateBarCodeForOrderReceiving",
				"<BarCode BarCodeData=\"PO8\"/>").getAttribute("ErrorDescription"));
	}

	// ---- 3. Shipment header

	@Test
	public void shipmentHeaderForReceiving() throws Exception {
		// The header combines three backend answers: the shipment details, its receipts and the
		// receiving preference of its document type.
		WebApp.answer("store.views.receiving.getReceivingShipmentDetails", "<Shipment ShipmentKey=\"SK1\" DisplayOrderNo=\"PO1|PO2\""
				+ " DocumentType=\"0005\" BuyerOrganizationCode=\"Store1\" SellerOrganizationCode=\"DC1\">" + RECEIVABLE + "</Shipment>");
		WebApp.answer("store.views.receiving.getReceiptListByShipmentKey", "<Receipts><Receipt ReceiptHeaderKey=\"R1\" OpenReceiptFlag=\"N\"/>"
				+ "<Receipt ReceiptHeaderKey=\"R2\" OpenReceiptFlag=\"Y\"/></Receipts>");
		WebApp.answer("store.views.home.getReceivingPreferencesByDocumentType", "<ReceivingPreference CaseContentEntryRequired=\"Y\"/>");
		Element out = WebApp.mashup("store.views.receiving.getReceivingShipmentDetails", "<Shipment ShipmentKey=\"SK1\"/>");
		assertEquals("PO1, PO2", out.getAttribute("DisplayOrderNoDesc"));
		// ReceivingAllowed follows the receivable transaction. With closed receipt R1 and open
		// receipt R2, ReceiptClosed is N and the open one is attached as Receipt;
		// CaseContentEntryRequired is copied from the preference.
		assertEquals("Y", out.getAttribute("ReceivingAllowed"));
		assertEquals("N", out.getAttribute("ReceiptClosed"));
		assertEquals("R2", child(out, "Receipt").getAttribute("ReceiptHeaderKey"));
		assertEquals("Y", out.getAttribute("CaseContentEntryRequired"));
	}

	@Test
	public void headerOfShipmentOfSeveralOrdersWithoutReceivingAndWithItsReceiptsClosed() throws Exception {
		// DisplayOrderNo MULTIPLE is shown as Multiple, and with only CONFIRM_SHIPMENT allowed,
		// receiving is not allowed.
		WebApp.answer("store.views.receiving.getReceivingShipmentDetails", "<Shipment ShipmentKey=\"SK1\" DisplayOrderNo=\"MULTIPLE\""
				+ " DocumentType=\"0005\"><AllowedTransactions><Transaction Tranid=\"CONFIRM_SHIPMENT\"/></AllowedTransactions></Shipment>");
		WebApp.answer("store.views.receiving.getReceiptListByShipmentKey", "<Receipts><Receipt ReceiptHeaderKey=\"R1\" OpenReceiptFlag=\"N\"/></Receipts>");
		WebApp.answer("store.views.home.getReceivingPreferencesByDocumentType", "<ReceivingPreference CaseContentEntryRequired=\"N\"/>");
		Element out = WebApp.mashup("store.views.receiving.getReceivingShipmentDetails", "<Shipment ShipmentKey=\"SK1\"/>");
		assertEquals("Multiple", out.getAttribute("DisplayOrderNoDesc"));
		assertEquals("N", out.getAttribute("ReceivingAllowed"));
		// When every receipt is closed, ReceiptClosed is Y and no Receipt child is added.
		assertEquals("Y", out.getAttribute("ReceiptClosed"));
		assertNull(child(out, "Receipt"));

		// A shipment without any receipt yet is open for receiving.
		WebApp.answer("store.views.receiving.getReceiptListByShipmentKey", "<Receipts/>");
		assertEquals("N", WebApp.mashup("store.views.receiving.getReceivingShipmentDetails", "<Shipment ShipmentKey=\"SK1\"/>")
				.getAttribute("ReceiptClosed"));
	}

	// ---- 4. Receive by line

	@Test
	public void receiveAndUnreceiveLineGoodOrDamaged() throws Exception {
		// Makes the receive outputs carry status 1350 through the shipment details answer.
		shipmentStatus("1350");
		WebApp.forget("store.views.receiving.receiveShipmentLine");
		// With the answer forgotten, the output is the built receipt. It keeps the quantity, loses
		// the ShipmentLine element and gains ShipmentStatus.
		Element out = WebApp.mashup("store.views.receiving.receiveShipmentLine", "<Receipt ShipmentKey=\"SK1\" DocumentType=\"0005\">"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\"/><ReceiptLines><ReceiptLine ItemID=\"I1\" Quantity=\"2\" DispositionCode=\"GOOD\"/></ReceiptLines></Receipt>");
		assertEquals("1350", out.getAttribute("ShipmentStatus"));
		assertEquals("2", child(out, "ReceiptLines/ReceiptLine").getAttribute("Quantity"));
		assertNull(child(out, "ShipmentLine"));
		WebApp.forget("store.views.receiving.receiveDamagedShipmentLine");
		out = WebApp.mashup("store.views.receiving.receiveDamagedShipmentLine", "<Receipt ShipmentKey=\"SK1\" DocumentType=\"0005\">"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\"/><ReceiptLines><ReceiptLine ItemID=\"I1\" Quantity=\"1\" DispositionCode=\"DMG1\"/></ReceiptLines></Receipt>");
		assertEquals("1350", out.getAttribute("ShipmentStatus"));
		assertEquals("DMG1", child(out, "ReceiptLines/ReceiptLine").getAttribute("DispositionCode"));

		// Unreceive: the answer is the shipment line refreshed, with image, variation and quantities.
		WebApp.answer("store.views.receiving.getDefaultDispositionCode", "<Rules RuleSetValue=\"GOOD\"/>");
		WebApp.answer("store.views.receiving.getGoodReceiptLineList", "<ReceiptLineList><ReceiptLine ReceiptHeaderKey=\"R1\" ReceiptLineKey=\"RL1\" Quantity=\"2\"/></ReceiptLineList>");
		WebApp.answer("store.views.receiving.getReceivingShipmentLineList", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"SL1\" ItemID=\"I1\""
				+ " UnitOfMeasure=\"EACH\" Quantity=\"5\" ReceivedQuantity=\"1.00\">" + MODEL_ITEM + "</ShipmentLine></ShipmentLines>");
		variationOfModelItem();
		WebApp.forget("store.views.receiving.unreceiveShipmentLine");
		Element line = child(WebApp.mashup("store.views.receiving.unreceiveShipmentLine", "<Receipt ReturnUpdatedShipmentLine=\"Y\">"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\" DocumentType=\"0005\"/><ReceiptLines><ReceiptLine Quantity=\"1\"/></ReceiptLines></Receipt>"),
				"ReceiptLines/ReceiptLine/ShipmentLine");
		assertEquals("SL1", line.getAttribute("ShipmentLineKey"));
		assertEquals("http://img/i1.png", line.getAttribute("ImageURL"));
		assertEquals("Red | Large", line.getAttribute("variation"));
		// ReceivedQuantity 1.00 is shown as 1, and the quantity still to receive is 5 - 1 = 4.0.
		assertEquals("1", line.getAttribute("DisplayReceivedQuantity"));
		assertEquals("4.0", line.getAttribute("NotReceivedQty"));
		WebApp.forget("store.views.receiving.unreceiveDamagedShipmentLine");
		// Unreceiving a damaged line by receipt line key also returns the refreshed shipment line
		// with its variation.
		line = child(WebApp.mashup("store.views.receiving.unreceiveDamagedShipmentLine", "<Receipt ReceiptHeaderKey=\"R1\">"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\"/><ReceiptLines><ReceiptLine ReceiptLineKey=\"RL2\" UnreceiveEntireLine=\"Y\"/></ReceiptLines></Receipt>"),
				"ReceiptLines/ReceiptLine/ShipmentLine");
		assertEquals("Red | Large", line.getAttribute("variation"));
	}

	@Test
	public void lineAndReceiptLineLists() throws Exception {
		// SL1 has 5 ordered and 2.5 received, on a model item with an image. SL2 has 3 of 3
		// received, with no unit of measure, no image and no model.
		WebApp.answer("store.views.receiving.getReceivingShipmentLineList", "<ShipmentLines>"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\" ItemID=\"I1\" UnitOfMeasure=\"EACH\" Quantity=\"5\" ReceivedQuantity=\"2.5\">" + MODEL_ITEM + "</ShipmentLine>"
				+ "<ShipmentLine ShipmentLineKey=\"SL2\" ItemID=\"I2\" Quantity=\"3\" ReceivedQuantity=\"3\"><OrderLine><ItemDetails ItemID=\"I2\"/></OrderLine></ShipmentLine>"
				+ "</ShipmentLines>");
		variationOfModelItem();
		List<Element> lines = SCXmlUtil.getChildren(WebApp.mashup("store.views.receiving.getReceivingShipmentLineList",
				"<ShipmentLine ShipmentKey=\"SK1\"/>"), "ShipmentLine");
		// SL1 gets variation Red | Large and 5 - 2.5 = 2.5 not received. SL2 gets an empty
		// ImageURL and neither a variation nor NotReceivedQty.
		assertEquals("Red | Large", lines.get(0).getAttribute("variation"));
		assertEquals("2.5", lines.get(0).getAttribute("DisplayReceivedQuantity"));
		assertEquals("2.5", lines.get(0).getAttribute("NotReceivedQty"));
		assertEquals("", lines.get(1).getAttribute("ImageURL"));
		assertFalse(lines.get(1).hasAttribute("variation"));
		assertFalse(lines.get(1).hasAttribute("NotReceivedQty"));

		// Receipt lines get an ImageURL built the same way from their order line's item image.
		WebApp.answer("store.views.receiving.getReceiptLineList", "<ReceiptLineList><ReceiptLine ReceiptLineKey=\"RL1\" Quantity=\"1\">"
				+ "<OrderLine><ItemDetails><PrimaryInformation ImageLocation=\"http://img\" ImageID=\"i1.png\"/></ItemDetails></OrderLine>"
				+ "</ReceiptLine></ReceiptLineList>");
		assertEquals("http://img/i1.png", child(WebApp.mashup("store.views.receiving.getReceiptLineList", "<ReceiptLine ShipmentKey=\"SK1\"/>"),
				"ReceiptLine").getAttribute("ImageURL"));

		// Damaged receipt lines: those with any damage disposition code of the document type.
		WebApp.answer("store.views.receiving.getDamageDispositionListByDocType", "<ReturnDispositionList>"
				+ "<ReturnDisposition DispositionCode=\"DMG1\"/><ReturnDisposition DispositionCode=\"DMG2\"/></ReturnDispositionList>");
		WebApp.forget("store.views.receiving.getDamagedReceiptLineList");
		Element sent = WebApp.mashup("store.views.receiving.getDamagedReceiptLineList", "<ReceiptLine ShipmentKey=\"SK1\" DocumentType=\"0005\"/>");
		// DocumentType only serves to find the damage codes and is removed from the query. Two
		// codes become an OR of two Exp elements, in the order the list gave them.
		assertFalse(sent.hasAttribute("DocumentType"));
		List<Element> exps = SCXmlUtil.getChildren(child(sent, "ComplexQuery/Or"), "Exp");
		assertEquals(2, exps.size());
		assertEquals("DMG2", exps.get(1).getAttribute("Value"));
	}

	@Test
	public void scannedProductIsReceivedOnTheShipment() throws Exception {
		shipmentStatus("1350");
		// The barcode translates to I1 with quantity 3, and the item lookup must find exactly one
		// item. The line is then received with the default disposition GOOD.
		WebApp.answer("store.views.receiving.translateBarCodeForItemReceiving", "<BarCode BarCodeData=\"012345678905\"><Translations>"
				+ "<Translation><ItemContextualInfo ItemID=\"I1\" Quantity=\"3\"/></Translation></Translations></BarCode>");
		WebApp.answer("store.views.receiving.getItemListForReceiving", "<ItemList><Item ItemID=\"I1\"/></ItemList>");
		WebApp.answer("store.views.receiving.getDefaultDispositionCode", "<Rules RuleSetValue=\"GOOD\"/>");
		WebApp.answer("store.views.receiving.receiveShipmentLine", "<Receipt ShipmentKey=\"SK1\"><ReceiptLines><ReceiptLine>"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\" ReceivedQuantity=\"3\"/></ReceiptLine></ReceiptLines></Receipt>");
		Element out = WebApp.mashup("store.views.receiving.translateBarCodeForItemReceiving",
				"<BarCode BarCodeData=\"012345678905\" ShipmentKey=\"SK1\" DocumentType=\"0005\"/>");
		assertEquals("1350", out.getAttribute("ShipmentStatus"));
		// The received line from the receive answer is returned under ItemList, next to the
		// stamped status.
		assertEquals("3", child(out, "ItemList/ShipmentLine").getAttribute("ReceivedQuantity"));

		WebApp.answer("store.views.receiving.getItemListForReceiving", "<ItemList/>");
		// No matching item fails with YCD00065, and two matches fail with YCD00064.
		assertEquals("YCD00065", WebApp.error("store.views.receiving.translateBarCodeForItemReceiving",
				"<BarCode BarCodeData=\"012345678905\" ShipmentKey=\"SK1\" DocumentType=\"0005\"/>").getAttribute("ErrorCode"));
		WebApp.answer("store.views.receiving.getItemListForReceiving", "<ItemList><Item ItemID=\"I1\"/><Item ItemID=\"I1\"/></ItemList>");
		assertEquals("YCD00064", WebApp.error("store.views.receiving.translateBarCodeForItemReceiving",
				"<BarCode BarCodeData=\"012345678905\" ShipmentKey=\"SK1\" DocumentType=\"0005\"/>").getAttribute("ErrorCode"));
	}

	@Test
	public void unreceiveTakesTheQuantityFromTheGoodReceiptLinesInTurn() throws Exception {
		WebApp.answer("store.views.receiving.getDefaultDispositionCode", "<Rules RuleSetValue=\"GOOD\"/>");
		// Unreceiving 5 walks the good lines in order. RL1's 3 go entirely (UnreceiveEntireLine
		// Y), the remaining 2 come from RL2 as UnreceiveQuantity 2.0, and RL3 is left out since
		// nothing remains.
		WebApp.answer("store.views.receiving.getGoodReceiptLineList", "<ReceiptLineList>"
				+ "<ReceiptLine ReceiptHeaderKey=\"R1\" ReceiptLineKey=\"RL1\" Quantity=\"3\"/><ReceiptLine ReceiptHeaderKey=\"R1\" ReceiptLineKey=\"RL2\" Quantity=\"4\"/>"
				+ "<ReceiptLine ReceiptHeaderKey=\"R1\" ReceiptLineKey=\"RL3\" Quantity=\"1\"/></ReceiptLineList>");
		WebApp.forget("store.views.receiving.unreceiveShipmentLine");
		Element sent = WebApp.mashup("store.views.receiving.unreceiveShipmentLine", "<Receipt ReturnUpdatedShipmentLine=\"N\">"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\" DocumentType=\"0005\"/><ReceiptLines><ReceiptLine Quantity=\"5\"/></ReceiptLines></Receipt>");
		// The header key of the built receipt comes from the receipt lines it draws on.
		assertEquals("R1", sent.getAttribute("ReceiptHeaderKey"));
		List<Element> lines = SCXmlUtil.getChildren(child(sent, "ReceiptLines"), "ReceiptLine");
		assertEquals(2, lines.size());
		assertEquals("RL1", lines.get(0).getAttribute("ReceiptLineKey"));
		assertEquals("Y", lines.get(0).getAttribute("UnreceiveEntireLine"));
		assertEquals("RL2", lines.get(1).getAttribute("ReceiptLineKey"));
		assertEquals("2.0", lines.get(1).getAttribute("UnreceiveQuantity"));

		// A zero quantity fails with its own message.
		assertEquals("Unreceive quantity is zero(0)", WebApp.error("store.views.receiving.unreceiveShipmentLine", "<Receipt>"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\" DocumentType=\"0005\"/><ReceiptLines><ReceiptLine Quantity=\"0\"/></ReceiptLines></Receipt>")
				.getAttribute("ErrorDescription"));
	}

	// ---- 5. Receive by container

	@Test
	public void scanReceiveDamageAndUnreceiveContainer() throws Exception {
		shipmentStatus("1350");
		// The container translation names SK1, matching the scan's ShipmentKey, so the container
		// is searched and received. IsReceived N in the search answer means a receipt is built
		// with the case id and the default disposition GOOD.
		WebApp.answer("store.views.receiving.translateBarCodeForContainerReceiving", "<BarCode BarCodeData=\"00012345\"><Translations><Translation>"
				+ "<ContainerContextualInfo ShipmentKey=\"SK1\" CaseId=\"CASE1\" ShipmentContainerKey=\"SC1\"/></Translation></Translations></BarCode>");
		WebApp.answer("store.views.receiving.searchAndReceiveShipmentByContainer", "<Containers>"
				+ "<Container ShipmentContainerKey=\"SC1\" ContainerScm=\"CASE1\" IsReceived=\"N\"/></Containers>");
		WebApp.answer("store.views.receiving.getDefaultDispositionCode", "<Rules RuleSetValue=\"GOOD\"/>");
		WebApp.forget("store.views.receiving.receiveContainer");
		// The refreshed container details answer is what appears as Container in the receipt, here
		// with IsReceived Y.
		WebApp.answer("store.views.receiving.getUpdatedShipmentContainerDetails", "<Container ShipmentContainerKey=\"SC1\" ContainerScm=\"CASE1\" IsReceived=\"Y\"/>");
		Element out = WebApp.mashup("store.views.receiving.translateBarCodeForContainerReceiving",
				"<BarCode BarCodeData=\"00012345\" ShipmentKey=\"SK1\" DocumentType=\"0005\"/>");
		assertEquals("1350", out.getAttribute("ShipmentStatus"));
		Element receipt = child(out, "Receipt");
		assertEquals("CASE1", receipt.getAttribute("CaseId"));
		assertEquals("GOOD", receipt.getAttribute("DispositionCode"));
		assertEquals("Y", child(receipt, "Container").getAttribute("IsReceived"));

		WebApp.forget("store.views.receiving.unreceiveContainerToMarkDamage");
		WebApp.forget("store.views.receiving.receiveDamagedContainer");
		// The container is already received (ContainerIsReceived Y), so it is first unreceived
		// with its case id and shipment key, then received as damaged. The flag does not reach the
		// output.
		out = WebApp.mashup("store.views.receiving.receiveDamagedContainer", "<Receipt ShipmentKey=\"SK1\" DocumentType=\"0005\" CaseId=\"CASE1\""
				+ " ShipmentContainerKey=\"SC1\" ContainerIsReceived=\"Y\" DispositionCode=\"DMG1\"/>");
		Element unreceived = sent("store.views.receiving.unreceiveContainerToMarkDamage");
		assertEquals("CASE1", unreceived.getAttribute("CaseId"));
		assertEquals("SK1", unreceived.getAttribute("ShipmentKey"));
		assertEquals("DMG1", out.getAttribute("DispositionCode"));
		assertFalse(out.hasAttribute("ContainerIsReceived"));
		assertEquals("SC1", child(out, "Container").getAttribute("ShipmentContainerKey"));
		assertEquals("1350", out.getAttribute("ShipmentStatus"));
		// A container not received yet is marked damaged without unreceiving it first.
		WebApp.mashup("store.views.receiving.receiveDamagedContainer", "<Receipt ShipmentKey=\"SK1\" DocumentType=\"0005\" CaseId=\"CASE1\""
				+ " ShipmentContainerKey=\"SC1\" ContainerIsReceived=\"N\" DispositionCode=\"DMG1\"/>");
		assertNull(sent("store.views.receiving.unreceiveContainerToMarkDamage"));

		// Unreceiving returns the refreshed container itself, not a receipt.
		WebApp.answer("store.views.receiving.getUpdatedShipmentContainerDetails", "<Container ShipmentContainerKey=\"SC1\" ContainerScm=\"CASE1\" IsReceived=\"N\"/>");
		out = WebApp.mashup("store.views.receiving.unreceiveContainer", "<Receipt ShipmentKey=\"SK1\" DocumentType=\"0005\" CaseId=\"CASE1\" ShipmentContainerKey=\"SC1\"/>");
		assertEquals("Container", out.getNodeName());
		assertEquals("N", out.getAttribute("IsReceived"));
	}

	@Test
	public void containerListDetailsAndDamagedLines() throws Exception {
		String detail = "<ContainerDetail><ShipmentLine DepartmentCode=\"%s\"><OrderLine>%s</OrderLine></ShipmentLine></ContainerDetail>";
		// CASE1 holds two chained lines of order SO1, PICK and SHP, in department D1. CASE2 holds
		// one unchained and one chained SHP line, and CASE3 holds one unchained line.
		WebApp.answer("store.views.receiving.getContainerList", "<Containers>"
				+ "<Container ContainerScm=\"CASE1\"><ContainerDetails>"
				+ String.format(detail, "D1", "<ChainedFromOrder OrderNo=\"SO1\"/><ChainedFromOrderLine DeliveryMethod=\"PICK\"/>")
				+ String.format(detail, "D1", "<ChainedFromOrder OrderNo=\"SO1\"/><ChainedFromOrderLine DeliveryMethod=\"SHP\"/>")
				+ "</ContainerDetails></Container>"
				+ "<Container ContainerScm=\"CASE2\"><ContainerDetails>" + String.format(detail, "D2", "")
				+ String.format(detail, "D2", "<ChainedFromOrder OrderNo=\"SO2\"/><ChainedFromOrderLine DeliveryMethod=\"SHP\"/>")
				+ "</ContainerDetails></Container>"
				+ "<Container ContainerScm=\"CASE3\"><ContainerDetails>" + String.format(detail, "D3", "") + "</ContainerDetails></Container>"
				+ "</Containers>");
		List<Element> containers = SCXmlUtil.getChildren(WebApp.mashup("store.views.receiving.getContainerList", "<Container ShipmentKey=\"SK1\"/>"), "Container");
		// Orders and departments are gathered without repeats, so SO1 and D1 appear once although
		// both details name them. CASE3, without chained orders, gets an empty AllOrders.
		assertEquals("MIXED_CHAINED", containers.get(0).getAttribute("Type"));
		assertEquals("SO1", containers.get(0).getAttribute("AllOrders"));
		assertEquals("D1", containers.get(0).getAttribute("AllDepartments"));
		assertEquals("MIXED", containers.get(1).getAttribute("Type"));
		assertEquals("INV", containers.get(2).getAttribute("Type"));
		assertEquals("", containers.get(2).getAttribute("AllOrders"));

		variationOfModelItem();
		// Detail types are set per line: an unchained line is INV, and a chained one takes its
		// delivery method, here PICK.
		WebApp.answer("store.views.receiving.getContainerDetailList", "<Container><ContainerDetails>"
				+ "<ContainerDetail><ShipmentLine ItemID=\"I1\" UnitOfMeasure=\"EACH\">" + MODEL_ITEM + "</ShipmentLine></ContainerDetail>"
				+ "<ContainerDetail><ShipmentLine ItemID=\"I2\"><OrderLine><ChainedFromOrderLine DeliveryMethod=\"PICK\"/></OrderLine></ShipmentLine></ContainerDetail>"
				+ "</ContainerDetails></Container>");
		List<Element> details = SCXmlUtil.getChildren(child(WebApp.mashup("store.views.receiving.getContainerDetailList",
				"<Container ShipmentContainerKey=\"SC1\"/>"), "ContainerDetails"), "ContainerDetail");
		assertEquals("http://img/i1.png", details.get(0).getAttribute("ImageURL"));
		assertEquals("INV", details.get(0).getAttribute("Type"));
		assertEquals("Red | Large", child(details.get(0), "ShipmentLine").getAttribute("variation"));
		assertEquals("PICK", details.get(1).getAttribute("Type"));

		// Damaged receipt lines of a container: one damage code is a plain filter.
		WebApp.answer("store.views.receiving.getDamageDispositionListByDocType", "<ReturnDispositionList><ReturnDisposition DispositionCode=\"DMG1\"/></ReturnDispositionList>");
		WebApp.forget("store.views.receiving.getContainerDamagedReceiptLineList");
		Element sent = WebApp.mashup("store.views.receiving.getContainerDamagedReceiptLineList", "<ReceiptLine ShipmentKey=\"SK1\" DocumentType=\"0005\"/>");
		// With a single damage code the query uses a plain DispositionCode instead of a
		// ComplexQuery.
		assertEquals("DMG1", sent.getAttribute("DispositionCode"));
		assertFalse(sent.hasAttribute("DocumentType"));
	}

	@Test
	public void containerScanOfAnotherShipmentReceivedOrUnknown() throws Exception {
		shipmentStatus("1350");
		WebApp.answer("store.views.receiving.translateBarCodeForContainerReceiving", "<BarCode BarCodeData=\"00012345\"><Translations><Translation>"
				+ "<ContainerContextualInfo ShipmentKey=\"SK2\" CaseId=\"CASE1\" ShipmentContainerKey=\"SC1\"/></Translation></Translations></BarCode>");
		// A container translated to SK2 while SK1 is being received is refused.
		assertEquals("Scanned container does not belong to this shipment.", WebApp.error("store.views.receiving.translateBarCodeForContainerReceiving",
				"<BarCode BarCodeData=\"00012345\" ShipmentKey=\"SK1\" DocumentType=\"0005\"/>").getAttribute("ErrorDescription"));

		// This answer has no translations, so the scanned value is searched as the container. The
		// container found is already received, so no Receipt is built and the container is flagged
		// ContainerAlreadyReceived.
		WebApp.answer("store.views.receiving.translateBarCodeForContainerReceiving", "<BarCode BarCodeData=\"CASE1\"/>");
		WebApp.answer("store.views.receiving.searchAndReceiveShipmentByContainer", "<Containers>"
				+ "<Container ShipmentContainerKey=\"SC1\" ContainerScm=\"CASE1\" IsReceived=\"Y\"/></Containers>");
		Element out = WebApp.mashup("store.views.receiving.translateBarCodeForContainerReceiving",
				"<BarCode BarCodeData=\"CASE1\" ShipmentKey=\"SK1\" DocumentType=\"0005\"/>");
		assertNull(child(out, "Receipt"));
		assertEquals("Y", child(out, "Container").getAttribute("ContainerAlreadyReceived"));
		assertEquals("1350", out.getAttribute("ShipmentStatus"));

		WebApp.answer("store.views.receiving.searchAndReceiveShipmentByContainer", "<Containers/>");
		// An empty search fails with the container message.
		assertEquals("Container not found.", WebApp.error("store.views.receiving.translateBarCodeForContainerReceiving",
				"<BarCode BarCodeData=\"CASE9\" ShipmentKey=\"SK1\" DocumentType=\"0005\"/>").getAttribute("ErrorDescription"));
	}

	// ---- 6. Finish receiving

	@Test
	public void finishReceivingByLinesAndByContainers() throws Exception {
		// SL1 has 5 - 2 = 3 left and SL2 is fully received; only lines with something left become
		// receipt lines.
		WebApp.answer("store.views.receiving.getLinesForFullReceiving", "<ShipmentLines>"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\" ItemID=\"I1\" UnitOfMeasure=\"EACH\" Quantity=\"5\" ReceivedQuantity=\"2\"/>"
				+ "<ShipmentLine ShipmentLineKey=\"SL2\" ItemID=\"I2\" UnitOfMeasure=\"EACH\" Quantity=\"3\" ReceivedQuantity=\"3\"/></ShipmentLines>");
		// The receipt header key of this answer, R1, is the one the close call gets.
		WebApp.answer("store.views.receiving.receiveOrderForFullReceiving", "<Receipt ReceiptHeaderKey=\"R1\" ShipmentKey=\"SK1\" DocumentType=\"0005\"/>");
		WebApp.forget("store.views.receiving.changeShipmentForFullReceiving");
		WebApp.forget("store.views.receiving.closeReceipt");
		// The returned element keeps the shipment key, and the calls the mashup made are read back
		// with sent.
		Element out = WebApp.mashup("store.views.receiving.getLinesForFullReceiving", "<ShipmentLine ShipmentKey=\"SK1\" DocumentType=\"0005\""
				+ " DefaultDispositionCode=\"GOOD\" NoteText=\"Rest received\"/>");
		assertEquals("SK1", out.getAttribute("ShipmentKey"));
		Element received = sent("store.views.receiving.receiveOrderForFullReceiving");
		assertEquals("0005", received.getAttribute("DocumentType"));
		List<Element> lines = SCXmlUtil.getChildren(child(received, "ReceiptLines"), "ReceiptLine");
		assertEquals(1, lines.size());
		assertEquals("SL1", lines.get(0).getAttribute("ShipmentLineKey"));
		// The receipt line carries the remaining 3.0 and the default disposition from the input,
		// and the note text goes to the shipment change as Notes/Note.
		assertEquals("3.0", lines.get(0).getAttribute("Quantity"));
		assertEquals("GOOD", lines.get(0).getAttribute("DispositionCode"));
		assertEquals("Rest received", child(sent("store.views.receiving.changeShipmentForFullReceiving"), "Notes/Note").getAttribute("NoteText"));
		assertEquals("R1", sent("store.views.receiving.closeReceipt").getAttribute("ReceiptHeaderKey"));

		// A not-received container with one detail of quantity 2 gives one receipt line with its
		// case id, container key and quantity 2.0. The container is marked received in the
		// shipment change, and the receive answer registered above still supplies R1.
		WebApp.answer("store.views.receiving.getContainersForFullReceiving", "<Containers TotalNumberOfRecords=\"1\">"
				+ "<Container ShipmentContainerKey=\"SC1\" ContainerScm=\"CASE1\" IsReceived=\"N\"><ContainerDetails>"
				+ "<ContainerDetail Quantity=\"2\"><ShipmentLine ShipmentLineKey=\"SL1\" ItemID=\"I1\" UnitOfMeasure=\"EACH\"/></ContainerDetail>"
				+ "</ContainerDetails></Container></Containers>");
		out = WebApp.mashup("store.views.receiving.getContainersForFullReceiving", "<Container ShipmentKey=\"SK1\" DocumentType=\"0005\""
				+ " DefaultDispositionCode=\"GOOD\" NoteText=\"Cases received\"/>");
		assertEquals("SK1", out.getAttribute("ShipmentKey"));
		Element line = child(sent("store.views.receiving.receiveOrderForFullReceiving"), "ReceiptLines/ReceiptLine");
		assertEquals("CASE1", line.getAttribute("CaseId"));
		assertEquals("SC1", line.getAttribute("ShipmentContainerKey"));
		assertEquals("2.0", line.getAttribute("Quantity"));
		Element change = sent("store.views.receiving.changeShipmentForFullReceiving");
		assertEquals("Y", child(change, "Containers/Container").getAttribute("IsReceived"));
		assertEquals("Cases received", child(change, "Notes/Note").getAttribute("NoteText"));
		assertEquals("R1", sent("store.views.receiving.closeReceipt").getAttribute("ReceiptHeaderKey"));
	}

	@Test
	public void finishingWithNothingLeftClosesTheReceipt() throws Exception {
		// With 5 of 5 received nothing is left, so no receive call is made. The close is sent with
		// the shipment key and document type but without receipt lines.
		WebApp.answer("store.views.receiving.getLinesForFullReceiving", "<ShipmentLines>"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\" ItemID=\"I1\" Quantity=\"5\" ReceivedQuantity=\"5\"/></ShipmentLines>");
		WebApp.mashup("store.views.receiving.getLinesForFullReceiving", "<ShipmentLine ShipmentKey=\"SK1\" DocumentType=\"0005\""
				+ " DefaultDispositionCode=\"GOOD\" NoteText=\"Done\"/>");
		assertNull(sent("store.views.receiving.receiveOrderForFullReceiving"));
		Element close = sent("store.views.receiving.closeReceipt");
		assertEquals("SK1", close.getAttribute("ShipmentKey"));
		assertEquals("0005", close.getAttribute("DocumentType"));
		assertNull(child(close, "ReceiptLines"));

		// What is left: the lines still short, with the open receipt; none left closes the receipt.
		WebApp.answer("store.views.receiving.getReceiptListByShipmentKey", "<Receipts><Receipt ReceiptHeaderKey=\"R1\" OpenReceiptFlag=\"Y\"/></Receipts>");
		// SL1 is short by 5 - 2 = 3 and counted, while SL2 is not. With one line left, the open
		// receipt R1 is attached and no close is sent.
		WebApp.answer("store.views.receiving.getNotReceivedItems", "<ShipmentLines>"
				+ "<ShipmentLine ShipmentLineKey=\"SL1\" Quantity=\"5\" ReceivedQuantity=\"2\">" + MODEL_ITEM + "</ShipmentLine>"
				+ "<ShipmentLine ShipmentLineKey=\"SL2\" Quantity=\"3\" ReceivedQuantity=\"3\"/></ShipmentLines>");
		Element out = WebApp.mashup("store.views.receiving.getNotReceivedItems", "<ShipmentLine ShipmentKey=\"SK1\" DocumentType=\"0005\"/>");
		assertEquals("1", out.getAttribute("TotalNumberOfRecords"));
		assertEquals("3.0", child(out, "ShipmentLine").getAttribute("NotReceivedQty"));
		assertEquals("http://img/i1.png", child(out, "ShipmentLine").getAttribute("ImageURL"));
		assertEquals("R1", child(out, "Receipt").getAttribute("ReceiptHeaderKey"));
		assertNull(sent("store.views.receiving.closeReceipt"));
		// When only complete lines are left the count is 0, and the receipt is closed for the
		// shipment.
		WebApp.answer("store.views.receiving.getNotReceivedItems", "<ShipmentLines>"
				+ "<ShipmentLine ShipmentLineKey=\"SL2\" Quantity=\"3\" ReceivedQuantity=\"3\"/></ShipmentLines>");
		assertEquals("0", WebApp.mashup("store.views.receiving.getNotReceivedItems", "<ShipmentLine ShipmentKey=\"SK1\" DocumentType=\"0005\"/>")
				.getAttribute("TotalNumberOfRecords"));
		assertEquals("SK1", sent("store.views.receiving.closeReceipt").getAttribute("ShipmentKey"));

		// Containers follow the same rule on TotalNumberOfRecords: 1 attaches the open receipt,
		// and 0 closes it with the document type.
		WebApp.answer("store.views.receiving.getNotReceivedContainers", "<Containers TotalNumberOfRecords=\"1\"><Container ShipmentContainerKey=\"SC1\"/></Containers>");
		assertEquals("R1", child(WebApp.mashup("store.views.receiving.getNotReceivedContainers", "<Container ShipmentKey=\"SK1\" DocumentType=\"0005\"/>"),
				"Receipt").getAttribute("ReceiptHeaderKey"));
		assertNull(sent("store.views.receiving.closeReceipt"));
		WebApp.answer("store.views.receiving.getNotReceivedContainers", "<Containers TotalNumberOfRecords=\"0\"/>");
		WebApp.mashup("store.views.receiving.getNotReceivedContainers", "<Container ShipmentKey=\"SK1\" DocumentType=\"0005\"/>");
		assertEquals("0005", sent("store.views.receiving.closeReceipt").getAttribute("DocumentType"));
	}

}
