/*
 * Drives the order-capture controller end to end against a backend double: each test primes canned
 * answers per backend id with WebApp.answer, sends one request through WebApp.mashup or
 * WebApp.error, then checks both the massaged answer and, through BackendDouble.calls, the inputs
 * the controller passed to the backend. The web app starts once for the class, and before every
 * test the double is cleared and the session signed in again, so call lists and counts belong to
 * the current test alone. NOW and IN_3_DAYS are fixed when the class loads and give dates the
 * controller should and should not treat as today. XML is built as strings and read back by XPath
 * through SCXmlUtil.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/**
 * Order capture: add items, add to the order, reservations, the cart, quick checkout, order
 * modification, draft orders, the order list and cancel.
 */
public class OrderTest {

	/**
	 * Second precision with no zone or fraction, so each formatted value is 19 characters and its
	 * first 10 are the yyyy-MM-dd date that the scan and draft tests compare.
	 */
	private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Fixed once at class initialisation, so every test in a run sees the same value; a line dated
	 * with it is expected to come back flagged as today.
	 */
	private static final String NOW = LocalDateTime.now().format(TS);
	/**
	 * Three days ahead of NOW, so any date built from it must come back flagged N for today, as
	 * the SHP availability and the cart's EarliestShipDate checks expect.
	 */
	private static final String IN_3_DAYS = LocalDateTime.now().plusDays(3).format(TS);

	/** An item line's details: image, model, and the variation attributes Red, M, Slim in one group. */
	private static final String ITEM_DETAILS = "<ItemDetails><PrimaryInformation ImageLocation=\"/images\" ImageID=\"shirt.png\"/>"
			+ "<ClassificationCodes Model=\"SHIRT\"/><ItemAttributeGroupTypeList><ItemAttributeGroupType><ItemAttributeGroupList>"
			+ "<ItemAttributeGroup ItemAttributeGroupID=\"Variations\"><ItemAttributeList>"
			+ attribute("Red") + attribute("M") + attribute("Slim")
			+ "</ItemAttributeList></ItemAttributeGroup></ItemAttributeGroupList></ItemAttributeGroupType></ItemAttributeGroupTypeList></ItemDetails>";

	/**
	 * Builds one text ItemAttribute holding a single AssignedValue; ITEM_DETAILS joins three of
	 * them in the order Red, M, Slim, and that order is what the tests expect back as "Red | M |
	 * Slim".
	 */
	private static String attribute(String value) {
		return "<ItemAttribute><Attribute DataType=\"TEXT\"/><AssignedValueList><AssignedValue Value=\"" + value + "\"/></AssignedValueList></ItemAttribute>";
	}

	/**
	 * Runs once before any test and before the first per-test signIn, so the app is up when the
	 * session is opened.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/** The order screens are used signed in at Store1 (its address and user are read from the session). */
	@Before
	public void signIn() throws Exception {
		// Clearing before sign-in means every sent(...) list and size check in a test starts from
		// an empty record rather than counting calls left by earlier tests.
		BackendDouble.clear();
		WebApp.signIn();
	}

	/** The inputs sent to the backend id since the test began, oldest first. */
	private static List<Element> sent(String id) {
		// Tests read get(0) for the first input sent to an id and use size() or isEmpty() to prove
		// that a backend call did or did not happen.
		return BackendDouble.calls(id);
	}

	/**
	 * Returns the first element matching the XPath relative to root, or null when nothing matches,
	 * which the assertNull checks rely on.
	 */
	private static Element at(Element root, String xpath) {
		return SCXmlUtil.getXpathElement(root, xpath);
	}

	/** POSTs to the controller and answers the ErrorCode of the 400 answer. */
	private static String errorCode(String id, String input) throws Exception {
		// Used on refusal paths; those tests then check with sent(...) that no follow-up backend
		// call was made after the error.
		return WebApp.error(id, input).getAttribute("ErrorCode");
	}

	/**
	 * Wraps the caller's raw Availability elements in a Promise with one PromiseLine, the answer
	 * shape every availability id in these tests returns; for example a PICK and an SHP element
	 * become two Availabilities under that single line.
	 */
	private static void availability(String id, String availability) throws Exception {
		WebApp.answer(id, "<Promise><PromiseLines><PromiseLine><Availabilities>" + availability
				+ "</Availabilities></PromiseLine></PromiseLines></Promise>");
	}

	// Find an item to add

	@Test
	public void findItemWithImageVariationsAndStoreAvailability() throws Exception {
		// The exact-id lookup returns one non-model item whose PrimaryInformation carries an image
		// location and id, which the answer must turn into an ImageURL.
		WebApp.answer("addItems_getCompleteItemList", "<ItemList><Item ItemID=\"SHIRT-RED-M\" UnitOfMeasure=\"EACH\">"
				+ "<PrimaryInformation IsModelItem=\"N\" ImageLocation=\"/images\" ImageID=\"shirt.png\"/><ClassificationCodes Model=\"SHIRT\"/></Item></ItemList>");
		// Color offers Red and Blue and Size offers M; the allowed combinations are SHIRT-BLUE-M
		// with only a color and SHIRT-RED-M with both color and size, the latter matching the
		// requested item.
		WebApp.answer("additems_getCompleteItemListVariation", "<Item><AttributeList>"
				+ "<Attribute AttributeID=\"Color\"><AssignedValueList><AssignedValue Value=\"Red\"/><AssignedValue Value=\"Blue\"/></AssignedValueList></Attribute>"
				+ "<Attribute AttributeID=\"Size\"><AssignedValueList><AssignedValue Value=\"M\"/></AssignedValueList></Attribute></AttributeList>"
				+ "<AllowedCombinationList><AllowedCombination ItemID=\"SHIRT-BLUE-M\"><ItemAttributeList><ItemAttribute ItemAttributeName=\"Color\" DisplayAttributeValue=\"Blue\"/></ItemAttributeList></AllowedCombination>"
				+ "<AllowedCombination ItemID=\"SHIRT-RED-M\"><ItemAttributeList><ItemAttribute ItemAttributeName=\"Color\" DisplayAttributeValue=\"Red\"/>"
				+ "<ItemAttribute ItemAttributeName=\"Size\" DisplayAttributeValue=\"M\"/></ItemAttributeList></AllowedCombination></AllowedCombinationList></Item>");
		// PICK is available NOW and SHP only in three days, so exactly one delivery method should
		// be flagged available today.
		availability("addItems_getItemAvailabilityForStore", "<Availability DeliveryMethod=\"PICK\" ProductAvailDate=\"" + NOW + "\"/>"
				+ "<Availability DeliveryMethod=\"SHP\" ProductAvailDate=\"" + IN_3_DAYS + "\"/>");

		// Asks for the exact item id with a currency, a required quantity of 2 and a page size of
		// 10.
		Element out = WebApp.mashup("addItems_getCompleteItemList", "<Item ItemID=\"SHIRT-RED-M\" Currency=\"USD\" RequiredQty=\"2\" DefaultPageSize=\"10\"/>");

		Element item = at(out, "Item");
		assertEquals("Y", item.getAttribute("ShowVariationPanel"));
		// The current combination's display values joined with " | " in the order of its
		// ItemAttributeList: Red then M.
		assertEquals("Red | M", item.getAttribute("Variations"));
		// ImageURL is ImageLocation, a slash and ImageID: "/images" and "shirt.png" give
		// "/images/shirt.png".
		assertEquals("/images/shirt.png", at(item, "PrimaryInformation").getAttribute("ImageURL"));
		Element color = at(out, "VariationList/Item/AttributeList/Attribute[@AttributeID='Color']");
		// The selected option comes from the combination of the requested item SHIRT-RED-M, whose
		// Color is Red.
		assertEquals("Red", color.getAttribute("selectedOption"));
		Element blue = at(color, "AssignedValueList/AssignedValue[@Value='Blue']");
		// VariationID is the AttributeID, an underscore and the value: Color and Blue give
		// Color_Blue.
		assertEquals("Color_Blue", blue.getAttribute("VariationID"));
		// Blue is not the current choice, yet SHIRT-BLUE-M is an allowed combination, so it is
		// shown unselected but not marked invalid.
		assertEquals("false", blue.getAttribute("Selected"));
		assertEquals("false", blue.getAttribute("InvalidCombination"));
		// PICK dated NOW gives Y, while SHP dated three days ahead gives N on the next line.
		assertEquals("Y", at(item, "Availabilities/Availability[@DeliveryMethod='PICK']").getAttribute("IsAvailableToday"));
		assertEquals("N", at(item, "Availabilities/Availability[@DeliveryMethod='SHP']").getAttribute("IsAvailableToday"));
	}

	@Test
	public void findItemFallsBackToCatalogSearchWithImages() throws Exception {
		// Zero records from the exact-id lookup is the case that makes the controller fall back to
		// a catalog search.
		WebApp.answer("addItems_getCompleteItemList", "<ItemList TotalNumberOfRecords=\"0\"/>");
		// Two search hits: one with image location and id, one with an empty PrimaryInformation,
		// to cover both branches of the image massaging.
		WebApp.answer("itemSearch_searchCatalogIndex", "<CatalogSearch><ItemList><Item ItemID=\"SHIRT-RED-M\">"
				+ "<PrimaryInformation ImageLocation=\"/images\" ImageID=\"shirt.png\"/></Item><Item ItemID=\"SHIRT-NOIMAGE\"><PrimaryInformation/></Item></ItemList></CatalogSearch>");

		Element out = WebApp.mashup("addItems_getCompleteItemList", "<Item ItemID=\"shirt\" DefaultPageSize=\"10\"/>");

		// The search answer is nested under SearchResult, with the entered text echoed back as
		// SearchText.
		Element result = at(out, "SearchResult");
		assertEquals("shirt", result.getAttribute("SearchText"));
		assertEquals("/images/shirt.png", at(result, "CatalogSearch/ItemList/Item[@ItemID='SHIRT-RED-M']/PrimaryInformation").getAttribute("ImageURL"));
		// DOM getAttribute answers an empty string for a missing attribute as well, so this passes
		// whether the imageless item gets an empty ImageURL or none.
		assertEquals("", at(result, "CatalogSearch/ItemList/Item[@ItemID='SHIRT-NOIMAGE']/PrimaryInformation").getAttribute("ImageURL"));
	}

	/** Without an answer the server echoes the search it got: the item id as the term, the page size, the customer. */
	@Test
	public void catalogSearchIsForTheEnteredTextThePageSizeAndTheCustomer() throws Exception {
		WebApp.answer("addItems_getCompleteItemList", "<ItemList TotalNumberOfRecords=\"0\"/>");
		// With the search answer removed, the output shows the search request itself as the
		// controller built it.
		WebApp.forget("itemSearch_searchCatalogIndex");

		// Text with a space and a page size of 25 show that the entered id is passed on whole as a
		// free-text term along with the customer.
		Element out = WebApp.mashup("addItems_getCompleteItemList",
				"<Item ItemID=\"blue shirt\" DefaultPageSize=\"25\"><CustomerInformation CustomerID=\"C1\"/></Item>");

		Element search = at(out, "SearchResult/CatalogSearch");
		assertEquals("blue shirt", at(search, "Terms/Term").getAttribute("Value"));
		// This request carries no page number, and the built search asks for page 1.
		assertEquals("1", search.getAttribute("PageNumber"));
		assertEquals("25", search.getAttribute("PageSize"));
		// The customer information from the request is copied under the search's Item element.
		assertEquals("C1", at(search, "Item/CustomerInformation").getAttribute("CustomerID"));
	}

	@Test
	public void itemAssociationsAreMergedIntoOneListWithImages() throws Exception {
		// A maximum of 5 associations, above the 2 the answer holds, so none are dropped here.
		WebApp.answer("addItems_getMaxAssociations", "<Rules RuleSetValue=\"5\"/>");
		// Two association types, CrossSell with TIE and UpSell with JACKET, one association each.
		WebApp.answer("addItems_getCompleteItemListWithAssociations", "<ItemList><Item ItemID=\"SHIRT\"><AssociationTypeList>"
				+ "<AssociationType Type=\"CrossSell\"><AssociationList><Association><Item ItemID=\"TIE\"><PrimaryInformation ImageLocation=\"/images\" ImageID=\"tie.png\"/></Item></Association></AssociationList></AssociationType>"
				+ "<AssociationType Type=\"UpSell\"><AssociationList><Association><Item ItemID=\"JACKET\"><PrimaryInformation ImageLocation=\"/images\" ImageID=\"jacket.png\"/></Item></Association></AssociationList></AssociationType>"
				+ "</AssociationTypeList></Item></ItemList>");

		Element out = WebApp.mashup("addItems_getCompleteItemListWithAssociations", "<Item ItemID=\"SHIRT\" RequiredQty=\"1\"/>");

		List<Element> types = SCXmlUtil.getChildren(at(out, "Item/AssociationTypeList"), "AssociationType");
		// Both types are merged into a single AssociationType rather than kept apart.
		assertEquals(1, types.size());
		List<Element> associations = SCXmlUtil.getChildren(at(types.get(0), "AssociationList"), "Association");
		// The merged list holds every association from both types: 1 plus 1 gives 2.
		assertEquals(2, associations.size());
		// Order is kept: the CrossSell association comes first, the UpSell one second, and each
		// gets its ImageURL.
		assertEquals("/images/tie.png", at(associations.get(0), "Item[@ItemID='TIE']/PrimaryInformation").getAttribute("ImageURL"));
		assertEquals("/images/jacket.png", at(associations.get(1), "Item[@ItemID='JACKET']/PrimaryInformation").getAttribute("ImageURL"));
	}

	// Add to the order after an availability check

	private static final String ADD_TO_CART = "<Promise mashupToCall=\"addItems_createOrder\"><PromiseLines><PromiseLine ItemID=\"SHIRT\" RequiredQty=\"1\"/></PromiseLines>"
			+ "<addToCartInput><Order%s><OrderLines><OrderLine DeliveryMethod=\"SHP\"><Item ItemID=\"SHIRT\"/></OrderLine></OrderLines>%s</Order></addToCartInput></Promise>";

	@Test
	public void addToANewOrderAfterTheAvailabilityCheck() throws Exception {
		// An SHP line with nothing short and an EarliestShipDate, which the create step must carry
		// over.
		availability("addItems_getRealTimeAvailabilityForItem", "<Availability DeliveryMethod=\"SHP\" HasAnyUnavailableQty=\"N\" EarliestShipDate=\"2030-01-02T10:00:00\"/>");
		WebApp.answer("addItems_createOrder", "<Order OrderHeaderKey=\"OH1\" OrderNo=\"Y100\"/>");

		// The first placeholder adds an EnterpriseCode and the second adds nothing; with no
		// OrderHeaderKey the request goes to the addItems_createOrder mashup named in
		// mashupToCall.
		Element out = WebApp.mashup("addItems_getRealTimeAvailabilityForItem", String.format(ADD_TO_CART, " EnterpriseCode=\"Matrix-R\"", ""));

		// The answer returned is the create-order output, not the availability.
		assertEquals("Y100", out.getAttribute("OrderNo"));
		Element line = at(sent("addItems_createOrder").get(0), "OrderLines/OrderLine");
		// The availability's EarliestShipDate is copied into both ReqShipDate and EarliestShipDate
		// of the created line.
		assertEquals("2030-01-02T10:00:00", line.getAttribute("ReqShipDate"));
		assertEquals("2030-01-02T10:00:00", line.getAttribute("EarliestShipDate"));
	}

	@Test
	public void addToAnOrderChangesItsFulfillmentOrItsPendingChangesAndRefusesAnUnavailableQuantity() throws Exception {
		// A PICK line with nothing short and no date, so no ship date can be set.
		availability("addItems_getRealTimeAvailabilityForItem", "<Availability DeliveryMethod=\"PICK\" HasAnyUnavailableQty=\"N\"/>");
		// With an OrderHeaderKey the item goes to the existing order through
		// modifyFulfillmentOptions instead of creating one.
		WebApp.mashup("addItems_getRealTimeAvailabilityForItem", String.format(ADD_TO_CART, " OrderHeaderKey=\"OH1\"", ""));
		assertEquals("OH1", sent("addItems_modifyFulfillmentOptions").get(0).getAttribute("OrderHeaderKey"));
		// Without a date in the availability, no ReqShipDate is put on the line.
		assertFalse(at(sent("addItems_modifyFulfillmentOptions").get(0), "OrderLines/OrderLine").hasAttribute("ReqShipDate"));

		// Adding PendingChanges with RecordPendingChanges Y routes the same add through
		// changeOrderPendingChanges.
		WebApp.mashup("addItems_getRealTimeAvailabilityForItem", String.format(ADD_TO_CART, " OrderHeaderKey=\"OH1\"", "<PendingChanges RecordPendingChanges=\"Y\"/>"));
		assertEquals(1, sent("changeVariation_changeOrderPendingChanges").size());
		// Still one call, so the pending-changes add did not also go through
		// modifyFulfillmentOptions.
		assertEquals(1, sent("addItems_modifyFulfillmentOptions").size());

		availability("addItems_getRealTimeAvailabilityForItem", "<Availability DeliveryMethod=\"SHP\" HasAnyUnavailableQty=\"Y\"/>");
		// A shortage on the line refuses the add with this error code before any order call; this
		// request has no OrderHeaderKey, so it would otherwise create an order.
		assertEquals("ApiError_ItemNotAvailbleForSpecifiedQty",
				errorCode("addItems_getRealTimeAvailabilityForItem", String.format(ADD_TO_CART, "", "")));
		// None of the three adds created an order: the first two had a key and the third was
		// refused.
		assertTrue(sent("addItems_createOrder").isEmpty());
	}

	// Reserve before checkout

	private static void reservationRules(String largeOrder, String reservationRequired) throws Exception {
		// Primes the two store rules: the line count at which an order counts as large, and
		// whether the store requires reservations.
		WebApp.answer("vc_getRuleDetails_WSC_STORE_LARGE_ORDER", "<Rules RuleSetValue=\"" + largeOrder + "\"/>");
		WebApp.answer("vc_getRuleDetails_WSC_STORE_RESERVATION_REQUIRED", "<Rules RuleSetValue=\"" + reservationRequired + "\"/>");
	}

	@Test
	public void reservationCheckFlagsALineThatCannotBeReserved() throws Exception {
		// Large-order limit of 50, far above the 2 lines, and no reservation required, so the line
		// check runs.
		reservationRules("50", "N");
		WebApp.answer("vc_computeReservations", "<OrderLineList TotalNumberOfRecords=\"2\"/>");
		// One available CARRY line and one short SHP line.
		WebApp.answer("vc_getOrderFulfillmentDetails", "<Order><OrderLines><OrderLine DeliveryMethod=\"CARRY\" HasAnyUnavailableQty=\"N\"/>"
				+ "<OrderLine DeliveryMethod=\"SHP\" HasAnyUnavailableQty=\"Y\"/></OrderLines></Order>");

		Element out = WebApp.mashup("vc_computeReservations", "<OrderLine OrderHeaderKey=\"OH1\"/>");

		// The short SHP line alone is enough to flag the order.
		assertEquals("Y", out.getAttribute("IsAnyLineUnAvailable"));
		// The fulfillment check is made for the order named in the request.
		assertEquals("OH1", sent("vc_getOrderFulfillmentDetails").get(0).getAttribute("OrderHeaderKey"));
	}

	@Test
	public void reservationRulesCarryLinesAndLargeOrders() throws Exception {
		WebApp.answer("vc_computeReservations", "<OrderLineList TotalNumberOfRecords=\"2\"/>");
		// A carry line never counts as unavailable
		reservationRules("50", "N");
		// Here the only line is a short CARRY line.
		WebApp.answer("vc_getOrderFulfillmentDetails", "<Order><OrderLines><OrderLine DeliveryMethod=\"CARRY\" HasAnyUnavailableQty=\"Y\"/></OrderLines></Order>");
		// A CARRY line's shortage is ignored, so the order is not flagged.
		assertEquals("N", WebApp.mashup("vc_computeReservations", "<OrderLine OrderHeaderKey=\"OH1\"/>").getAttribute("IsAnyLineUnAvailable"));

		// A store that requires reservations reserves the order instead
		reservationRules("50", "Y");
		// With reservations required the order is reserved and reported as N.
		assertEquals("N", WebApp.mashup("vc_computeReservations", "<OrderLine OrderHeaderKey=\"OH2\"/>").getAttribute("IsAnyLineUnAvailable"));
		assertEquals("OH2", sent("vc_reserveOrder").get(0).getAttribute("OrderHeaderKey"));
		// Still one call, from OH1, so OH2 was reserved without the line check.
		assertEquals(1, sent("vc_getOrderFulfillmentDetails").size());

		// An order at the large-order limit is neither reserved nor checked
		reservationRules("2", "Y");
		// Limit 2 and 2 lines reach the limit; both counts below stay at 1, so neither reservation
		// nor the line check ran for OH3.
		assertEquals("N", WebApp.mashup("vc_computeReservations", "<OrderLine OrderHeaderKey=\"OH3\"/>").getAttribute("IsAnyLineUnAvailable"));
		assertEquals(1, sent("vc_reserveOrder").size());
		assertEquals(1, sent("vc_getOrderFulfillmentDetails").size());
	}

	// The cart

	private static final String QTY_CHANGE = "<Promise OrderLineKey=\"OL1\"><PromiseLines><PromiseLine ItemID=\"SHIRT\" RequiredQty=\"3\"/></PromiseLines>"
			+ "<modifyFulfillmentOptionsInput><Order OrderHeaderKey=\"OH1\"><OrderLines><OrderLine OrderLineKey=\"OL1\"><OrderLineTranQuantity OrderedQty=\"3\"/></OrderLine></OrderLines></Order></modifyFulfillmentOptionsInput></Promise>";

	@Test
	public void cartQuantityChangeIsAppliedWhenAvailable() throws Exception {
		// A PICK availability with nothing short and a ProductAvailDate the modify step must carry
		// over.
		availability("viewcart_getItemAvailabilityForStore", "<Availability DeliveryMethod=\"PICK\" HasAnyUnavailableQty=\"N\" ProductAvailDate=\"2030-01-03T09:00:00\"/>");
		WebApp.answer("viewcart_modifyFulfillmentOptions", "<Order OrderHeaderKey=\"OH1\"/>");

		Element out = WebApp.mashup("viewcart_getItemAvailabilityForStore", QTY_CHANGE);

		// The change is available, so the modify call goes out.
		assertEquals("Y", out.getAttribute("IsItemQtyAvailable"));
		Element line = at(sent("viewcart_modifyFulfillmentOptions").get(0), "OrderLines/OrderLine");
		// The availability's ProductAvailDate becomes the line's ReqShipDate, and the new quantity
		// 3 passes through unchanged.
		assertEquals("2030-01-03T09:00:00", line.getAttribute("ReqShipDate"));
		assertEquals("3", at(line, "OrderLineTranQuantity").getAttribute("OrderedQty"));
	}

	@Test
	public void cartQuantityChangeThatIsShortChangesNothing() throws Exception {
		availability("viewcart_getItemAvailabilityForStore", "<Availability DeliveryMethod=\"PICK\" HasAnyUnavailableQty=\"Y\"/>");

		Element out = WebApp.mashup("viewcart_getItemAvailabilityForStore", QTY_CHANGE);

		// A short quantity gives N, and the request's OrderLineKey comes back with it.
		assertEquals("N", out.getAttribute("IsItemQtyAvailable"));
		assertEquals("OL1", out.getAttribute("OrderLineKey"));
		// No modify call was made, so the order keeps its old quantity.
		assertTrue(sent("viewcart_modifyFulfillmentOptions").isEmpty());
	}

	@Test
	public void modifiedLinesAreRefreshedAndMassagedAndDeletedLinesKept() throws Exception {
		// OL1 is modified and OL2 deleted; the two lists must be handled differently.
		WebApp.answer("viewcart_getModifiedOrderLines", "<Order OrderHeaderKey=\"OH1\">"
				+ "<ModifiedOrderLines TotalNumberOfRecords=\"1\"><OrderLine OrderLineKey=\"OL1\"/></ModifiedOrderLines>"
				+ "<DeletedOrderLines TotalNumberOfRecords=\"1\"><OrderLine OrderLineKey=\"OL2\"/></DeletedOrderLines></Order>");
		// The refetched OL1 is a PICK line dated NOW with item details to massage.
		WebApp.answer("viewcart_getCompleteorderDetailsUpdated", "<Order OrderHeaderKey=\"OH1\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"OL1\" DeliveryMethod=\"PICK\" ReqShipDate=\"" + NOW + "\">" + ITEM_DETAILS + "</OrderLine></OrderLines></Order>");

		Element out = WebApp.mashup("viewcart_getModifiedOrderLines", "<Order OrderHeaderKey=\"OH1\"/>");

		Element sent = sent("viewcart_getCompleteorderDetailsUpdated").get(0);
		assertEquals("OH1", sent.getAttribute("OrderHeaderKey"));
		// Only modified line keys go into SpecificOrderLines for the refetch, so the deleted OL2
		// is not asked for.
		List<Element> specific = SCXmlUtil.getChildren(at(sent, "SpecificOrderLines"), "OrderLine");
		assertEquals("only the modified line is refetched", 1, specific.size());
		assertEquals("OL1", specific.get(0).getAttribute("OrderLineKey"));
		Element line = at(out, "OrderLines/OrderLine");
		// The refetched line is massaged: ImageURL from the item details, IsReqShipDateToday Y
		// from a date of NOW, and the variation text from the three attribute values.
		assertEquals("/images/shirt.png", line.getAttribute("ImageURL"));
		assertEquals("Y", line.getAttribute("IsReqShipDateToday"));
		assertEquals("Red | M | Slim", line.getAttribute("variation"));
		// Deleted lines are copied from the first answer into the output so the cart can drop
		// them.
		assertEquals("OL2", at(out, "DeletedOrderLines/OrderLine").getAttribute("OrderLineKey"));
	}

	@Test
	public void withNoModifiedLinesOnlyTheHeaderIsRefreshed() throws Exception {
		// Zero modified lines is the case that switches to a header-only refresh.
		WebApp.answer("viewcart_getModifiedOrderLines", "<Order OrderHeaderKey=\"OH1\"><ModifiedOrderLines TotalNumberOfRecords=\"0\"/></Order>");
		WebApp.answer("viewcart_getCompleteorderHeaderDetails", "<Order OrderHeaderKey=\"OH1\" OrderNo=\"Y100\"/>");

		Element out = WebApp.mashup("viewcart_getModifiedOrderLines", "<Order OrderHeaderKey=\"OH1\"/>");

		assertEquals("Y100", out.getAttribute("OrderNo"));
		assertEquals("OH1", sent("viewcart_getCompleteorderHeaderDetails").get(0).getAttribute("OrderHeaderKey"));
		// No line refetch was made at all.
		assertTrue(sent("viewcart_getCompleteorderDetailsUpdated").isEmpty());
		// Nothing was deleted, so no DeletedOrderLines element is added.
		assertNull(at(out, "DeletedOrderLines"));
	}

	@Test
	public void cartOrderDetailsAreMassaged() throws Exception {
		// The first name is only spaces, and of three promotions two are applied and one is not.
		WebApp.answer("viewcart_getCompleteOrderDetails", "<Order OrderHeaderKey=\"OH1\" CustomerFirstName=\"  \" CustomerLastName=\"Smith\"><Promotions>"
				+ "<Promotion PromotionId=\"P1\" PromotionApplied=\"Y\" PromotionAmount=\"-5.00\"/><Promotion PromotionId=\"P2\" PromotionApplied=\"Y\" PromotionAmount=\"-2.50\"/>"
				+ "<Promotion PromotionId=\"P3\" PromotionApplied=\"N\"/></Promotions></Order>");

		Element out = WebApp.mashup("viewcart_getCompleteOrderDetails", "<Order OrderHeaderKey=\"OH1\"/>");

		// A name of only whitespace is blanked, while a real name is kept.
		assertEquals("", out.getAttribute("CustomerFirstName"));
		assertEquals("Smith", out.getAttribute("CustomerLastName"));
		// The phone attribute is present though the answer had none; its value is not checked.
		assertTrue(out.hasAttribute("CustomerPhoneNo"));
		assertEquals("Y", out.getAttribute("PromotionsApplied"));
		// The applied amounts are summed as a positive total: -5.00 and -2.50 give 7.5, and the
		// unapplied P3 adds nothing; the parsed double is compared with a small tolerance.
		assertEquals(7.5, Double.parseDouble(out.getAttribute("TotalPromotionAmount")), 0.001);
		// An unapplied promotion is given a denial description.
		assertEquals("The coupon is not valid.", at(out, "Promotions/Promotion[@PromotionId='P3']").getAttribute("DenialReasonDescription"));
	}

	@Test
	public void cartOrderLinesAreMassaged() throws Exception {
		// An SHP line whose EarliestShipDate is three days ahead, with item details.
		WebApp.answer("viewcart_getCompleteOrderLineList", "<OrderLineList><OrderLine OrderLineKey=\"OL1\" DeliveryMethod=\"SHP\" EarliestShipDate=\""
				+ IN_3_DAYS + "\">" + ITEM_DETAILS + "</OrderLine></OrderLineList>");

		Element out = WebApp.mashup("viewcart_getCompleteOrderLineList", "<OrderLine OrderHeaderKey=\"OH1\"/>");

		Element line = at(out, "OrderLine");
		// Three days ahead is never today, so the flag is N.
		assertEquals("N", line.getAttribute("IsEarliestShipDateToday"));
		assertEquals("/images/shirt.png", line.getAttribute("ImageURL"));
		assertEquals("Red | M | Slim", line.getAttribute("variation"));
		// The attribute groups are removed once they have been read into the variation text.
		assertNull(at(line, "ItemDetails/ItemAttributeGroupTypeList"));
	}

	/**
	 * A one-item scan answer; the placeholder fills KitCode, empty for a plain item or a kit code
	 * to trigger a refusal, and DefaultProductClass is GOOD.
	 */
	private static final String ONE_ITEM = "<ItemList TotalNumberOfRecords=\"1\"><Item ItemID=\"SHIRT\" UnitOfMeasure=\"EACH\"><PrimaryInformation KitCode=\"%s\" DefaultProductClass=\"GOOD\"/></Item></ItemList>";

	@Test
	public void scanAnItemIntoTheCart() throws Exception {
		// An empty KitCode makes a plain, scannable item.
		WebApp.answer("viewcart_scanAndAddItemToOrder", String.format(ONE_ITEM, ""));
		WebApp.answer("vc_modifyFulfillmentOptions", "<Order OrderHeaderKey=\"OH1\"/>");

		// A scan into a draft order.
		Element out = WebApp.mashup("viewcart_scanAndAddItemToOrder", "<Item BarCodeData=\"0123\" OrderHeaderKey=\"OH1\" DraftOrderFlag=\"Y\"/>");

		// The answer returned is the modify call's output.
		assertEquals("OH1", out.getAttribute("OrderHeaderKey"));
		Element sent = sent("vc_modifyFulfillmentOptions").get(0);
		assertEquals("OH1", sent.getAttribute("OrderHeaderKey"));
		Element line = at(sent, "OrderLines/OrderLine");
		// A scan into a draft adds a CARRY line with the scanned item's id and unit of measure and
		// a quantity of 1.
		assertEquals("CARRY", line.getAttribute("DeliveryMethod"));
		assertEquals("SHIRT", at(line, "Item").getAttribute("ItemID"));
		assertEquals("EACH", at(line, "Item").getAttribute("UnitOfMeasure"));
		assertEquals("1", at(line, "OrderLineTranQuantity").getAttribute("OrderedQty"));
	}

	@Test
	public void scanIntoAConfirmedOrderAddsAShippedLineWithANote() throws Exception {
		WebApp.answer("viewcart_scanAndAddItemToOrder", String.format(ONE_ITEM, ""));

		// A confirmed order (DraftOrderFlag N) at a store with the node role, shipping from
		// Store1.
		WebApp.mashup("viewcart_scanAndAddItemToOrder", "<Item BarCodeData=\"0123\" OrderHeaderKey=\"OH1\" DraftOrderFlag=\"N\" IsOrgRoleNode=\"Y\" ShipNode=\"Store1\"/>");

		// This case goes to the modification mashup instead of vc_modifyFulfillmentOptions.
		Element sent = sent("store.views.order.modification.modifyFulfillmentOptionsForCarry").get(0);
		Element line = at(sent, "OrderLines/OrderLine");
		assertEquals("SHP", line.getAttribute("DeliveryMethod"));
		// The server stamps its own time, so only the date part is compared with today.
		assertEquals(NOW.substring(0, 10), line.getAttribute("ReqShipDate").substring(0, 10));
		// The note names the scanned item and the user of the signed-in session.
		assertEquals("Item SHIRT was added by store1.", at(sent, "Notes/Note").getAttribute("NoteText"));
		assertTrue(sent("vc_modifyFulfillmentOptions").isEmpty());
	}

	@Test
	public void scanRefusesNoMatchSeveralMatchesAndBundles() throws Exception {
		// Zero, two and one bundle match give three different refusals, each before any order
		// call.
		WebApp.answer("viewcart_scanAndAddItemToOrder", "<ItemList TotalNumberOfRecords=\"0\"/>");
		assertEquals("ApiError_noBarcodeTranslation", errorCode("viewcart_scanAndAddItemToOrder", "<Item BarCodeData=\"0123\" OrderHeaderKey=\"OH1\"/>"));
		WebApp.answer("viewcart_scanAndAddItemToOrder", "<ItemList TotalNumberOfRecords=\"2\"><Item ItemID=\"A\"/><Item ItemID=\"B\"/></ItemList>");
		assertEquals("ApiError_multipleBarcodeTranslation", errorCode("viewcart_scanAndAddItemToOrder", "<Item BarCodeData=\"0123\" OrderHeaderKey=\"OH1\"/>"));
		WebApp.answer("viewcart_scanAndAddItemToOrder", String.format(ONE_ITEM, "BUNDLE"));
		assertEquals("MSG_Item_not_supported", errorCode("viewcart_scanAndAddItemToOrder", "<Item BarCodeData=\"0123\" OrderHeaderKey=\"OH1\"/>"));
		// None of the refused scans reached the modify step.
		assertTrue(sent("vc_modifyFulfillmentOptions").isEmpty());
	}

	@Test
	public void scanACouponAppliesItAsAPromotion() throws Exception {
		// One translation carrying a coupon id.
		WebApp.answer("viewcart_translateBarCodeForCoupon", "<BarCode><Translations TotalNumberOfRecords=\"1\"><Translation>"
				+ "<OrderContextualInfo CouponId=\"SAVE10\"/></Translation></Translations></BarCode>");
		WebApp.answer("viewcart_getCompleteorderHeaderDetails", "<Order OrderHeaderKey=\"OH1\" OrderNo=\"Y100\"/>");

		Element out = WebApp.mashup("viewcart_translateBarCodeForCoupon", "<BarCode BarCodeData=\"SAVE10\" BarCodeType=\"Coupon\" OrderHeaderKey=\"OH1\"/>");

		// After applying the coupon the answer is the refreshed order header.
		assertEquals("Y100", out.getAttribute("OrderNo"));
		Element change = sent("viewcart_changeOrderForCoupon").get(0);
		assertEquals("OH1", change.getAttribute("OrderHeaderKey"));
		// The coupon is added to the order as a Promotion with Action CREATE and the coupon id as
		// PromotionId.
		assertEquals("CREATE", at(change, "Promotions/Promotion").getAttribute("Action"));
		assertEquals("SAVE10", at(change, "Promotions/Promotion").getAttribute("PromotionId"));
		assertEquals("OH1", sent("viewcart_getCompleteorderHeaderDetails").get(0).getAttribute("OrderHeaderKey"));

		WebApp.answer("viewcart_translateBarCodeForCoupon", "<BarCode><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		// A barcode with no translation is refused.
		assertEquals("ApiError_noCouponTranslation", errorCode("viewcart_translateBarCodeForCoupon", "<BarCode BarCodeData=\"BAD\" OrderHeaderKey=\"OH1\"/>"));
		// Still one call from the first scan, so the refused coupon changed nothing.
		assertEquals(1, sent("viewcart_changeOrderForCoupon").size());
	}

	@Test
	public void couponOnModifiedLinesRefetchesThemAsSpecificLines() throws Exception {
		// The translation answer also lists modified order lines.
		WebApp.answer("viewcart_translateBarCodeForCoupon", "<BarCode><Translations TotalNumberOfRecords=\"1\"><Translation>"
				+ "<OrderContextualInfo CouponId=\"SAVE10\"/></Translation></Translations>"
				+ "<ModifiedOrderLines><OrderLine OrderLineKey=\"OL1\"/></ModifiedOrderLines></BarCode>");
		WebApp.answer("viewcart_getCompleteorderDetailsUpdated", "<Order OrderHeaderKey=\"OH1\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"OL1\">" + ITEM_DETAILS + "</OrderLine></OrderLines></Order>");

		WebApp.mashup("viewcart_translateBarCodeForCoupon", "<BarCode BarCodeData=\"SAVE10\" BarCodeType=\"Coupon\" OrderHeaderKey=\"OH1\"/>");

		Element sent = sent("viewcart_getCompleteorderDetailsUpdated").get(0);
		// The modified lines are sent for the refetch as SpecificOrderLines, not under their
		// original name.
		assertNull(at(sent, "ModifiedOrderLines"));
		assertEquals("OL1", at(sent, "SpecificOrderLines/OrderLine").getAttribute("OrderLineKey"));
	}

	// Quick checkout

	@Test
	public void quickCheckOutScanCreatesAOneLineCarryOrder() throws Exception {
		// An empty KitCode gives a plain item with product class GOOD.
		WebApp.answer("quickCheckOut_scanAndAddItemToOrder", String.format(ONE_ITEM, ""));
		WebApp.answer("quickCheckOut_createOrder", "<Order OrderHeaderKey=\"OH9\" OrderNo=\"Y900\"/>");

		// No OrderHeaderKey: quick checkout creates the order from the scan.
		Element out = WebApp.mashup("quickCheckOut_scanAndAddItemToOrder", "<Item BarCodeData=\"0123\" EntryType=\"Store\"/>");

		assertEquals("Y900", out.getAttribute("OrderNo"));
		Element order = sent("quickCheckOut_createOrder").get(0);
		// The request's EntryType is copied onto the new order.
		assertEquals("Store", order.getAttribute("EntryType"));
		List<Element> lines = SCXmlUtil.getChildren(at(order, "OrderLines"), "OrderLine");
		assertEquals(1, lines.size());
		assertEquals("CARRY", lines.get(0).getAttribute("DeliveryMethod"));
		// The product class is taken from the item's DefaultProductClass.
		assertEquals("GOOD", at(lines.get(0), "Item").getAttribute("ProductClass"));
		assertEquals("1", at(lines.get(0), "OrderLineTranQuantity").getAttribute("OrderedQty"));
	}

	@Test
	public void quickCheckOutRefusesNoMatchSeveralMatchesAndBundlesAndTakesAnItemWithoutPrimaryInformation() throws Exception {
		// The same refusals as the cart scan; the bundle refusal here has its own error code and
		// is triggered by KitCode PK.
		WebApp.answer("quickCheckOut_scanAndAddItemToOrder", "<ItemList TotalNumberOfRecords=\"0\"/>");
		assertEquals("ApiError_noBarcodeTranslation", errorCode("quickCheckOut_scanAndAddItemToOrder", "<Item BarCodeData=\"0123\"/>"));
		WebApp.answer("quickCheckOut_scanAndAddItemToOrder", "<ItemList TotalNumberOfRecords=\"2\"><Item ItemID=\"A\"/><Item ItemID=\"B\"/></ItemList>");
		assertEquals("ApiError_multipleBarcodeTranslation", errorCode("quickCheckOut_scanAndAddItemToOrder", "<Item BarCodeData=\"0123\"/>"));
		WebApp.answer("quickCheckOut_scanAndAddItemToOrder", String.format(ONE_ITEM, "PK"));
		assertEquals("ApiError_bundleItem", errorCode("quickCheckOut_scanAndAddItemToOrder", "<Item BarCodeData=\"0123\"/>"));
		// None of the refused scans created an order.
		assertTrue(sent("quickCheckOut_createOrder").isEmpty());

		// An item with no PrimaryInformation is still accepted.
		WebApp.answer("quickCheckOut_scanAndAddItemToOrder", "<ItemList TotalNumberOfRecords=\"1\"><Item ItemID=\"GIFTCARD\" UnitOfMeasure=\"EACH\"/></ItemList>");
		WebApp.mashup("quickCheckOut_scanAndAddItemToOrder", "<Item BarCodeData=\"0999\"/>");
		Element item = at(sent("quickCheckOut_createOrder").get(0), "OrderLines/OrderLine/Item");
		assertEquals("GIFTCARD", item.getAttribute("ItemID"));
		// With no PrimaryInformation there is no default product class to copy, so the attribute
		// is left off.
		assertFalse(item.hasAttribute("ProductClass"));
	}

	// Modify an order

	private static final String MOD_QTY_CHANGE = "<Promise ShipNode=\"Store1\" OrderLineKey=\"OL1\"><PromiseLines><PromiseLine><OrderLine DeliveryMethod=\"SHP\"/></PromiseLine></PromiseLines>"
			+ "<modifyFulfillmentOptionsInput><Order OrderHeaderKey=\"OH1\"/></modifyFulfillmentOptionsInput></Promise>";

	@Test
	public void modificationQuantityChangeOnlyChecksAvailability() throws Exception {
		// The same id is used for the canned answer and the request.
		String id = "store.views.order.modification.getItemAvailabilityForQuantityChange";
		availability(id, "<Availability DeliveryMethod=\"SHP\" HasAnyUnavailableQty=\"Y\"/>");
		Element out = WebApp.mashup(id, MOD_QTY_CHANGE);
		// A short quantity gives N and echoes the OrderLineKey, and nothing is modified.
		assertEquals("N", out.getAttribute("IsItemQtyAvailable"));
		assertEquals("OL1", out.getAttribute("OrderLineKey"));

		// Without an answer the server echoes the request: a shipped line's check goes out without
		// the ship node, the order key or the order to modify
		WebApp.forget(id);
		// With the answer removed, the output is the availability request as the controller sent
		// it.
		out = WebApp.mashup(id, MOD_QTY_CHANGE);
		// The echoed request holds no shortage, so the flag comes out Y.
		assertEquals("Y", out.getAttribute("IsItemQtyAvailable"));
		assertFalse(out.hasAttribute("ShipNode"));
		// For a shipped line the ship node, the line key and the modify input are all removed
		// before the check.
		assertFalse(out.hasAttribute("OrderLineKey"));
		assertNull(at(out, "modifyFulfillmentOptionsInput"));
	}

	@Test
	public void modificationOrderDetailsAreMassagedWithTheNodeRole() throws Exception {
		// The organization has both the SELLER and the NODE role.
		WebApp.answer("store.views.order.modification.getOrganizationHierarchy",
				"<Organization OrganizationCode=\"Store1\"><OrgRoleList><OrgRole RoleKey=\"SELLER\"/><OrgRole RoleKey=\"NODE\"/></OrgRoleList></Organization>");
		// The seller is Store1 and the zip is a single space.
		WebApp.answer("store.views.order.modification.getCompleteOrderDetails", "<Order OrderHeaderKey=\"OH1\" SellerOrganizationCode=\"Store1\" CustomerZipCode=\" \">"
				+ "<Promotions><Promotion PromotionApplied=\"Y\" PromotionAmount=\"-3\"/></Promotions>"
				+ "<OrderLines><OrderLine OrderLineKey=\"OL1\" DeliveryMethod=\"CARRY\">" + ITEM_DETAILS + "</OrderLine></OrderLines></Order>");

		Element out = WebApp.mashup("store.views.order.modification.getCompleteOrderDetails", "<Order OrderHeaderKey=\"OH1\"/>");

		// The NODE role among the seller's roles gives Y.
		assertEquals("Y", out.getAttribute("isOrgRoleNode"));
		// A blank zip is emptied.
		assertEquals("", out.getAttribute("CustomerZipCode"));
		assertEquals("Y", out.getAttribute("PromotionsApplied"));
		// The variation text is built for the order's lines too.
		assertEquals("Red | M | Slim", at(out, "OrderLines/OrderLine").getAttribute("variation"));

		// With only the SELLER role the flag turns N.
		WebApp.answer("store.views.order.modification.getOrganizationHierarchy",
				"<Organization OrganizationCode=\"Matrix-R\"><OrgRoleList><OrgRole RoleKey=\"SELLER\"/></OrgRoleList></Organization>");
		assertEquals("N", WebApp.mashup("store.views.order.modification.getCompleteOrderDetails", "<Order OrderHeaderKey=\"OH1\"/>").getAttribute("isOrgRoleNode"));
	}

	/** The server echoes the modify request, so the answer shows what resuming the draft sends. */
	@Test
	public void resumeADraftOrderMovesItsCarryLinesToTheSignedInStore() throws Exception {
		// The answer is removed so the output shows the modify request itself.
		WebApp.forget("orderSearch_modifyDraftOrder");
		// Two carry lines of the draft.
		WebApp.answer("orderSearch_getOrderCarryLineList", "<OrderLineList TotalNumberOfRecords=\"2\"><OrderLine OrderLineKey=\"OL1\"/><OrderLine OrderLineKey=\"OL2\"/></OrderLineList>");

		// The draft's seller is Store2 while the session is signed in at Store1.
		Element out = WebApp.mashup("orderSearch_modifyDraftOrder", "<Order OrderHeaderKey=\"OH1\" SellerOrganizationCode=\"Store2\"/>");

		// Carry lines are fetched for the order being resumed.
		assertEquals("OH1", sent("orderSearch_getOrderCarryLineList").get(0).getAttribute("OrderHeaderKey"));
		List<Element> lines = SCXmlUtil.getChildren(at(out, "OrderLines"), "OrderLine");
		assertEquals(2, lines.size());
		assertEquals("OL2", lines.get(1).getAttribute("OrderLineKey"));
		// Each carry line gets the signed-in store as its ShipNode.
		assertEquals("Store1", lines.get(1).getAttribute("ShipNode"));
		// The seller code is removed from the modify request.
		assertFalse(out.hasAttribute("SellerOrganizationCode"));
		// OrderDate is set to the current time; only the date part is compared.
		assertEquals(NOW.substring(0, 10), out.getAttribute("OrderDate").substring(0, 10));

		// At the seller's own store the lines stay where they are
		out = WebApp.mashup("orderSearch_modifyDraftOrder", "<Order OrderHeaderKey=\"OH1\" SellerOrganizationCode=\"Store1\"/>");
		// Still one call, so no carry lines were fetched for a draft sold at the signed-in store.
		assertEquals(1, sent("orderSearch_getOrderCarryLineList").size());
		// No lines are moved, so none are sent, but the order date is still set.
		assertNull(at(out, "OrderLines"));
		assertTrue(out.hasAttribute("OrderDate"));
	}

	// Cancel, order list

	@Test
	public void cancelAnOrderAndGetItsLinesBack() throws Exception {
		// The cancel answer with a cancelled status.
		WebApp.answer("changeOrder_cancelOrder", "<Order OrderHeaderKey=\"OH1\" Status=\"Cancelled\"/>");
		// The line list fetched after the cancel.
		WebApp.answer("changeOrder_getCompleteOrderLineList", "<OrderLineList TotalNumberOfRecords=\"1\"><OrderLine OrderLineKey=\"OL1\" Status=\"Cancelled\"/></OrderLineList>");

		Element out = WebApp.mashup("changeOrder_cancelOrder", "<Order OrderHeaderKey=\"OH1\" Action=\"CANCEL\"/>");

		assertEquals("Cancelled", out.getAttribute("Status"));
		// The line list is attached under OrderLineList in the cancel answer.
		assertEquals("OL1", at(out, "OrderLineList/OrderLine").getAttribute("OrderLineKey"));
		// The line list is fetched for the same order that was cancelled.
		assertEquals("OH1", sent("changeOrder_getCompleteOrderLineList").get(0).getAttribute("OrderHeaderKey"));
	}

	@Test
	public void orderListThumbnailsWithTheMoreRecordsCount() throws Exception {
		StringBuilder lines = new StringBuilder();
		// Five lines, OL0 to OL4, each with its own image.
		for (int i = 0; i < 5; i++) {
			lines.append("<OrderLine OrderLineKey=\"OL").append(i).append("\"><ItemDetails><PrimaryInformation ImageLocation=\"/images\" ImageID=\"i")
					.append(i).append(".png\"/></ItemDetails></OrderLine>");
		}
		// The total is 12 but only 5 lines are returned.
		WebApp.answer("orderList_getItemThumbnails", "<OrderLineList TotalNumberOfRecords=\"12\">" + lines + "</OrderLineList>");

		Element out = WebApp.mashup("orderList_getItemThumbnails", "<OrderLine OrderHeaderKey=\"OH1\"/>");

		// MoreRecords is the total minus the lines returned: 12 minus 5 gives 7.
		assertEquals("7", out.getAttribute("MoreRecords"));
		assertEquals("/images/i4.png", at(out, "OrderLine[@OrderLineKey='OL4']").getAttribute("ImageURL"));

		WebApp.answer("orderList_getItemThumbnails", "<OrderLineList TotalNumberOfRecords=\"5\">" + lines + "</OrderLineList>");
		// With all 5 of 5 returned, MoreRecords is left off.
		assertFalse(WebApp.mashup("orderList_getItemThumbnails", "<OrderLine OrderHeaderKey=\"OH1\"/>").hasAttribute("MoreRecords"));
	}
}
