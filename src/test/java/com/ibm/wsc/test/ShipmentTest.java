/*
 * Exercises the store shipment mashups through WebApp. Each test registers canned XML answers for
 * the mashup ids a flow calls, runs one mashup with an input document, and checks the attributes
 * and elements the mashup adds, drops or reshapes. When a test forgets the answer for the mashup
 * it then calls, it reads the returned element as the query that mashup built, so it can check
 * date limits, status filters and organization codes. The server starts once for the class and a
 * sign-in precedes every test. Times are built from the current clock, so time-based assertions
 * allow for the seconds that pass while a mashup runs.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/** Confirm shipment, shipment summary, shipment list and search, shipment lines and card types. */
public class ShipmentTest {

	/**
	 * Local timestamp pattern with second precision and no zone. in() writes shipment dates with
	 * it and the query tests parse returned limits with it, so both sides must use the same
	 * pattern.
	 */
	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * Two due-in threshold codes, 60 and 2880, whose long description is expected back as the
	 * image URL. A shipment due in 30 minutes is expected to match the 60 code, giving
	 * TIME_RMN_1HR.
	 */
	private static final String SLA_CODES = "<CommonCodeList>"
			+ "<CommonCode CodeValue=\"60\" CodeName=\"TIME_RMN_1HR\" CodeShortDescription=\"Due soon\" CodeLongDescription=\"soon.png\"/>"
			+ "<CommonCode CodeValue=\"2880\" CodeName=\"TIME_RMN_2DAY\" CodeShortDescription=\"Due later\" CodeLongDescription=\"later.png\"/>"
			+ "</CommonCodeList>";
	/**
	 * One item's shipment line whose order line carries a classification model and an image
	 * location and ID. The line tests expect the image URL as location and ID joined by a slash,
	 * and the item's attributes attached under ItemDetails.
	 */
	private static final String MODEL_LINE = "<ShipmentLine ShipmentLineKey=\"L1\" ItemID=\"TSHIRT\" UnitOfMeasure=\"EACH\">"
			+ "<OrderLine><ItemDetails><ClassificationCodes Model=\"TS\"/>"
			+ "<PrimaryInformation ImageLocation=\"http://img\" ImageID=\"ts.jpg\"/></ItemDetails></OrderLine></ShipmentLine>";
	/**
	 * Complete item list giving the item two attributes, COLOR and SIZE, each with one assigned
	 * short description. Joined in list order they are expected as the variation text "Red |
	 * Large".
	 */
	private static final String ITEM_ATTRIBUTES = "<ItemList><Item ItemID=\"TSHIRT\"><ItemAttributeGroupTypeList><ItemAttributeGroupType>"
			+ "<ItemAttributeGroupList><ItemAttributeGroup><ItemAttributeList>"
			+ "<ItemAttribute><Attribute AttributeID=\"COLOR\"/><AssignedValueList><AssignedValue ShortDescription=\"Red\"/></AssignedValueList></ItemAttribute>"
			+ "<ItemAttribute><Attribute AttributeID=\"SIZE\"/><AssignedValueList><AssignedValue ShortDescription=\"Large\"/></AssignedValueList></ItemAttribute>"
			+ "</ItemAttributeList></ItemAttributeGroup></ItemAttributeGroupList>"
			+ "</ItemAttributeGroupType></ItemAttributeGroupTypeList></Item></ItemList>";

	/**
	 * Runs once before any test, so the web application is up before the first per-test sign-in.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/**
	 * Signs in again before every test, always after start() has run for the class.
	 */
	@Before
	public void signIn() throws Exception {
		WebApp.signIn();
	}

	/**
	 * Formats the current local time shifted by the given minutes, negative for the past. The
	 * pattern drops milliseconds, so the text is up to a second earlier than the exact shifted
	 * time. For example, in(-90) gives a date 90 minutes ago, which the summary marks overdue.
	 */
	private static String in(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat(FORMAT).format(c.getTime());
	}

	/**
	 * Reads one attribute by XPath relative to e. The assertions rely on it yielding null when the
	 * path matches nothing, and an empty string for an attribute that is present but empty.
	 */
	private static String at(Element e, String xpath) {
		return SCXmlUtil.getXpathAttribute(e, xpath);
	}

	/**
	 * Counts the elements matching the path below e; the count is zero when none match, as the
	 * check on line L2 relies on.
	 */
	private static int count(Element e, String path) {
		return SCXmlUtil.getElements(e, path).size();
	}

	// Confirm shipment by carrier

	@Test
	public void confirmByCarrierCountsListsAndConfirms() throws Exception {
		// With integration required on the first shipment, the count is expected from the
		// container list count, 4, not from this answer's TotalNumberOfRecords of 1.
		WebApp.answer("confirmShipment_getContainerCountForScac",
				"<Shipments TotalNumberOfRecords=\"1\"><Shipment ScacIntegrationRequired=\"Y\"/></Shipments>");
		WebApp.answer("confirmShipment_getShipmentContainerListCount", "<Containers TotalNumberOfRecords=\"4\"/>");
		assertEquals("4", WebApp.mashup("confirmShipment_getContainerCountForScac", "<Shipment SCAC=\"UPSN\"/>")
				.getAttribute("TotalNumberOfRecords"));

		// Two containers, only C1 with a tracking number; the user exit answer maps request number
		// C1 to a URL.
		WebApp.answer("confirmShipment_getShipmentContainerDetailsByScac",
				"<Containers><Container ContainerNo=\"C1\" TrackingNo=\"1Z1\" SCAC=\"UPSN\"/><Container ContainerNo=\"C2\"/></Containers>");
		WebApp.answer("unpack_getTrackingNoFromUE", "<InvokeUE IsUserExitImplemented=\"Y\"><XMLData><TrackingNumbers>"
				+ "<TrackingNumber RequestNo=\"C1\" URL=\"http://track/1Z1\"/></TrackingNumbers></XMLData></InvokeUE>");
		Element details = WebApp.mashup("confirmShipment_getShipmentContainerDetailsByScac",
				"<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><Container><Shipment SCAC=\"UPSN\"/></Container></Input></API></Page>");
		// The URL is matched to the container whose ContainerNo equals the tracking entry's
		// RequestNo. C2 has no entry, so it gets no TrackingNoUrl attribute.
		assertEquals("http://track/1Z1", at(details, "Output/Containers/Container[@ContainerNo='C1']/@TrackingNoUrl"));
		assertNull(at(details, "Output/Containers/Container[@ContainerNo='C2']/@TrackingNoUrl"));

		// With integration, confirming for a carrier goes through adding containers to a manifest.
		// Zero failures and one distinct manifest lead on to the manifest close step.
		WebApp.answer("confirmShipment_confirmShipmentsForScac",
				"<Shipments TotalNumberOfRecords=\"2\"><Shipment ScacIntegrationRequired=\"Y\"/></Shipments>");
		WebApp.answer("confirmShipment_addContainersToManifestAndConfirm", "<Containers TotalFailures=\"0\">"
				+ "<DistinctManifestList TotalNumberOfRecords=\"1\"><Manifest ManifestKey=\"M1\"/></DistinctManifestList></Containers>");
		// Leaves the close step without a canned error answer, so the close is expected to be
		// called and to count as successful.
		WebApp.forget("confirmShipment_closeManifest");
		Element confirmed = WebApp.mashup("confirmShipment_confirmShipmentsForScac", "<Shipment SCAC=\"UPSN\"/>");
		assertEquals("Y", confirmed.getAttribute("CloseManifestCalled"));
		assertEquals("Y", confirmed.getAttribute("CloseManifestSuccess"));
	}

	@Test
	public void containerCountQueriesPackedContainersDueBeforeTomorrow() throws Exception {
		// Forgetting the count answer makes the returned element the query sent for the container
		// list count, which the assertions below inspect.
		WebApp.forget("confirmShipment_getShipmentContainerListCount");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Midnight at the start of tomorrow, local time. The query is expected to ask for dates
		// less than it (LT), that is, for containers due before tomorrow.
		String nextDay = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + "T00:00:00";

		// Without integration: the packed-status default, narrowed to the requested carrier.
		WebApp.answer("confirmShipment_getContainerCountForScac",
				"<Shipments TotalNumberOfRecords=\"1\"><Shipment ScacIntegrationRequired=\"N\"/></Shipments>");
		// With ScacIntegrationRequired N, the query keeps the default status 1300 and the
		// requested SCAC and carries no integration flag.
		Element query = WebApp.mashup("confirmShipment_getContainerCountForScac", "<Shipment SCAC=\"FEDX\"/>");
		assertEquals("1300", at(query, "Shipment/@Status"));
		assertEquals("FEDX", at(query, "Shipment/@SCAC"));
		assertNull(at(query, "Shipment/@ScacIntegrationRequired"));
		assertEquals(nextDay, at(query, "Shipment/@ExpectedShipmentDate"));
		assertEquals("LT", at(query, "Shipment/@ExpectedShipmentDateQryType"));

		// With integration, from the first shipment of the list.
		WebApp.answer("confirmShipment_getContainerCountForScac",
				"<Shipments TotalNumberOfRecords=\"1\"><Shipment ScacIntegrationRequired=\"Y\"/></Shipments>");
		// When the first listed shipment says Y, the flag is copied into the query alongside the
		// same status and carrier.
		query = WebApp.mashup("confirmShipment_getContainerCountForScac", "<Shipment SCAC=\"FEDX\"/>");
		assertEquals("Y", at(query, "Shipment/@ScacIntegrationRequired"));
		assertEquals("1300", at(query, "Shipment/@Status"));
		assertEquals("FEDX", at(query, "Shipment/@SCAC"));
	}

	@Test
	public void confirmWithoutIntegrationCountsFailedShipments() throws Exception {
		// Without integration, each packed shipment is confirmed on its own. The canned error on
		// every confirm call makes both S1 and S2 fail, so TotalFailures is 2.
		WebApp.answer("confirmShipment_confirmShipmentsForScac",
				"<Shipments TotalNumberOfRecords=\"2\"><Shipment ScacIntegrationRequired=\"N\"/></Shipments>");
		WebApp.answer("confirmShipment_getShipmentListForPackedStatusOnly",
				"<Shipments><Shipment ShipmentKey=\"S1\"/><Shipment ShipmentKey=\"S2\"/></Shipments>");
		WebApp.answer("confirmShipment_confirmShipment", "<Errors><Error ErrorCode=\"YFS10001\"/></Errors>");
		assertEquals("2", WebApp.mashup("confirmShipment_confirmShipmentsForScac", "<Shipment SCAC=\"UPSN\"/>")
				.getAttribute("TotalFailures"));
		// With the error answer gone, both confirms pass and TotalFailures drops to 0.
		WebApp.forget("confirmShipment_confirmShipment");
		assertEquals("0", WebApp.mashup("confirmShipment_confirmShipmentsForScac", "<Shipment SCAC=\"UPSN\"/>")
				.getAttribute("TotalFailures"));

		// Nothing to confirm: the list goes back as it came.
		WebApp.answer("confirmShipment_confirmShipmentsForScac", "<Shipments TotalNumberOfRecords=\"0\"/>");
		assertFalse(WebApp.mashup("confirmShipment_confirmShipmentsForScac", "<Shipment SCAC=\"UPSN\"/>")
				.hasAttribute("TotalFailures"));
	}

	@Test
	public void manifestIsClosedOnlyWhenNothingFailed() throws Exception {
		String manifests = "<DistinctManifestList TotalNumberOfRecords=\"1\"><Manifest ManifestKey=\"M1\"/></DistinctManifestList>";
		// One failure while manifesting means the close is never tried, so CloseManifestCalled and
		// CloseManifestSuccess are both N.
		WebApp.answer("confirmShipment_addContainersToManifestAndConfirm", "<Containers TotalFailures=\"1\">" + manifests + "</Containers>");
		Element out = WebApp.mashup("confirmShipment_addContainersToManifestAndConfirm", "<Container><Shipment SCAC=\"UPSN\"/></Container>");
		assertEquals("N", out.getAttribute("CloseManifestCalled"));
		assertEquals("N", out.getAttribute("CloseManifestSuccess"));

		WebApp.answer("confirmShipment_addContainersToManifestAndConfirm", "<Containers TotalFailures=\"0\">" + manifests + "</Containers>");
		// With no failures the close is now tried, but its canned Errors answer leaves
		// CloseManifestSuccess at N while CloseManifestCalled is Y.
		WebApp.answer("confirmShipment_closeManifest", "<Errors><Error ErrorCode=\"YFS10002\"/></Errors>");
		out = WebApp.mashup("confirmShipment_addContainersToManifestAndConfirm", "<Container><Shipment SCAC=\"UPSN\"/></Container>");
		assertEquals("Y", out.getAttribute("CloseManifestCalled"));
		assertEquals("N", out.getAttribute("CloseManifestSuccess"));
		// Drops the close error answer registered above, so the close step is unanswered again.
		WebApp.forget("confirmShipment_closeManifest");
	}

	@Test
	public void iseConfirmAddsContainersToManifestAndCloses() throws Exception {
		// Same confirm flow under the store.views ids. With integration and zero failures the
		// close is expected to succeed; the test clears the same unprefixed close-manifest id as
		// the earlier flow.
		WebApp.answer("store.views.shipment.confirm.confirmShipmentsForScac",
				"<Shipments TotalNumberOfRecords=\"1\"><Shipment ScacIntegrationRequired=\"Y\"/></Shipments>");
		WebApp.answer("store.views.shipment.confirm.confirmShipment_addContainersToManifestAndConfirm", "<Containers TotalFailures=\"0\">"
				+ "<DistinctManifestList TotalNumberOfRecords=\"1\"><Manifest ManifestKey=\"M1\"/></DistinctManifestList></Containers>");
		WebApp.forget("confirmShipment_closeManifest");
		Element out = WebApp.mashup("store.views.shipment.confirm.confirmShipmentsForScac", "<Shipment SCAC=\"UPSN\"/>");
		assertEquals("Y", out.getAttribute("CloseManifestSuccess"));

		// Without integration, the prefixed packed list gives one shipment and the prefixed
		// confirm error makes it the only failure.
		WebApp.answer("store.views.shipment.confirm.confirmShipmentsForScac",
				"<Shipments TotalNumberOfRecords=\"1\"><Shipment ScacIntegrationRequired=\"N\"/></Shipments>");
		WebApp.answer("store.views.shipment.confirm.confirmShipment_getShipmentListForPackedStatusOnly",
				"<Shipments><Shipment ShipmentKey=\"S1\"/></Shipments>");
		WebApp.answer("store.views.shipment.confirm.confirmShipment_confirmShipment", "<Errors><Error ErrorCode=\"YFS10001\"/></Errors>");
		assertEquals("1", WebApp.mashup("store.views.shipment.confirm.confirmShipmentsForScac", "<Shipment SCAC=\"UPSN\"/>")
				.getAttribute("TotalFailures"));
	}

	@Test
	public void iseConfirmContainerListStampsTrackingUrlAndWeightUom() throws Exception {
		// Answers for the tracking user exit, the store locale's weight UOM and the UOM
		// descriptions feed the container list post-processing checked below.
		WebApp.answer("unpack_getTrackingNoFromUE", "<InvokeUE IsUserExitImplemented=\"Y\"><XMLData><TrackingNumbers>"
				+ "<TrackingNumber RequestNo=\"C1\" URL=\"http://track/1Z1\"/></TrackingNumbers></XMLData></InvokeUE>");
		WebApp.answer("dataprovider_getLocaleListForStore", "<LocaleList><Locale WeightUom=\"SHPLB\"/></LocaleList>");
		WebApp.answer("dataprovider_getUOMListForStore", "<UomList><Uom Uom=\"SHPLB\" UomDescription=\"Shipping pounds\"/></UomList>");
		// With the list unanswered, the returned query must have lost isTrackingURLRequired and
		// must limit ExpectedShipmentDate with LT.
		WebApp.forget("store.views.shipment.confirm.getShipmentContainerList");
		Element query = WebApp.mashup("store.views.shipment.confirm.getShipmentContainerList", "<Container isTrackingURLRequired=\"Yes\"/>");
		assertFalse(query.hasAttribute("isTrackingURLRequired"));
		assertEquals("LT", at(query, "Shipment/@ExpectedShipmentDateQryType"));

		// C1 has its own weight UOM and a tracking number; C2 has neither.
		WebApp.answer("store.views.shipment.confirm.getShipmentContainerList", "<Containers>"
				+ "<Container ContainerNo=\"C1\" TrackingNo=\"1Z1\" ActualWeightUOM=\"SHPLB\"/><Container ContainerNo=\"C2\"/></Containers>");
		Element out = WebApp.mashup("store.views.shipment.confirm.getShipmentContainerList", "<Container isTrackingURLRequired=\"Yes\"/>");
		assertEquals("http://track/1Z1", at(out, "Container[@ContainerNo='C1']/@TrackingNoUrl"));
		// C2 takes the locale's SHPLB as its weight UOM, and its description is looked up in the
		// UOM list.
		assertEquals("SHPLB", at(out, "Container[@ContainerNo='C2']/@ActualWeightUOM"));
		assertEquals("Shipping pounds", at(out, "Container[@ContainerNo='C2']/@UomDescription"));
		// With isTrackingURLRequired No, the user exit result is not applied, so C1 gets no URL.
		out = WebApp.mashup("store.views.shipment.confirm.getShipmentContainerList", "<Container isTrackingURLRequired=\"No\"/>");
		assertNull(at(out, "Container[@ContainerNo='C1']/@TrackingNoUrl"));
	}

	@Test
	public void isePackageListGroupsContainersByCarrier() throws Exception {
		// Only SHP8A has a description in the store's carrier list.
		WebApp.answer("dataprovider_getScacListForStore", "<ScacList><Scac Scac=\"SHP8A\" ScacDesc=\"Carrier A\"/></ScacList>");
		// Five containers: two SHP8A, one SHP8B, one whose SCAC value is others and one with no
		// SCAC.
		WebApp.answer("store.views.shipment.confirm.getPackageListForSCAC", "<Containers>"
				+ "<Container SCAC=\"SHP8A\"/><Container SCAC=\"others\"/><Container/><Container SCAC=\"SHP8B\"/><Container SCAC=\"SHP8A\"/>"
				+ "</Containers>");
		Element out = WebApp.mashup("store.views.shipment.confirm.getPackageListForSCAC", "<Container><Shipment ShipNode=\"Store1\"/></Container>");
		// From five containers in, three carrier groups and four counted containers are expected.
		// SHP8A totals 2 and shows its description, SHP8B falls back to its own code, and the
		// third group displays the other_carrier_desc key.
		assertEquals(3, count(out, "Carriers/Carrier"));
		assertEquals("2", at(out, "Carriers/Carrier[@SCAC='SHP8A']/@TotalPackages"));
		assertEquals("Carrier A", at(out, "Carriers/Carrier[@SCAC='SHP8A']/@DisplaySCAC"));
		assertEquals("SHP8B", at(out, "Carriers/Carrier[@SCAC='SHP8B']/@DisplaySCAC"));
		assertEquals("other_carrier_desc", at(out, "Carriers/Carrier[3]/@DisplaySCAC"));
		assertEquals("4", out.getAttribute("TotalContainers"));
		assertEquals(4, count(out, "Container"));

		// Without a canned list, the query carries the same LT date limit as the confirm container
		// list.
		WebApp.forget("store.views.shipment.confirm.getPackageListForSCAC");
		Element query = WebApp.mashup("store.views.shipment.confirm.getPackageListForSCAC", "<Container><Shipment ShipNode=\"Store1\"/></Container>");
		assertEquals("LT", at(query, "Shipment/@ExpectedShipmentDateQryType"));
	}

	// Shipment summary

	@Test
	public void shipmentSummaryStampsSlaContactsAndCardPayment() throws Exception {
		// The due-in codes are read from common codes, so the summary and search tests all answer
		// this id with SLA_CODES.
		WebApp.answer("common_getCommonCodeListForDueInThresholds", SLA_CODES);
		// Pickup due in 30 minutes, with a bill-to customer, a mark-for recipient on the first
		// line and one credit card payment.
		WebApp.answer("shipmentSummary_getShipmentDetails", "<Shipment DeliveryMethod=\"PICK\" ExpectedShipmentDate=\"" + in(30) + "\">"
				+ "<BillToAddress PersonInfoKey=\"P1\" FirstName=\"Ann\" LastName=\"Lee\"/>"
				+ "<ShipmentLines><ShipmentLine><OrderLine><PersonInfoMarkFor PersonInfoKey=\"P2\" FirstName=\"Bob\" LastName=\"Ray\" EMailID=\"bob@x\"/></OrderLine>"
				+ "<Order><PaymentMethods><PaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"1111\" CreditCardTypeDesc=\"Visa\"/></PaymentMethods></Order>"
				+ "</ShipmentLine></ShipmentLines></Shipment>");
		Element out = WebApp.mashup("shipmentSummary_getShipmentDetails", "<Shipment ShipmentKey=\"S1\"/>");
		// Due in 30 minutes is not overdue and falls within the 60 threshold, so the TIME_RMN_1HR
		// code and its long description are expected as attribute and image.
		assertEquals("false", out.getAttribute("IsOverdue"));
		assertEquals("TIME_RMN_1HR", out.getAttribute("SLAAttribute"));
		assertEquals("soon.png", out.getAttribute("ImageUrl"));
		// The text may read 29 or 30 minutes because in() drops the seconds' fraction and time
		// passes before the mashup computes the remainder.
		assertTrue(out.getAttribute("TimeRemaining"), out.getAttribute("TimeRemaining").matches("(29|30) minutes"));
		// Display name and e-mail come from the mark-for person rather than the bill-to address.
		assertEquals("Bob", out.getAttribute("FirstNameForDisplay"));
		assertEquals("bob@x", out.getAttribute("EmailForDisplay"));
		// For a credit card, the displayed card number becomes PaymentMethod and the card type
		// description is copied up.
		assertEquals("1111", out.getAttribute("PaymentMethod"));
		assertEquals("Visa", out.getAttribute("CreditCardTypeDesc"));
		// Contacts list the bill-to as CUSTOMER first and the mark-for person as RECIPIENT with
		// its own PersonInfoKey.
		assertEquals("CUSTOMER", at(out, "CustomerContacts/CustomerContact[1]/@Type"));
		assertEquals("P2", at(out, "CustomerContacts/CustomerContact[@Type='RECIPIENT']/@PersonInfoKey"));

		// More details with no mark-for person set NoPersonInfoMarkFor to Y and still lift the
		// card number.
		WebApp.answer("shipmentSummary_getShipmentMoreDetails", "<Shipment><ShipmentLines><ShipmentLine><OrderLine/>"
				+ "<Order><PaymentMethods><PaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"2222\"/></PaymentMethods></Order>"
				+ "</ShipmentLine></ShipmentLines></Shipment>");
		Element more = WebApp.mashup("shipmentSummary_getShipmentMoreDetails", "<Shipment ShipmentKey=\"S1\"/>");
		assertEquals("Y", more.getAttribute("NoPersonInfoMarkFor"));
		assertEquals("2222", more.getAttribute("PaymentMethod"));

		// The paged line list gets item attributes from the complete item list, so SIZE resolves
		// to its assigned short description.
		WebApp.answer("shipmentSummary_getShipmentLineList", "<ShipmentLines>" + MODEL_LINE + "</ShipmentLines>");
		WebApp.answer("common_getCompleteItemList", ITEM_ATTRIBUTES);
		Element lines = WebApp.mashup("shipmentSummary_getShipmentLineList",
				"<Page PageNumber=\"1\"><API><Input><ShipmentLine ShipmentKey=\"S1\"/></Input></API></Page>");
		assertEquals("Large", at(lines, "Output/ShipmentLines/ShipmentLine/OrderLine/ItemDetails/AttributeList/Attribute[@AttributeID='SIZE']/@Value"));

		// The summary container list is post-processed like the confirm one: URL from the user
		// exit, UOM description from the store list.
		WebApp.answer("unpack_getTrackingNoFromUE", "<InvokeUE IsUserExitImplemented=\"Y\"><XMLData><TrackingNumbers>"
				+ "<TrackingNumber RequestNo=\"C1\" URL=\"http://track/1Z1\"/></TrackingNumbers></XMLData></InvokeUE>");
		WebApp.answer("dataprovider_getLocaleListForStore", "<LocaleList><Locale WeightUom=\"SHPLB\"/></LocaleList>");
		WebApp.answer("dataprovider_getUOMListForStore", "<UomList><Uom Uom=\"SHPLB\" UomDescription=\"Shipping pounds\"/></UomList>");
		WebApp.answer("store.views.shipment.summary.getShipmentContainerList",
				"<Containers><Container ContainerNo=\"C1\" TrackingNo=\"1Z1\" ActualWeightUOM=\"SHPLB\"/></Containers>");
		Element containers = WebApp.mashup("store.views.shipment.summary.getShipmentContainerList",
				"<Container ShipmentKey=\"S1\" isTrackingURLRequired=\"Yes\"/>");
		assertEquals("http://track/1Z1", at(containers, "Container/@TrackingNoUrl"));
		assertEquals("Shipping pounds", at(containers, "Container/@UomDescription"));
	}

	@Test
	public void iseShipmentSummaryListsContactsWithAddress() throws Exception {
		WebApp.answer("common_getCommonCodeListForDueInThresholds", SLA_CODES);
		// Contacts here are expected to carry address fields: City from the bill-to and from the
		// mark-for person.
		WebApp.answer("store.views.shipment.summary.getShipmentDetails", "<Shipment DeliveryMethod=\"SHP\">"
				+ "<BillToAddress PersonInfoKey=\"P1\" FirstName=\"Ann\" City=\"Austin\"/>"
				+ "<ShipmentLines><ShipmentLine><OrderLine><PersonInfoMarkFor PersonInfoKey=\"P2\" FirstName=\"Bob\" City=\"Dallas\"/></OrderLine>"
				+ "<Order><PaymentMethods><PaymentMethod PaymentType=\"CREDIT_CARD\" DisplayCreditCardNo=\"1111\"/></PaymentMethods></Order>"
				+ "</ShipmentLine></ShipmentLines></Shipment>");
		Element out = WebApp.mashup("store.views.shipment.summary.getShipmentDetails", "<Shipment ShipmentKey=\"S1\"/>");
		assertEquals("Austin", at(out, "CustomerContacts/CustomerContact[@Type='CUSTOMER']/@City"));
		assertEquals("Dallas", at(out, "CustomerContacts/CustomerContact[@Type='RECIPIENT']/@City"));
		assertEquals("Bob", out.getAttribute("FirstNameForDisplay"));
		assertEquals("1111", out.getAttribute("PaymentMethod"));
	}

	@Test
	public void summaryListsARecipientWhoIsTheCustomerOnce() throws Exception {
		WebApp.answer("common_getCommonCodeListForDueInThresholds", SLA_CODES);
		// Bill-to and mark-for share PersonInfoKey P1, so the summary lists one contact under both
		// the plain and the store.views id.
		String shipment = "<Shipment DeliveryMethod=\"PICK\"><BillToAddress PersonInfoKey=\"P1\" FirstName=\"Ann\"/>"
				+ "<ShipmentLines><ShipmentLine><OrderLine><PersonInfoMarkFor PersonInfoKey=\"P1\" FirstName=\"Ann\"/></OrderLine>"
				+ "</ShipmentLine></ShipmentLines></Shipment>";
		WebApp.answer("shipmentSummary_getShipmentDetails", shipment);
		Element out = WebApp.mashup("shipmentSummary_getShipmentDetails", "<Shipment ShipmentKey=\"S1\"/>");
		assertEquals(1, count(out, "CustomerContacts/CustomerContact"));
		assertEquals("Ann", out.getAttribute("FirstNameForDisplay"));
		WebApp.answer("store.views.shipment.summary.getShipmentDetails", shipment);
		out = WebApp.mashup("store.views.shipment.summary.getShipmentDetails", "<Shipment ShipmentKey=\"S1\"/>");
		assertEquals(1, count(out, "CustomerContacts/CustomerContact"));
	}

	@Test
	public void overdueShipmentSummaryGetsTheOverdueImage() throws Exception {
		WebApp.answer("common_getCommonCodeListForDueInThresholds", SLA_CODES);
		// A pickup date 90 minutes past is overdue: SLAAttribute becomes TIME_OVERDUE and a fixed
		// overdue icon path replaces a common code image.
		WebApp.answer("shipmentSummary_getShipmentDetails",
				"<Shipment DeliveryMethod=\"SHP\" ExpectedShipmentDate=\"" + in(-90) + "\"/>");
		Element out = WebApp.mashup("shipmentSummary_getShipmentDetails", "<Shipment ShipmentKey=\"S1\"/>");
		assertEquals("true", out.getAttribute("IsOverdue"));
		assertEquals("TIME_OVERDUE", out.getAttribute("SLAAttribute"));
		assertEquals("wsc/resources/css/icons/images/timeOverdue.png", out.getAttribute("ImageUrl"));
	}

	// Shipment list (SLA portlet)

	@Test
	public void slaShipmentListStampsSlaAndStatus() throws Exception {
		// One pickup due in 30 minutes with a two-part order number, and one SHP shipment overdue
		// by 30 minutes.
		WebApp.answer("slaPortlet_getShipmentList", "<Shipments>"
				+ "<Shipment DeliveryMethod=\"PICK\" ExpectedShipmentDate=\"" + in(30) + "\" DisplayOrderNo=\"Y1|Y2\"><Status Status=\"1400.10\"/></Shipment>"
				+ "<Shipment DeliveryMethod=\"SHP\" ExpectedShipmentDate=\"" + in(-30) + "\"><Status Status=\"1100.70.06.10\"/></Shipment>"
				+ "</Shipments>");
		// SLA mode input that supplies the pickup thresholds inline, with non-localized
		// descriptions and a CSS class, plus an existing status filter.
		Element out = WebApp.mashup("slaPortlet_getShipmentList", "<Page PageNumber=\"1\"><API><Input>"
				+ "<Shipment StatusName=\"ready\" Mode=\"sla\" ThresholdTimeLimit=\"120\"><CommonCodeList DeliveryMethod=\"PICK\">"
				+ "<CommonCode CodeValue=\"60\" CodeName=\"TIME_RMN_1HR\" NonLocalizedCodeShortDescription=\"Due soon\""
				+ " NonLocalizedCodeLongDescription=\"soon.png\" CssClassName=\"soon\"/></CommonCodeList>"
				+ "<ComplexQuery><And><Or><Exp Name=\"Status\" Value=\"1100.70.06.10\"/></Or></And></ComplexQuery></Shipment>"
				+ "</Input></API></Page>");
		Element pick = SCXmlUtil.getXpathElement(out, "Output/Shipments/Shipment[1]");
		assertEquals("false", pick.getAttribute("IsOverdue"));
		// Alt text, image and CSS class come from the matched code's non-localized short and long
		// descriptions and its CssClassName.
		assertEquals("Due soon", pick.getAttribute("ImageAltText"));
		assertEquals("soon.png", pick.getAttribute("ImageUrl"));
		assertEquals("soon", pick.getAttribute("ImageCss"));
		assertEquals("TIME_RMN_1HR", pick.getAttribute("SLAAttribute"));
		// Pipe-separated order numbers are shown comma-separated: Y1|Y2 becomes "Y1, Y2".
		assertEquals("Y1, Y2", pick.getAttribute("DisplayOrderNoDesc"));
		// For the bundle key, dots become underscores and, for this pickup shipment, _PICK is
		// appended, so 1400.10 gives 1400_10_PICK. The SHP shipment's key gets no suffix.
		assertEquals("1400_10_PICK", at(pick, "Status/@StatusBundleKey"));
		assertEquals("true", at(out, "Output/Shipments/Shipment[2]/@IsOverdue"));
		assertEquals("1100_70_06_10", at(out, "Output/Shipments/Shipment[2]/Status/@StatusBundleKey"));
	}

	@Test
	public void slaShipmentListGivesFilledTimeTexts() throws Exception {
		// One shipment due in 96 minutes and one overdue by 181 minutes, both SHP with no inline
		// thresholds.
		WebApp.answer("slaPortlet_getShipmentList", "<Shipments>"
				+ "<Shipment DeliveryMethod=\"SHP\" ExpectedShipmentDate=\"" + in(96) + "\"/>"
				+ "<Shipment DeliveryMethod=\"SHP\" ExpectedShipmentDate=\"" + in(-181) + "\"/></Shipments>");
		Element out = WebApp.mashup("slaPortlet_getShipmentList", "<Page PageNumber=\"1\"><API><Input>"
				+ "<Shipment Mode=\"sla\" ThresholdTimeLimit=\"120\"><CommonCodeList DeliveryMethod=\"SHP\"/><ComplexQuery><And><Or/></And></ComplexQuery></Shipment>"
				+ "</Input></API></Page>");
		// Expected in whole minutes, hours first. 96 minutes, less the dropped milliseconds and
		// the elapsed time, is just under 96 and counts as 95, giving 1 hour 35 minutes. 181
		// minutes plus the elapsed time counts as 181, giving 3 hours 1 minute with a singular
		// unit.
		assertEquals("Due in 1 hour 35 minutes", at(out, "Output/Shipments/Shipment[1]/@TimeRemaining"));
		assertEquals("Overdue by 3 hours 1 minute", at(out, "Output/Shipments/Shipment[2]/@TimeRemaining"));
	}

	@Test
	public void slaShipmentListQueryKeepsTheOrAndAddsDateLimits() throws Exception {
		// With the answer forgotten, Output holds the query built from this input.
		WebApp.forget("slaPortlet_getShipmentList");
		// Thresholds "60,120" in SLA mode, with two status expressions under Or.
		Element out = WebApp.mashup("slaPortlet_getShipmentList", "<Page PageNumber=\"1\"><API><Input>"
				+ "<Shipment StatusName=\"ready\" Mode=\"sla\" ThresholdTimeLimit=\"60,120\"><CommonCodeList DeliveryMethod=\"SHP\"/>"
				+ "<ComplexQuery><And><Or><Exp Name=\"Status\" Value=\"1100.70.06.10\"/><Exp Name=\"Status\" Value=\"1100.70.06.20\"/></Or></And></ComplexQuery>"
				+ "</Shipment></Input></API></Page>");
		Element query = SCXmlUtil.getXpathElement(out, "Output/Shipment");
		// The inline CommonCodeList is removed from the query, and both status expressions stay
		// under Or.
		assertNull(SCXmlUtil.getChildElement(query, "CommonCodeList"));
		assertEquals(2, count(query, "ComplexQuery/And/Or/Exp"));
		// Three date expressions are added directly under And. The first is an LE bound later than
		// now but within 24 hours; the second and third form a GT and LE pair.
		assertEquals(3, count(query, "ComplexQuery/And/Exp[@Name='ExpectedShipmentDate']"));
		long dayEnd = new SimpleDateFormat(FORMAT).parse(at(query, "ComplexQuery/And/Exp[1]/@Value")).getTime();
		assertEquals("LE", at(query, "ComplexQuery/And/Exp[1]/@QryType"));
		assertTrue(dayEnd > System.currentTimeMillis() && dayEnd <= System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
		assertEquals("GT", at(query, "ComplexQuery/And/Exp[2]/@QryType"));
		assertEquals("LE", at(query, "ComplexQuery/And/Exp[3]/@QryType"));
		long lower = new SimpleDateFormat(FORMAT).parse(at(query, "ComplexQuery/And/Exp[2]/@Value")).getTime();
		long upper = new SimpleDateFormat(FORMAT).parse(at(query, "ComplexQuery/And/Exp[3]/@Value")).getTime();
		// The GT and LE bounds are 60 minutes apart within two seconds, and the lower one is about
		// now plus 60 minutes within a minute. So "60,120" yields a window from 60 to 120 minutes
		// ahead.
		assertEquals(60 * 60 * 1000L, upper - lower, 2000);
		assertEquals(System.currentTimeMillis() + 60 * 60 * 1000L, lower, 60000);

		// List mode for a completed status adds a single GE bound on ExpectedShipmentDate, at or
		// before now and less than 24 hours back, and nothing else under And.
		out = WebApp.mashup("slaPortlet_getShipmentList", "<Page PageNumber=\"1\"><API><Input>"
				+ "<Shipment StatusName=\"Complete\" Mode=\"list\"><CommonCodeList DeliveryMethod=\"PICK\"/><ComplexQuery><And><Or/></And></ComplexQuery>"
				+ "</Shipment></Input></API></Page>");
		assertEquals("GE", at(out, "Output/Shipment/ComplexQuery/And/Exp/@QryType"));
		long dayStart = new SimpleDateFormat(FORMAT).parse(at(out, "Output/Shipment/ComplexQuery/And/Exp/@Value")).getTime();
		assertTrue(dayStart <= System.currentTimeMillis() && dayStart > System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
		assertEquals(1, count(out, "Output/Shipment/ComplexQuery/And/Exp"));
	}

	// Shipment search

	@Test
	public void shipmentSearchStampsDisplayStagingAndNextAction() throws Exception {
		// No order comes back from the barcode translation; the canned list is still returned and
		// decorated.
		WebApp.answer("shipmentSearch_translateBarcodeForOrder",
				"<BarCode><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		WebApp.answer("common_getCommonCodeListForDueInThresholds", SLA_CODES);
		// A pickup whose status child is 1100.70.06.30 and which has a hold location, and an SHP
		// shipment that carries its status as an attribute.
		String shipments = "<Shipments>"
				+ "<Shipment DeliveryMethod=\"PICK\" ExpectedShipmentDate=\"" + in(30) + "\" DisplayOrderNo=\"Y1|Y2\" HoldLocation=\"H1\"><Status Status=\"1100.70.06.30\"/></Shipment>"
				+ "<Shipment DeliveryMethod=\"SHP\" Status=\"1100.70.06.50\"/></Shipments>";
		WebApp.answer("shipmentSearch_getShipmentList", shipments);
		Element out = WebApp.mashup("shipmentSearch_getShipmentList", "<Shipment><BarCode BarCodeData=\"Y1\"/></Shipment>");
		Element pick = SCXmlUtil.getXpathElement(out, "Shipment[1]");
		assertEquals("Y1, Y2", pick.getAttribute("DisplayOrderNoDesc"));
		assertEquals("TIME_RMN_1HR", pick.getAttribute("SLAAttribute"));
		// For this pickup the SLA code is still stamped but HideSLA is Y. The staging location is
		// shown and CustomerPick is the next action.
		assertEquals("Y", pick.getAttribute("HideSLA"));
		assertEquals("Y", pick.getAttribute("ShowStagingLocation"));
		assertEquals("CustomerPick", pick.getAttribute("NextAction"));
		// The SHP shipment in status 1100.70.06.50 shows no staging location and gets Pack as its
		// next action.
		assertEquals("N", at(out, "Shipment[2]/@ShowStagingLocation"));
		assertEquals("Pack", at(out, "Shipment[2]/@NextAction"));

		// The paged variant is expected to decorate Output/Shipments the same way.
		WebApp.answer("shipmentSearch_getShipmentListPaginated", shipments);
		out = WebApp.mashup("shipmentSearch_getShipmentListPaginated",
				"<Page PageNumber=\"1\"><API><Input><Shipment><BarCode BarCodeData=\"Y1\"/></Shipment></Input></API></Page>");
		assertEquals("CustomerPick", at(out, "Output/Shipments/Shipment[1]/@NextAction"));
		assertEquals("Y1, Y2", at(out, "Output/Shipments/Shipment[1]/@DisplayOrderNoDesc"));
	}

	@Test
	public void shipmentSearchTurnsBarcodeAndStatusesIntoTheQuery() throws Exception {
		// With the list forgotten, the returned element is the query after barcode and status
		// conversion.
		WebApp.forget("shipmentSearch_getShipmentList");
		// One translation with an order number, which the query is expected to filter on through
		// ShipmentLines/ShipmentLine/@OrderNo.
		WebApp.answer("shipmentSearch_translateBarcodeForOrder", "<BarCode><Translations TotalNumberOfRecords=\"1\">"
				+ "<Translation><OrderContextualInfo OrderNo=\"Y100\"/></Translation></Translations></BarCode>");
		Element query = WebApp.mashup("shipmentSearch_getShipmentList", "<Shipment><BarCode BarCodeData=\"0042\"/>"
				+ "<StatusList><Status StatusCode=\"1100.70.06.10\"/><Status StatusCode=\"1100.70.06.30\"/></StatusList></Shipment>");
		assertEquals("Y100", at(query, "ShipmentLines/ShipmentLine/@OrderNo"));
		// BarCode and StatusList are consumed; the two status codes become two Status expressions
		// under ComplexQuery/Or.
		assertNull(SCXmlUtil.getChildElement(query, "BarCode"));
		assertNull(SCXmlUtil.getChildElement(query, "StatusList"));
		assertEquals(2, count(query, "ComplexQuery/Or/Exp[@Name='Status']"));

		// A single status code is expected as an Exp directly under ComplexQuery, with no Or.
		query = WebApp.mashup("shipmentSearch_getShipmentList",
				"<Shipment><StatusList><Status StatusCode=\"1400\"/></StatusList></Shipment>");
		assertEquals("1400", at(query, "ComplexQuery/Exp/@Value"));

		// Two translations make the barcode ambiguous. A raw POST is used so the status code can
		// be read: 400, with the multiple-order error key in the body.
		WebApp.answer("shipmentSearch_translateBarcodeForOrder",
				"<BarCode><Translations TotalNumberOfRecords=\"2\"><Translation/><Translation/></Translations></BarCode>");
		java.net.HttpURLConnection c = WebApp.post("/mashup?id=shipmentSearch_getShipmentList", "text/xml",
				"<Shipment><BarCode BarCodeData=\"0042\"/></Shipment>");
		assertEquals(400, c.getResponseCode());
		assertTrue(WebApp.body(c).contains("ApiError_multipleOrderBarcodeTranslation"));
	}

	@Test
	public void shipmentSearchTakesSlaImagesOnlyFromItsOwnDeliveryMethod() throws Exception {
		WebApp.answer("common_getCommonCodeListForDueInThresholds", SLA_CODES);
		// Both shipments are due in 30 minutes. Only PICK gets TIME_RMN_1HR; CARRY is not overdue,
		// and its SLAAttribute is present but empty.
		WebApp.answer("shipmentSearch_getShipmentList", "<Shipments>"
				+ "<Shipment DeliveryMethod=\"PICK\" ExpectedShipmentDate=\"" + in(30) + "\"/>"
				+ "<Shipment DeliveryMethod=\"CARRY\" ExpectedShipmentDate=\"" + in(30) + "\"/></Shipments>");
		Element out = WebApp.mashup("shipmentSearch_getShipmentList", "<Shipment/>");
		assertEquals("TIME_RMN_1HR", at(out, "Shipment[1]/@SLAAttribute"));
		assertEquals("false", at(out, "Shipment[2]/@IsOverdue"));
		assertEquals("", at(out, "Shipment[2]/@SLAAttribute"));
	}

	// Shipment lines, registered barcodes and shipment lists

	@Test
	public void shipmentLinesAndBarcodesCarryVariations() throws Exception {
		WebApp.answer("common_getCompleteItemList", ITEM_ATTRIBUTES);
		// L1 is the model line; L2 has no OrderLine at all.
		WebApp.answer("common_getShipmentLineList", "<ShipmentLines>" + MODEL_LINE + "<ShipmentLine ShipmentLineKey=\"L2\"/></ShipmentLines>");
		Element out = WebApp.mashup("common_getShipmentLineList", "<ShipmentLine ShipmentKey=\"S1\"/>");
		// L1 gets both item attributes; no OrderLine is created for L2.
		assertEquals(2, count(out, "ShipmentLine[@ShipmentLineKey='L1']/OrderLine/ItemDetails/AttributeList/Attribute"));
		assertEquals(0, count(out, "ShipmentLine[@ShipmentLineKey='L2']/OrderLine"));

		WebApp.answer("common_getShipmentLineListWithDetails", "<ShipmentLines>" + MODEL_LINE + "</ShipmentLines>");
		out = WebApp.mashup("common_getShipmentLineListWithDetails", "<ShipmentLine ShipmentKey=\"S1\"/>");
		// The image location and ID are joined with a slash, and the attribute values are joined
		// with " | " in list order.
		assertEquals("http://img/ts.jpg", at(out, "ShipmentLine/@ImageURL"));
		assertEquals("Red | Large", at(out, "ShipmentLine/@variation"));

		// The backroom pick line list builds the same variation text.
		WebApp.answer("store.views.shipment.backroom-pick.getShipmentLineList", "<ShipmentLines>" + MODEL_LINE + "</ShipmentLines>");
		out = WebApp.mashup("store.views.shipment.backroom-pick.getShipmentLineList", "<ShipmentLine ShipmentKey=\"S1\"/>");
		assertEquals("Red | Large", at(out, "ShipmentLine/@variation"));

		// A barcode registered for backroom pick returns the shipment, whose lines get attribute
		// values as well.
		WebApp.answer("backroomPickUp_registerBarcodeForBackroomPick", "<BarCode><Shipment>" + MODEL_LINE + "</Shipment></BarCode>");
		out = WebApp.mashup("backroomPickUp_registerBarcodeForBackroomPick", "<BarCode BarCodeData=\"TSHIRT\"/>");
		assertEquals("Red", at(out, "Shipment/ShipmentLine/OrderLine/ItemDetails/AttributeList/Attribute[@AttributeID='COLOR']/@Value"));

		// For product details, the attribute group part of ITEM_ATTRIBUTES is cut out, from its
		// list start tag to the item end tag, and placed under an item with the model code. The
		// variation is then expected to include the COLOR value.
		WebApp.answer("store.views.common.outboundShipment.getProductDetails", "<ItemList><Item ItemID=\"TSHIRT\">"
				+ "<ClassificationCodes Model=\"TS\"/>" + ITEM_ATTRIBUTES.substring(ITEM_ATTRIBUTES.indexOf("<ItemAttributeGroupTypeList>"),
						ITEM_ATTRIBUTES.indexOf("</Item>")) + "</Item></ItemList>");
		out = WebApp.mashup("store.views.common.outboundShipment.getProductDetails", "<Item ItemID=\"TSHIRT\"/>");
		assertTrue(at(out, "Item/@Variation").contains("Red"));
	}

	@Test
	public void shipmentListOutputCountsLinesWithoutBundlesAndStampsTheRecipient() throws Exception {
		WebApp.answer("common_getCommonCodeListForDueInThresholds", SLA_CODES);
		// The first shipment has three lines, one a BUNDLE kit and one with a mark-for person; the
		// second has two lines, one a BUNDLE.
		String shipments = "<Shipments>"
				+ "<Shipment DeliveryMethod=\"PICK\"><ShipmentLines TotalNumberOfRecords=\"3\">"
				+ "<ShipmentLine><OrderLine><PersonInfoMarkFor FirstName=\"Bob\"/></OrderLine></ShipmentLine>"
				+ "<ShipmentLine><OrderLine KitCode=\"BUNDLE\"/></ShipmentLine><ShipmentLine><OrderLine/></ShipmentLine>"
				+ "</ShipmentLines></Shipment>"
				+ "<Shipment DeliveryMethod=\"SHP\"><ShipmentLines TotalNumberOfRecords=\"2\">"
				+ "<ShipmentLine><OrderLine/></ShipmentLine><ShipmentLine><OrderLine KitCode=\"BUNDLE\"/></ShipmentLine>"
				+ "</ShipmentLines></Shipment></Shipments>";
		WebApp.answer("store.views.common.outboundShipment.getShipmentList", shipments);
		Element out = WebApp.mashup("store.views.common.outboundShipment.getShipmentList",
				"<Page PageNumber=\"1\"><API><Input><Shipment ShipNode=\"\"><ComplexQuery><Or/></ComplexQuery></Shipment></Input></API></Page>");
		// TotalLines counts the lines whose order line is not a BUNDLE kit, ignoring
		// TotalNumberOfRecords: 3 minus 1 gives 2, and 2 minus 1 gives 1. The mark-for person is
		// copied onto the shipment.
		assertEquals("2", at(out, "Output/Shipments/Shipment[1]/@TotalLines"));
		assertEquals("Bob", at(out, "Output/Shipments/Shipment[1]/PersonInfoMarkFor/@FirstName"));
		assertEquals("1", at(out, "Output/Shipments/Shipment[2]/@TotalLines"));

		// The shared outbound list id gives the same counts and recipient without the page
		// wrapper.
		WebApp.answer("shared.shipment.outboundShipment.getOutboundShipmentList", shipments);
		out = WebApp.mashup("shared.shipment.outboundShipment.getOutboundShipmentList", "<Shipment/>");
		assertEquals("2", at(out, "Shipment[1]/@TotalLines"));
		assertEquals("Bob", at(out, "Shipment[1]/PersonInfoMarkFor/@FirstName"));
		assertEquals("1", at(out, "Shipment[2]/@TotalLines"));
	}

	@Test
	public void shipmentListQueryLosesEmptyAttributes() throws Exception {
		WebApp.forget("store.views.common.outboundShipment.getShipmentList");
		Element out = WebApp.mashup("store.views.common.outboundShipment.getShipmentList",
				"<Page PageNumber=\"1\"><API><Input><Shipment ShipNode=\"\" DeliveryMethod=\"SHP\">"
				+ "<ComplexQuery><Or><Exp Name=\"Status\" Value=\"1300\"/></Or></ComplexQuery></Shipment></Input></API></Page>");
		// The empty ShipNode attribute is dropped from the query, while the Or with its status
		// expression is kept.
		assertFalse(SCXmlUtil.getXpathElement(out, "Output/Shipment").hasAttribute("ShipNode"));
		assertEquals("1300", at(out, "Output/Shipment/ComplexQuery/Or/Exp/@Value"));
	}

	@Test
	public void transactionIsRefusedForAShipmentInTheWrongStatus() throws Exception {
		String id = "store.views.common.outboundShipment.validateShipmentForAllowedTransaction";
		// Shipment at Store1 that allows only YCD_BACKROOM_PICK.
		WebApp.answer(id, "<Shipment ShipmentKey=\"S1\" ShipNode=\"Store1\" Status=\"1100.70.06.10\" IncludedInBatch=\"N\">"
				+ "<AllowedTransactions><Transaction Tranid=\"YCD_BACKROOM_PICK\"/></AllowedTransactions></Shipment>");
		Element out = WebApp.mashup(id, "<Shipment ShipmentKey=\"S1\" Action=\"Pack\"/>");
		// Pack has no allowed transaction, so an Error element with InvalidTransactionAllowed_Pack
		// comes back.
		assertEquals("InvalidTransactionAllowed_Pack", at(out, "Error/@ErrorDescription"));

		// BackroomPick is allowed: no Error is added, the AllowedTransactions list is removed and
		// ngStore is set to Y.
		out = WebApp.mashup(id, "<Shipment ShipmentKey=\"S1\" Action=\"BackroomPick\"/>");
		assertNull(SCXmlUtil.getChildElement(out, "Error"));
		assertNull(SCXmlUtil.getChildElement(out, "AllowedTransactions"));
		assertEquals("Y", out.getAttribute("ngStore"));

		// At Store2 with no allowed transactions, the ship node error is expected rather than the
		// transaction error.
		WebApp.answer(id, "<Shipment ShipmentKey=\"S1\" ShipNode=\"Store2\"><AllowedTransactions/></Shipment>");
		out = WebApp.mashup(id, "<Shipment ShipmentKey=\"S1\" Action=\"BackroomPick\"/>");
		assertEquals("InvalidShipmentShipNode", at(out, "Error/@ErrorDescription"));
	}

	// Card types for a shipment's payment

	@Test
	public void cardTypesComeFromPaymentCardTypesOrCommonCodes() throws Exception {
		String input = "<PaymentCardType CallingOrganizationCode=\"ENT\" CallingSellerOrganizationCode=\"SELLER\" CallingEnterpriseCode=\"ENT\"/>";
		// Payment config on the enterprise is N here, so the seller organization is used for the
		// lookup.
		WebApp.answer("wsc_paymentCapture_getRulesDetails_PaymentConfigOnEnterprise", "<Rules RuleSetValue=\"N\"/>");
		// A rule value of Y selects the payment card type list, whose entries come back as they
		// are.
		WebApp.answer("store.views.shipment.summary.getCreditCardType", "<Rules RuleSetValue=\"Y\"/>");
		WebApp.answer("store.views.shipment.summary.getPaymentCardTypeList",
				"<PaymentCardTypeList><PaymentCardType PaymentCardType=\"VISA\" ShortDescription=\"Visa\"/></PaymentCardTypeList>");
		Element out = WebApp.mashup("store.views.shipment.summary.getCreditCardType", input);
		assertEquals("VISA", at(out, "PaymentCardType/@PaymentCardType"));

		// With rule N the card types come from common codes, rebuilt as a PaymentCardTypeList:
		// CodeValue becomes PaymentCardType and the short description is kept.
		WebApp.answer("store.views.shipment.summary.getCreditCardType", "<Rules RuleSetValue=\"N\"/>");
		WebApp.answer("store.views.shipment.summary.getCommonPaymentCardTypeList",
				"<CommonCodeList><CommonCode CodeValue=\"AMEX\" CodeShortDescription=\"American Express\"/></CommonCodeList>");
		out = WebApp.mashup("store.views.shipment.summary.getCreditCardType", input);
		assertEquals("PaymentCardTypeList", out.getNodeName());
		assertEquals("American Express", at(out, "PaymentCardType[@PaymentCardType='AMEX']/@ShortDescription"));
	}

	@Test
	public void cardTypesAreReadForTheSellerOrTheEnterprise() throws Exception {
		String input = "<PaymentCardType CallingOrganizationCode=\"ENT\" CallingSellerOrganizationCode=\"SELLER\" CallingEnterpriseCode=\"ENT\"/>";
		WebApp.answer("store.views.shipment.summary.getCreditCardType", "<Rules RuleSetValue=\"Y\"/>");
		// With the card type list forgotten, the result is the query for it.
		WebApp.forget("store.views.shipment.summary.getPaymentCardTypeList");
		WebApp.answer("wsc_paymentCapture_getRulesDetails_PaymentConfigOnEnterprise", "<Rules RuleSetValue=\"N\"/>");
		Element query = WebApp.mashup("store.views.shipment.summary.getCreditCardType", input);
		// With enterprise config N, the query uses CallingSellerOrganizationCode and is fixed to
		// PaymentType CREDIT_CARD. With Y it uses the enterprise code, ENT.
		assertEquals("SELLER", query.getAttribute("OrganizationCode"));
		assertEquals("CREDIT_CARD", query.getAttribute("PaymentType"));
		WebApp.answer("wsc_paymentCapture_getRulesDetails_PaymentConfigOnEnterprise", "<Rules RuleSetValue=\"Y\"/>");
		assertEquals("ENT", WebApp.mashup("store.views.shipment.summary.getCreditCardType", input).getAttribute("OrganizationCode"));
	}
}
