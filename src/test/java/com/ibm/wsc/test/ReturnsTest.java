/*
 * Exercises the return and exchange screens through WebApp and checks two things: how each mashup
 * reshapes its answer, and which API inputs it sends, as recorded by BackendDouble. Each test sets
 * canned answers per mashup id with WebApp.answer, runs WebApp.mashup, and then reads the recorded
 * inputs through calls and call. Tests that first call WebApp.forget treat the mashup's result as
 * the input it carried. The app starts once for the class, and before every test the call log is
 * cleared and a user signs in. Small string builders produce the violation, processed-return,
 * item-attribute and sales-line XML shared by the scan, policy and exchange tests.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/** Returns and exchanges: find returns, start a return, return lines, policy, exchanges, delete a return. */
public class ReturnsTest {

	/**
	 * JUnit runs this once, before any test of the class, so every test shares the one started
	 * app.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/** The return screens are used signed in (page sizes, return document type). */
	@Before
	public void signIn() throws Exception {
		// The log is cleared before signing in so that each test reads only calls made from its
		// own setup onward. The isEmpty checks used to prove that a mashup was never called depend
		// on this reset.
		BackendDouble.clear();
		WebApp.signIn();
	}

	/** The inputs of the calls of the id (mashups/returnstest_mashups.xml) since the last clear, oldest first. */
	private static List<Element> calls(String id) {
		// An empty list means the id was not called since the last clear. Tests that clear again
		// part way through use this to check only the calls that follow.
		return BackendDouble.calls(id);
	}

	/**
	 * Returns the single recorded input of the id. No call and two or more calls both fail here,
	 * and the message names the id, so a test using call also proves the mashup ran exactly once.
	 */
	private static Element call(String id) {
		List<Element> calls = calls(id);
		assertEquals(id, 1, calls.size());
		return calls.get(0);
	}

	/**
	 * XPath lookup relative to e. The tests use a null result with assertNull to prove that an
	 * element was removed or never added.
	 */
	private static Element child(Element e, String path) {
		return SCXmlUtil.getXpathElement(e, path);
	}

	private static String attr(Element e, String path) {
		return SCXmlUtil.getXpathAttribute(e, path);
	}

	/** POSTs to the controller and answers the first Error of the 4xx answer. */
	/** A violation of the line, in the server's form: a status and a reference to the line's key. */
	private static String violation(String status, String lineKey, String more) {
		// The message code is "M" plus the status, so status 1100 gives M1100, which the policy
		// assertions expect to see copied. The text in more is pasted as raw attribute text, so it
		// must be empty or well-formed attributes. The override tests use it to add ValidationID,
		// ApprovalRuleID, TransactionInfoID and SequenceNumber.
		return "<TransactionViolation Status=\"" + status + "\" MessageCode=\"M" + status + "\" " + more + ">"
				+ "<TransactionViolationReferenceList><TransactionViolationReference ReferenceName=\"OrderLineKey\" ReferenceValue=\""
				+ lineKey + "\"/></TransactionViolationReferenceList></TransactionViolation>";
	}

	/** processReturnOrder's answer: the lines, and the order's violations in the two lists. */
	private static String processedReturn(String lines, String violations) {
		// The record count is the number of pieces after splitting on "<OrderLine " (with the
		// trailing space) minus one. Three lines split into four pieces and count 3. One line
		// splits into an empty leading piece plus the rest and counts 1. An empty lines string
		// splits into one piece and counts 0. The header key is always RO1.
		return "<Order OrderHeaderKey=\"RO1\"><OrderLines TotalNumberOfRecords=\"" + (lines.split("<OrderLine ").length - 1) + "\">" + lines
				+ "</OrderLines><NonApprovalTransactionViolationList>" + violations + "</NonApprovalTransactionViolationList>"
				+ "<TransactionApproverList/></Order>";
	}

	/** Item details of a model item: image, model, and the variation attributes Red and M. */
	private static final String ITEM_DETAILS = "<ItemDetails><PrimaryInformation ImageLocation=\"/images\" ImageID=\"shirt.png\"/>"
			+ "<ClassificationCodes Model=\"SHIRT\"/><ItemAttributeGroupTypeList><ItemAttributeGroupType><ItemAttributeGroupList>"
			+ "<ItemAttributeGroup ItemAttributeGroupID=\"Variations\"><ItemAttributeList>" + attribute("Red") + attribute("M")
			+ "</ItemAttributeList></ItemAttributeGroup></ItemAttributeGroupList></ItemAttributeGroupType></ItemAttributeGroupTypeList></ItemDetails>";

	/**
	 * Each call yields one TEXT attribute with one assigned value. ITEM_DETAILS uses it for Red
	 * and M, which the line tests expect to be joined as "Red | M".
	 */
	private static String attribute(String value) {
		return "<ItemAttribute><Attribute DataType=\"TEXT\"/><AssignedValueList><AssignedValue Value=\"" + value + "\"/></AssignedValueList></ItemAttribute>";
	}

	// ---- 1. Find returns

	@Test
	public void returnOrderListAsksForReturnsToTheEndOfTheDayWithHoldTypeAndLastNameSort() throws Exception {
		// Forgetting the list mashup lets the test read the rewritten input from Output/Order. The
		// HoldType attribute is expected to move into an OrderHoldType child with status 1100 and
		// HoldFlag Y. The sort value "CustomerLastName-Y" is split at the dash into the Name and
		// Desc=Y. Sorting by last name also adds NOTNULL and NOTVOID expressions on that field, so
		// returns with no last name are left out.
		WebApp.forget("returnSearch_getReturnOrderList");
		Element page = WebApp.mashup("returnSearch_getReturnOrderList", "<Page PageNumber=\"1\"><API><Input>"
				+ "<Order ToOrderDate=\"2024-03-10T00:00:00+05:30\" HoldType=\"DAMAGED\"><OrderBy><Attribute Name=\"CustomerLastName-Y\"/></OrderBy></Order>"
				+ "</Input></API></Page>");
		Element sent = child(page, "Output/Order");
		// The input gave no document type, so 0003 is expected to be stamped by the mashup itself.
		assertEquals("0003", sent.getAttribute("DocumentType"));
		assertEquals("2024-03-10T23:59:59+05:30", sent.getAttribute("ToOrderDate"));
		assertFalse(sent.hasAttribute("HoldType"));
		assertEquals("DAMAGED", attr(sent, "OrderHoldType/@HoldType"));
		assertEquals("1100", attr(sent, "OrderHoldType/@Status"));
		assertEquals("Y", sent.getAttribute("HoldFlag"));
		assertEquals("CustomerLastName", attr(sent, "OrderBy/Attribute/@Name"));
		assertEquals("Y", attr(sent, "OrderBy/Attribute/@Desc"));
		assertEquals("NOTNULL", attr(sent, "ComplexQuery/And/Exp[1][@Name='CustomerLastName']/@QryType"));
		assertEquals("NOTVOID", attr(sent, "ComplexQuery/And/Exp[2][@Name='CustomerLastName']/@QryType"));
		// The page size is never sent, so a non-empty value shows that the signed-in user's
		// setting was applied.
		assertFalse(page.getAttribute("PageSize").isEmpty());
	}

	@Test
	public void returnOrderListKeepsTheOffsetOfTheToDateAndLeavesOtherCriteria() throws Exception {
		// The time and offset checked here are a midnight time with offset -05:00, which must come
		// back as 23:59:59 with the same -05:00. The offset is kept as written, not converted. A
		// sort on OrderDate is not a last-name sort, so no ComplexQuery is added, and with no hold
		// type there is neither OrderHoldType nor HoldFlag.
		WebApp.forget("returnSearch_getReturnOrderList");
		Element sent = child(WebApp.mashup("returnSearch_getReturnOrderList", "<Page PageNumber=\"1\"><API><Input>"
				+ "<Order ToOrderDate=\"2024-03-10T00:00:00-05:00\"><OrderBy><Attribute Name=\"OrderDate-Y\"/></OrderBy></Order>"
				+ "</Input></API></Page>"), "Output/Order");
		assertEquals("2024-03-10T23:59:59-05:00", sent.getAttribute("ToOrderDate"));
		assertNull(child(sent, "OrderHoldType"));
		assertFalse(sent.hasAttribute("HoldFlag"));
		assertNull(child(sent, "ComplexQuery"));

		// When there is no offset, only the time is moved to 23:59:59. An empty HoldType is
		// removed rather than turned into an OrderHoldType element.
		sent = child(WebApp.mashup("returnSearch_getReturnOrderList", "<Page PageNumber=\"1\"><API><Input>"
				+ "<Order ToOrderDate=\"2024-03-10T00:00:00\" HoldType=\"\"/></Input></API></Page>"), "Output/Order");
		assertEquals("2024-03-10T23:59:59", sent.getAttribute("ToOrderDate"));
		assertFalse(sent.hasAttribute("HoldType"));
		// A date with no time part is expected to gain T23:59:59 as well.
		assertEquals("2024-03-10T23:59:59", attr(WebApp.mashup("returnSearch_getReturnOrderList", "<Page PageNumber=\"1\"><API><Input>"
				+ "<Order ToOrderDate=\"2024-03-10\"/></Input></API></Page>"), "Output/Order/@ToOrderDate"));
		// This still checks sent from the empty-HoldType call, not the date-only call just above.
		assertNull(child(sent, "OrderHoldType"));
	}

	@Test
	public void fulfilmentLinesGetTheReturnMethodAndAMissingShipNode() throws Exception {
		// There are three kinds of line. L1 has a blank ShipNode and is named in the return-method
		// answer. L2 has its own ReturnMethod and ShipNode, and a different value is offered for
		// it. L3 has neither attribute and is missing from the answer.
		WebApp.answer("returnFSDetails_getCompleteOrderLineList", "<OrderLineList TotalNumberOfRecords=\"3\">"
				+ "<OrderLine OrderLineKey=\"L1\" ShipNode=\"\"/><OrderLine OrderLineKey=\"L2\" ShipNode=\"Store9\" ReturnMethod=\"OWN\"/>"
				+ "<OrderLine OrderLineKey=\"L3\"/></OrderLineList>");
		WebApp.answer("returnFSDetails_getReturnMethod", "<Order><OrderLines>"
				+ "<OrderLine OrderLineKey=\"L1\" ReturnMethod=\"MAIL\"><ShipNode ShipNode=\"RC1\"/></OrderLine>"
				+ "<OrderLine OrderLineKey=\"L2\" ReturnMethod=\"STORE\"><ShipNode ShipNode=\"RC2\"/></OrderLine></OrderLines></Order>");
		Element lines = child(WebApp.mashup("returnFSDetails_getCompleteOrderLineList",
				"<Page PageNumber=\"1\"><API><Input><OrderLine OrderHeaderKey=\"RO1\"/></Input></API></Page>"), "Output/OrderLines");
		// The return-method lookup is made once for the whole order, keyed by the header key taken
		// from the line list input.
		assertEquals("RO1", call("returnFSDetails_getReturnMethod").getAttribute("OrderHeaderKey"));
		// L1 takes MAIL and RC1 from the answer. The nested ShipNode element becomes the line's
		// ShipNode attribute.
		assertEquals("MAIL", attr(lines, "OrderLine[@OrderLineKey='L1']/@ReturnMethod"));
		assertEquals("RC1", attr(lines, "OrderLine[@OrderLineKey='L1']/@ShipNode"));
		// Values already on L2 win over the answer, so OWN and Store9 stay. L3, which the answer
		// does not name, gains no ReturnMethod.
		assertEquals("OWN", attr(lines, "OrderLine[@OrderLineKey='L2']/@ReturnMethod"));
		assertEquals("Store9", attr(lines, "OrderLine[@OrderLineKey='L2']/@ShipNode"));
		assertFalse(child(lines, "OrderLine[@OrderLineKey='L3']").hasAttribute("ReturnMethod"));
	}

	// ---- 2. Start a return

	@Test
	public void scannedOrderNumberGivesTheOrder() throws Exception {
		// The translation carries an empty OrderContextualInfo for the mashup to fill from the
		// order lookup.
		WebApp.answer("returnLookup_translateBarCodeForOrderNo", "<BarCode BarCodeData=\"SO100\"><Translations TotalNumberOfRecords=\"1\">"
				+ "<Translation><OrderContextualInfo/></Translation></Translations></BarCode>");
		WebApp.answer("returnLookup_getOrderListByOrderNo", "<OrderList TotalNumberOfRecords=\"1\">"
				+ "<Order OrderNo=\"SO100\" OrderHeaderKey=\"SO1\" DocumentType=\"0001\"/></OrderList>");
		Element info = child(WebApp.mashup("returnLookup_translateBarCodeForOrderNo", "<BarCode BarCodeData=\"SO100\" BarCodeType=\"OrderNo\"/>"),
				"Translations/Translation/OrderContextualInfo");
		// The order lookup is keyed by the scanned BarCodeData as the order number.
		assertEquals("SO100", call("returnLookup_getOrderListByOrderNo").getAttribute("OrderNo"));
		// With exactly one match, both the count and that order's header key are filled in.
		assertEquals("1", info.getAttribute("MatchingOrdersCount"));
		assertEquals("SO1", info.getAttribute("OrderHeaderKey"));

		// With two matches, only the count is set and no header key is given, so no single order
		// is picked. This second scan also omits BarCodeType.
		WebApp.answer("returnLookup_getOrderListByOrderNo", "<OrderList TotalNumberOfRecords=\"2\"><Order OrderHeaderKey=\"SO1\"/><Order OrderHeaderKey=\"SO2\"/></OrderList>");
		info = child(WebApp.mashup("returnLookup_translateBarCodeForOrderNo", "<BarCode BarCodeData=\"SO100\"/>"),
				"Translations/Translation/OrderContextualInfo");
		assertEquals("2", info.getAttribute("MatchingOrdersCount"));
		assertFalse(info.hasAttribute("OrderHeaderKey"));
	}

	@Test
	public void salesOrderComesWithItsLatestDraftReturn() throws Exception {
		// The minicart count of 2 is expected on the chosen draft as TotalLinesInCart.
		WebApp.answer("orderDetails_getNumLinesForMinicart", "<OrderLineList TotalNumberOfRecords=\"2\"/>");
		// Three returns are given. RO-done has the newest Modifyts but is not a draft. Of the two
		// drafts, RO-new is newer than RO-old, so RO-new must be chosen. The ReturnOrders wrapper
		// is replaced by that one ReturnOrder, and MultipleReturnOrderExists is Y because more
		// than one draft was found.
		WebApp.answer("returnLookup_getCompleteSalesOrderDetails", "<Order OrderHeaderKey=\"SO1\"><ReturnOrders>"
				+ "<ReturnOrder OrderHeaderKey=\"RO-old\" DraftOrderFlag=\"Y\" Modifyts=\"2024-03-01T10:00:00\"/>"
				+ "<ReturnOrder OrderHeaderKey=\"RO-done\" DraftOrderFlag=\"N\" Modifyts=\"2024-03-09T10:00:00\"/>"
				+ "<ReturnOrder OrderHeaderKey=\"RO-new\" DraftOrderFlag=\"Y\" Modifyts=\"2024-03-05T10:00:00\"/></ReturnOrders></Order>");
		Element order = WebApp.mashup("returnLookup_getCompleteSalesOrderDetails", "<Order OrderHeaderKey=\"SO1\"/>");
		assertNull(child(order, "ReturnOrders"));
		assertEquals(1, SCXmlUtil.getChildren(order, "ReturnOrder").size());
		assertEquals("RO-new", attr(order, "ReturnOrder/@OrderHeaderKey"));
		assertEquals("Y", order.getAttribute("MultipleReturnOrderExists"));
		assertEquals("2", attr(order, "ReturnOrder/OrderLines/@TotalLinesInCart"));
		// The cart count is asked for the chosen draft only, not for the sales order or the other
		// returns.
		assertEquals("RO-new", call("orderDetails_getNumLinesForMinicart").getAttribute("OrderHeaderKey"));
	}

	@Test
	public void latestDraftIsByTimeAcrossOffsetsAndASingleDraftIsNotFlagged() throws Exception {
		WebApp.answer("orderDetails_getNumLinesForMinicart", "<OrderLineList TotalNumberOfRecords=\"1\"/>");
		// A at 04:00Z on the 6th is later than B at 01:00Z, though B's text sorts higher.
		WebApp.answer("returnLookup_getCompleteSalesOrderDetails", "<Order OrderHeaderKey=\"SO1\"><ReturnOrders>"
				+ "<ReturnOrder OrderHeaderKey=\"B\" DraftOrderFlag=\"Y\" Modifyts=\"2024-03-06T01:00:00+00:00\"/>"
				+ "<ReturnOrder OrderHeaderKey=\"A\" DraftOrderFlag=\"Y\" Modifyts=\"2024-03-05T23:00:00-05:00\"/></ReturnOrders></Order>");
		assertEquals("A", attr(WebApp.mashup("returnLookup_getCompleteSalesOrderDetails", "<Order OrderHeaderKey=\"SO1\"/>"), "ReturnOrder/@OrderHeaderKey"));

		// C is not a draft, so D is the only draft. It is picked even though its Modifyts has no
		// offset, and one draft alone does not set MultipleReturnOrderExists.
		WebApp.answer("returnLookup_getCompleteSalesOrderDetails", "<Order OrderHeaderKey=\"SO1\"><ReturnOrders>"
				+ "<ReturnOrder OrderHeaderKey=\"C\" DraftOrderFlag=\"N\"/><ReturnOrder OrderHeaderKey=\"D\" DraftOrderFlag=\"Y\" Modifyts=\"2024-03-05T23:00:00\"/>"
				+ "</ReturnOrders></Order>");
		Element order = WebApp.mashup("returnLookup_getCompleteSalesOrderDetails", "<Order OrderHeaderKey=\"SO1\"/>");
		assertEquals("D", attr(order, "ReturnOrder/@OrderHeaderKey"));
		assertFalse(order.hasAttribute("MultipleReturnOrderExists"));

		// With no draft at all, the wrapper is still removed and no ReturnOrder is added.
		WebApp.answer("returnLookup_getCompleteSalesOrderDetails", "<Order OrderHeaderKey=\"SO1\"><ReturnOrders><ReturnOrder OrderHeaderKey=\"C\" DraftOrderFlag=\"N\"/></ReturnOrders></Order>");
		order = WebApp.mashup("returnLookup_getCompleteSalesOrderDetails", "<Order OrderHeaderKey=\"SO1\"/>");
		assertNull(child(order, "ReturnOrders"));
		assertNull(child(order, "ReturnOrder"));
	}

	@Test
	public void returnsLinkedToTheSalesOrderAreDeleted() throws Exception {
		// Both downstream mashups are forgotten so that the deletes only record their inputs. Each
		// linked return gets one delete call, in document order: RO1 then RO2. The ReturnOrders
		// list is stripped from the result.
		WebApp.forget("shared.lookup.getExchangeOrderDetailsForReturnOrder");
		WebApp.forget("returnLookup_deleteReturnOrder");
		WebApp.answer("returnLookup_deleteReturnOrdersLinkedToSalesOrder", "<Order OrderHeaderKey=\"SO1\"><ReturnOrders>"
				+ "<ReturnOrder OrderHeaderKey=\"RO1\"/><ReturnOrder OrderHeaderKey=\"RO2\"/></ReturnOrders></Order>");
		Element order = WebApp.mashup("returnLookup_deleteReturnOrdersLinkedToSalesOrder", "<Order OrderHeaderKey=\"SO1\"/>");
		assertNull(child(order, "ReturnOrders"));
		List<Element> deleted = calls("returnLookup_deleteReturnOrder");
		assertEquals(2, deleted.size());
		assertEquals("RO1", deleted.get(0).getAttribute("OrderHeaderKey"));
		assertEquals("RO2", deleted.get(1).getAttribute("OrderHeaderKey"));
	}

	@Test
	public void customersForReturnsAreSearchedWithoutEmptyPaymentFilters() throws Exception {
		// A payment method whose three filter attributes are all empty is removed, but the
		// surrounding list is kept. In the second search, only the one non-empty attribute,
		// DisplayCreditCardNo 1111, is left, so the attribute count is exactly 1.
		WebApp.forget("returnLookup_getCustomerListForReturns");
		Element sent = child(WebApp.mashup("returnLookup_getCustomerListForReturns", "<Page PageNumber=\"1\"><API><Input><Customer>"
				+ "<CustomerPaymentMethodList><CustomerPaymentMethod CreditCardNo=\"\" DisplayCreditCardNo=\"\" PaymentType=\"\"/></CustomerPaymentMethodList>"
				+ "</Customer></Input></API></Page>"), "Output/Customer");
		assertNotNull(child(sent, "CustomerPaymentMethodList"));
		assertNull(child(sent, "CustomerPaymentMethodList/CustomerPaymentMethod"));

		sent = child(WebApp.mashup("returnLookup_getCustomerListForReturns", "<Page PageNumber=\"1\"><API><Input><Customer>"
				+ "<CustomerPaymentMethodList><CustomerPaymentMethod CreditCardNo=\"\" DisplayCreditCardNo=\"1111\" PaymentType=\"\"/></CustomerPaymentMethodList>"
				+ "</Customer></Input></API></Page>"), "Output/Customer");
		Element method = child(sent, "CustomerPaymentMethodList/CustomerPaymentMethod");
		assertEquals(1, method.getAttributes().getLength());
		assertEquals("1111", method.getAttribute("DisplayCreditCardNo"));
	}

	@Test
	public void blindReturnItemComesWithItsLowestPriceImageAndVariations() throws Exception {
		// The item is found directly, so its price, image and variations are expected to be filled
		// from the lowest-price and variation answers. The catalog search must not run.
		WebApp.answer("blindreturns_getCompleteItemList", "<ItemList Currency=\"USD\"><Item ItemID=\"SHIRT-RED-M\" UnitOfMeasure=\"EACH\">"
				+ "<PrimaryInformation ImageLocation=\"/images\" ImageID=\"shirt.png\" IsModelItem=\"N\"/><ComputedPrice UnitPrice=\"30.00\"/>"
				+ "<ClassificationCodes Model=\"SHIRT\"/></Item></ItemList>");
		WebApp.answer("blindreturns_getLowestPrice", "<ItemPrice><LineItems><LineItem ItemID=\"SHIRT-RED-M\" UnitPrice=\"25.00\"/></LineItems></ItemPrice>");
		WebApp.answer("additems_getCompleteItemListVariation", "<ItemList><AttributeList>"
				+ "<Attribute AttributeID=\"Color\"><AssignedValueList><AssignedValue Value=\"Red\"/></AssignedValueList></Attribute>"
				+ "<Attribute AttributeID=\"Size\"><AssignedValueList><AssignedValue Value=\"M\"/></AssignedValueList></Attribute></AttributeList>"
				+ "<AllowedCombinationList><AllowedCombination ItemID=\"SHIRT-RED-M\"><ItemAttributeList>"
				+ "<ItemAttribute ItemAttributeName=\"Color\" DisplayAttributeValue=\"Red\"/><ItemAttribute ItemAttributeName=\"Size\" DisplayAttributeValue=\"M\"/>"
				+ "</ItemAttributeList></AllowedCombination></AllowedCombinationList></ItemList>");
		Element list = WebApp.mashup("blindreturns_getCompleteItemList",
				"<Item ItemID=\"SHIRT-RED-M\" DefaultPageSize=\"10\"><CustomerInformation CustomerID=\"C1\"/></Item>");
		// The currency comes from the ItemList root, while the item id and unit of measure come
		// from the matched Item.
		Element lowest = call("blindreturns_getLowestPrice");
		assertEquals("USD", lowest.getAttribute("Currency"));
		assertEquals("SHIRT-RED-M", attr(lowest, "LineItems/LineItem/@ItemID"));
		assertEquals("EACH", attr(lowest, "LineItems/LineItem/@UnitOfMeasure"));
		// The return price is the lowest price, 25.00, not the item's computed 30.00.
		assertEquals("25.00", attr(list, "Item/ComputedPrice/@ReturnPrice"));
		// The image URL joins ImageLocation and ImageID with a slash: "/images" and "shirt.png"
		// become "/images/shirt.png".
		assertEquals("/images/shirt.png", attr(list, "Item/PrimaryInformation/@ImageURL"));
		// The variation text "Red | M" is expected from the variation answer for SHIRT-RED-M. The
		// Color option matching that combination is marked as selectedOption.
		assertEquals("Red | M", attr(list, "Item/@Variations"));
		assertEquals("Red", attr(list, "VariationList/ItemList/AttributeList/Attribute[@AttributeID='Color']/@selectedOption"));
		assertTrue(calls("returnLookup_searchCatalogIndex").isEmpty());
	}

	@Test
	public void blindReturnWithNoMatchingItemSearchesTheCatalog() throws Exception {
		// An empty ItemList means no item matched, so the mashup falls back to a catalog search.
		WebApp.answer("blindreturns_getCompleteItemList", "<ItemList Currency=\"USD\"/>");
		WebApp.answer("returnLookup_searchCatalogIndex", "<CatalogSearch TotalHits=\"1\"><ItemList><Item ItemID=\"SHIRT-RED-M\"/></ItemList></CatalogSearch>");
		Element list = WebApp.mashup("blindreturns_getCompleteItemList", "<Item DefaultPageSize=\"10\"><BarCode BarCodeData=\"red shirt\"/>"
				+ "<CustomerInformation CustomerID=\"C1\"/></Item>");
		// The BarCodeData text becomes the search term. The page starts at 1, and DefaultPageSize
		// 10 becomes the PageSize. The customer is passed along under Item, and the search
		// answer's CatalogSearch is returned inside the list.
		Element search = call("returnLookup_searchCatalogIndex");
		assertEquals("red shirt", attr(search, "Terms/Term/@Value"));
		assertEquals("1", search.getAttribute("PageNumber"));
		assertEquals("10", search.getAttribute("PageSize"));
		assertEquals("C1", attr(search, "Item/CustomerInformation/@CustomerID"));
		assertEquals("1", attr(list, "CatalogSearch/@TotalHits"));
		assertTrue(calls("blindreturns_getLowestPrice").isEmpty());
	}

	// ---- 3. Return lines

	/** The sales line found for a scanned item: returnable quantity, its order and customer, and the given violations. */
	private static void salesLine(String returnableQty, String violations) throws Exception {
		// The returnable quantity drives the scan status: a positive value lets the line be added,
		// and 0 leads to LINE_ADDED_COMPLETELY in the tests below. The nested Order supplies the
		// customer, bill-to and currency copied into a new return. The violations string is pasted
		// into the non-approval list, so an empty string means a clean line.
		WebApp.answer("orderDetails_getCompleteOrderLineDetails", "<OrderLineList TotalNumberOfRecords=\"1\">"
				+ "<OrderLine OrderLineKey=\"SOL1\" ReturnableQty=\"" + returnableQty + "\" OrderedQty=\"2\">"
				+ "<Order OrderNo=\"SO100\" DocumentType=\"0001\" BillToID=\"C1\" CustomerFirstName=\"Ann\" CustomerLastName=\"Lee\">"
				+ "<PersonInfoBillTo FirstName=\"Ann\" LastName=\"Lee\"/><PriceInfo Currency=\"USD\"/></Order>"
				+ "<ReturnPolicyViolations><NonApprovalTransactionViolationList>" + violations + "</NonApprovalTransactionViolationList>"
				+ "</ReturnPolicyViolations></OrderLine></OrderLineList>");
	}

	/**
	 * The %s fills ReturnOrderHeaderKey. Passing an empty string models a scan with no return
	 * started yet, and passing RO1 models a scan into an existing return.
	 */
	private static final String SCAN = "<BarCode BarCodeData=\"0001234\" OrderHeaderKey=\"SO1\" ReturnOrderHeaderKey=\"%s\" EntryType=\"Store\"/>";

	/** The translation of the scan to one item, and the sales line's answer of the return line list. */
	private static void scanAnswers() throws Exception {
		// The scan translates to exactly one item. Rule value N means reships are left out of the
		// line lookup. The sales line list and cart count answers feed the output of each scan.
		WebApp.answer("returnLookup_translateBarCodeForItem", "<BarCode><Translations TotalNumberOfRecords=\"1\"><Translation>"
				+ "<ItemContextualInfo ItemID=\"SHIRT-RED-M\" InventoryUOM=\"EACH\"/></Translation></Translations></BarCode>");
		WebApp.answer("orderDetails_getRuleDetails", "<Rules RuleSetValue=\"N\"/>");
		WebApp.answer("orderDetails_getCompleteOrderLineList", "<OrderLineList TotalNumberOfRecords=\"1\">"
				+ "<OrderLine OrderLineKey=\"SOL1\" ReturnableQty=\"1\"/></OrderLineList>");
		WebApp.answer("orderDetails_getNumLinesForMinicart", "<OrderLineList TotalNumberOfRecords=\"1\"/>");
	}

	@Test
	public void scannedItemIsAddedToANewReturnWithItsSalesLine() throws Exception {
		// The return key is empty, so this scan must create a new return rather than change one.
		scanAnswers();
		salesLine("2", "");
		WebApp.answer("orderDetails_createReturnOrder", "<Order OrderHeaderKey=\"RO1\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"ROL1\" DerivedFromOrderLineKey=\"SOL1\" OrderedQty=\"1\"/></OrderLines></Order>");
		Element out = WebApp.mashup("returnLookup_translateBarCodeForItem", String.format(SCAN, ""));
		assertEquals("LINE_ADDED_TO_RETURN", out.getAttribute("ScanStatus"));
		// The input's OrderHeaderKey is not expected on the output root. The order key appears
		// under OrderContextualInfo instead.
		assertFalse(out.hasAttribute("OrderHeaderKey"));
		Element lookup = call("orderDetails_getCompleteOrderLineDetails");
		assertEquals("SO1", lookup.getAttribute("OrderHeaderKey"));
		// The scan's EntryType Store becomes the AppContextInfo channel of the line lookup. The
		// translated item id and inventory unit become the Item filter.
		assertEquals("Store", attr(lookup, "AppContextInfo/@Channel"));
		assertEquals("SHIRT-RED-M", attr(lookup, "Item/@ItemID"));
		assertEquals("EACH", attr(lookup, "Item/@UnitOfMeasure"));
		// The new return copies the bill-to, customer name and currency from the sales line's
		// order. Each scan adds one unit, written as 1.0. The sales line is referenced by a
		// DerivedFrom element holding both its line key and its order number.
		Element created = call("orderDetails_createReturnOrder");
		assertEquals("C1", created.getAttribute("BillToID"));
		assertEquals("Lee", created.getAttribute("CustomerLastName"));
		assertEquals("USD", attr(created, "PriceInfo/@Currency"));
		assertEquals("1.0", attr(created, "OrderLines/OrderLine/@OrderedQty"));
		assertEquals("SOL1", attr(created, "OrderLines/OrderLine/DerivedFrom/@OrderLineKey"));
		assertEquals("SO100", attr(created, "OrderLines/OrderLine/DerivedFrom/@OrderNo"));
		// The sales line had ReturnableQty 2, so it is reported as returnable. The new return's
		// key and the cart count of 1 come from the create and minicart answers.
		assertEquals("SOL1", attr(out, "OrderContextualInfo/SalesOrderLine/@OrderLineKey"));
		assertEquals("Y", attr(out, "OrderContextualInfo/SalesOrderLine/@IsOrderLineReturnable"));
		assertEquals("RO1", attr(out, "OrderContextualInfo/Order/@OrderHeaderKey"));
		assertEquals("1", attr(out, "OrderContextualInfo/Order/OrderLines/@TotalLinesInCart"));
	}

	@Test
	public void scanOfALineAlreadyOnTheReturnRaisesItsQuantityOrReportsItComplete() throws Exception {
		// With 1 more unit returnable and 1 already on ROL1, a second scan must raise ROL1 to 2.0
		// through a change call instead of creating a return.
		scanAnswers();
		salesLine("1", "");
		WebApp.answer("orderDetails_getCompleteReturnOrderDetails", "<Order OrderHeaderKey=\"RO1\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"ROL1\" DerivedFromOrderLineKey=\"SOL1\" OrderedQty=\"1\"/></OrderLines></Order>");
		WebApp.forget("orderDetails_changeReturnOrder");
		Element out = WebApp.mashup("returnLookup_translateBarCodeForItem", String.format(SCAN, "RO1"));
		assertEquals("LINE_ADDED_TO_RETURN", out.getAttribute("ScanStatus"));
		Element changed = call("orderDetails_changeReturnOrder");
		assertEquals("RO1", changed.getAttribute("OrderHeaderKey"));
		assertEquals("ROL1", attr(changed, "OrderLines/OrderLine/@OrderLineKey"));
		assertEquals("2.0", attr(changed, "OrderLines/OrderLine/@OrderedQty"));
		assertEquals("SOL1", attr(changed, "OrderLines/OrderLine/@DerivedFromOrderLineKey"));
		assertTrue(calls("orderDetails_createReturnOrder").isEmpty());
		// The attribute form of the sales line key is taken off the API input and the sales line appended.
		assertFalse(child(out, "OrderContextualInfo/Order/OrderLines/OrderLine").hasAttribute("DerivedFromOrderLineKey"));
		assertEquals("SOL1", attr(out, "OrderContextualInfo/Order/OrderLines/SalesOrderLine/@OrderLineKey"));

		// Clearing drops the calls of the first scan, so the isEmpty check below sees only this
		// one. With ReturnableQty 0 and 2 already on the line, nothing is left to add, so no
		// change is sent.
		BackendDouble.clear();
		salesLine("0", "");
		WebApp.answer("orderDetails_getCompleteReturnOrderDetails", "<Order OrderHeaderKey=\"RO1\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"ROL1\" DerivedFromOrderLineKey=\"SOL1\" OrderedQty=\"2\"/></OrderLines></Order>");
		assertEquals("LINE_ADDED_COMPLETELY", WebApp.mashup("returnLookup_translateBarCodeForItem", String.format(SCAN, "RO1")).getAttribute("ScanStatus"));
		assertTrue(calls("orderDetails_changeReturnOrder").isEmpty());
	}

	@Test
	public void scanStatusesForViolationsAndTranslations() throws Exception {
		// A violation with status 1100 yields LINE_HAS_VIOLATION and names the offending sales
		// line key. Status 1300 yields LINE_CANNOT_BE_RETURNED. Neither of these scans creates a
		// return.
		scanAnswers();
		salesLine("1", violation("1100", "SOL1", ""));
		Element out = WebApp.mashup("returnLookup_translateBarCodeForItem", String.format(SCAN, ""));
		assertEquals("LINE_HAS_VIOLATION", out.getAttribute("ScanStatus"));
		assertEquals("SOL1", attr(out, "OrderContextualInfo/@OrderLineKeyWithViolation"));
		salesLine("1", violation("1300", "SOL1", ""));
		assertEquals("LINE_CANNOT_BE_RETURNED", WebApp.mashup("returnLookup_translateBarCodeForItem", String.format(SCAN, "")).getAttribute("ScanStatus"));
		assertTrue(calls("orderDetails_createReturnOrder").isEmpty());

		// The later statuses follow from the answers alone. No matching sales line gives
		// ITEM_NOT_PART_OF_ORDER, zero translations give NO_ITEM_FOUND, and two translations give
		// MULTIPLE_TRANSLATIONS_FOUND.
		WebApp.answer("orderDetails_getCompleteOrderLineDetails", "<OrderLineList TotalNumberOfRecords=\"0\"/>");
		assertEquals("ITEM_NOT_PART_OF_ORDER", WebApp.mashup("returnLookup_translateBarCodeForItem", String.format(SCAN, "")).getAttribute("ScanStatus"));
		WebApp.answer("returnLookup_translateBarCodeForItem", "<BarCode><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		assertEquals("NO_ITEM_FOUND", WebApp.mashup("returnLookup_translateBarCodeForItem", String.format(SCAN, "")).getAttribute("ScanStatus"));
		WebApp.answer("returnLookup_translateBarCodeForItem", "<BarCode><Translations TotalNumberOfRecords=\"2\"/></BarCode>");
		assertEquals("MULTIPLE_TRANSLATIONS_FOUND", WebApp.mashup("returnLookup_translateBarCodeForItem", String.format(SCAN, "")).getAttribute("ScanStatus"));
	}

	@Test
	public void lineDetailsLeaveOutReshipsWhenTheRuleSaysSo() throws Exception {
		// Rule value N adds ReshipParentLineKeyQryType ISNULL to the line lookup, so reshipped
		// lines are filtered out. The rule asked for is the reship-on-return-entry setting.
		WebApp.forget("orderDetails_getCompleteOrderLineDetails");
		WebApp.answer("orderDetails_getRuleDetails", "<Rules RuleSetValue=\"N\"/>");
		Element sent = WebApp.mashup("orderDetails_getCompleteOrderLineDetails", "<OrderLine OrderHeaderKey=\"SO1\"/>");
		assertEquals("ISNULL", sent.getAttribute("ReshipParentLineKeyQryType"));
		assertEquals("YCD_SHOW_RESHIP_ON_RETURN_ENTRY", call("orderDetails_getRuleDetails").getAttribute("RuleSetFieldName"));

		// Rule value Y leaves reships in, so no query type is added.
		WebApp.answer("orderDetails_getRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		assertFalse(WebApp.mashup("orderDetails_getCompleteOrderLineDetails", "<OrderLine OrderHeaderKey=\"SO1\"/>").hasAttribute("ReshipParentLineKeyQryType"));
		// Cleared so the check below sees only the call with SkipRuleAndViolation. That flag is
		// removed from the sent input, and the rule is not asked for at all.
		BackendDouble.clear();
		sent = WebApp.mashup("orderDetails_getCompleteOrderLineDetails", "<OrderLine OrderHeaderKey=\"SO1\" SkipRuleAndViolation=\"true\"/>");
		assertFalse(sent.hasAttribute("SkipRuleAndViolation"));
		assertTrue(calls("orderDetails_getRuleDetails").isEmpty());
	}

	/** Three lines: L1 not returnable, L2 returnable with a violation to approve, L3 returnable and clean. */
	private static final String THREE_LINES = "<OrderLineList TotalNumberOfRecords=\"3\">"
			+ "<OrderLine OrderLineKey=\"L1\" ReturnableQty=\"0\" ReturnReason=\"DAMAGED\">" + ITEM_DETAILS + "</OrderLine>"
			+ "<OrderLine OrderLineKey=\"L2\" ReturnableQty=\"1\"><ReturnPolicyViolations><NonApprovalTransactionViolationList>"
			+ violation("1100", "L2", "") + "</NonApprovalTransactionViolationList></ReturnPolicyViolations></OrderLine>"
			+ "<OrderLine OrderLineKey=\"L3\" ReturnableQty=\"2\" ReturnReason=\"WRONG_SIZE\"/></OrderLineList>";

	@Test
	public void lineListsAreStampedAndSorted() throws Exception {
		// With rule value Y, THREE_LINES comes back stamped. L1 has ReturnableQty 0 and is not
		// returnable, while L2 has 1 and is returnable. L1 gains the image and "Red | M" from its
		// item details. L2's violation is restated as a ReturnPolicyViolation carrying M1100, with
		// HasViolations Y. AllLinesHaveReturnReason is N because L2 has no reason.
		WebApp.answer("orderDetails_getRuleDetails", "<Rules RuleSetValue=\"Y\"/>");
		WebApp.answer("returnsList_getCompleteOrderLineList", THREE_LINES);
		Element list = WebApp.mashup("returnsList_getCompleteOrderLineList", "<OrderLine OrderHeaderKey=\"RO1\"/>");
		assertEquals("N", attr(list, "OrderLine[@OrderLineKey='L1']/@IsOrderLineReturnable"));
		assertEquals("Y", attr(list, "OrderLine[@OrderLineKey='L2']/@IsOrderLineReturnable"));
		assertEquals("/images/shirt.png", attr(list, "OrderLine[@OrderLineKey='L1']/@ImageURL"));
		assertEquals("Red | M", attr(list, "OrderLine[@OrderLineKey='L1']/@VariationAttrs"));
		assertEquals("Y", attr(list, "OrderLine[@OrderLineKey='L2']/ReturnPolicyViolations/@HasViolations"));
		assertEquals("M1100", attr(list, "OrderLine[@OrderLineKey='L2']/ReturnPolicyViolations/ReturnPolicyViolation/@MessageCode"));
		assertEquals("N", list.getAttribute("AllLinesHaveReturnReason"));

		// The sorted list puts clean returnable lines first, then returnable lines with
		// violations, then lines that cannot be returned. THREE_LINES therefore comes back as L3,
		// L2, L1, the reverse of its input order, with the stamps kept.
		WebApp.answer("returnLookup_getSortedCompleteOrderLineList", THREE_LINES);
		List<Element> sorted = SCXmlUtil.getChildren(WebApp.mashup("returnLookup_getSortedCompleteOrderLineList",
				"<OrderLine OrderHeaderKey=\"SO1\"/>"), "OrderLine");
		assertEquals("L3", sorted.get(0).getAttribute("OrderLineKey"));
		assertEquals("L2", sorted.get(1).getAttribute("OrderLineKey"));
		assertEquals("L1", sorted.get(2).getAttribute("OrderLineKey"));
		assertEquals("Y", attr(sorted.get(1), "ReturnPolicyViolations/@HasViolations"));
		assertEquals("Red | M", sorted.get(2).getAttribute("VariationAttrs"));

		// A pending violation in each list is listed once each.
		WebApp.answer("returnsList_getCompleteOrderLineList", "<OrderLineList TotalNumberOfRecords=\"1\"><OrderLine OrderLineKey=\"L4\" ReturnableQty=\"1\">"
				+ "<ReturnPolicyViolations><TransactionApproverList><TransactionApprover><TransactionApprovalStatusList><TransactionApprovalStatus>"
				+ violation("1100", "L4", "") + "</TransactionApprovalStatus></TransactionApprovalStatusList></TransactionApprover></TransactionApproverList>"
				+ "<NonApprovalTransactionViolationList>" + violation("1100", "L4", "") + "</NonApprovalTransactionViolationList></ReturnPolicyViolations></OrderLine></OrderLineList>");
		Element line = child(WebApp.mashup("returnsList_getCompleteOrderLineList", "<OrderLine OrderHeaderKey=\"RO1\"/>"), "OrderLine");
		assertEquals(2, SCXmlUtil.getChildren(child(line, "ReturnPolicyViolations"), "ReturnPolicyViolation").size());
	}

	@Test
	public void lineListWithSkipRuleAndViolationLeavesViolationsAndAllReasonsIsYes() throws Exception {
		// With SkipRuleAndViolation, violations are left unstamped, so there is no HasViolations,
		// and the rule is not asked. Both lines have a reason, so AllLinesHaveReturnReason is Y.
		WebApp.answer("returnsList_getCompleteOrderLineList", "<OrderLineList TotalNumberOfRecords=\"2\">"
				+ "<OrderLine OrderLineKey=\"L2\" ReturnableQty=\"1\" ReturnReason=\"LATE\"><ReturnPolicyViolations><NonApprovalTransactionViolationList>"
				+ violation("1100", "L2", "") + "</NonApprovalTransactionViolationList></ReturnPolicyViolations></OrderLine>"
				+ "<OrderLine OrderLineKey=\"L3\" ReturnableQty=\"2\" ReturnReason=\"WRONG_SIZE\"/></OrderLineList>");
		Element list = WebApp.mashup("returnsList_getCompleteOrderLineList", "<OrderLine OrderHeaderKey=\"RO1\" SkipRuleAndViolation=\"true\"/>");
		assertEquals("Y", list.getAttribute("AllLinesHaveReturnReason"));
		assertFalse(child(list, "OrderLine[@OrderLineKey='L2']/ReturnPolicyViolations").hasAttribute("HasViolations"));
		assertTrue(calls("orderDetails_getRuleDetails").isEmpty());
	}

	@Test
	public void reasonIsAppliedToAllLinesAndTheLinesRefetched() throws Exception {
		// The line list answer names ROL1 and ROL2 for the reason to be applied to. The
		// apply-to-all attributes are removed from the result, no OrderLines is left behind, and
		// the refetched line list is attached as OrderLineList. The refetch skips rules and
		// violations.
		WebApp.answer("returnsList_getOrderLineList", "<OrderLineList TotalNumberOfRecords=\"2\"><OrderLine OrderLineKey=\"ROL1\"/><OrderLine OrderLineKey=\"ROL2\"/></OrderLineList>");
		WebApp.forget("returnsList_getModifiedReturnOrderLines");
		WebApp.answer("returnsList_getCompleteOrderLineList", "<OrderLineList TotalNumberOfRecords=\"2\">"
				+ "<OrderLine OrderLineKey=\"ROL1\" ReturnableQty=\"1\" ReturnReason=\"DAMAGED\"/><OrderLine OrderLineKey=\"ROL2\" ReturnableQty=\"1\" ReturnReason=\"DAMAGED\"/></OrderLineList>");
		Element out = WebApp.mashup("returnsList_getModifiedReturnOrderLines",
				"<Order OrderHeaderKey=\"RO1\" ApplyToAll=\"Y\" ReturnReason=\"DAMAGED\" DispositionCode=\"RESELL\"/>");
		assertFalse(out.hasAttribute("ApplyToAll"));
		assertFalse(out.hasAttribute("ReturnReason"));
		assertFalse(out.hasAttribute("DispositionCode"));
		assertNull(child(out, "OrderLines"));
		assertEquals("Y", attr(out, "OrderLineList/@AllLinesHaveReturnReason"));
		assertEquals(2, SCXmlUtil.getChildren(child(out, "OrderLineList"), "OrderLine").size());
		Element refetch = call("returnsList_getCompleteOrderLineList");
		assertEquals("RO1", refetch.getAttribute("OrderHeaderKey"));
		assertEquals("true", refetch.getAttribute("SkipRuleAndViolation"));
	}

	@Test
	public void returnLinesGetImagesAndVariationsAndTheMiniCartItsCount() throws Exception {
		// Return lines get the same image URL and "Red | M" variation text as the line lists.
		WebApp.answer("returnsList_getReturnOrderLines", "<OrderLineList><OrderLine OrderLineKey=\"ROL1\">" + ITEM_DETAILS + "</OrderLine></OrderLineList>");
		Element lines = WebApp.mashup("returnsList_getReturnOrderLines", "<OrderLine OrderHeaderKey=\"RO1\"/>");
		assertEquals("/images/shirt.png", attr(lines, "OrderLine/@ImageURL"));
		assertEquals("Red | M", attr(lines, "OrderLine/@VariationAttrs"));

		// The minicart count of 3 comes from the shared count mashup, called with the return's
		// header key, and lands on OrderLines as TotalLinesInCart.
		WebApp.forget("returnsList_getNumLinesForMiniCart");
		WebApp.answer("orderDetails_getNumLinesForMinicart", "<OrderLineList TotalNumberOfRecords=\"3\"/>");
		assertEquals("3", attr(WebApp.mashup("returnsList_getNumLinesForMiniCart", "<Order OrderHeaderKey=\"RO1\"/>"), "OrderLines/@TotalLinesInCart"));
		assertEquals("RO1", call("orderDetails_getNumLinesForMinicart").getAttribute("OrderHeaderKey"));
	}

	// ---- 4. Policy

	@Test
	public void violationsAreMovedOntoTheLinesAndCleanLinesDropped() throws Exception {
		// ROL1 has a 1100 violation, ROL2 a 1300, and ROL3 none. Both order-level lists are
		// removed, and ROL3 is dropped, so the record count becomes 2. An overridable violation on
		// the order sets ShowOverridePopup and ShowOverriddenLabel to Y, and the 1300 on ROL2
		// marks it CannotBeOverridden.
		WebApp.answer("returnsList_processReturnOrder", processedReturn(
				"<OrderLine OrderLineKey=\"ROL1\"/><OrderLine OrderLineKey=\"ROL2\"/><OrderLine OrderLineKey=\"ROL3\"/>",
				violation("1100", "ROL1", "") + violation("1300", "ROL2", "")));
		Element order = WebApp.mashup("returnsList_processReturnOrder", "<Order OrderHeaderKey=\"RO1\"/>");
		assertNull(child(order, "NonApprovalTransactionViolationList"));
		assertNull(child(order, "TransactionApproverList"));
		assertEquals("Y", order.getAttribute("ShowOverridePopup"));
		assertEquals("Y", order.getAttribute("ShowOverriddenLabel"));
		assertEquals("2", attr(order, "OrderLines/@TotalNumberOfRecords"));
		assertNull(child(order, "OrderLines/OrderLine[@OrderLineKey='ROL3']"));
		assertEquals("Y", attr(order, "OrderLines/OrderLine[@OrderLineKey='ROL1']/ReturnPolicyViolations/@HasViolations"));
		assertEquals("M1100", attr(order, "OrderLines/OrderLine[@OrderLineKey='ROL1']/ReturnPolicyViolations/ReturnPolicyViolation/@MessageCode"));
		assertEquals("Y", attr(order, "OrderLines/OrderLine[@OrderLineKey='ROL2']/ReturnPolicyViolations/@CannotBeOverridden"));

		// A return with no violations drops its clean lines too, leaving a count of 0, and both
		// flags become N.
		WebApp.answer("returnsList_processReturnOrder", processedReturn("<OrderLine OrderLineKey=\"ROL3\"/>", ""));
		order = WebApp.mashup("returnsList_processReturnOrder", "<Order OrderHeaderKey=\"RO1\"/>");
		assertEquals("N", order.getAttribute("ShowOverridePopup"));
		assertEquals("N", order.getAttribute("ShowOverriddenLabel"));
		assertEquals("0", attr(order, "OrderLines/@TotalNumberOfRecords"));
	}

	private static final String OVERRIDE_INPUT = "<Order OrderHeaderKey=\"RO1\"><OrderLines><OrderLine OrderLineKey=\"ROL1\" OverrideCode=\"1234\""
			+ " DerivedFromOrderLineKey=\"SOL1\"><Notes><Note NoteText=\"Manager agreed\"/></Notes></OrderLine></OrderLines></Order>";

	/** Answers of a change of ROL1 whose processed return has a violation to approve on ROL1. */
	private static void overrideAnswers(String validation) throws Exception {
		// Rule value OVERRIDE is expected as the ReasonCode stamped on override notes. The modify
		// answer's EntryType Store becomes the channel of the process call.
		WebApp.answer("orderDetails_getRuleDetails", "<Rules RuleSetValue=\"OVERRIDE\"/>");
		WebApp.answer("orderDetails_modifyReturnOrderWithPolicyOverride", "<Order OrderHeaderKey=\"RO1\" EntryType=\"Store\">"
				+ "<ModifiedOrderLines><OrderLine OrderLineKey=\"ROL1\"/></ModifiedOrderLines><OrderLines><OrderLine OrderLineKey=\"ROL1\"/></OrderLines></Order>");
		// The root is given DisplayEntryType and SellerOrganizationName so the test can check that
		// these are stripped before the override code is validated. The violation carries the
		// validation, rule and transaction ids that the approval must echo back.
		WebApp.answer("orderDetails_processReturnOrder", processedReturn("<OrderLine OrderLineKey=\"ROL1\"/>",
				violation("1100", "ROL1", "ValidationID=\"V1\" ApprovalRuleID=\"AR1\" TransactionInfoID=\"TI1\" SequenceNumber=\"1\""))
				.replace("<Order OrderHeaderKey=\"RO1\">", "<Order OrderHeaderKey=\"RO1\" DisplayEntryType=\"Store\" SellerOrganizationName=\"Matrix\">"));
		WebApp.answer("returnOrder_validateOverrideCode", validation);
		// Approval status 1200 is the success case. The failure tests swap in 1300.
		WebApp.answer("orderDetails_recordApprovalForReturnOrder", "<ApproverResponse><ValidationList><Validation><TransactionViolationList>"
				+ "<TransactionViolation Status=\"1200\"/></TransactionViolationList></Validation></ValidationList></ApproverResponse>");
		// Two sales lines are offered, so the tests can check that only the first one, SOL1, is
		// appended.
		WebApp.answer("orderDetails_getCompleteOrderLineList", "<OrderLineList TotalNumberOfRecords=\"2\"><OrderLine OrderLineKey=\"SOL1\" ReturnableQty=\"1\"/>"
				+ "<OrderLine OrderLineKey=\"SOL2\" ReturnableQty=\"1\"/></OrderLineList>");
		WebApp.answer("orderDetails_getNumLinesForMinicart", "<OrderLineList TotalNumberOfRecords=\"1\"/>");
		WebApp.answer("orderDetails_removeLineFromReturnOrder", "<Order OrderHeaderKey=\"RO1\"><OrderLines/></Order>");
	}

	@Test
	public void validOverrideCodeRecordsTheApproval() throws Exception {
		// A valid code with user mgr1 must lead to a recorded approval and no line removal.
		overrideAnswers("<Order IsOverrideCodeValid=\"Y\" OverrideUserID=\"mgr1\"/>");
		Element out = WebApp.mashup("orderDetails_modifyReturnOrderWithPolicyOverride", OVERRIDE_INPUT);
		assertEquals("Store", attr(call("orderDetails_processReturnOrder"), "AppContextInfo/@Channel"));
		Element validated = call("returnOrder_validateOverrideCode");
		assertFalse(validated.hasAttribute("DisplayEntryType"));
		assertFalse(validated.hasAttribute("SellerOrganizationName"));
		assertEquals("1234", attr(validated, "OrderLines/OrderLine/@OverrideCode"));
		// The approver is the OverrideUserID from validation. Each violation is grouped under a
		// Validation keyed by its ValidationID, and the TransactionInfo points back at the return
		// header RO1.
		Element approval = call("orderDetails_recordApprovalForReturnOrder");
		assertEquals("mgr1", approval.getAttribute("ApproverUserID"));
		assertEquals("AR1", attr(approval, "ValidationList/Validation[@ValidationID='V1']/TransactionViolationList/TransactionViolation/@ApprovalRuleID"));
		assertEquals("RO1", attr(approval, "ValidationList/Validation/TransactionViolationList/TransactionViolation/TransactionInfo/@OrderHeaderKey"));
		assertTrue(calls("orderDetails_removeLineFromReturnOrder").isEmpty());
		assertFalse("Y".equals(out.getAttribute("IsRecordApprovalError")));
		// Only the first line of the sales line answer is appended, renamed.
		assertEquals("SOL1", attr(out, "OrderLines/SalesOrderLine/@OrderLineKey"));
		assertEquals(1, SCXmlUtil.getChildren(child(out, "OrderLines"), "SalesOrderLine").size());
		assertNull(child(out, "//*[@OrderLineKey='SOL2']"));
		assertEquals("1", attr(out, "OrderLines/@TotalLinesInCart"));
	}

	@Test
	public void invalidOverrideCodeRemovesTheLine() throws Exception {
		// An invalid code removes ROL1 from the return, records no approval, flags
		// IsRecordApprovalError Y and appends no sales line.
		overrideAnswers("<Order IsOverrideCodeValid=\"N\"/>");
		Element out = WebApp.mashup("orderDetails_modifyReturnOrderWithPolicyOverride", OVERRIDE_INPUT);
		assertEquals("ROL1", attr(call("orderDetails_removeLineFromReturnOrder"), "OrderLines/OrderLine/@OrderLineKey"));
		assertTrue(calls("orderDetails_recordApprovalForReturnOrder").isEmpty());
		assertEquals("Y", out.getAttribute("IsRecordApprovalError"));
		assertNull(child(out, "OrderLines/SalesOrderLine"));
	}

	@Test
	public void overrideStampsTheNoteReasonAndKeepsTheCodeFromTheApi() throws Exception {
		// The modify mashup is forgotten so its sent input can be read. The processed return is
		// given no violations, so no validation runs. OverrideCode and DerivedFromOrderLineKey are
		// kept off the modify input, and the note gains ReasonCode OVERRIDE from the rule.
		overrideAnswers("<Order IsOverrideCodeValid=\"Y\" OverrideUserID=\"mgr1\"/>");
		WebApp.forget("orderDetails_modifyReturnOrderWithPolicyOverride");
		WebApp.answer("orderDetails_processReturnOrder", processedReturn("", ""));
		Element sent = WebApp.mashup("orderDetails_modifyReturnOrderWithPolicyOverride", OVERRIDE_INPUT);
		assertFalse(child(sent, "OrderLines/OrderLine").hasAttribute("OverrideCode"));
		assertFalse(child(sent, "OrderLines/OrderLine").hasAttribute("DerivedFromOrderLineKey"));
		assertEquals("OVERRIDE", attr(sent, "OrderLines/OrderLine/Notes/Note/@ReasonCode"));
		assertTrue(calls("returnOrder_validateOverrideCode").isEmpty());
	}

	@Test
	public void approvalFailureOrAnApprovalErrorIsReported() throws Exception {
		// An approval that comes back with status 1300 counts as failed: the error is flagged and
		// ROL1 is removed, as with an invalid code.
		overrideAnswers("<Order IsOverrideCodeValid=\"Y\" OverrideUserID=\"mgr1\"/>");
		WebApp.answer("orderDetails_recordApprovalForReturnOrder", "<ApproverResponse><ValidationList><Validation><TransactionViolationList>"
				+ "<TransactionViolation Status=\"1300\"/></TransactionViolationList></Validation></ValidationList></ApproverResponse>");
		Element out = WebApp.mashup("orderDetails_modifyReturnOrderWithPolicyOverride", OVERRIDE_INPUT);
		assertEquals("Y", out.getAttribute("IsRecordApprovalError"));
		assertEquals("ROL1", attr(call("orderDetails_removeLineFromReturnOrder"), "OrderLines/OrderLine/@OrderLineKey"));

		// An Errors answer from the approval call is reported on the validation result as
		// IsRecordApprovalError Y, with the first error's code copied.
		WebApp.answer("orderDetails_recordApprovalForReturnOrder", "<Errors><Error ErrorCode=\"YFS_NOT_AUTHORIZED\"/></Errors>");
		Element validated = WebApp.mashup("returnOrder_validateOverrideCode", "<Order OrderHeaderKey=\"RO1\"><OrderLines><OrderLine OrderLineKey=\"ROL1\">"
				+ "<ReturnPolicyViolations><ReturnPolicyViolation ValidationID=\"V1\"/></ReturnPolicyViolations></OrderLine></OrderLines></Order>");
		assertEquals("Y", validated.getAttribute("IsRecordApprovalError"));
		assertEquals("YFS_NOT_AUTHORIZED", validated.getAttribute("ErrorCode"));
	}

	private static final String LINES_TO_APPROVE = "<Order OrderHeaderKey=\"RO1\" OverrideCode=\"1234\"><OrderLines>"
			+ "<OrderLine OrderLineKey=\"ROL1\"><ReturnPolicyViolations><ReturnPolicyViolation ValidationID=\"V1\" ApprovalRuleID=\"AR1\"/>"
			+ "</ReturnPolicyViolations><Notes><Note NoteText=\"ok 1\"/></Notes></OrderLine>"
			+ "<OrderLine OrderLineKey=\"ROL2\"><ReturnPolicyViolations><ReturnPolicyViolation ValidationID=\"V2\" ApprovalRuleID=\"AR2\"/>"
			+ "</ReturnPolicyViolations><Notes><Note NoteText=\"ok 2\"/></Notes></OrderLine></OrderLines></Order>";

	@Test
	public void approvalsForAllLinesThenTheOverrideReasonNotes() throws Exception {
		// Both lines get their own approval call, in line order, and then one notes call stamps
		// ReasonCode OVERRIDE onto each line's note text.
		WebApp.answer("returnOrder_validateOverrideCodeForAllLines", "<Order IsOverrideCodeValid=\"Y\" OverrideUserID=\"mgr1\"/>");
		WebApp.answer("orderDetails_recordApprovalForReturnOrder", "<ApproverResponse><ValidationList/></ApproverResponse>");
		WebApp.answer("orderDetails_getRuleDetails", "<Rules RuleSetValue=\"OVERRIDE\"/>");
		WebApp.forget("returnOrder_captureOverrideReasonNotesInReturnOrder");
		Element out = WebApp.mashup("returnOrder_validateOverrideCodeForAllLines", LINES_TO_APPROVE);
		assertFalse(out.hasAttribute("IsRecordApprovalError"));
		List<Element> approvals = calls("orderDetails_recordApprovalForReturnOrder");
		assertEquals(2, approvals.size());
		assertEquals("AR2", attr(approvals.get(1), "ValidationList/Validation[@ValidationID='V2']/TransactionViolationList/TransactionViolation/@ApprovalRuleID"));
		Element notes = call("returnOrder_captureOverrideReasonNotesInReturnOrder");
		assertEquals("RO1", notes.getAttribute("OrderHeaderKey"));
		assertEquals("OVERRIDE", attr(notes, "OrderLines/OrderLine[@OrderLineKey='ROL2']/Notes/Note/@ReasonCode"));
		assertEquals("ok 2", attr(notes, "OrderLines/OrderLine[@OrderLineKey='ROL2']/Notes/Note/@NoteText"));

		// Cleared so the counts below cover only the failing run. The first approval fails with
		// 1300, so the loop stops after one call, reports ApprovalFailed, and captures no notes.
		BackendDouble.clear();
		WebApp.answer("orderDetails_recordApprovalForReturnOrder", "<ApproverResponse><ValidationList><Validation><TransactionViolationList>"
				+ "<TransactionViolation Status=\"1300\"/></TransactionViolationList></Validation></ValidationList></ApproverResponse>");
		out = WebApp.mashup("returnOrder_validateOverrideCodeForAllLines", LINES_TO_APPROVE);
		assertEquals("Y", out.getAttribute("IsRecordApprovalError"));
		assertEquals("ApprovalFailed", out.getAttribute("ErrorCode"));
		assertEquals(1, calls("orderDetails_recordApprovalForReturnOrder").size());
		assertTrue(calls("returnOrder_captureOverrideReasonNotesInReturnOrder").isEmpty());
	}

	// ---- 5. Exchanges

	private static final String EXCHANGE_ITEM = "<Promise OrganizationCode=\"Matrix-R\" mashupToCall=\"x\"><PromiseLines><PromiseLine ItemID=\"SHIRT-RED-L\"/></PromiseLines>"
			+ "<addToCartInput><Order %s EnterpriseCode=\"Matrix-R\"><OrderLines><OrderLine DeliveryMethod=\"SHP\"><Item ItemID=\"SHIRT-RED-L\"/></OrderLine></OrderLines>"
			+ "</Order></addToCartInput></Promise>";

	/**
	 * unavailable fills HasAnyUnavailableQty. The single SHP availability carries the earliest
	 * ship date that the exchange line is expected to take.
	 */
	private static void availability(String unavailable) throws Exception {
		WebApp.answer("exchange_getRealTimeAvailabilityForExchangeItem", "<Promise><PromiseLines><PromiseLine><Availabilities>"
				+ "<Availability HasAnyUnavailableQty=\"" + unavailable + "\" DeliveryMethod=\"SHP\" EarliestShipDate=\"2024-03-12T00:00:00\"/>"
				+ "</Availabilities></PromiseLine></PromiseLines></Promise>");
	}

	@Test
	public void exchangeItemIsCheckedThenTheExchangeOrderCreatedOrChanged() throws Exception {
		// Everything is available, so the result is an Order whose line takes the earliest ship
		// date as both ReqShipDate and EarliestShipDate. With no OrderHeaderKey in addToCartInput,
		// an exchange order is created for the enterprise code, and fulfilment options are not
		// modified.
		availability("N");
		WebApp.forget("exchange_createOrder");
		WebApp.forget("exchange_modifyFulfillmentOptions");
		Element order = WebApp.mashup("exchange_getRealTimeAvailabilityForExchangeItem", String.format(EXCHANGE_ITEM, ""));
		assertEquals("Order", order.getNodeName());
		assertEquals("2024-03-12T00:00:00", attr(order, "OrderLines/OrderLine/@ReqShipDate"));
		assertEquals("2024-03-12T00:00:00", attr(order, "OrderLines/OrderLine/@EarliestShipDate"));
		assertEquals("Matrix-R", call("exchange_createOrder").getAttribute("EnterpriseCode"));
		assertTrue(calls("exchange_modifyFulfillmentOptions").isEmpty());

		// Once the input carries OrderHeaderKey EX1, the existing exchange is modified instead.
		// The create count stays at the one call from the first run.
		WebApp.mashup("exchange_getRealTimeAvailabilityForExchangeItem", String.format(EXCHANGE_ITEM, "OrderHeaderKey=\"EX1\""));
		assertEquals("EX1", call("exchange_modifyFulfillmentOptions").getAttribute("OrderHeaderKey"));
		assertEquals(1, calls("exchange_createOrder").size());
	}

	@Test
	public void unavailableExchangeItemIsRefused() throws Exception {
		// Any unavailable quantity fails the mashup with this error code, and no exchange order is
		// created.
		availability("Y");
		assertEquals("ApiError_ItemNotAvailbleForSpecifiedQty",
				WebApp.error("exchange_getRealTimeAvailabilityForExchangeItem", String.format(EXCHANGE_ITEM, "")).getAttribute("ErrorCode"));
		assertTrue(calls("exchange_createOrder").isEmpty());
	}

	@Test
	public void reservationsForTheExchangeComeWithItsProcessedReturn() throws Exception {
		// The per-rule mashups are forgotten and one answer is set for the general rule lookup.
		// All lines are available, so IsAnyLineUnAvailable is N.
		WebApp.forget("vc_getRuleDetails_WSC_STORE_LARGE_ORDER");
		WebApp.forget("vc_getRuleDetails_WSC_STORE_RESERVATION_REQUIRED");
		WebApp.answer("vc_getRuleDetails", "<Rules RuleSetValue=\"50\"/>");
		WebApp.answer("vc_getOrderFulfillmentDetails", "<Order><OrderLines><OrderLine DeliveryMethod=\"SHP\" HasAnyUnavailableQty=\"N\"/></OrderLines></Order>");
		WebApp.answer("exchange_computeReservations", "<Order OrderHeaderKey=\"EX1\" TotalNumberOfRecords=\"1\"/>");
		WebApp.answer("returnsList_getExchangeOrderDetails", "<Order OrderHeaderKey=\"EX1\" ReturnOrderHeaderKeyForExchange=\"RO1\">"
				+ "<ReturnOrdersForExchange><Order OrderHeaderKey=\"RO1\" EntryType=\"Store\"/></ReturnOrdersForExchange></Order>");
		WebApp.answer("returnsList_processReturnOrder", processedReturn("<OrderLine OrderLineKey=\"ROL1\"/>", violation("1100", "ROL1", "")));
		Element out = WebApp.mashup("exchange_computeReservations", "<Order OrderHeaderKey=\"EX1\"/>");
		assertEquals("N", out.getAttribute("IsAnyLineUnAvailable"));
		// The exchange details give the return RO1, which is then processed with its Store entry
		// type as channel. The processed return is attached under ReturnOrder, carrying the
		// override flag from its 1100 violation.
		assertEquals("EX1", call("returnsList_getExchangeOrderDetails").getAttribute("OrderHeaderKey"));
		Element processed = call("returnsList_processReturnOrder");
		assertEquals("RO1", processed.getAttribute("OrderHeaderKey"));
		assertEquals("Store", attr(processed, "AppContextInfo/@Channel"));
		assertEquals("RO1", attr(out, "ReturnOrder/Order/@OrderHeaderKey"));
		assertEquals("Y", attr(out, "ReturnOrder/Order/@ShowOverridePopup"));
	}

	@Test
	public void deletedExchangeReprocessesItsReturn() throws Exception {
		// The delete mashup keeps the exchange key but drops ReturnOrderHeaderKey, then
		// reprocesses that return by its key.
		WebApp.forget("returnsList_deleteExchangeOrder");
		WebApp.answer("returnsList_processReturnOrder", processedReturn("<OrderLine OrderLineKey=\"ROL1\"/>", ""));
		Element out = WebApp.mashup("returnsList_deleteExchangeOrder", "<Order OrderHeaderKey=\"EX1\" ReturnOrderHeaderKey=\"RO1\"/>");
		assertEquals("EX1", out.getAttribute("OrderHeaderKey"));
		assertFalse(out.hasAttribute("ReturnOrderHeaderKey"));
		assertEquals("RO1", call("returnsList_processReturnOrder").getAttribute("OrderHeaderKey"));
	}

	@Test
	public void returnDetailsComeWithTheExchangeLinesAndTheTotalsDifference() throws Exception {
		// The difference is the exchange grand total minus the return grand total: 80.00 minus
		// 100.00 gives -20. The exchange lines are fetched by the exchange key and attached under
		// their ExchangeOrder.
		WebApp.answer("returnsummary_getReturnOrderDetailsWithExchange", "<Order OrderHeaderKey=\"RO1\"><OverallTotals GrandTotal=\"100.00\"/>"
				+ "<ExchangeOrders><ExchangeOrder OrderHeaderKey=\"EX1\"><OverallTotals GrandTotal=\"80.00\"/></ExchangeOrder></ExchangeOrders></Order>");
		WebApp.answer("returnsummary_getExchangeOrderLines", "<OrderLineList><OrderLine OrderLineKey=\"EXL1\"/></OrderLineList>");
		Element order = WebApp.mashup("returnsummary_getReturnOrderDetailsWithExchange", "<Order OrderHeaderKey=\"RO1\"/>");
		assertEquals("EX1", call("returnsummary_getExchangeOrderLines").getAttribute("OrderHeaderKey"));
		assertEquals("EXL1", attr(order, "ExchangeOrders/ExchangeOrder/OrderLineList/OrderLine/@OrderLineKey"));
		assertEquals(-20.0, Double.parseDouble(attr(order, "OverallTotals/@GrandTotalDifference")), 0.001);

		// With no exchange order the exchange total counts as zero: 0 minus 100.00 gives -100.
		WebApp.answer("returnsummary_getReturnOrderDetailsWithExchange", "<Order OrderHeaderKey=\"RO1\"><OverallTotals GrandTotal=\"100.00\"/></Order>");
		order = WebApp.mashup("returnsummary_getReturnOrderDetailsWithExchange", "<Order OrderHeaderKey=\"RO1\"/>");
		assertEquals(-100.0, Double.parseDouble(attr(order, "OverallTotals/@GrandTotalDifference")), 0.001);
	}

	@Test
	public void returnCustomerIsCopiedToTheExchange() throws Exception {
		// The customer fields sent for the return are copied onto each exchange, keyed by the
		// exchange's header key. The exchange's full details are attached under ExchangeOrder.
		WebApp.forget("returnsList_updateCustomerInfoInReturnOrder");
		WebApp.forget("returnsList_updateCustomerInfoInExchangeOrder");
		WebApp.answer("returnsList_getExchangeOrderListForReturnOrder", "<Order OrderHeaderKey=\"RO1\"><ExchangeOrders>"
				+ "<ExchangeOrder OrderHeaderKey=\"EX1\"/></ExchangeOrders></Order>");
		WebApp.answer("viewcart_getCompleteOrderDetails", "<Order OrderHeaderKey=\"EX1\" CustomerFirstName=\"Bob\" BillToID=\"C2\"><Promotions/></Order>");
		Element out = WebApp.mashup("returnsList_updateCustomerInfoInReturnOrder",
				"<Order OrderHeaderKey=\"RO1\" BillToID=\"C2\" CustomerFirstName=\"Bob\"><PersonInfoBillTo FirstName=\"Bob\"/></Order>");
		Element copied = call("returnsList_updateCustomerInfoInExchangeOrder");
		assertEquals("EX1", copied.getAttribute("OrderHeaderKey"));
		assertEquals("C2", copied.getAttribute("BillToID"));
		assertEquals("Bob", attr(copied, "PersonInfoBillTo/@FirstName"));
		assertEquals("RO1", out.getAttribute("OrderHeaderKey"));
		assertEquals("EX1", attr(out, "ExchangeOrder/Order/@OrderHeaderKey"));

		// Cleared so the isEmpty check sees only this run. With an empty ExchangeOrders list,
		// nothing is copied and no ExchangeOrder is attached.
		BackendDouble.clear();
		WebApp.answer("returnsList_getExchangeOrderListForReturnOrder", "<Order OrderHeaderKey=\"RO1\"><ExchangeOrders/></Order>");
		assertNull(child(WebApp.mashup("returnsList_updateCustomerInfoInReturnOrder", "<Order OrderHeaderKey=\"RO1\" BillToID=\"C2\"/>"), "ExchangeOrder"));
		assertTrue(calls("returnsList_updateCustomerInfoInExchangeOrder").isEmpty());
	}

	// ---- 6. Delete a return

	@Test
	public void returnIsDeletedWithItsExchangeOrdersFirst() throws Exception {
		// The exchanges of the return are looked up first. Each one is then deleted in document
		// order, EX1 and then EX2, with the return key passed along, before the return itself is
		// deleted.
		WebApp.answer("shared.lookup.getExchangeOrderDetailsForReturnOrder", "<Order OrderHeaderKey=\"RO1\"><ExchangeOrders>"
				+ "<ExchangeOrder OrderHeaderKey=\"EX1\"/><ExchangeOrder OrderHeaderKey=\"EX2\"/></ExchangeOrders></Order>");
		WebApp.forget("returnsList_deleteExchangeOrder");
		WebApp.forget("returnLookup_deleteReturnOrder");
		WebApp.answer("returnsList_processReturnOrder", processedReturn("<OrderLine OrderLineKey=\"ROL1\"/>", ""));
		Element out = WebApp.mashup("returnLookup_deleteReturnOrder", "<Order OrderHeaderKey=\"RO1\"/>");
		assertEquals("RO1", out.getAttribute("OrderHeaderKey"));
		assertEquals("RO1", call("shared.lookup.getExchangeOrderDetailsForReturnOrder").getAttribute("OrderHeaderKey"));
		List<Element> deleted = calls("returnsList_deleteExchangeOrder");
		assertEquals(2, deleted.size());
		assertEquals("EX1", deleted.get(0).getAttribute("OrderHeaderKey"));
		assertEquals("RO1", deleted.get(0).getAttribute("ReturnOrderHeaderKey"));
		assertEquals("EX2", deleted.get(1).getAttribute("OrderHeaderKey"));
	}

	@Test
	public void returnWithoutExchangesIsDeletedAlone() throws Exception {
		// A return without an ExchangeOrders element is deleted with no exchange deletes.
		WebApp.answer("shared.lookup.getExchangeOrderDetailsForReturnOrder", "<Order OrderHeaderKey=\"RO1\"/>");
		WebApp.forget("returnLookup_deleteReturnOrder");
		assertEquals("RO1", WebApp.mashup("returnLookup_deleteReturnOrder", "<Order OrderHeaderKey=\"RO1\"/>").getAttribute("OrderHeaderKey"));
		assertTrue(calls("returnsList_deleteExchangeOrder").isEmpty());
	}
}
