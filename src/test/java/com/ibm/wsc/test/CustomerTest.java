/*
 * Drives the store's customer and product mashups end to end through WebApp and checks both the
 * documents they send and the answers they build. The class starts the web application once, then
 * signs in before each test, clears what BackendDouble recorded and sets a default availability
 * answer of 4 units. Tests then set canned replies with WebApp.answer, call WebApp.mashup and
 * assert on its result or on the calls BackendDouble logged. After WebApp.forget, the tests read a
 * mashup's result as the input it sent. RelatedItemList copies each server input it is given into
 * a static list that one test inspects.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.ibm.wsc.product.mashups.WSCGetRelatedItemList;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

/**
 * Customers and products: customer search, create or update a customer, order history, the
 * online cart, wish list and recommendations, product details and related items.
 */
public class CustomerTest {

	/**
	 * Common prefix of the customer-profile mashup ids; the cart, wish list and recommendation
	 * tests append their own suffixes to it.
	 */
	private static final String PROFILE = "store.views.customer.customer-profile.";
	/**
	 * The item details mashup that the cart, wish list and recommendation flows call for their
	 * page of items; tests also call it directly.
	 */
	private static final String DETAILS = PROFILE + "getWishListProductDetails";
	/**
	 * Availability mashup asked once per detailed item; its default reply is set before each test,
	 * and its logged calls are counted to see how many items were detailed.
	 */
	private static final String AVAILABILITY = PROFILE + "getItemAvailabilityForWishList";

	/** Inputs the related item list sent to the server (see RelatedItemList). */
	static final List<Element> RELATED_API_INPUTS = new CopyOnWriteArrayList<Element>();

	/** The related item list under test_customer_getRelatedItemList, keeping its server input. */
	@SuppressWarnings("serial")
	public static class RelatedItemList extends WSCGetRelatedItemList {
		/**
		 * Keeps a copy of every server input instead of changing it, so a test can assert what was
		 * built before the call. SCXmlUtil.getCopy keeps the stored element apart from the one
		 * passed in, so later edits to apiInput do not show in the list, and the
		 * CopyOnWriteArrayList lets requests add to it while a test reads it.
		 */
		@Override
		public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
			RELATED_API_INPUTS.add(SCXmlUtil.getCopy(apiInput));
		}
	}

	/** A model item's variation attributes: Color Red (short description) and Size M. */
	private static final String VARIATIONS = "<ClassificationCodes Model=\"SHIRT\"/><ItemAttributeGroupTypeList><ItemAttributeGroupType>"
			+ "<ItemAttributeGroupList><ItemAttributeGroup ItemAttributeGroupID=\"Variations\"><ItemAttributeList>"
			+ "<ItemAttribute><Attribute AttributeID=\"Color\" DataType=\"TEXT\"/><AssignedValueList><AssignedValue ShortDescription=\"Red\" Value=\"R\"/></AssignedValueList></ItemAttribute>"
			+ "<ItemAttribute><Attribute AttributeID=\"Size\" DataType=\"TEXT\"/><AssignedValueList><AssignedValue Value=\"M\"/></AssignedValueList></ItemAttribute>"
			+ "</ItemAttributeList></ItemAttributeGroup></ItemAttributeGroupList></ItemAttributeGroupType></ItemAttributeGroupTypeList>";

	/**
	 * The application is started once for the whole class, not once per test.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/**
	 * Each test starts signed in with no calls logged, so call counts such as the 2 availability
	 * calls in the cart test count only that test's own calls.
	 */
	@Before
	public void signIn() throws Exception {
		WebApp.signIn();
		BackendDouble.clear();
		// Every item that gets availability shows AvailableQty 4 from this reply, which is why the
		// tests expect "4" on detailed items.
		WebApp.answer(AVAILABILITY, "<Promise><PromiseLines><PromiseLine><Availabilities>"
				+ "<Availability AvailableQty=\"4\" IsAvailableToday=\"Y\"/></Availabilities></PromiseLine></PromiseLines></Promise>");
	}

	/**
	 * Builds a bare item in unit EACH, with no details, as the list mashups return it.
	 */
	private static String item(String itemId) {
		return "<Item ItemID=\"" + itemId + "\" UnitOfMeasure=\"EACH\"/>";
	}

	/**
	 * Returns the index-th child with that name; List.get throws if there are fewer, so a missing
	 * child fails the test at once.
	 */
	private static Element child(Element parent, String name, int index) {
		return SCXmlUtil.getChildren(parent, name).get(index);
	}

	// Find customers.

	@Test
	public void findCustomers() throws Exception {
		// With the mashup forgotten, the result under Output/Customer is the search input after it
		// has been cleaned, so the asserts check what would be sent.
		String id = "customerList_getPaginatedCustomerList";
		// Empty criteria are dropped: a blank attribute, and an element left with none.
		WebApp.forget(id);
		Element page = WebApp.mashup(id, "<Page PageNumber=\"1\" PageSize=\"5\"><API><Input><Customer>"
				+ "<CustomerPaymentMethodList><CustomerPaymentMethod DisplayCreditCardNo=\"4242\" PaymentType=\"\"/></CustomerPaymentMethodList>"
				+ "<CustomerAdditionalAddressList><CustomerAdditionalAddress IsBillTo=\"\" IsShipTo=\"\"/></CustomerAdditionalAddressList>"
				+ "</Customer></Input></API></Page>");
		// First call: the card number 4242 is kept while the blank PaymentType goes, and the
		// address with both flags blank is dropped entirely.
		Element sent = SCXmlUtil.getXpathElement(page, "Output/Customer");
		Element payMethod = SCXmlUtil.getXpathElement(sent, "CustomerPaymentMethodList/CustomerPaymentMethod");
		assertEquals("4242", payMethod.getAttribute("DisplayCreditCardNo"));
		assertFalse(payMethod.hasAttribute("PaymentType"));
		assertNull(SCXmlUtil.getXpathElement(sent, "CustomerAdditionalAddressList/CustomerAdditionalAddress"));
		// Second call, the other way round: the payment method with only blank attributes
		// disappears, while the address keeps IsBillTo Y and loses its blank IsShipTo.
		page = WebApp.mashup(id, "<Page PageNumber=\"1\" PageSize=\"5\"><API><Input><Customer>"
				+ "<CustomerPaymentMethodList><CustomerPaymentMethod PaymentType=\"\" DisplayCreditCardNo=\"\"/></CustomerPaymentMethodList>"
				+ "<CustomerAdditionalAddressList><CustomerAdditionalAddress IsBillTo=\"Y\" IsShipTo=\"\"/></CustomerAdditionalAddressList>"
				+ "</Customer></Input></API></Page>");
		sent = SCXmlUtil.getXpathElement(page, "Output/Customer");
		assertNull(SCXmlUtil.getXpathElement(sent, "CustomerPaymentMethodList/CustomerPaymentMethod"));
		Element address = SCXmlUtil.getXpathElement(sent, "CustomerAdditionalAddressList/CustomerAdditionalAddress");
		assertEquals("Y", address.getAttribute("IsBillTo"));
		assertFalse(address.hasAttribute("IsShipTo"));

		// The display address: the default ship-to first, else the first additional address; the
		// display card: the first credit card with a number.
		WebApp.answer(id, "<CustomerList>"
				+ "<Customer CustomerID=\"C1\"><CustomerContactList><CustomerContact>"
				+ "<DefaultBillToAddress><PersonInfo City=\"Dallas\"/></DefaultBillToAddress>"
				+ "<DefaultShipToAddress><PersonInfo City=\"Austin\"/></DefaultShipToAddress></CustomerContact></CustomerContactList>"
				+ "<CustomerPaymentMethodList><CustomerPaymentMethod PaymentType=\"GIFT_CARD\" DisplayCreditCardNo=\"1111\"/>"
				+ "<CustomerPaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"\"/>"
				+ "<CustomerPaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"4242\"/></CustomerPaymentMethodList></Customer>"
				+ "<Customer CustomerID=\"C2\"><CustomerContactList><CustomerContact><CustomerAdditionalAddressList>"
				+ "<CustomerAdditionalAddress><PersonInfo City=\"Waco\"/></CustomerAdditionalAddress>"
				+ "<CustomerAdditionalAddress><PersonInfo City=\"Plano\"/></CustomerAdditionalAddress>"
				+ "</CustomerAdditionalAddressList></CustomerContact></CustomerContactList></Customer></CustomerList>");
		// Customer C1 has a default bill-to in Dallas and a default ship-to in Austin, so Austin
		// is shown. Of its cards, the gift card 1111 and the credit card with an empty number are
		// passed over, which leaves 4242.
		page = WebApp.mashup(id, "<Page PageNumber=\"1\" PageSize=\"5\"><API><Input><Customer FirstName=\"Ann\"/></Input></API></Page>");
		Element list = SCXmlUtil.getXpathElement(page, "Output/CustomerList");
		Element c1 = child(list, "Customer", 0);
		assertEquals("Austin", SCXmlUtil.getXpathAttribute(c1, "PersonInfo/@City"));
		assertEquals("4242", c1.getAttribute("DisplayCreditCardNo"));
		Element c2 = child(list, "Customer", 1);
		// C2 has no default address, so the first additional address, Waco, is shown rather than
		// Plano; with no payment method it gets no DisplayCreditCardNo.
		assertEquals("Waco", SCXmlUtil.getXpathAttribute(c2, "PersonInfo/@City"));
		assertFalse(c2.hasAttribute("DisplayCreditCardNo"));
	}

	// Create or update a customer, and bill the order to it.

	private static final String CUSTOMER_FIELDS = " FirstName=\"Ann\" LastName=\"Lee\" EMailID=\"ann@example.com\" DayPhone=\"5125550100\""
			+ " AddressLine1=\"1 Main St\" City=\"Austin\" State=\"TX\" ZipCode=\"78701\" Country=\"US\""
			+ " IsDefaultBillingAddress=\"Y\" IsDefaultShippingAddress=\"N\"";

	@Test
	public void manageCustomer() throws Exception {
		String id = "store.views.manage-appointment.customer-lookup.manageCustomer";
		String changeOrder = "store.views.manage-appointment.customer-lookup.changeOrder";
		// The reply gives the customer and contact ids and a default bill-to address; the asserts
		// below show these being copied into the single changeOrder call.
		WebApp.answer(id, "<Customer CustomerID=\"C77\" CustomerKey=\"CK77\"><CustomerContactList>"
				+ "<CustomerContact CustomerContactID=\"CC77\" FirstName=\"Ann\" LastName=\"Lee\" EmailID=\"ann@example.com\"><CustomerAdditionalAddressList>"
				+ "<CustomerAdditionalAddress IsDefaultBillTo=\"Y\"><PersonInfo FirstName=\"Ann\" AddressLine1=\"1 Main St\" City=\"Austin\" ZipCode=\"78701\"/>"
				+ "</CustomerAdditionalAddress></CustomerAdditionalAddressList></CustomerContact></CustomerContactList></Customer>");
		// The input carries OrderHeaderKey OHK1, so this case also bills an existing order; the
		// mashup still returns the customer reply, with CustomerID C77.
		Element out = WebApp.mashup(id, "<Customer OrderHeaderKey=\"OHK1\"" + CUSTOMER_FIELDS + "/>");
		assertEquals("C77", out.getAttribute("CustomerID"));
		List<Element> calls = BackendDouble.calls(changeOrder);
		assertEquals(1, calls.size());
		Element order = calls.get(0);
		assertEquals("OHK1", order.getAttribute("OrderHeaderKey"));
		// BillToID comes from the customer's CustomerID, CustomerContactID from the contact, and
		// the zip code and address line from the default bill-to address in the reply.
		assertEquals("C77", order.getAttribute("BillToID"));
		assertEquals("CC77", order.getAttribute("CustomerContactID"));
		assertEquals("ann@example.com", order.getAttribute("CustomerEMailID"));
		assertEquals("78701", order.getAttribute("CustomerZipCode"));
		assertEquals("1 Main St", SCXmlUtil.getXpathAttribute(order, "PersonInfoBillTo/@AddressLine1"));
		// The order change is sent with skipConfirmOrder Y.
		assertEquals("Y", order.getAttribute("skipConfirmOrder"));
	}

	@Test
	public void customerFromTheScreenFields() throws Exception {
		String id = "store.views.manage-appointment.customer-lookup.manageCustomer";
		// With the mashup forgotten, each result below is the customer document that would be
		// sent.
		WebApp.forget(id);
		// A new customer: the fields go into the contact and its one address; no order, no change.
		Element sent = WebApp.mashup(id, "<Customer" + CUSTOMER_FIELDS + "/>");
		assertEquals("Customer", sent.getNodeName());
		assertFalse(sent.hasAttribute("CustomerKey"));
		Element contact = SCXmlUtil.getXpathElement(sent, "CustomerContactList/CustomerContact");
		assertEquals("Ann", contact.getAttribute("FirstName"));
		// The input spells it EMailID; the contact gets EmailID, while PersonInfo keeps EMailID.
		assertEquals("ann@example.com", contact.getAttribute("EmailID"));
		Element address = SCXmlUtil.getXpathElement(contact, "CustomerAdditionalAddressList/CustomerAdditionalAddress");
		// IsDefaultBillingAddress Y sets both IsDefaultBillTo and IsBillTo to Y, and
		// IsDefaultShippingAddress N sets both ship-to flags to N.
		assertEquals("Y", address.getAttribute("IsDefaultBillTo"));
		assertEquals("Y", address.getAttribute("IsBillTo"));
		assertEquals("N", address.getAttribute("IsDefaultShipTo"));
		assertEquals("N", address.getAttribute("IsShipTo"));
		Element personInfo = SCXmlUtil.getChildElement(address, "PersonInfo");
		assertEquals("Austin", personInfo.getAttribute("City"));
		assertEquals("ann@example.com", personInfo.getAttribute("EMailID"));
		// Without a key, nothing replaces an existing address list, so Reset is absent and no
		// order change is made.
		assertFalse(SCXmlUtil.getChildElement(contact, "CustomerAdditionalAddressList").hasAttribute("Reset"));
		assertTrue(BackendDouble.calls("store.views.manage-appointment.customer-lookup.changeOrder").isEmpty());

		// An existing customer is keyed, and its address list replaced.
		sent = WebApp.mashup(id, "<Customer CustomerKey=\"CK77\"" + CUSTOMER_FIELDS + "/>");
		assertEquals("CK77", sent.getAttribute("CustomerKey"));
		// With CustomerKey CK77, Reset Y is set on the address list so the one address given
		// replaces the stored ones.
		assertEquals("Y", SCXmlUtil.getXpathAttribute(sent, "CustomerContactList/CustomerContact/CustomerAdditionalAddressList/@Reset"));
	}

	// Order history.

	@Test
	public void orderHistoryWithItemImages() throws Exception {
		String id = "store.views.customer.order-history.getPaginatedOrderList";
		// Order Y1 has one line with an image and one without, and Y2 has a line with an image, to
		// cover both cases across orders.
		WebApp.answer(id, "<OrderList><Order OrderNo=\"Y1\"><OrderLines>"
				+ "<OrderLine PrimeLineNo=\"1\"><ItemDetails ItemID=\"A\"><PrimaryInformation ImageLocation=\"/images\" ImageID=\"a.png\"/></ItemDetails></OrderLine>"
				+ "<OrderLine PrimeLineNo=\"2\"><ItemDetails ItemID=\"B\"><PrimaryInformation/></ItemDetails></OrderLine></OrderLines></Order>"
				+ "<Order OrderNo=\"Y2\"><OrderLines><OrderLine PrimeLineNo=\"1\"><ItemDetails ItemID=\"C\">"
				+ "<PrimaryInformation ImageLocation=\"/img\" ImageID=\"c.png\"/></ItemDetails></OrderLine></OrderLines></Order></OrderList>");
		Element page = WebApp.mashup(id, "<Page PageNumber=\"1\" PageSize=\"2\"><API><Input><Order BillToID=\"C77\"/></Input></API></Page>");
		Element orders = SCXmlUtil.getXpathElement(page, "Output/OrderList");
		Element y1 = child(orders, "Order", 0);
		// The image URL joins ImageLocation and ImageID with a slash: "/images" and "a.png" give
		// "/images/a.png".
		assertEquals("/images/a.png", SCXmlUtil.getXpathAttribute(y1, "OrderLines/OrderLine[@PrimeLineNo='1']/@ImageURL"));
		assertEquals("", SCXmlUtil.getXpathAttribute(y1, "OrderLines/OrderLine[@PrimeLineNo='2']/@ImageURL"));
		assertEquals("/img/c.png", SCXmlUtil.getXpathAttribute(child(orders, "Order", 1), "OrderLines/OrderLine/@ImageURL"));
	}

	// The online cart.

	@Test
	public void onlineCartWithItemDetails() throws Exception {
		String id = PROFILE + "getOnlineCartList";
		// The cart holds 3 items but the page size is 2, so only A and B on the first page should
		// be detailed.
		WebApp.answer(id, "<CartList><Cart CartId=\"K1\"><ItemList TotalNumberOfRecords=\"3\">"
				+ "<Item ItemID=\"A\" UnitOfMeasure=\"EACH\" Quantity=\"2\"/><Item ItemID=\"B\" UnitOfMeasure=\"EACH\" Quantity=\"1\"/>"
				+ "<Item ItemID=\"C\" UnitOfMeasure=\"EACH\" Quantity=\"5\"/></ItemList></Cart></CartList>");
		WebApp.answer(DETAILS, "<ItemList TotalItemList=\"2\"><Item ItemID=\"A\" UnitOfMeasure=\"EACH\"><PrimaryInformation Description=\"Shirt\"/></Item>"
				+ "<Item ItemID=\"B\" UnitOfMeasure=\"EACH\"><PrimaryInformation Description=\"Hat\"/></Item></ItemList>");
		Element out = WebApp.mashup(id, "<Cart CustomerID=\"C77\" pageSize=\"2\"/>");
		Element cart = SCXmlUtil.getChildElement(out, "Cart");
		Element items = SCXmlUtil.getChildElement(cart, "ItemList");
		// TotalItemList 2 matches the details reply's count, the two detailed items, not the
		// cart's 3 records.
		assertEquals("2", items.getAttribute("TotalItemList"));
		Element a = child(items, "Item", 0);
		assertEquals("Shirt", SCXmlUtil.getXpathAttribute(a, "PrimaryInformation/@Description"));
		// Quantity 2 comes from the cart item and sits beside the details and the availability on
		// the same Item.
		assertEquals("2", a.getAttribute("Quantity"));
		assertEquals("4", SCXmlUtil.getXpathAttribute(a, "Availabilities/Availability/@AvailableQty"));
		assertEquals("Hat", SCXmlUtil.getXpathAttribute(child(items, "Item", 1), "PrimaryInformation/@Description"));
		// Item C is past the page, so it keeps no PrimaryInformation.
		assertNull(SCXmlUtil.getChildElement(child(items, "Item", 2), "PrimaryInformation"));
		// The page's items are also listed for the store, with their details.
		List<Element> storeItems = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(cart, "StoreItemList"), "Item");
		assertEquals(2, storeItems.size());
		assertEquals("B", storeItems.get(1).getAttribute("ItemID"));
		assertEquals("Shirt", SCXmlUtil.getXpathAttribute(storeItems.get(0), "PrimaryInformation/@Description"));
		// The details were asked for the page's items only, each one's availability for 1.
		List<Element> asked = BackendDouble.calls(AVAILABILITY);
		assertEquals(2, asked.size());
		// Availability is asked with RequiredQty 1 whatever the cart quantity, here 2 for A.
		assertEquals("1", SCXmlUtil.getXpathAttribute(asked.get(0), "PromiseLines/PromiseLine/@RequiredQty"));
	}

	@Test
	public void emptyCartAsksNoDetails() throws Exception {
		String id = PROFILE + "getOnlineCartList";
		// An empty ItemList with no TotalNumberOfRecords at all.
		WebApp.answer(id, "<CartList><Cart CartId=\"K1\"><ItemList/></Cart></CartList>");
		// The details reply is an error document, so this empty-cart path is expected to produce
		// its result without using it.
		WebApp.answer(DETAILS, "<Errors><Error ErrorCode=\"NOT_TO_BE_CALLED\"/></Errors>");
		Element out = WebApp.mashup(id, "<Cart CustomerID=\"C77\" pageSize=\"2\"/>");
		// The missing count is filled in as "0".
		assertEquals("0", SCXmlUtil.getXpathAttribute(out, "Cart/ItemList/@TotalNumberOfRecords"));
		assertTrue(BackendDouble.calls(AVAILABILITY).isEmpty());
	}

	@Test
	public void cartItemsAvailableInStore() throws Exception {
		String id = PROFILE + "getCartListProductDetails";
		// The details reply for both item ids; the cart items under OCartItemList supply the
		// quantities.
		WebApp.answer(id, "<ItemList><Item ItemID=\"A\" UnitOfMeasure=\"EACH\"><PrimaryInformation Description=\"Shirt\"/></Item>"
				+ "<Item ItemID=\"B\" UnitOfMeasure=\"EACH\"/></ItemList>");
		Element out = WebApp.mashup(id, "<Item pageSize=\"2\"><ComplexQuery><Or><Exp Name=\"ItemID\" Value=\"A\"/><Exp Name=\"ItemID\" Value=\"B\"/></Or></ComplexQuery>"
				+ "<OCartItemList><ItemList><Item ItemID=\"A\" UnitOfMeasure=\"EACH\" Quantity=\"2\"/><Item ItemID=\"B\" UnitOfMeasure=\"BOX\" Quantity=\"3\"/></ItemList></OCartItemList></Item>");
		Element a = child(out, "Item", 0);
		assertEquals("4", SCXmlUtil.getXpathAttribute(a, "Availabilities/Availability/@AvailableQty"));
		// A matches the cart item on both ItemID and unit EACH, so it takes quantity 2.
		assertEquals("2", a.getAttribute("Quantity"));
		Element b = child(out, "Item", 1);
		// B still gets availability, since availability depends on the detailed items and not on a
		// cart match.
		assertEquals("4", SCXmlUtil.getXpathAttribute(b, "Availabilities/Availability/@AvailableQty"));
		// The cart has B in another unit of measure: not the same cart item.
		assertFalse(b.hasAttribute("Quantity"));
		List<Element> asked = BackendDouble.calls(AVAILABILITY);
		assertEquals(2, asked.size());
		// Availability is asked in item order, A first, each with RequiredQty 1.
		assertEquals("A", SCXmlUtil.getXpathAttribute(asked.get(0), "PromiseLines/PromiseLine/@ItemID"));
		assertEquals("1", SCXmlUtil.getXpathAttribute(asked.get(0), "PromiseLines/PromiseLine/@RequiredQty"));
	}

	@Test
	public void lastCartPageHoldsFewerItemsThanThePageSize() throws Exception {
		String id = PROFILE + "getCartListProductDetails";
		WebApp.answer(id, "<ItemList>" + item("C") + "</ItemList>");
		// A page size of 10 with 1 item: the short last page is handled with no empty slots.
		Element out = WebApp.mashup(id, "<Item pageSize=\"10\"><OCartItemList><ItemList><Item ItemID=\"C\" UnitOfMeasure=\"EACH\" Quantity=\"5\"/>"
				+ "</ItemList></OCartItemList></Item>");
		Element c = child(out, "Item", 0);
		assertEquals("5", c.getAttribute("Quantity"));
		assertEquals("4", SCXmlUtil.getXpathAttribute(c, "Availabilities/Availability/@AvailableQty"));
		// One detailed item means exactly one availability call.
		assertEquals(1, BackendDouble.calls(AVAILABILITY).size());
	}

	@Test
	public void pullCartFromOnline() throws Exception {
		String id = PROFILE + "pullCartFromOnline";
		String notify = PROFILE + "storeNotifyCartStatus";
		// Forgotten, so the result is the pull request that would be sent.
		WebApp.forget(id);
		Element out = WebApp.mashup(id, "<Cart CartId=\"K1\" CustomerID=\"C77\"><notifyCartStatusInput>"
				+ "<CartStatus CartId=\"K1\" Status=\"PULLED_TO_STORE\"/></notifyCartStatusInput></Cart>");
		// The pull itself is sent without the notification, and answered as is.
		assertEquals("K1", out.getAttribute("CartId"));
		// The notification input is taken out of the pull request and sent separately.
		assertNull(SCXmlUtil.getChildElement(out, "notifyCartStatusInput"));
		List<Element> notified = BackendDouble.calls(notify);
		assertEquals(1, notified.size());
		// The notify mashup gets the inner CartStatus element itself, not its wrapper.
		assertEquals("CartStatus", notified.get(0).getNodeName());
		assertEquals("PULLED_TO_STORE", notified.get(0).getAttribute("Status"));
	}

	// Wish list, recommendations, wish-list item details.

	@Test
	public void wishListWithItemDetails() throws Exception {
		String id = PROFILE + "getWishlist";
		// Three wish-list items with a page size of 2, and details for A and B only.
		WebApp.answer(id, "<ItemList TotalItemList=\"3\">" + item("A") + item("B") + item("C") + "</ItemList>");
		WebApp.answer(DETAILS, "<ItemList TotalItemList=\"2\"><Item ItemID=\"A\" UnitOfMeasure=\"EACH\"><PrimaryInformation Description=\"Shirt\"/></Item>"
				+ "<Item ItemID=\"B\" UnitOfMeasure=\"EACH\"><PrimaryInformation Description=\"Hat\"/></Item></ItemList>");
		Element out = WebApp.mashup(id, "<Item CustomerID=\"C77\" pageSize=\"2\"/>");
		// Unlike the cart, the wish-list total stays 3, from the wish-list reply, not 2 from the
		// details.
		assertEquals("3", out.getAttribute("TotalItemList"));
		List<Element> items = SCXmlUtil.getChildren(out, "Item");
		assertEquals(3, items.size());
		assertEquals("Shirt", SCXmlUtil.getXpathAttribute(items.get(0), "PrimaryInformation/@Description"));
		assertEquals("4", SCXmlUtil.getXpathAttribute(items.get(1), "Availabilities/Availability/@AvailableQty"));
		// Past the first page the items come bare.
		assertEquals("C", items.get(2).getAttribute("ItemID"));
		assertNull(SCXmlUtil.getChildElement(items.get(2), "Availabilities"));
		// One availability call for each of A and B; C, past the page, got none.
		assertEquals(2, BackendDouble.calls(AVAILABILITY).size());

		// An empty wish list: no details asked.
		WebApp.answer(id, "<ItemList TotalItemList=\"0\"/>");
		// Again an error reply for details, which an empty list is expected not to need.
		WebApp.answer(DETAILS, "<Errors><Error ErrorCode=\"NOT_TO_BE_CALLED\"/></Errors>");
		out = WebApp.mashup(id, "<Item CustomerID=\"C77\" pageSize=\"2\"/>");
		assertEquals("0", out.getAttribute("TotalItemList"));
		// The result keeps the count 0 and no items.
		assertNull(SCXmlUtil.getChildElement(out, "Item"));
	}

	@Test
	public void recommendedItemsWithDetails() throws Exception {
		String id = PROFILE + "getRecommendedItems";
		WebApp.answer(id, "<ItemList TotalItemList=\"2\">" + item("A") + item("B") + "</ItemList>");
		WebApp.answer(DETAILS, "<ItemList TotalItemList=\"2\"><Item ItemID=\"A\" UnitOfMeasure=\"EACH\"><PrimaryInformation Description=\"Shirt\"/></Item>"
				+ "<Item ItemID=\"B\" UnitOfMeasure=\"EACH\"><PrimaryInformation Description=\"Hat\"/></Item></ItemList>");
		// The page size of 5 exceeds the 2 items, so both are detailed.
		Element out = WebApp.mashup(id, "<Item CustomerID=\"C77\" pageSize=\"5\"/>");
		assertEquals("2", out.getAttribute("TotalItemList"));
		assertEquals("Hat", SCXmlUtil.getXpathAttribute(child(out, "Item", 1), "PrimaryInformation/@Description"));
		assertEquals("4", SCXmlUtil.getXpathAttribute(child(out, "Item", 0), "Availabilities/Availability/@AvailableQty"));

		// No recommendation: an empty list counted 0, with no details asked.
		WebApp.answer(id, "<ItemList/>");
		WebApp.answer(DETAILS, "<Errors><Error ErrorCode=\"NOT_TO_BE_CALLED\"/></Errors>");
		out = WebApp.mashup(id, "<Item CustomerID=\"C77\" pageSize=\"5\"/>");
		// The reply is still an ItemList, with its missing count set to "0".
		assertEquals("ItemList", out.getNodeName());
		assertEquals("0", out.getAttribute("TotalItemList"));
	}

	@Test
	public void wishListItemDetailsWithVariationAndAvailability() throws Exception {
		// A is a model with variations; B and C are not. C uses unit BOX, and the request's page
		// size of 2 covers only A and B.
		WebApp.answer(DETAILS, "<ItemList><Item ItemID=\"A\" UnitOfMeasure=\"EACH\">" + VARIATIONS + "</Item>"
				+ "<Item ItemID=\"B\" UnitOfMeasure=\"EACH\"/><Item ItemID=\"C\" UnitOfMeasure=\"BOX\"/></ItemList>");
		Element out = WebApp.mashup(DETAILS, "<Item pageSize=\"2\"><ComplexQuery><Or><Exp Name=\"ItemID\" Value=\"A\"/></Or></ComplexQuery></Item>");
		Element a = child(out, "Item", 0);
		// Variation joins one value per variation attribute with " | ". Color uses its
		// ShortDescription, Red, rather than its Value R; Size has no short description, so M is
		// used: "Red | M".
		assertEquals("Red | M", a.getAttribute("Variation"));
		assertEquals("4", SCXmlUtil.getXpathAttribute(a, "Availabilities/Availability/@AvailableQty"));
		// B has no Model classification, so it gets no Variation attribute.
		assertFalse(child(out, "Item", 1).hasAttribute("Variation"));
		// Availability for the first pageSize items only.
		assertNull(SCXmlUtil.getChildElement(child(out, "Item", 2), "Availabilities"));
		List<Element> asked = BackendDouble.calls(AVAILABILITY);
		assertEquals(2, asked.size());
		// The two calls are for A then B, in reply order.
		assertEquals("B", SCXmlUtil.getXpathAttribute(asked.get(1), "PromiseLines/PromiseLine/@ItemID"));
	}

	// Product details, related items.

	@Test
	public void productDetailsWithVariationAttributes() throws Exception {
		String id = "store.views.product.getProductDetails";
		// One model item with an image, used to check the variation summary, the image URL and the
		// attribute list together.
		WebApp.answer(id, "<ItemList><Item ItemID=\"A\" UnitOfMeasure=\"EACH\"><PrimaryInformation ImageLocation=\"/images\" ImageID=\"a.png\"/>"
				+ VARIATIONS + "</Item></ItemList>");
		Element out = WebApp.mashup(id, "<Item ItemID=\"A\" UnitOfMeasure=\"EACH\"/>");
		Element a = SCXmlUtil.getChildElement(out, "Item");
		assertEquals("Red | M", a.getAttribute("Variation"));
		// As in the order history, "/images" and "a.png" give "/images/a.png", set here on
		// PrimaryInformation.
		assertEquals("/images/a.png", SCXmlUtil.getXpathAttribute(a, "PrimaryInformation/@ImageURL"));
		List<Element> attributes = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(a, "AttributeList"), "Attribute");
		// One Attribute for each variation attribute, in order, with Value taken the same way as
		// in Variation: Color Red, Size M.
		assertEquals(2, attributes.size());
		assertEquals("Color", attributes.get(0).getAttribute("AttributeID"));
		assertEquals("Red", attributes.get(0).getAttribute("Value"));
		assertEquals("M", attributes.get(1).getAttribute("Value"));

		// An item that is no model: no variation.
		WebApp.answer(id, "<ItemList><Item ItemID=\"B\" UnitOfMeasure=\"EACH\"><PrimaryInformation/></Item></ItemList>");
		a = SCXmlUtil.getChildElement(WebApp.mashup(id, "<Item ItemID=\"B\" UnitOfMeasure=\"EACH\"/>"), "Item");
		assertFalse(a.hasAttribute("Variation"));
		assertNull(SCXmlUtil.getChildElement(a, "AttributeList"));
	}

	/**
	 * A's associations: CrossSell B and C, UpSell B again, and Alternative D. The next test
	 * expects B and C only.
	 */
	private static final String RELATED = "<ItemList><Item ItemID=\"A\"><AssociationTypeList>"
			+ "<AssociationType Type=\"CrossSell\"><AssociationList>"
			+ "<Association><Item ItemID=\"B\"/></Association><Association><Item ItemID=\"C\"/></Association></AssociationList></AssociationType>"
			+ "<AssociationType Type=\"UpSell\"><AssociationList><Association><Item ItemID=\"B\"/></Association></AssociationList></AssociationType>"
			+ "<AssociationType Type=\"Alternative\"><AssociationList><Association><Item ItemID=\"D\"/></Association></AssociationList></AssociationType>"
			+ "</AssociationTypeList></Item></ItemList>";

	@Test
	public void relatedItemsWithoutDuplicates() throws Exception {
		String id = "store.views.product.getRelatedItemList";
		// The rule answer allows 5 associations, more than are present, so no item is cut off by
		// the cap.
		WebApp.answer("addItems_getMaxAssociations", "<Rules RuleSetValue=\"5\"/>");
		WebApp.answer(id, RELATED);
		Element out = WebApp.mashup(id, "<Item ItemID=\"A\" UnitOfMeasure=\"EACH\"/>");
		assertEquals("ItemList", out.getNodeName());
		// B, listed twice, counts once, and D under Alternative is left out, so both counts are 2.
		assertEquals("2", out.getAttribute("TotalItemList"));
		assertEquals("2", out.getAttribute("TotalNumberOfRecords"));
		List<Element> items = SCXmlUtil.getChildren(out, "Item");
		assertEquals(2, items.size());
		// The ids are collected into a TreeSet, so the test checks which items appear but not
		// their order.
		Set<String> itemIds = new TreeSet<String>();
		for (Element item : items) {
			itemIds.add(item.getAttribute("ItemID"));
		}
		assertEquals("[B, C]", itemIds.toString());
	}

	@Test
	public void relatedItemsCappedByTheRule() throws Exception {
		String id = "test_customer_getRelatedItemList";
		// The list is static and shared by all tests, so it is emptied before this test captures
		// its own input.
		RELATED_API_INPUTS.clear();
		WebApp.answer("addItems_getMaxAssociations", "<Rules RuleSetValue=\"3\"/>");
		WebApp.answer(id, RELATED);
		WebApp.mashup(id, "<Item ItemID=\"A\" UnitOfMeasure=\"EACH\"/>");
		// This id goes through RelatedItemList, which records the input it is given; exactly one
		// input is expected.
		assertEquals(1, RELATED_API_INPUTS.size());
		// The rule value 3 is passed on as MaximumRecords on ItemAssociationTypeList.
		assertEquals("3", SCXmlUtil.getXpathAttribute(RELATED_API_INPUTS.get(0), "ItemAssociationTypeList/@MaximumRecords"));
	}
}
