/*
 * Exercises batch picking through the mashup and wizard controllers: starting or resuming a batch,
 * reading batch lines and tote locations, tote lists and barcode scans, registering picks,
 * recording shortages, and staging with hold locations. Each test sets canned backend replies with
 * WebApp.answer, calls a mashup or the BatchPickup wizard, and asserts on the returned XML or on
 * backend inputs recorded by BackendDouble. Many checks run twice, once for batchPickup ids that
 * use BackroomPickedQuantity and once for store.views.shipment.batchpick ids that use
 * BackroomPickedQty, with one XML template formatted for each. The application starts once per
 * class and each test signs in first.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/** Batch pick: start a batch, batch lines and locations, totes, register a pick, shortage, staging and hold location. */
public class BatchPickTest {

	/** The backend call that assigns a batch is recorded by BackendDouble (batchpicktest_mashups.xml). */
	private static final String ASSIGN = "batchPickup_assignBatchToLoginUserId";

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class, before the first test signs in.
		WebApp.start();
	}

	/** The last input sent to the assignment since the last look, or null. */
	private static Element assigned() {
		// The calls are read and cleared together, so the next look sees only calls made after
		// this one; the last call is returned because the checks are about the most recent
		// assignment.
		List<Element> calls = BackendDouble.calls(ASSIGN);
		BackendDouble.clear(ASSIGN);
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	@Before
	public void signIn() throws Exception {
		// Runs before each test so the wizard and mashup calls have a session.
		WebApp.signIn();
	}

	/** POSTs to the wizard controller and answers the WizardOutcome. */
	private static Element wizard(String id, String input) throws Exception {
		// The wizard id selects the flow, and the body goes as text/xml.
		HttpURLConnection c = WebApp.post("/wizard?id=" + id, "text/xml", input);
		String body = WebApp.body(c);
		// The body is the failure message, so a non-200 answer shows the server's reply.
		assertEquals(body, 200, c.getResponseCode());
		// The WizardOutcome root carries Outcome and, for a valid batch, the StoreBatch read for
		// the landing screen.
		return SCXmlUtil.createFromString(body).getDocumentElement();
	}

	/** POSTs to the controller and answers the Error of the 4xx answer. */
	private static Element child(Element e, String path) {
		// Answers null when the path matches nothing, which the tests use to assert that an
		// element is absent.
		return SCXmlUtil.getXpathElement(e, path);
	}

	private static String attr(Element e, String path) {
		return SCXmlUtil.getXpathAttribute(e, path);
	}

	private static List<Element> all(Element e, String path) {
		return SCXmlUtil.getElements(e, path);
	}

	/** The complete item list of the model item SHIRT: colour Red, size L. */
	private static void variationOfShirt() throws Exception {
		// Colour is given as ShortDescription and size as Value, so the expected "Red | L" shows
		// that both fields are read.
		WebApp.answer("common_getCompleteItemList", "<ItemList><Item ItemID=\"SHIRT\"><ItemAttributeGroupTypeList><ItemAttributeGroupType>"
				+ "<ItemAttributeGroupList><ItemAttributeGroup ItemAttributeGroupID=\"G1\"><ItemAttributeList>"
				+ "<ItemAttribute><Attribute AttributeID=\"Color\"/><AssignedValueList><AssignedValue ShortDescription=\"Red\"/></AssignedValueList></ItemAttribute>"
				+ "<ItemAttribute><Attribute AttributeID=\"Size\"/><AssignedValueList><AssignedValue Value=\"L\"/></AssignedValueList></ItemAttribute>"
				+ "</ItemAttributeList></ItemAttributeGroup></ItemAttributeGroupList></ItemAttributeGroupType></ItemAttributeGroupTypeList></Item></ItemList>");
	}

	private static final String SHIRT_DETAILS = "<ItemDetails ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\">"
			+ "<PrimaryInformation ImageLocation=\"http://img\" ImageID=\"shirt.png\"/><ClassificationCodes Model=\"SHIRT-M\"/></ItemDetails>";
	/**
	 * MUG has no image and an empty ClassificationCodes, for the cases where no ImageURL or
	 * variation is expected.
	 */
	private static final String MUG_DETAILS = "<ItemDetails ItemID=\"MUG\" UnitOfMeasure=\"EACH\"><ClassificationCodes/></ItemDetails>";

	/** A tote of shipment S, with one shipment line per {key, picked, priority, original, complete}. */
	private static String tote(String toteId, String s, String esd, String qtyAttr, String[]... lines) {
		// StoreBatchKey is fixed at B1; the tote's Shipment carries ExpectedShipmentDate, which
		// the tests expect to decide the tote order.
		StringBuilder xml = new StringBuilder("<StoreBatchLocation StoreBatchKey=\"B1\" ToteId=\"" + toteId + "\" ShipmentKey=\"" + s + "\">"
				+ "<Shipment ShipmentKey=\"" + s + "\" ExpectedShipmentDate=\"" + esd + "\"/><ShipmentLines>");
		for (String[] l : lines) {
			// qtyAttr names the picked-quantity attribute; tests pass the literal %1$s so that
			// String.format later fills in BackroomPickedQty or BackroomPickedQuantity.
			xml.append("<ShipmentLine ShipmentLineKey=\"").append(l[0]).append("\" ").append(qtyAttr).append("=\"").append(l[1])
					.append("\" BatchPickPriority=\"").append(l[2]).append("\" OriginalQuantity=\"").append(l[3])
					.append("\" BackroomPickComplete=\"").append(l[4]).append("\"/>");
		}
		// The closing tags finish one StoreBatchLocation, so several calls can be concatenated
		// into one location list.
		return xml.append("</ShipmentLines></StoreBatchLocation>").toString();
	}

	// ---- 1. Start a batch

	@Test
	public void startANewBatchLandsOnItsFirstScreenAndAssignsIt() throws Exception {
		// Status 1000 with no StoreBatchKey makes the wizard create a batch; the create reply
		// gives the new key, and the details reply makes it a sort-after-pick batch in status
		// 1100.
		WebApp.answer("batchPickup_createStoreBatch", "<StoreBatch StoreBatchKey=\"B-NEW\"/>");
		WebApp.answer("store.views.batchpick.getStoreBatchDetails", "<StoreBatch StoreBatchKey=\"B-NEW\" BatchType=\"SORT_AFTER_PICK\" Status=\"1100\"/>");
		WebApp.forget("batchPickup_getStoreBatchLines");
		// Two unstaged shipment lines leave the staging process incomplete.
		WebApp.answer("batchpick_getCountOfUnstagedShpLinesInBatch", "<ShipmentLines TotalNumberOfRecords=\"2\"/>");
		// Earlier assignment calls are cleared so assigned() sees only this run's.
		BackendDouble.clear(ASSIGN);
		Element outcome = wizard("BatchPickup", "<StoreBatch Status=\"1000\" AssignToLoginId=\"Y\">"
				+ "<ShipmentLines><ShipmentLine ShipmentLineKey=\"SL1\"/></ShipmentLines><StoreBatchConfigList/></StoreBatch>");
		// SORT_AFTER_PICK in status 1100 lands on ProductScanAfterPick.
		assertEquals("ProductScanAfterPick", outcome.getAttribute("Outcome"));
		// The first screen reads the batch just created.
		assertEquals("B-NEW", attr(outcome, "StoreBatch/@StoreBatchKey"));
		// N because the unstaged count is 2; a count of 0 gives Y.
		assertEquals("N", attr(outcome, "StoreBatch/@BatchStagingProcessComplete"));
		// AssignToLoginId Y assigns the newly created key, which the input did not carry.
		assertEquals("B-NEW", assigned().getAttribute("StoreBatchKey"));
	}

	@Test
	public void createStoreBatchAnswersTheBatchDetails() throws Exception {
		// The store.views ids create the batch and answer its details in one mashup, including an
		// empty StoreBatchLines.
		WebApp.answer("store.views.shipment.batchpick.createStoreBatch", "<StoreBatch StoreBatchKey=\"B-ISE\"/>");
		WebApp.answer("store.views.shipment.batchpick.getStoreBatchDetails",
				"<StoreBatch StoreBatchKey=\"B-ISE\" BatchType=\"SORT_WHILE_PICK\" Status=\"1100\"><StoreBatchLines TotalNumberOfRecords=\"0\"/></StoreBatch>");
		Element batch = WebApp.mashup("store.views.shipment.batchpick.createStoreBatch", "<StoreBatch><ShipmentLines/></StoreBatch>");
		assertEquals("SORT_WHILE_PICK", batch.getAttribute("BatchType"));
		assertEquals("0", attr(batch, "StoreBatchLines/@TotalNumberOfRecords"));
	}

	@Test
	public void theBatchStatusAndTypeChooseTheLandingScreenAndOnlyARealOneIsAssigned() throws Exception {
		// The lines read is echoed and no unstaged lines remain, so only the
		// batchPickup_getBatchDetails reply varies between cases.
		WebApp.forget("batchPickup_getStoreBatchLines");
		WebApp.answer("batchpick_getCountOfUnstagedShpLinesInBatch", "<ShipmentLines TotalNumberOfRecords=\"0\"/>");
		// Each row is batch type, status and expected outcome: sort-while-pick goes to
		// StagingWhilePick at 2000 and ProductScanWhilePick at 1100, sort-after-pick to
		// StagingAfterPick at 2000, while status 9000, sort-while-pick at 3000 and an unknown type
		// give InvalidBatch.
		String[][] cases = { { "SORT_WHILE_PICK", "2000", "StagingWhilePick" }, { "SORT_WHILE_PICK", "1100", "ProductScanWhilePick" },
				{ "SORT_AFTER_PICK", "2000", "StagingAfterPick" }, { "SORT_AFTER_PICK", "9000", "InvalidBatch" },
				{ "SORT_WHILE_PICK", "3000", "InvalidBatch" }, { "OTHER", "1100", "InvalidBatch" } };
		for (String[] c : cases) {
			// Each case changes only the details reply for the existing key B1.
			WebApp.answer("batchPickup_getBatchDetails", "<StoreBatch StoreBatchKey=\"B1\" BatchType=\"" + c[0] + "\" Status=\"" + c[1] + "\"/>");
			// Cleared per case so each assertion sees only that case's assignment.
			BackendDouble.clear(ASSIGN);
			Element outcome = wizard("BatchPickup", "<StoreBatch StoreBatchKey=\"B1\" AssignToLoginId=\"Y\"/>");
			assertEquals(c[2], outcome.getAttribute("Outcome"));
			// An invalid batch is neither assigned nor returned in the outcome.
			if ("InvalidBatch".equals(c[2])) {
				assertNull(assigned());
				assertNull(child(outcome, "StoreBatch"));
			} else {
				// A valid batch is assigned under its own key and returned for the landing screen.
				assertEquals("B1", assigned().getAttribute("StoreBatchKey"));
				assertEquals("B1", attr(outcome, "StoreBatch/@StoreBatchKey"));
			}
		}
		// Assigned only when asked.
		WebApp.answer("batchPickup_getBatchDetails", "<StoreBatch StoreBatchKey=\"B1\" BatchType=\"SORT_AFTER_PICK\" Status=\"2000\"/>");
		BackendDouble.clear(ASSIGN);
		// Without AssignToLoginId the landing screen is still chosen, but no assignment call is
		// made.
		assertEquals("StagingAfterPick", wizard("BatchPickup", "<StoreBatch StoreBatchKey=\"B1\"/>").getAttribute("Outcome"));
		assertNull(assigned());
		// No batch key, or a batch that cannot be created.
		assertEquals("InvalidBatch", wizard("BatchPickup", "<StoreBatch AssignToLoginId=\"Y\"/>").getAttribute("Outcome"));
		// An Errors reply from create is taken as failure, so the wizard answers InvalidBatch.
		WebApp.answer("batchPickup_createStoreBatch", "<Errors><Error ErrorCode=\"YCD00001\"/></Errors>");
		assertEquals("InvalidBatch", wizard("BatchPickup", "<StoreBatch Status=\"1000\" AssignToLoginId=\"Y\"><ShipmentLines/></StoreBatch>")
				.getAttribute("Outcome"));
		// Neither the missing key nor the failed create leads to an assignment.
		assertNull(assigned());
	}

	// ---- 2. Batch lines and line locations

	@Test
	public void batchLinesCarryTypeImageTotesAndVariation() throws Exception {
		// Sets the complete item list that supplies SHIRT's attribute values.
		variationOfShirt();
		// The same lines serve three mashups; SHIRT has an image and two totes, MUG has neither.
		String lines = "<StoreBatchLines>"
				+ "<StoreBatchLine ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\">" + SHIRT_DETAILS
				+ "<StoreBatchLocationList><StoreBatchLocation ToteId=\"T1\"/><StoreBatchLocation ToteId=\"T2\"/></StoreBatchLocationList></StoreBatchLine>"
				+ "<StoreBatchLine ItemID=\"MUG\" UnitOfMeasure=\"EACH\">" + MUG_DETAILS + "</StoreBatchLine></StoreBatchLines>";
		// The batch-level BatchType is copied onto each line.
		WebApp.answer("batchPickup_getStoreBatchLines", "<StoreBatch StoreBatchKey=\"B1\" BatchType=\"SORT_WHILE_PICK\">" + lines + "</StoreBatch>");
		// Zero unstaged lines make BatchStagingProcessComplete Y.
		WebApp.answer("batchpick_getCountOfUnstagedShpLinesInBatch", "<ShipmentLines TotalNumberOfRecords=\"0\"/>");
		Element batch = WebApp.mashup("batchPickup_getStoreBatchLines", "<StoreBatch StoreBatchKey=\"B1\"/>");
		assertEquals("Y", batch.getAttribute("BatchStagingProcessComplete"));
		Element shirt = child(batch, "StoreBatchLines/StoreBatchLine[@ItemID='SHIRT']");
		Element mug = child(batch, "StoreBatchLines/StoreBatchLine[@ItemID='MUG']");
		assertEquals("SORT_WHILE_PICK", shirt.getAttribute("BatchType"));
		assertEquals("http://img/shirt.png", shirt.getAttribute("ImageURL"));
		// The tote ids of the line's locations are joined with a comma.
		assertEquals("T1,T2", shirt.getAttribute("DisplayToteId"));
		// variation joins the assigned values with " | ".
		assertEquals("Red | L", shirt.getAttribute("variation"));
		assertEquals("SORT_WHILE_PICK", mug.getAttribute("BatchType"));
		// No locations means no DisplayToteId, and an item without attributes gets no variation.
		assertFalse(mug.hasAttribute("DisplayToteId"));
		assertFalse(mug.hasAttribute("variation"));

		WebApp.answer("store.views.shipment.batchpick.getStoreBatchLines", "<StoreBatch StoreBatchKey=\"B1\" BatchType=\"SORT_AFTER_PICK\">" + lines + "</StoreBatch>");
		// Three unstaged lines, so the store.views variant reports N.
		WebApp.answer("store.views.shipment.batchpick.getCountOfUnstagedShpLinesInBatch", "<ShipmentLines TotalNumberOfRecords=\"3\"/>");
		batch = WebApp.mashup("store.views.shipment.batchpick.getStoreBatchLines", "<StoreBatch StoreBatchKey=\"B1\"/>");
		assertEquals("N", batch.getAttribute("BatchStagingProcessComplete"));
		shirt = child(batch, "StoreBatchLines/StoreBatchLine[@ItemID='SHIRT']");
		assertEquals("SORT_AFTER_PICK", shirt.getAttribute("BatchType"));
		assertEquals("T1,T2", shirt.getAttribute("DisplayToteId"));
		assertEquals("Red | L", shirt.getAttribute("variation"));

		// Reading details by item adds an ItemDetails/AttributeList with one Attribute per item
		// attribute, carrying its value.
		WebApp.answer("batchPickup_getStoreBatchLineDetailsByItemId", "<StoreBatch StoreBatchKey=\"B1\" BatchType=\"SORT_WHILE_PICK\">" + lines + "</StoreBatch>");
		batch = WebApp.mashup("batchPickup_getStoreBatchLineDetailsByItemId", "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLine ItemID=\"SHIRT\"/></StoreBatch>");
		shirt = child(batch, "StoreBatchLines/StoreBatchLine[@ItemID='SHIRT']");
		assertEquals("T1,T2", shirt.getAttribute("DisplayToteId"));
		assertEquals("Red", attr(shirt, "ItemDetails/AttributeList/Attribute[@AttributeID='Color']/@Value"));
		assertEquals("L", attr(shirt, "ItemDetails/AttributeList/Attribute[@AttributeID='Size']/@Value"));
		// MUG has no attributes, so no AttributeList is added.
		assertNull(child(batch, "StoreBatchLines/StoreBatchLine[@ItemID='MUG']/ItemDetails/AttributeList"));
	}

	@Test
	public void lineLocationsCarryTheCumulativeQuantityAndTotesInSlaOrder() throws Exception {
		// T1 ships last, T2 first; T3 has nothing picked and T4 no lines, and both leave the list.
		String locations = tote("T1", "S1", "2031-01-01T10:00:00", "%1$s", new String[] { "L1", "2", "1", "3", "N" }, new String[] { "L2", "1", "2", "1", "Y" })
				+ tote("T2", "S2", "2030-01-01T10:00:00", "%1$s", new String[] { "L3", "4", "1", "4", "Y" })
				+ tote("T3", "S3", "2029-01-01T10:00:00", "%1$s", new String[] { "L4", "0", "1", "5", "N" })
				+ "<StoreBatchLocation ToteId=\"T4\"/>";
		// locations holds %1$s placeholders from tote(), so String.format fills in
		// BackroomPickedQty here and BackroomPickedQuantity for the batchPickup id below.
		WebApp.answer("store.views.shipment.batchpick.getStoreBatchLineLocationDetails", "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLines><StoreBatchLine ItemID=\"SHIRT\">"
				+ "<StoreBatchLocationList>" + String.format(locations, "BackroomPickedQty") + "</StoreBatchLocationList></StoreBatchLine></StoreBatchLines></StoreBatch>");
		Element list = child(WebApp.mashup("store.views.shipment.batchpick.getStoreBatchLineLocationDetails", "<StoreBatch StoreBatchKey=\"B1\"/>"),
				"StoreBatchLines/StoreBatchLine/StoreBatchLocationList");
		// AllToteQuantity sums picked units over the totes: T1 has 2 + 1, T2 has 4 and T3 has 0,
		// giving 7.0.
		assertEquals("7.0", list.getAttribute("AllToteQuantity"));
		// AllToteOriginalQuantity still counts T3, which is dropped from the list: 3 + 1 + 4 + 5 =
		// 13.0.
		assertEquals("13.0", list.getAttribute("AllToteOriginalQuantity"));
		List<Element> totes = SCXmlUtil.getChildren(list, "StoreBatchLocation");
		// T3, with nothing picked, and T4, with no lines, are removed, leaving two totes.
		assertEquals(2, totes.size());
		// T2's shipment is expected a year before T1's, so T2 comes first.
		assertEquals("T2", totes.get(0).getAttribute("ToteId"));
		// Each tote's picked quantity is the sum over its lines: T1 has 2 + 1 = 3.0.
		assertEquals("3.0", totes.get(1).getAttribute("BackroomPickedQty"));

		// The batchPickup id reads BackroomPickedQuantity and also carries line details onto each
		// tote.
		WebApp.answer("batchPickup_getStoreBatchLineLocationDetails", "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLines><StoreBatchLine ItemID=\"SHIRT\">"
				+ "<StoreBatchLocationList>" + String.format(locations, "BackroomPickedQuantity") + "</StoreBatchLocationList></StoreBatchLine></StoreBatchLines></StoreBatch>");
		list = child(WebApp.mashup("batchPickup_getStoreBatchLineLocationDetails", "<StoreBatch StoreBatchKey=\"B1\"/>"),
				"StoreBatchLines/StoreBatchLine/StoreBatchLocationList");
		assertEquals("7.0", list.getAttribute("AllToteQuantity"));
		assertEquals("13.0", list.getAttribute("AllToteOriginalQuantity"));
		totes = SCXmlUtil.getChildren(list, "StoreBatchLocation");
		assertEquals(2, totes.size());
		assertEquals("T2", totes.get(0).getAttribute("ToteId"));
		assertEquals("4.0", totes.get(0).getAttribute("BackroomPickedQuantity"));
		assertEquals("T1", totes.get(1).getAttribute("ToteId"));
		assertEquals("3.0", totes.get(1).getAttribute("BackroomPickedQuantity"));
		// A tote is complete only when each of its lines is; T1 has L1 at N, so it is N.
		assertEquals("N", totes.get(1).getAttribute("BackroomPickComplete"));
		// From T1's lines, L1 (BatchPickPriority 1) is named in HBPPShipmentLineKey and L2
		// (priority 2) in LBPPShipmentLineKey.
		assertEquals("L1", totes.get(1).getAttribute("HBPPShipmentLineKey"));
		assertEquals("L2", totes.get(1).getAttribute("LBPPShipmentLineKey"));
	}

	// ---- 3. Totes

	@Test
	public void toteListsCarryStagingProductsAndImage() throws Exception {
		// Tote T1 ships (SHP) and T2 is picked up (PICK), each on its own shipment.
		String totes = "<StoreBatchLocation StoreBatchKey=\"B1\" ShipmentKey=\"S1\" ToteId=\"T1\" DeliveryMethod=\"SHP\"/>"
				+ "<StoreBatchLocation StoreBatchKey=\"B1\" ShipmentKey=\"S2\" ToteId=\"T2\" DeliveryMethod=\"PICK\"/>";
		// S1 has two lines, both staged; S2 has one unstaged line.
		String lines = "<ShipmentLine ShipmentKey=\"S1\" ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\" %1$s=\"1\" StagingComplete=\"Y\"/>"
				+ "<ShipmentLine ShipmentKey=\"S1\" ItemID=\"MUG\" UnitOfMeasure=\"EACH\" %1$s=\"2\" StagingComplete=\"Y\"/>"
				+ "<ShipmentLine ShipmentKey=\"S2\" ItemID=\"MUG\" UnitOfMeasure=\"EACH\" %1$s=\"1\" StagingComplete=\"N\"/>";
		// These per-shipment lines are matched to each tote by ShipmentKey to fill in its counts
		// and staging flag.
		WebApp.answer("batchpick_getShipmentLineListForTote", "<ShipmentLines>" + String.format(lines, "BackroomPickedQuantity") + "</ShipmentLines>");
		WebApp.answer("batchPickup_getToteList", "<StoreBatchLocationList>" + totes + "</StoreBatchLocationList>");
		Element list = child(WebApp.mashup("batchPickup_getToteList",
				"<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><StoreBatchLocation StoreBatchKey=\"B1\"/></Input></API></Page>"), "Output/StoreBatchLocationList");
		// One tote, T2, is not fully staged, so the whole batch is N.
		assertEquals("N", list.getAttribute("BatchStagedCompletely"));
		Element t1 = child(list, "StoreBatchLocation[@ToteId='T1']");
		assertEquals("Y", t1.getAttribute("StagingComplete"));
		// S1 has two lines, for SHIRT and MUG, and TotalNoOfProducts is 2, not the picked total of
		// 3.
		assertEquals("2", t1.getAttribute("TotalNoOfProducts"));
		// The icon follows the delivery method, shipping for SHP and pickup for PICK, under a
		// fixed image folder.
		assertEquals("shipping_med.png", t1.getAttribute("ImageId"));
		assertEquals("wsc/resources/css/icons/images", t1.getAttribute("ImageUrl"));
		assertEquals("pickup_med.png", attr(list, "StoreBatchLocation[@ToteId='T2']/@ImageId"));
		assertEquals("N", attr(list, "StoreBatchLocation[@ToteId='T2']/@StagingComplete"));

		WebApp.answer("batchPickup_getSingleToteList", "<StoreBatchLocationList>" + totes + "</StoreBatchLocationList>");
		// The single-tote mashup is enriched the same way.
		list = WebApp.mashup("batchPickup_getSingleToteList", "<StoreBatchLocation StoreBatchKey=\"B1\" ToteId=\"T1\"/>");
		assertEquals("2", attr(list, "StoreBatchLocation[@ToteId='T1']/@TotalNoOfProducts"));

		WebApp.answer("store.views.shipment.batchpick.getShipmentLineListForTote", "<ShipmentLines>" + String.format(lines, "BackroomPickedQty") + "</ShipmentLines>");
		WebApp.answer("store.views.shipment.batchpick.getToteList", "<StoreBatchLocationList>" + totes + "</StoreBatchLocationList>");
		// The store.views tote list is not paged, so the location list is the root of the answer.
		list = WebApp.mashup("store.views.shipment.batchpick.getToteList", "<StoreBatchLocation StoreBatchKey=\"B1\"/>");
		assertEquals("N", list.getAttribute("BatchStagedCompletely"));
		assertEquals("2", attr(list, "StoreBatchLocation[@ToteId='T1']/@TotalNoOfProducts"));
		assertEquals("Y", attr(list, "StoreBatchLocation[@ToteId='T1']/@StagingComplete"));
		assertEquals("pickup_med.png", attr(list, "StoreBatchLocation[@ToteId='T2']/@ImageId"));
	}

	@Test
	public void aScannedToteIsLookedUpAndRegistersThePick() throws Exception {
		// The scanner finds no translation, so the tote is looked up in the batch by its barcode.
		WebApp.answer("store.views.shipment.batchpick.translateBarCodeForTote", "<BarCode><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		WebApp.answer("store.views.shipment.batchpick.getToteListForBarcodeScan", "<StoreBatchLocationList TotalNumberOfRecords=\"1\">"
				+ "<StoreBatchLocation ToteId=\"T7\" StoreBatchLocationKey=\"SBL7\"/></StoreBatchLocationList>");
		Element barCode = WebApp.mashup("store.views.shipment.batchpick.translateBarCodeForTote",
				"<BarCode BarCodeData=\"T7\"><ToteContextualInfo StoreBatchKey=\"B1\"/></BarCode>");
		// With one matching location the answer keeps the scanned data and gains one translation
		// carrying that location's key.
		assertEquals("T7", barCode.getAttribute("BarCodeData"));
		assertEquals("1", attr(barCode, "Translations/@TotalNumberOfRecords"));
		assertEquals("SBL7", attr(barCode, "Translations/Translation/ToteContextualInfo/@StoreBatchLocationKey"));

		// Here the scanner translates the tote, and both the register call and the item read are
		// echoed.
		WebApp.answer("store.views.shipment.batchpick.translateBarcodeForToteAndUpdateBatch", "<BarCode><Translations TotalNumberOfRecords=\"1\">"
				+ "<Translation><ToteContextualInfo ToteId=\"T7\"/></Translation></Translations></BarCode>");
		WebApp.forget("store.views.shipment.batchpick.registerBatchPickUpdateMode");
		WebApp.forget("store.views.shipment.batchpick.getStoreBatchLineDetailsByItemId");
		// The register input is nested under registerBatchPickInputElem, in UPDATE mode.
		Element line = WebApp.mashup("store.views.shipment.batchpick.translateBarcodeForToteAndUpdateBatch",
				"<BarCode BarCodeData=\"T7\"><registerBatchPickInputElem><StoreBatch StoreBatchKey=\"B1\" Mode=\"UPDATE\">"
						+ "<ShipmentLines><ShipmentLine ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\"/></ShipmentLines></StoreBatch></registerBatchPickInputElem></BarCode>");
		// The backend echoes: the refreshed line is read for the batch and the item registered.
		assertEquals("B1", line.getAttribute("StoreBatchKey"));
		// The registered item comes back as a StoreBatchLine under the batch.
		assertEquals("SHIRT", attr(line, "StoreBatchLine/@ItemID"));
	}

	@Test
	public void toteScansWithSeveralOrNoLocations() throws Exception {
		WebApp.answer("store.views.shipment.batchpick.translateBarCodeForTote", "<BarCode><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		// Two locations for the same tote give two translations, in list order.
		WebApp.answer("store.views.shipment.batchpick.getToteListForBarcodeScan", "<StoreBatchLocationList TotalNumberOfRecords=\"2\">"
				+ "<StoreBatchLocation ToteId=\"T7\" StoreBatchLocationKey=\"SBL7\"/><StoreBatchLocation ToteId=\"T7\" StoreBatchLocationKey=\"SBL8\"/>"
				+ "</StoreBatchLocationList>");
		// One scan input is reused across the tote-list replies below.
		String scan = "<BarCode BarCodeData=\"T7\"><ToteContextualInfo StoreBatchKey=\"B1\"/></BarCode>";
		Element barCode = WebApp.mashup("store.views.shipment.batchpick.translateBarCodeForTote", scan);
		assertEquals("2", attr(barCode, "Translations/@TotalNumberOfRecords"));
		// XPath positions start at 1, so Translation[2] is the second location, SBL8.
		assertEquals("SBL8", attr(barCode, "Translations/Translation[2]/ToteContextualInfo/@StoreBatchLocationKey"));
		// A tote no longer in the batch leaves the answer without translations; one the scanner translated is kept.
		WebApp.answer("store.views.shipment.batchpick.getToteListForBarcodeScan", "<StoreBatchLocationList TotalNumberOfRecords=\"0\"/>");
		assertEquals("0", attr(WebApp.mashup("store.views.shipment.batchpick.translateBarCodeForTote", scan), "Translations/@TotalNumberOfRecords"));
		WebApp.answer("store.views.shipment.batchpick.translateBarCodeForTote", "<BarCode><Translations TotalNumberOfRecords=\"1\">"
				+ "<Translation><ToteContextualInfo ToteId=\"T9\"/></Translation></Translations></BarCode>");
		assertEquals("T9", attr(WebApp.mashup("store.views.shipment.batchpick.translateBarCodeForTote", scan), "Translations/Translation/ToteContextualInfo/@ToteId"));

		WebApp.answer("store.views.shipment.batchpick.translateBarcodeForToteAndUpdateBatch", "<BarCode><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		// The update variant needs a translation; with none it fails with
		// ApiError_noToteTranslation, read from the error answer by WebApp.error.
		assertEquals("ApiError_noToteTranslation", WebApp.error("store.views.shipment.batchpick.translateBarcodeForToteAndUpdateBatch",
				"<BarCode BarCodeData=\"T7\"><registerBatchPickInputElem><StoreBatch/></registerBatchPickInputElem></BarCode>").getAttribute("ErrorCode"));
	}

	// ---- 4. Register a pick

	@Test
	public void aScannedItemIsRegisteredAgainstTheBatch() throws Exception {
		// Supplies the attribute values read for the item details.
		variationOfShirt();
		// One unit of one item is scanned; anItemScanNeedsOneUnitOfOneItem shows a quantity of 6
		// being rejected.
		WebApp.answer("store.views.shipment.batchpick.translateBarCodeForItemSAP", "<BarCode><Translations><Translation>"
				+ "<ItemContextualInfo ItemID=\"SHIRT\" InventoryUOM=\"EACH\" Quantity=\"1\"/></Translation></Translations></BarCode>");
		// The staging lookup returns one line, L1, whose shipment lists hold locations A1,B2.
		WebApp.answer("store.views.shipment.batchpick.getStagingLocForBatchLineSAP", "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLines><StoreBatchLine ItemID=\"SHIRT\">"
				+ SHIRT_DETAILS + "<ShipmentLines><ShipmentLine ShipmentLineKey=\"L1\" BackroomPickedQty=\"1\"><Shipment DeliveryMethod=\"SHP\" HoldLocation=\"A1,B2\"/></ShipmentLine>"
				+ "</ShipmentLines></StoreBatchLine></StoreBatchLines></StoreBatch>");
		Element barCode = WebApp.mashup("store.views.shipment.batchpick.translateBarCodeForItemSAP",
				"<BarCode BarCodeData=\"0001\"><StoreBatchContextualInfo StoreBatchKey=\"B1\"/></BarCode>");
		assertEquals("L1", attr(barCode, "StoreBatch/StoreBatchLines/StoreBatchLine/ShipmentLine/@ShipmentLineKey"));
		// B2, the second of A1,B2, is suggested.
		assertEquals("B2", attr(barCode, "StoreBatch/StoreBatchLines/StoreBatchLine/ShipmentLine/Shipment/@SuggestedHoldLocation"));

		// One shipment line plus two totes: T1 with 1 of 2 picked ships later than T2 with 2 of 2
		// picked.
		String registered = "<StoreBatch StoreBatchKey=\"B1\"><ShipmentLines><ShipmentLine ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\">"
				+ "<OrderLine>" + SHIRT_DETAILS + "</OrderLine><Shipment DeliveryMethod=\"PICK\"/></ShipmentLine></ShipmentLines>"
				+ "<StoreBatchLocationList>"
				+ tote("T1", "S1", "2031-01-01T10:00:00", "%1$s", new String[] { "L1", "1", "1", "2", "N" })
				+ tote("T2", "S2", "2030-01-01T10:00:00", "%1$s", new String[] { "L2", "2", "1", "2", "Y" })
				+ "</StoreBatchLocationList></StoreBatch>";
		WebApp.answer("batchPickup_registerBatchPick", String.format(registered, "BackroomPickedQuantity"));
		Element batch = WebApp.mashup("batchPickup_registerBatchPick", "<StoreBatch StoreBatchKey=\"B1\"/>");
		assertEquals("Red", attr(batch, "ShipmentLines/ShipmentLine/OrderLine/ItemDetails/AttributeList/Attribute[@AttributeID='Color']/@Value"));
		// 1 from T1 plus 2 from T2 gives 3.0.
		assertEquals("3.0", attr(batch, "StoreBatchLocationList/@AllToteQuantity"));
		// T2 has the earlier expected shipment date, so it is listed first.
		assertEquals("T2", attr(batch, "StoreBatchLocationList/StoreBatchLocation[1]/@ToteId"));
		assertEquals("2.0", attr(batch, "StoreBatchLocationList/StoreBatchLocation[1]/@BackroomPickedQuantity"));

		WebApp.answer("batchPickup_massageRegisterBatchPickOutput", String.format(registered, "BackroomPickedQuantity"));
		batch = WebApp.mashup("batchPickup_massageRegisterBatchPickOutput", "<StoreBatch StoreBatchKey=\"B1\"/>");
		// The massage mashup adds variation to the shipment line as well as the tote totals.
		assertEquals("Red | L", attr(batch, "ShipmentLines/ShipmentLine/@variation"));
		assertEquals("3.0", attr(batch, "StoreBatchLocationList/@AllToteQuantity"));
		assertEquals("T2", attr(batch, "StoreBatchLocationList/StoreBatchLocation[1]/@ToteId"));

		// The store.views register reads BackroomPickedQty; the totals come out the same.
		WebApp.answer("store.views.shipment.batchpick.registerBatchPick", String.format(registered, "BackroomPickedQty"));
		batch = WebApp.mashup("store.views.shipment.batchpick.registerBatchPick", "<StoreBatch StoreBatchKey=\"B1\"/>");
		assertEquals("Red | L", attr(batch, "ShipmentLines/ShipmentLine/@variation"));
		assertEquals("3.0", attr(batch, "StoreBatchLocationList/@AllToteQuantity"));
		assertEquals("T2", attr(batch, "StoreBatchLocationList/StoreBatchLocation[1]/@ToteId"));

		// A refreshed line with 3 picked, read after the SAP register.
		String refreshed = "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLines><StoreBatchLine ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\" BackroomPickedQuantity=\"3\">"
				+ SHIRT_DETAILS + "</StoreBatchLine></StoreBatchLines></StoreBatch>";
		WebApp.answer("batchPickup_registerBatchPickSAP", String.format(registered, "BackroomPickedQuantity"));
		WebApp.answer("batchPickup_refreshStoreBatchLineSAP", refreshed);
		// The SAP variant answers the refreshed line, not the batch.
		Element line = child(WebApp.mashup("batchPickup_registerBatchPickSAP", "<StoreBatch StoreBatchKey=\"B1\"/>"), "StoreBatchLine");
		// DeliveryMethod PICK comes from the registered shipment line's Shipment and is copied
		// onto the refreshed line.
		assertEquals("PICK", line.getAttribute("DeliveryMethod"));
		assertEquals("3", line.getAttribute("BackroomPickedQuantity"));
		assertEquals("L", attr(line, "ItemDetails/AttributeList/Attribute[@AttributeID='Size']/@Value"));

		// The store.views SAP register behaves the same way with its own refresh id.
		WebApp.answer("store.views.shipment.batchpick.registerBatchPickSAP", String.format(registered, "BackroomPickedQuantity"));
		WebApp.answer("store.views.shipment.batchpick.refreshStoreBatchLineSAP", refreshed);
		line = child(WebApp.mashup("store.views.shipment.batchpick.registerBatchPickSAP", "<StoreBatch StoreBatchKey=\"B1\"/>"), "StoreBatchLine");
		assertEquals("PICK", line.getAttribute("DeliveryMethod"));
		assertEquals("L", attr(line, "ItemDetails/AttributeList/Attribute[@AttributeID='Size']/@Value"));
	}

	@Test
	public void registerInUpdateModeAnswersTheRefreshedLine() throws Exception {
		variationOfShirt();
		// A minimal register reply with only a shipment line.
		String registered = "<StoreBatch StoreBatchKey=\"B1\"><ShipmentLines><ShipmentLine ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\"/></ShipmentLines></StoreBatch>";
		WebApp.answer("batchPickup_registerBatchPick", registered);
		WebApp.answer("batchPickup_getStoreBatchLineDetailsByItemId", "<StoreBatch StoreBatchKey=\"B1\" BatchType=\"SORT_WHILE_PICK\"><StoreBatchLines>"
				+ "<StoreBatchLine ItemID=\"SHIRT\">" + SHIRT_DETAILS + "</StoreBatchLine></StoreBatchLines></StoreBatch>");
		// In UPDATE mode the answer is the line re-read by item with the batch type on it, and the
		// register's ShipmentLines are not returned.
		Element batch = WebApp.mashup("batchPickup_registerBatchPick", "<StoreBatch StoreBatchKey=\"B1\" Mode=\"UPDATE\"/>");
		assertEquals("SORT_WHILE_PICK", attr(batch, "StoreBatchLines/StoreBatchLine/@BatchType"));
		assertEquals("Red", attr(batch, "StoreBatchLines/StoreBatchLine/ItemDetails/AttributeList/Attribute[@AttributeID='Color']/@Value"));
		assertNull(child(batch, "ShipmentLines"));

		WebApp.answer("batchPickup_massageRegisterBatchPickOutput", registered);
		batch = WebApp.mashup("batchPickup_massageRegisterBatchPickOutput", "<StoreBatch StoreBatchKey=\"B1\" Mode=\"UPDATE\"/>");
		assertEquals("SORT_WHILE_PICK", attr(batch, "StoreBatchLines/StoreBatchLine/@BatchType"));
	}

	@Test
	public void anItemScanNeedsOneUnitOfOneItem() throws Exception {
		// Each error is read with WebApp.error after setting only the replies that reach that
		// check.
		String scan = "<BarCode BarCodeData=\"0001\"><StoreBatchContextualInfo StoreBatchKey=\"B1\"/></BarCode>";
		String id = "store.views.shipment.batchpick.translateBarCodeForItemSAP";
		// Quantity 6 is more than one unit and gives YCD00103.
		WebApp.answer(id, "<BarCode><Translations><Translation><ItemContextualInfo ItemID=\"SHIRT\" InventoryUOM=\"EACH\" Quantity=\"6\"/></Translation>"
				+ "</Translations></BarCode>");
		assertEquals("YCD00103", WebApp.error(id, scan).getAttribute("ErrorCode"));
		// Two translated items give YCD00064.
		WebApp.answer(id, "<BarCode><Translations><Translation><ItemContextualInfo ItemID=\"SHIRT\"/></Translation>"
				+ "<Translation><ItemContextualInfo ItemID=\"MUG\"/></Translation></Translations></BarCode>");
		assertEquals("YCD00064", WebApp.error(id, scan).getAttribute("ErrorCode"));
		// With no translation the barcode is the item id.
		WebApp.answer(id, "<BarCode><Translations/></BarCode>");
		WebApp.answer("store.views.shipment.batchpick.getItemList", "<ItemList/>");
		// No translation and no item for the barcode gives YCD00065.
		assertEquals("YCD00065", WebApp.error(id, scan).getAttribute("ErrorCode"));
		// The barcode now resolves to an item, so the check moves on to the staging lookup.
		WebApp.answer("store.views.shipment.batchpick.getItemList", "<ItemList><Item ItemID=\"0001\" UnitOfMeasure=\"EACH\"/></ItemList>");
		WebApp.forget("store.views.shipment.batchpick.getStagingLocForBatchLineSAP");
		// The staging location lookup (echoed here) finds no line for the item in the batch.
		assertEquals("YCD00104", WebApp.error(id, scan).getAttribute("ErrorCode"));
	}

	// ---- 5. Shortage

	@Test
	public void aShortageAnswersTheLineReReadByItem() throws Exception {
		variationOfShirt();
		WebApp.forget("batchPickup_recordShortageForBatchLine");
		// The line is still in the batch, with a shortage of 1.
		WebApp.answer("batchPickup_getStoreBatchLineDetailsByItemId", "<StoreBatch StoreBatchKey=\"B1\" BatchType=\"SORT_WHILE_PICK\"><StoreBatchLines TotalNumberOfRecords=\"1\">"
				+ "<StoreBatchLine ItemID=\"SHIRT\" ShortageQty=\"1\">" + SHIRT_DETAILS + "</StoreBatchLine></StoreBatchLines></StoreBatch>");
		String shortage = "<StoreBatch StoreBatchKey=\"B1\"><Item ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\"/></StoreBatch>";
		// The answer is the batch re-read by item, with BatchType copied onto the line.
		Element batch = WebApp.mashup("batchPickup_recordShortageForBatchLine", shortage);
		assertEquals("1", attr(batch, "StoreBatchLines/StoreBatchLine/@ShortageQty"));
		assertEquals("SORT_WHILE_PICK", attr(batch, "StoreBatchLines/StoreBatchLine/@BatchType"));

		// When the re-read finds no line, the item is taken as removed from the batch.
		WebApp.answer("batchPickup_getStoreBatchLineDetailsByItemId", "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLines TotalNumberOfRecords=\"0\"/></StoreBatch>");
		batch = WebApp.mashup("batchPickup_recordShortageForBatchLine", shortage);
		// ItemRemovedFromBatch Y, with ItemID and UnitOfMeasure copied from the shortage input's
		// Item.
		assertEquals("Y", batch.getAttribute("ItemRemovedFromBatch"));
		assertEquals("SHIRT", batch.getAttribute("ItemID"));
		assertEquals("EACH", batch.getAttribute("UnitOfMeasure"));

		// The store.views variant follows the same two cases with its own ids.
		WebApp.forget("store.views.shipment.batchpick.recordShortageForBatchLine");
		WebApp.answer("store.views.shipment.batchpick.getStoreBatchLineDetailsByItemId", "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLines TotalNumberOfRecords=\"1\">"
				+ "<StoreBatchLine ItemID=\"SHIRT\" ShortageQty=\"2\"/></StoreBatchLines></StoreBatch>");
		assertEquals("2", attr(WebApp.mashup("store.views.shipment.batchpick.recordShortageForBatchLine", shortage), "StoreBatchLines/StoreBatchLine/@ShortageQty"));
		WebApp.answer("store.views.shipment.batchpick.getStoreBatchLineDetailsByItemId", "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLines TotalNumberOfRecords=\"0\"/></StoreBatch>");
		assertEquals("Y", WebApp.mashup("store.views.shipment.batchpick.recordShortageForBatchLine", shortage).getAttribute("ItemRemovedFromBatch"));
	}

	// ---- 6. Staging and hold location

	@Test
	public void stagingSuggestsALineAndItsHoldLocationThenTheHoldLocationIsUpdated() throws Exception {
		variationOfShirt();
		// Three SHIRT lines: L1 shipping at priority 1 with 2 picked, L2 pickup at priority 5 with
		// 1 picked but 2 already staged, and L3 pickup at priority 2 with 1 picked.
		String lines = "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLines><StoreBatchLine ItemID=\"SHIRT\">" + SHIRT_DETAILS + "<ShipmentLines>"
				+ "<ShipmentLine ShipmentLineKey=\"L1\" %1$s=\"2\" BatchPickPriority=\"1\"><Shipment DeliveryMethod=\"SHP\" HoldLocation=\"A1\"/></ShipmentLine>"
				+ "<ShipmentLine ShipmentLineKey=\"L2\" %1$s=\"1\" BatchPickPriority=\"5\" StagedQuantity=\"2\"><Shipment DeliveryMethod=\"PICK\" HoldLocation=\"A1, B2\"/></ShipmentLine>"
				+ "<ShipmentLine ShipmentLineKey=\"L3\" %1$s=\"1\" BatchPickPriority=\"2\"><Shipment DeliveryMethod=\"PICK\" HoldLocation=\"C3\"/></ShipmentLine>"
				+ "</ShipmentLines></StoreBatchLine></StoreBatchLines></StoreBatch>";
		WebApp.answer("batchPickup_getStagingLocForBatchLineSAP", String.format(lines, "BackroomPickedQuantity"));
		Element line = child(WebApp.mashup("batchPickup_getStagingLocForBatchLineSAP", "<StoreBatch StoreBatchKey=\"B1\"/>"), "StoreBatchLines/StoreBatchLine");
		// L3 is expected; L2 has nothing left to stage since its staged 2 exceeds its picked 1,
		// and L1 is not chosen although its priority is 1.
		assertEquals("L3", attr(line, "ShipmentLine/@ShipmentLineKey"));
		// QuantityToBeStaged is picked minus staged: 1 − 0 = 1.0.
		assertEquals("1.0", attr(line, "ShipmentLine/@QuantityToBeStaged"));
		// L3's single hold location, C3, is suggested.
		assertEquals("C3", attr(line, "ShipmentLine/Shipment/@SuggestedHoldLocation"));
		assertEquals("Red", attr(line, "ItemDetails/AttributeList/Attribute[@AttributeID='Color']/@Value"));

		// The store.views staging id reads BackroomPickedQty and chooses the same line.
		WebApp.answer("store.views.shipment.batchpick.getStagingLocForBatchLineSAP", String.format(lines, "BackroomPickedQty"));
		line = child(WebApp.mashup("store.views.shipment.batchpick.getStagingLocForBatchLineSAP", "<StoreBatch StoreBatchKey=\"B1\"/>"), "StoreBatchLines/StoreBatchLine");
		assertEquals("L3", attr(line, "ShipmentLine/@ShipmentLineKey"));
		assertEquals("C3", attr(line, "ShipmentLine/Shipment/@SuggestedHoldLocation"));

		// The update answers its shipment, with the refreshed line and the staging flag attached
		// under StoreBatch.
		WebApp.answer("store.views.shipment.batchpick.updateHoldLocationSAP", "<Shipment ShipmentKey=\"S1\" HoldLocation=\"C3\"/>");
		WebApp.answer("store.views.shipment.batchpick.refreshStoreBatchLineSAP", "<StoreBatch StoreBatchKey=\"B1\"><StoreBatchLines>"
				+ "<StoreBatchLine ItemID=\"SHIRT\" StagedQuantity=\"1\">" + SHIRT_DETAILS + "</StoreBatchLine></StoreBatchLines></StoreBatch>");
		// No unstaged lines remain after the hold location update.
		WebApp.answer("store.views.shipment.batchpick.getCountOfUnstagedShpLinesInBatch", "<ShipmentLines TotalNumberOfRecords=\"0\"/>");
		Element shipment = WebApp.mashup("store.views.shipment.batchpick.updateHoldLocationSAP", "<Shipment ShipmentKey=\"S1\" StoreBatchKey=\"B1\" HoldLocation=\"C3\">"
				+ "<ShipmentLines><ShipmentLine ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\"/></ShipmentLines></Shipment>");
		assertEquals("C3", shipment.getAttribute("HoldLocation"));
		// Zero unstaged lines give Y.
		assertEquals("Y", attr(shipment, "StoreBatch/@BatchStagingProcessComplete"));
		assertEquals("1", attr(shipment, "StoreBatch/StoreBatchLines/StoreBatchLine/@StagedQuantity"));
		assertEquals("L", attr(shipment, "StoreBatch/StoreBatchLines/StoreBatchLine/ItemDetails/AttributeList/Attribute[@AttributeID='Size']/@Value"));

		// Changing the hold location answers the batch's location list, read with the nested
		// getStoreBatchLocationListInput.
		WebApp.answer("store.views.shipment.batchpick.changeShipmentForHoldLocation", "<Shipment ShipmentKey=\"S1\"/>");
		WebApp.answer("store.views.shipment.batchpick.getStoreBatchLocationList", "<StoreBatchLocationList TotalNumberOfRecords=\"1\">"
				+ "<StoreBatchLocation ToteId=\"T1\" HoldLocation=\"C3\"/></StoreBatchLocationList>");
		Element locations = WebApp.mashup("store.views.shipment.batchpick.changeShipmentForHoldLocation", "<Shipment ShipmentKey=\"S1\" HoldLocation=\"C3\">"
				+ "<getStoreBatchLocationListInput><StoreBatchLocation StoreBatchKey=\"B1\"/></getStoreBatchLocationListInput></Shipment>");
		assertEquals("C3", attr(locations, "StoreBatchLocation/@HoldLocation"));
	}

	@Test
	public void stagingNeedsAPickedLineNotYetStaged() throws Exception {
		// A batch with no lines gives YCD00104.
		WebApp.answer("batchPickup_getStagingLocForBatchLineSAP", "<StoreBatch><StoreBatchLines/></StoreBatch>");
		assertEquals("YCD00104", WebApp.error("batchPickup_getStagingLocForBatchLineSAP", "<StoreBatch/>").getAttribute("ErrorCode"));
		// None of the three lines can be staged: L1 is already StagingComplete, L2 has 0 picked,
		// and L3 has no picked quantity at all.
		String lines = "<StoreBatch><StoreBatchLines><StoreBatchLine ItemID=\"SHIRT\"><ShipmentLines>"
				+ "<ShipmentLine ShipmentLineKey=\"L1\" %1$s=\"2\" StagingComplete=\"Y\"><Shipment DeliveryMethod=\"SHP\"/></ShipmentLine>"
				+ "<ShipmentLine ShipmentLineKey=\"L2\" %1$s=\"0\"><Shipment DeliveryMethod=\"SHP\"/></ShipmentLine>"
				+ "<ShipmentLine ShipmentLineKey=\"L3\"><Shipment DeliveryMethod=\"PICK\"/></ShipmentLine>"
				+ "</ShipmentLines></StoreBatchLine></StoreBatchLines></StoreBatch>";
		WebApp.answer("batchPickup_getStagingLocForBatchLineSAP", String.format(lines, "BackroomPickedQuantity"));
		// A batch with lines but none picked and not yet staged gives YCD00093, for both attribute
		// names.
		assertEquals("YCD00093", WebApp.error("batchPickup_getStagingLocForBatchLineSAP", "<StoreBatch/>").getAttribute("ErrorCode"));
		WebApp.answer("store.views.shipment.batchpick.getStagingLocForBatchLineSAP", String.format(lines, "BackroomPickedQty"));
		assertEquals("YCD00093", WebApp.error("store.views.shipment.batchpick.getStagingLocForBatchLineSAP", "<StoreBatch/>").getAttribute("ErrorCode"));
	}
}
