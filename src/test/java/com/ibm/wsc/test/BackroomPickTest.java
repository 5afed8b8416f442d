/*
 * Drives the store backroom-pick, hold-location, staging-location and customer-pickup flows end to
 * end through the running web app. Each test stages canned backend answers with WebApp.answer,
 * posts XML to the /mashup or /wizard controller, and checks the transformed output. The web app
 * is started and signed in once for the whole class. When the output alone can't show what was
 * sent to the backend, lastCall reads the inputs that BackendDouble copied. Refusals are checked
 * as a status line plus body, taken from refused or from a raw post.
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/** Backroom pick, hold location, customer pickup and outbound barcodes. */
public class BackroomPickTest {

	/**
	 * Prefix of the store.views backroom-pick mashup ids, joined to the short names below; for
	 * example, BRP + "cancelShipment" gives store.views.shipment.backroom-pick.cancelShipment.
	 */
	private static final String BRP = "store.views.shipment.backroom-pick.";

	/** The input of the last call to the backend id (the test double answers it, see backroompick_test_mashups.xml). */
	private static Element lastCall(String id) {
		// For an id not called since its last clear, BackendDouble.calls gives an empty list, and
		// get(size - 1) then throws IndexOutOfBoundsException. A lastCall check therefore also
		// fails when the mashup never reached that backend id.
		List<Element> calls = BackendDouble.calls(id);
		return calls.get(calls.size() - 1);
	}

	/**
	 * Runs once before the first test, so every test in the class shares this started web app and
	 * its signed-in session.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.signIn();
	}

	private static String in(long millis) {
		// Returns the time millis from now as ISO-8601 with a zone offset (XXX gives e.g. +02:00
		// or Z), the shape ExpectedShipmentDate has in the staged answers. A negative argument
		// gives a past time: in(-7200000) is two hours ago.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date(System.currentTimeMillis() + millis));
	}

	private static String error(String code) {
		// Backend error body with a single ErrorCode. Staged as an answer, it leads the tests to
		// expect the controller to report that code back.
		return "<Errors><Error ErrorCode=\"" + code + "\"/></Errors>";
	}

	private static Element wizard(String query, String inputXml) throws Exception {
		// query may carry further parameters after the id, as in
		// BackroomPick&landingScreenForWizard=ItemScanReadOnly.
		HttpURLConnection c = WebApp.post("/wizard?id=" + query, "text/xml", inputXml);
		String out = WebApp.body(c);
		// The body is the assertion message, so a non-200 status shows the server's error text. On
		// success the parsed root element is returned.
		assertEquals(out, 200, c.getResponseCode());
		return SCXmlUtil.createFromString(out).getDocumentElement();
	}

	/** Posts to the controller and answers status and body. */
	private static String refused(String id, String inputXml) throws Exception {
		// Unlike wizard and WebApp.mashup this asserts nothing, so callers check the result
		// themselves with startsWith("400") and contains on the error code.
		HttpURLConnection c = WebApp.post("/mashup?id=" + id, "text/xml", inputXml);
		return c.getResponseCode() + " " + WebApp.body(c);
	}

	private static String attr(Element e, String xpath) {
		return SCXmlUtil.getXpathAttribute(e, xpath);
	}

	// Picks to do

	@Test
	public void openPicksCarryTimeRemainingOverdueAndImage() throws Exception {
		// OP1 is due two hours ago and OP2 two days and ten minutes ahead. The extra ten minutes
		// keep OP2 past the two-day mark while the test runs, so its TimeRemaining reads 2 days.
		WebApp.answer("openPicksPortlet_getShipmentList", "<Shipments><Shipment ShipmentKey=\"OP1\" ExpectedShipmentDate=\"" + in(-7200000)
				+ "\"/><Shipment ShipmentKey=\"OP2\" ExpectedShipmentDate=\"" + in(2 * 86400000L + 600000) + "\"/></Shipments>");
		// This one code list is the image threshold table for both the portlet and the SLA
		// provider. The asserts expect overdue OP1 to get the CodeValue 0 image and OP2 the
		// CodeValue 100000 one.
		String codes = "<CommonCodeList><CommonCode CodeValue=\"0\" CodeLongDescription=\"wsc/resources/css/icons/images/timeOverdue.png\"/>"
				+ "<CommonCode CodeValue=\"240\" CodeLongDescription=\"yellow.png\"/><CommonCode CodeValue=\"100000\" CodeLongDescription=\"green.png\"/></CommonCodeList>";
		WebApp.answer("openPicksPortlet_getCommonCodeList", codes);
		// the SLA data provider on Shipment stamps the same attributes from the store's due-in thresholds
		WebApp.answer("common_getCommonCodeListForDueInThresholds", codes);
		Element out = WebApp.mashup("openPicksPortlet_getShipmentList", "<Shipment ShipNode=\"Store1\"/>");
		assertEquals("true", attr(out, "Shipment[@ShipmentKey='OP1']/@IsOverdue"));
		assertEquals("Overdue", attr(out, "Shipment[@ShipmentKey='OP1']/@TimeRemaining"));
		assertEquals("wsc/resources/css/icons/images/timeOverdue.png", attr(out, "Shipment[@ShipmentKey='OP1']/@ImageUrl"));
		assertEquals("false", attr(out, "Shipment[@ShipmentKey='OP2']/@IsOverdue"));
		assertEquals("2 days", attr(out, "Shipment[@ShipmentKey='OP2']/@TimeRemaining"));
		assertEquals("green.png", attr(out, "Shipment[@ShipmentKey='OP2']/@ImageUrl"));
	}

	@Test
	public void findShipmentByOrderNoFallsBackToShipmentLookupOnlyOnYFS10003() throws Exception {
		// The same mashup is called three times, with a different staged answer for the order
		// lookup each time, to cover its three branches.
		String id = "backroomPickPortlet_getShipmentListByOrderNoOrShipmentNo";
		WebApp.answer("backroomPickPortlet_getShipmentList", "<Shipments TotalNumberOfRecords=\"1\"><Shipment ShipmentKey=\"K100\"/></Shipments>");
		WebApp.answer("backroomPickPortlet_getShipmentListForOrder", "<Order TotalNumberOfRecords=\"2\"><Shipment ShipmentKey=\"A\"/><Shipment ShipmentKey=\"B\"/></Order>");
		// A successful order lookup is reshaped: the Order root comes back as Shipments, keeping
		// TotalNumberOfRecords 2 and both Shipment children.
		Element byOrder = WebApp.mashup(id, "<Shipment OrderNo=\"ORD1\"/>");
		assertEquals("Shipments", byOrder.getNodeName());
		assertEquals("2", byOrder.getAttribute("TotalNumberOfRecords"));
		assertEquals(2, SCXmlUtil.getChildren(byOrder, "Shipment").size());

		// YFS10003 from the order lookup makes the mashup retry as a shipment lookup, whose staged
		// answer holds K100.
		WebApp.answer("backroomPickPortlet_getShipmentListForOrder", error("YFS10003"));
		assertEquals("K100", attr(WebApp.mashup(id, "<Shipment OrderNo=\"K100\"/>"), "Shipment/@ShipmentKey"));

		// Any other error code is not retried, and the controller answers 400 naming that code.
		WebApp.answer("backroomPickPortlet_getShipmentListForOrder", error("YFS99999"));
		String other = refused(id, "<Shipment OrderNo=\"K100\"/>");
		assertTrue(other, other.startsWith("400") && other.contains("YFS99999"));
	}

	// Start a pick

	private static void startPickAnswers(String status) throws Exception {
		// The shipment is due 3 h 30 min 30 s ahead. The extra 30 s absorb the time that passes
		// before the server computes TimeRemaining, so it still reads 3 hours 30 minutes.
		WebApp.answer("backroomPick_startPick", "<Shipment ShipmentKey=\"BP1\" ShipmentNo=\"100001\" Status=\"" + status
				+ "\" ExpectedShipmentDate=\"" + in(3 * 3600000L + 30 * 60000 + 30000) + "\"/>");
		WebApp.answer("backroomPick_changeShipmentToUpdateQty", "<Shipment ShipmentKey=\"BP1\"/>");
		WebApp.answer("backroomPick_changeShipmentStatusToInProgress", "<Shipment ShipmentKey=\"BP1\" Status=\"1100.70.06.20\"/>");
	}

	@Test
	public void startPickGivesTimeRemainingAndTheShipmentsInitialDetails() throws Exception {
		startPickAnswers("1100.70.06.10");
		Element out = wizard("BackroomPick", "<Shipment ShipmentKey=\"BP1\" ShipmentNo=\"100001\" DisplayOrderNo=\"ORD1\"/>");
		// ItemScan is the outcome for a ready-for-pick shipment. The output holds two Shipment
		// elements: first the started shipment with its SLA attributes, then the input shipment's
		// initial details, such as DisplayOrderNo.
		assertEquals("ItemScan", out.getAttribute("Outcome"));
		Element started = SCXmlUtil.getChildren(out, "Shipment").get(0);
		assertEquals("3 hours 30 minutes", started.getAttribute("TimeRemaining"));
		assertEquals("false", started.getAttribute("IsOverdue"));
		Element initial = SCXmlUtil.getChildren(out, "Shipment").get(1);
		assertEquals("ORD1", initial.getAttribute("DisplayOrderNo"));
	}

	@Test
	public void startPickMovesToInProgressOnlyFromReadyForPickAndNotOnTheReadOnlyScreenUnlessFromMobile() throws Exception {
		startPickAnswers("1100.70.06.10");
		// Staging an error after startPickAnswers replaces the success answer it set, so any call
		// to the in-progress change surfaces as a 400 naming InProgressCalled. These two lines
		// must stay in this order.
		WebApp.answer("backroomPick_changeShipmentStatusToInProgress", error("InProgressCalled"));
		String shipment = "<Shipment ShipmentKey=\"BP1\"/>";
		// From 1100.70.06.10 on the default screen the change is made, hence the 400.
		HttpURLConnection c = WebApp.post("/wizard?id=BackroomPick", "text/xml", shipment);
		assertTrue(c.getResponseCode() == 400 && WebApp.body(c).contains("InProgressCalled"));
		// On the read-only landing screen the change is not made: wizard asserts 200 and the
		// outcome stays ItemScanReadOnly.
		assertEquals("ItemScanReadOnly", wizard("BackroomPick&landingScreenForWizard=ItemScanReadOnly", shipment).getAttribute("Outcome"));
		// Going to item scan from the read-only screen with Action ItemScanMobile does make the
		// change.
		c = WebApp.post("/wizard?id=GoToItemScan&landingScreenForWizard=ItemScanReadOnly", "text/xml", "<Shipment ShipmentKey=\"BP1\" Action=\"ItemScanMobile\"/>");
		assertTrue(c.getResponseCode() == 400 && WebApp.body(c).contains("InProgressCalled"));
		startPickAnswers("1100.70.06.20");
		WebApp.answer("backroomPick_changeShipmentStatusToInProgress", error("InProgressCalled"));
		// From 1100.70.06.20 the change is skipped, so the call succeeds despite the staged error.
		// wizard's own 200 assertion is the check here.
		wizard("BackroomPick", shipment);
	}

	@Test
	public void shipmentLineListCarriesVariationsOfModelItems() throws Exception {
		// L1 names a Model in its ClassificationCodes and L2 has none. Only L1 is expected to gain
		// an AttributeList built from the item list's assigned values.
		WebApp.answer("backroomPick_getShipmentLineList", "<ShipmentLines TotalNumberOfRecords=\"2\">"
				+ "<ShipmentLine ShipmentLineKey=\"L1\" ItemID=\"SHIRT-R\" UnitOfMeasure=\"EACH\"><OrderLine><ItemDetails ItemID=\"SHIRT-R\"><ClassificationCodes Model=\"SHIRT\"/></ItemDetails></OrderLine></ShipmentLine>"
				+ "<ShipmentLine ShipmentLineKey=\"L2\" ItemID=\"MUG\" UnitOfMeasure=\"EACH\"><OrderLine><ItemDetails ItemID=\"MUG\"><ClassificationCodes/></ItemDetails></OrderLine></ShipmentLine></ShipmentLines>");
		WebApp.answer("common_getCompleteItemList", "<ItemList><Item ItemID=\"SHIRT-R\"><ItemAttributeGroupTypeList><ItemAttributeGroupType><ItemAttributeGroupList>"
				+ "<ItemAttributeGroup><ItemAttributeList><ItemAttribute><Attribute AttributeID=\"Color\" ShortDescription=\"Color\"/>"
				+ "<AssignedValueList><AssignedValue ShortDescription=\"Red\"/></AssignedValueList></ItemAttribute></ItemAttributeList></ItemAttributeGroup>"
				+ "</ItemAttributeGroupList></ItemAttributeGroupType></ItemAttributeGroupTypeList></Item></ItemList>");
		// The mashup takes paged input and nests its result under Output.
		Element out = WebApp.mashup("backroomPick_getShipmentLineList", "<Page PageSize=\"10\"><API><Input><ShipmentLine ShipmentKey=\"BP1\"/></Input></API></Page>");
		Element lines = SCXmlUtil.getXpathElement(out, "Output/ShipmentLines");
		assertEquals("Red", attr(lines, "ShipmentLine[@ShipmentLineKey='L1']/OrderLine/ItemDetails/AttributeList/Attribute/@Value"));
		assertNull(SCXmlUtil.getXpathElement(lines, "ShipmentLine[@ShipmentLineKey='L2']/OrderLine/ItemDetails/AttributeList"));
	}

	@Test
	public void severalShipmentsArePickedTogether() throws Exception {
		WebApp.forget("backroomPick_getShipmentLineListForMultiPick");
		// The multi-pick wizard builds one line query covering every input shipment: an Or holding
		// one Exp per ShipmentKey, in input order.
		Element out = wizard("BackroomMultiPick", "<Shipments><Shipment ShipmentKey=\"M1\"/><Shipment ShipmentKey=\"M2\"/></Shipments>");
		Element or = SCXmlUtil.getXpathElement(out, "Shipment/ShipmentLine/ComplexQuery/Or");
		assertEquals("M1", attr(or, "Exp[1]/@Value"));
		assertEquals("M2", attr(or, "Exp[2]/@Value"));
	}

	@Test
	public void scannedBarcodeIsRegisteredAgainstTheFirstShipmentThatTakesIt() throws Exception {
		String input = "<Shipment><BarCode BarCodeData=\"0123\" BarCodeType=\"Item\"/><ShipmentLines>"
				+ "<ShipmentLine ShipmentKey=\"M1\"/><ShipmentLine ShipmentKey=\"M2\"/></ShipmentLines></Shipment>";
		WebApp.forget("backroomPickUp_registerBarcodeForBackroomPick");
		// Both shipments are candidates, tried in the order given. The registration for M1
		// succeeds, so M1's key comes back in ShipmentContextualInfo.
		Element out = WebApp.mashup("backroomPickUp_registerBarcodeForMultiPick", input);
		assertEquals("M1", attr(out, "ShipmentContextualInfo/@ShipmentKey"));
		// No shipment takes it: every attempt fails and the last refusal comes back
		WebApp.answer("backroomPickUp_registerBarcodeForBackroomPick", error("YFS10140"));
		HttpURLConnection c = WebApp.post("/mashup?id=backroomPickUp_registerBarcodeForMultiPick", "text/xml", input);
		assertEquals(400, c.getResponseCode());
		assertTrue(WebApp.body(c).contains("YFS10140"));
	}

	// Pick and shortages (store.views)

	@Test
	public void shipmentDetailsForPick() throws Exception {
		WebApp.answer(BRP + "getShipmentDetailsByShipmentKey", "<Shipment ShipmentKey=\"S1\" Status=\"1100.70.06.10\"><ShipmentLines TotalNumberOfRecords=\"2\"/></Shipment>");
		// The details mashup is expected to pass the staged shipment through, keeping Status and
		// the nested line count.
		Element out = WebApp.mashup(BRP + "getShipmentDetailsByShipmentKey", "<Shipment ShipmentKey=\"S1\"/>");
		assertEquals("1100.70.06.10", out.getAttribute("Status"));
		assertEquals("2", attr(out, "ShipmentLines/@TotalNumberOfRecords"));
	}

	@Test
	public void updatePickQuantityReturnsTheUpdatedLine() throws Exception {
		WebApp.answer(BRP + "updatePickQuantityForShipmentLine", "<Shipment ShipmentKey=\"S1\"/>");
		WebApp.answer(BRP + "getShipmentLineDetails", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"L1\" BackroomPickedQuantity=\"2\" Quantity=\"3\"/></ShipmentLines>");
		// The update's own answer holds only the key. The line in the output, with its
		// BackroomPickedQuantity, comes from the line-details answer.
		Element out = WebApp.mashup(BRP + "updatePickQuantityForShipmentLine",
				"<Shipment ShipmentKey=\"S1\"><ShipmentLines><ShipmentLine ShipmentLineKey=\"L1\" BackroomPickedQuantity=\"2\"/></ShipmentLines></Shipment>");
		assertEquals("2", attr(out, "ShipmentLine[@ShipmentLineKey='L1']/@BackroomPickedQuantity"));
	}

	@Test
	public void pickAllPicksTheFullQuantityOfEveryLine() throws Exception {
		WebApp.forget(BRP + "pickAllShipmentLines");
		WebApp.answer(BRP + "getShipmentLineList", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"L1\" Quantity=\"3\"/><ShipmentLine ShipmentLineKey=\"L2\" Quantity=\"1\"/></ShipmentLines>");
		// Each line's BackroomPickedQuantity is expected to equal its Quantity from the line list:
		// 3 for L1 and 1 for L2.
		Element out = WebApp.mashup(BRP + "pickAllShipmentLines", "<Shipment ShipmentKey=\"S1\"/>");
		assertEquals("3", attr(out, "ShipmentLines/ShipmentLine[@ShipmentLineKey='L1']/@BackroomPickedQuantity"));
		assertEquals("1", attr(out, "ShipmentLines/ShipmentLine[@ShipmentLineKey='L2']/@BackroomPickedQuantity"));
	}

	/**
	 * Shortage input template. %s takes the reason code, and the one line is short by 1 on order
	 * line OL1 of order OH1.
	 */
	private static final String SHORTAGE = "<Shipment ShipmentKey=\"S1\" DocumentType=\"0001\" ShortageReasonCode=\"%s\"><ShipmentLines>"
			+ "<ShipmentLine ShipmentLineKey=\"L1\" ShortageQty=\"1\" OrderLineKey=\"OL1\" OrderHeaderKey=\"OH1\"/></ShipmentLines></Shipment>";

	/**
	 * Stages every backend answer the shortage mashups read. shortedCount is the count the
	 * completely-shorted query reports, which the tests below vary.
	 */
	private static void shortageAnswers(String id, String shortedCount) throws Exception {
		WebApp.forget(BRP + id);
		WebApp.answer(BRP + "getShipmentLineDetails", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"L1\" Quantity=\"2\" ShortageQty=\"1\"/></ShipmentLines>");
		WebApp.answer(BRP + "getPickShortageReasonCodeList", "<CommonCodeList><CommonCode CodeValue=\"Misplaced\" CodeShortDescription=\"Cannot find\"/></CommonCodeList>");
		WebApp.answer(BRP + "getCompletelyShortedShipmentLineListCount", "<ShipmentLines TotalNumberOfRecords=\"" + shortedCount + "\"/>");
		WebApp.answer(BRP + "cancelShipment", "<Shipment ShipmentKey=\"S1\" Status=\"9000\"/>");
	}

	@Test
	public void recordShortageNotesTheReasonOnTheOrderLine() throws Exception {
		// For an ordinary reason code, both shortage ids are expected to behave alike.
		for (String id : new String[] { "recordShortageForPick", "recordShortageForPickWithDamage" }) {
			shortageAnswers(id, "1");
			Element out = WebApp.mashup(BRP + id, String.format(SHORTAGE, "Misplaced"));
			// The reason code and the line's ShortageQty are not echoed back. The line Quantity 2
			// comes from the line-details answer.
			assertFalse(id, out.hasAttribute("ShortageReasonCode"));
			assertFalse(id, SCXmlUtil.getXpathElement(out, "ShipmentLines/ShipmentLine").hasAttribute("ShortageQty"));
			assertEquals(id, "2", attr(out, "ShipmentLine/@Quantity"));
			// The reason lookup was asked for the given code. Its short description, Cannot find,
			// becomes the note text Shortage: Cannot find on order line OL1 of OH1.
			assertEquals(id, "Misplaced", attr(lastCall(BRP + "getPickShortageReasonCodeList"), "@CodeValue"));
			Element note = lastCall(BRP + "addShortageNotesToOrderLine");
			assertEquals(id, "OH1", note.getAttribute("OrderHeaderKey"));
			assertEquals(id, "Shortage: Cannot find", attr(note, "OrderLines/OrderLine[@OrderLineKey='OL1']/Notes/Note/@NoteText"));
		}
	}

	@Test
	public void shortageOfAllInventoryOrDamagedRemovesTheBackorderAndAShipmentShortedThroughIsCancelled() throws Exception {
		// With AllInventoryShortage and a completely-shorted count of 0, the shipment is cancelled
		// and the cancel answer's Status 9000 comes back. The note uses the fixed text Inventory
		// shortage rather than a looked-up description.
		shortageAnswers("recordShortageForPick", "0");
		Element out = WebApp.mashup(BRP + "recordShortageForPick", String.format(SHORTAGE, "AllInventoryShortage"));
		assertEquals("9000", out.getAttribute("Status"));
		assertEquals("Inventory shortage", attr(lastCall(BRP + "addShortageNotesToOrderLine"), "OrderLines/OrderLine/Notes/Note/@NoteText"));
		// The same reason with a count of 1 does not cancel. Instead BackOrderRemovedQuantity is
		// set to Y and the line keeps ShortageQty 1.
		shortageAnswers("recordShortageForPick", "1");
		out = WebApp.mashup(BRP + "recordShortageForPick", String.format(SHORTAGE, "AllInventoryShortage"));
		assertEquals("Y", out.getAttribute("BackOrderRemovedQuantity"));
		assertEquals("1", attr(out, "ShipmentLines/ShipmentLine/@ShortageQty"));
		// Damaged sets the backorder flag only through the WithDamage id; through
		// recordShortageForPick it does not.
		shortageAnswers("recordShortageForPickWithDamage", "1");
		out = WebApp.mashup(BRP + "recordShortageForPickWithDamage", String.format(SHORTAGE, "Damaged"));
		assertEquals("Y", out.getAttribute("BackOrderRemovedQuantity"));
		shortageAnswers("recordShortageForPick", "1");
		out = WebApp.mashup(BRP + "recordShortageForPick", String.format(SHORTAGE, "Damaged"));
		assertFalse(out.hasAttribute("BackOrderRemovedQuantity"));
	}

	/**
	 * pending is the count the validation query reports, shortedCount is the completely-shorted
	 * count, and status and documentType belong to the fetched shipment.
	 */
	private static void pickCompleteAnswers(String pending, String shortedCount, String status, String documentType) throws Exception {
		WebApp.answer(BRP + "validateShipmentForPickComplete", "<ShipmentLines TotalNumberOfRecords=\"" + pending + "\"/>");
		WebApp.answer(BRP + "getCompletelyShortedShipmentLineListCount", "<ShipmentLines TotalNumberOfRecords=\"" + shortedCount + "\"/>");
		WebApp.answer(BRP + "getShipmentDetailsByShipmentKey", "<Shipment ShipmentKey=\"S1\" Status=\"" + status + "\" DocumentType=\"" + documentType + "\"/>");
		WebApp.answer(BRP + "changeShipmentStatusToReadyForCustomerPickup", "<Shipment ShipmentKey=\"S1\" Status=\"1100.70.06.30\"/>");
		WebApp.forget(BRP + "changeShipmentStatusToReadyForPacking");
		WebApp.answer(BRP + "cancelShipment", "<Shipment ShipmentKey=\"S1\" Status=\"9000\"/>");
	}

	@Test
	public void completePickMovesAPickupShipmentToReadyForCustomerPickup() throws Exception {
		// With no pending lines, a shorted count of 1 and status 1100.70.06.20, a PICK shipment is
		// moved on, and the status change answer's 1100.70.06.30 comes back inside the output.
		pickCompleteAnswers("0", "1", "1100.70.06.20", "0001");
		Element out = WebApp.mashup(BRP + "validateShipmentForPickComplete", "<Shipment ShipmentKey=\"S1\" ShipmentDeliveryMethod=\"PICK\"/>");
		assertEquals("pickComplete", out.getAttribute("ShipmentValidationStatus"));
		assertEquals("1100.70.06.30", attr(out, "Shipment/@Status"));
	}

	@Test
	public void pickCompleteCheckBranches() throws Exception {
		String id = BRP + "validateShipmentForPickComplete";
		// Two pending lines give pickNotComplete.
		pickCompleteAnswers("2", "1", "1100.70.06.20", "0001");
		assertEquals("pickNotComplete", WebApp.mashup(id, "<Shipment ShipmentKey=\"S1\" ShipmentDeliveryMethod=\"PICK\"/>").getAttribute("ShipmentValidationStatus"));
		// A completely-shorted count of 0 gives shipmentCancelled.
		pickCompleteAnswers("0", "0", "1100.70.06.20", "0001");
		assertEquals("shipmentCancelled", WebApp.mashup(id, "<Shipment ShipmentKey=\"S1\" ShipmentDeliveryMethod=\"PICK\"/>").getAttribute("ShipmentValidationStatus"));
		// For a shipped shipment with document type 0006, the transaction id is YCD_BACKROOM_PICK.
		// followed by the document type.
		pickCompleteAnswers("0", "1", "1100.70.06.20", "0006");
		Element out = WebApp.mashup(id, "<Shipment ShipmentKey=\"S1\" ShipmentDeliveryMethod=\"SHP\"/>");
		assertEquals("YCD_BACKROOM_PICK.0006", attr(out, "Shipment/@TransactionId"));
		// A shipment already at 1100.70.06.30 is reported complete with no Shipment child, so no
		// status change output is appended.
		pickCompleteAnswers("0", "1", "1100.70.06.30", "0001");
		out = WebApp.mashup(id, "<Shipment ShipmentKey=\"S1\" ShipmentDeliveryMethod=\"PICK\"/>");
		assertEquals("pickComplete", out.getAttribute("ShipmentValidationStatus"));
		assertNull(SCXmlUtil.getChildElement(out, "Shipment"));
	}

	// Hold location

	@Test
	public void holdLocationIsGivenForAShipmentOfTheStoreInAPickableStatusOnly() throws Exception {
		String shipment = "<Shipment ShipmentKey=\"H1\" ShipmentNo=\"200001\"/>";
		// Ship node Store1 with status 1100.70.06.30 is accepted, and the wizard lands on
		// HoldLocation with the shipment.
		WebApp.answer("common_getShipmentDetailsByShipmentKey", "<Shipment ShipmentKey=\"H1\" ShipNode=\"" + "Store1" + "\" Status=\"1100.70.06.30\"/>");
		Element out = wizard("HoldLocation", shipment);
		assertEquals("HoldLocation", out.getAttribute("Outcome"));
		assertEquals("200001", attr(out, "Shipment/@ShipmentNo"));

		// A ship node other than Store1 is refused with InvalidShipmentShipNode.
		WebApp.answer("common_getShipmentDetailsByShipmentKey", "<Shipment ShipmentKey=\"H1\" ShipNode=\"OtherStore\" Status=\"1100.70.06.30\"/>");
		out = wizard("HoldLocation", shipment);
		assertEquals("InvalidShipment", out.getAttribute("Outcome"));
		assertEquals("InvalidShipmentShipNode", attr(out, "Shipment/Error/@ErrorDescription"));

		// Status 1400 is refused with the cannot-be-assigned-location message.
		WebApp.answer("common_getShipmentDetailsByShipmentKey", "<Shipment ShipmentKey=\"H1\" ShipNode=\"" + "Store1" + "\" Status=\"1400\"/>");
		out = wizard("HoldLocation", shipment);
		assertEquals("InvalidShipment", out.getAttribute("Outcome"));
		assertEquals("Message_Shipment_cannot_be_assigned_location", attr(out, "Shipment/Error/@ErrorDescription"));
	}

	// Outbound barcodes

	@Test
	public void scannedShipmentOrOrderNumberGivesItsShipments() throws Exception {
		String id = "store.views.shipment.barcode.translateShipmentOrOrderBarcode";
		// Each ShipmentContextualInfo translation becomes one Shipment in the output, so two give
		// TotalNumberOfRecords 2. The scanned data is kept as BarCodeTranslatedValue.
		WebApp.answer(id, "<BarCode><Translations BarCodeTranslationSource=\"X\"><Translation><ShipmentContextualInfo ShipmentKey=\"S1\" ShipmentNo=\"300001\"/></Translation>"
				+ "<Translation><ShipmentContextualInfo ShipmentKey=\"S2\" ShipmentNo=\"300002\"/></Translation></Translations></BarCode>");
		Element out = WebApp.mashup(id, "<BarCode BarCodeData=\"300001\" ActionInvoked=\"globalSearch\"/>");
		assertEquals("SHIPMENT", out.getAttribute("BarCodeTranslatedEntity"));
		assertEquals("300001", out.getAttribute("BarCodeTranslatedValue"));
		assertEquals("2", attr(out, "Shipments/@TotalNumberOfRecords"));
		assertEquals("S2", attr(out, "Shipments/Shipment[2]/@ShipmentKey"));

		// An order translation instead searches outbound shipments by order number and tags the
		// result ORDER.
		WebApp.answer(id, "<BarCode><Translations><Translation><OrderContextualInfo OrderNo=\"ORD9\"/></Translation></Translations></BarCode>");
		WebApp.answer("shared.shipment.outboundShipment.getOutboundShipmentList", "<Shipments TotalNumberOfRecords=\"1\"><Shipment ShipmentKey=\"S9\"/></Shipments>");
		out = WebApp.mashup(id, "<BarCode BarCodeData=\"ORD9\"/>");
		assertEquals("ORDER", out.getAttribute("BarCodeTranslatedEntity"));
		assertEquals("ORD9", out.getAttribute("BarCodeTranslatedValue"));
		assertEquals("S9", attr(out, "Shipments/Shipment/@ShipmentKey"));
	}

	@Test
	public void shipmentNumberLookupFallsBackToOrderNumberAndNeedsANumber() throws Exception {
		String id = "store.views.shipment.barcode.getShipmentListForShipmentOrOrderNo";
		WebApp.answer(id, "<Shipments TotalNumberOfRecords=\"1\"><Shipment ShipmentKey=\"S1\"/></Shipments>");
		// A shipment number found directly is tagged SHIPMENT.
		Element out = WebApp.mashup(id, "<Shipment ShipmentNo=\"300001\"/>");
		assertEquals("SHIPMENT", out.getAttribute("SearchSource"));
		assertEquals("S1", attr(out, "Shipment/@ShipmentKey"));

		// Zero shipments found by number makes the mashup retry the value as an order number,
		// recorded in SearchSourceValue.
		WebApp.answer(id, "<Shipments TotalNumberOfRecords=\"0\"/>");
		WebApp.answer("shared.shipment.outboundShipment.getOutboundShipmentList", "<Shipments TotalNumberOfRecords=\"1\"><Shipment ShipmentKey=\"S9\"/></Shipments>");
		out = WebApp.mashup(id, "<Shipment ShipmentNo=\"ORD9\"/>");
		assertEquals("ORDER", out.getAttribute("SearchSource"));
		assertEquals("ORD9", out.getAttribute("SearchSourceValue"));
		assertEquals("S9", attr(out, "Shipment/@ShipmentKey"));

		// When neither lookup finds anything, the answer is 400 with the no-translation error.
		WebApp.answer("shared.shipment.outboundShipment.getOutboundShipmentList", "<Shipments TotalNumberOfRecords=\"0\"/>");
		String none = refused(id, "<Shipment ShipmentNo=\"NONE\"/>");
		assertTrue(none, none.startsWith("400") && none.contains("ApiError_noShipmentOrderBarcodeTranslation"));

		// A request without ShipmentNo is refused as a missing mandatory parameter.
		String missing = refused(id, "<Shipment/>");
		assertTrue(missing, missing.startsWith("400") && missing.contains("ApiError_MandatoryParamMissing"));
	}

	private static String stagingTranslation(String location) {
		// Translation answer naming a single hold location.
		return "<BarCode><Translations><Translation><LocationContextualInfo HoldLocationId=\"" + location + "\"/></Translation></Translations></BarCode>";
	}

	@Test
	public void stagingLocationBarcodeIsAddedToTheShipmentsHoldLocation() throws Exception {
		String id = "store.views.shipment.barcode.registerStagingLocationBarCode";
		WebApp.answer(id, stagingTranslation("B2"));
		WebApp.answer("store.view.shipment.getShipmentStagingLocationDetails", "<Shipment ShipmentKey=\"S1\" HoldLocation=\"A1\"/>");
		WebApp.forget("store.view.shipment.manageStagingLocationShipment");
		// The translated B2 is appended to the held A1 with a comma separator, and the updated
		// shipment is returned.
		Element out = WebApp.mashup(id, "<BarCode BarCodeData=\"B2\" ShipmentKey=\"S1\"/>");
		assertEquals("A1,B2", attr(out, "Shipment/@HoldLocation"));
		assertEquals("S1", attr(out, "Shipment/@ShipmentKey"));
	}

	@Test
	public void stagingLocationIsRefusedWhenMissingDuplicateOrTooLong() throws Exception {
		String id = "store.views.shipment.barcode.registerStagingLocationBarCode";
		String input = "<BarCode BarCodeData=\"B2\" ShipmentKey=\"S1\"/>";
		// A translation with no entries gives MSG_StagingTranslationNotFound.
		WebApp.answer(id, "<BarCode><Translations/></BarCode>");
		assertTrue(refused(id, input).contains("MSG_StagingTranslationNotFound"));
		WebApp.answer(id, stagingTranslation("B2"));
		// B2 already among the held locations gives MSG_DuplicateHoldLocation.
		WebApp.answer("store.view.shipment.getShipmentStagingLocationDetails", "<Shipment ShipmentKey=\"S1\" HoldLocation=\"A1,B2\"/>");
		assertTrue(refused(id, input).contains("MSG_DuplicateHoldLocation"));
		// 37 characters already held: with the separator and B2 the value would be 40, the limit
		String held = "A123456789B123456789C123456789D123456";
		WebApp.answer("store.view.shipment.getShipmentStagingLocationDetails", "<Shipment ShipmentKey=\"S1\" HoldLocation=\"" + held + "\"/>");
		WebApp.forget("store.view.shipment.manageStagingLocationShipment");
		assertEquals(held + ",B2", attr(WebApp.mashup(id, input), "Shipment/@HoldLocation"));
		// One more held character makes 38, and 38 + 3 = 41 exceeds the limit of 40.
		WebApp.answer("store.view.shipment.getShipmentStagingLocationDetails", "<Shipment ShipmentKey=\"S1\" HoldLocation=\"" + held + "7\"/>");
		assertTrue(refused(id, input).contains("MSG_HoldLocationExceedsMaxLength"));
	}

	// Customer pickup

	@Test
	public void customerPickupGivesTheShipmentsInitialDetails() throws Exception {
		// A shipment ready for customer pickup opens the CustomerPickup screen with its initial
		// details.
		Element out = wizard("CustomerPick", "<Shipment ShipmentKey=\"C1\" ShipmentNo=\"400001\" Status=\"1100.70.06.30\"/>");
		assertEquals("CustomerPickup", out.getAttribute("Outcome"));
		assertEquals("400001", attr(out, "Shipment/@ShipmentNo"));
	}

	@Test
	public void changedShipmentLineComesBackWithItsDetails() throws Exception {
		WebApp.answer("customerpickup_changeShipmentLine", "<Shipment ShipmentKey=\"C1\"/>");
		WebApp.answer("customerpickup_getShipmentLineDetails", "<ShipmentLine ShipmentLineKey=\"CL1\" CustomerPickedQuantity=\"2\" Quantity=\"2\"/>");
		// The output keeps the change answer's Shipment key and adds the ShipmentLine from the
		// line-details answer.
		Element out = WebApp.mashup("customerpickup_changeShipmentLine",
				"<Shipment ShipmentKey=\"C1\"><ShipmentLines><ShipmentLine ShipmentLineKey=\"CL1\" CustomerPickedQuantity=\"2\"/></ShipmentLines></Shipment>");
		assertEquals("C1", out.getAttribute("ShipmentKey"));
		assertEquals("2", attr(out, "ShipmentLine[@ShipmentLineKey='CL1']/@CustomerPickedQuantity"));
	}
}
