/*
 * Checks the display attributes that data providers add to mashup output, using canned XML
 * throughout. Before each test, the lookup mashups the providers query are answered with code
 * lists, departments, carriers, organizations, a user and SLA thresholds. Each test then answers
 * its own mashup id with an order, shipment or receipt, calls that mashup and reads the added
 * attributes on the returned element. The cases are: codes with descriptions, codes without them,
 * values that are already set, and output that names no enterprise.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/**
 * The display data providers that the controller applies to every mashup's output. The lookups
 * are cached for the whole server, so the codes here are used by no other test.
 */
public class DataProviderTest {

	/**
	 * The web application is started once for the whole class, not before each test.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	@Before
	public void signInAndAnswerCodeLists() throws Exception {
		// Signing in comes before the answers so that every test runs under a signed-in user; the
		// last test depends on that user's organization.
		WebApp.signIn();
		// One common code list serves the entry type, customer level, delivery method, return
		// reason and policy violation message lookups, so all five codes share this answer.
		WebApp.answer("dataprovider_getCommonCodeDescForValueForStore", "<CommonCodeList>"
				+ "<CommonCode CodeValue=\"T4GOLD\" CodeShortDescription=\"Gold\"/><CommonCode CodeValue=\"T4WEB\" CodeShortDescription=\"Web store\"/>"
				+ "<CommonCode CodeValue=\"T4SHP\" CodeShortDescription=\"Ship to home\"/><CommonCode CodeValue=\"T4DAMAGED\" CodeShortDescription=\"Damaged\"/>"
				+ "<CommonCode CodeValue=\"T4LATE\" CodeShortDescription=\"Past the return window\"/></CommonCodeList>");
		WebApp.answer("dataprovider_getDepartmentListForStore", "<DepartmentList><Department DepartmentCode=\"T4D1\" DepartmentName=\"Menswear\"/></DepartmentList>");
		WebApp.answer("dataprovider_getScacListForStore", "<ScacList><Scac Scac=\"T4UPS\" ScacDesc=\"United Parcel\"/></ScacList>");
		WebApp.answer("dataprovider_getScacServiceListForStore", "<ScacAndServiceList>"
				+ "<ScacAndService ScacAndService=\"T4UPS-GND\" ScacAndServiceDesc=\"United Parcel Ground\"/></ScacAndServiceList>");
		WebApp.answer("dataprovider_getOrganizationNameByCodeForStore", "<OrganizationList>"
				+ "<Organization OrganizationCode=\"T4SELLER\" OrganizationName=\"Seller Inc\"/>"
				+ "<Organization OrganizationCode=\"T4DC\" OrganizationName=\"Austin DC\"/></OrganizationList>");
		WebApp.answer("dataprovider_getUserHierarchyForStore", "<User DisplayUserID=\"t4picker\" Username=\"Pat Picker\"/>");
		WebApp.answer("dataprovider_getCarrierServiceListForStore", "<CarrierServiceList>"
				+ "<CarrierService CarrierServiceCode=\"T4GROUND\" CarrierServiceDesc=\"Ground\"/></CarrierServiceList>");
		// This supplies the business calendar key that is copied onto work orders as
		// NodeBusinessCalendarKey.
		WebApp.answer("store.views.appointments.in-store.getOrganizationDetails", "<Organization BusinessCalendarKey=\"T4CAL\"/>");
		// These two threshold rows decide the SLA image, alt text and CSS class; a remaining time
		// that is past the SOON row falls into the ONTIME row.
		WebApp.answer("common_getCommonCodeListForDueInThresholds", "<CommonCodeList>"
				+ "<CommonCode CodeValue=\"120\" CodeShortDescription=\"Due soon\" CodeLongDescription=\"images/soon.png\" CodeName=\"SOON\"/>"
				+ "<CommonCode CodeValue=\"999999\" CodeShortDescription=\"On time\" CodeLongDescription=\"images/ontime.png\" CodeName=\"ONTIME\"/>"
				+ "</CommonCodeList>");
	}

	/**
	 * This returns a local timestamp with no zone, set three days and one hour ahead. The extra
	 * hour keeps the remaining time above three full days while the request runs, so it still
	 * reads "3 days".
	 */
	private static String inThreeDays() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 3 * 86400000L + 3600000L));
	}

	/**
	 * Each code in the order maps to one description answered in the setup. For example, EntryType
	 * T4WEB becomes DisplayEntryType "Web store", and ReceivingNode T4DC becomes "Austin DC"
	 * through the organization list.
	 */
	@Test
	public void displayDescriptionsFromCodeLists() throws Exception {
		WebApp.answer("dataproviderTest_getOrderDetails", "<Order OrderHeaderKey=\"OH8\" EnterpriseCode=\"T4ENT\" EntryType=\"T4WEB\""
				+ " SellerOrganizationCode=\"T4SELLER\"><Customer CustomerLevel=\"T4GOLD\"/>"
				+ "<OrderLines><OrderLine DeliveryMethod=\"T4SHP\" ReturnReason=\"T4DAMAGED\" CarrierServiceCode=\"T4GROUND\">"
				+ "<ReturnPolicyViolations><ReturnPolicyViolation MessageCode=\"T4LATE\"/></ReturnPolicyViolations></OrderLine></OrderLines>"
				+ "<Shipments><Shipment SCAC=\"T4UPS\" ScacAndService=\"T4UPS-GND\" AssignedToUserId=\"t4picker\" ReceivingNode=\"T4DC\""
				+ " DeliveryMethod=\"SHP\" ExpectedShipmentDate=\"" + inThreeDays() + "\"><ShipmentLines><ShipmentLine DepartmentCode=\"T4D1\"/>"
				+ "</ShipmentLines></Shipment></Shipments><WorkOrders><WorkOrder NodeKey=\"T4NODE\"/></WorkOrders></Order>");
		Element order = WebApp.mashup("dataproviderTest_getOrderDetails", "<Order OrderHeaderKey=\"OH8\"/>");
		assertEquals("Web store", order.getAttribute("DisplayEntryType"));
		assertEquals("Seller Inc", order.getAttribute("SellerOrganizationName"));
		assertEquals("Gold", SCXmlUtil.getXpathAttribute(order, "Customer/@CustomerLevelDesc"));
		Element line = SCXmlUtil.getXpathElement(order, "OrderLines/OrderLine");
		assertEquals("Ship to home", line.getAttribute("DeliveryMethodName"));
		assertEquals("Damaged", line.getAttribute("ReturnReasonShortDesc"));
		assertEquals("Ground", line.getAttribute("CarrierServiceName"));
		assertEquals("Past the return window", SCXmlUtil.getXpathAttribute(line, "ReturnPolicyViolations/ReturnPolicyViolation/@MessageCodeDesc"));
		Element shipment = SCXmlUtil.getXpathElement(order, "Shipments/Shipment");
		assertEquals("United Parcel", shipment.getAttribute("DisplaySCAC"));
		assertEquals("United Parcel Ground", shipment.getAttribute("DisplayScacAndService"));
		assertEquals("Pat Picker", shipment.getAttribute("AssignedToUsername"));
		assertEquals("Austin DC", shipment.getAttribute("ReceivingNodeName"));
		assertEquals("Menswear", SCXmlUtil.getXpathAttribute(shipment, "ShipmentLines/ShipmentLine/@DepartmentDisplayDesc"));
		// This shipment has an SHP delivery method and a due date, yet this mashup adds no
		// TimeRemaining. The shipment summary mashup in the next test does add it.
		assertFalse(shipment.hasAttribute("TimeRemaining"));
		// The calendar key comes from the organization details answer, not from the NodeKey value
		// itself.
		assertEquals("T4CAL", SCXmlUtil.getXpathAttribute(order, "WorkOrders/WorkOrder/@NodeBusinessCalendarKey"));
	}

	@Test
	public void slaOnTheIseShipmentScreens() throws Exception {
		// The due date is built here on its own, not fixed, so the remaining time stays at three
		// days whenever the test runs.
		WebApp.answer("store.views.shipment.summary.getShipmentDetails", "<Shipment EnterpriseCode=\"T4ENT\" DeliveryMethod=\"SHP\""
				+ " ExpectedShipmentDate=\"" + inThreeDays() + "\"/>");
		Element shipment = WebApp.mashup("store.views.shipment.summary.getShipmentDetails", "<Shipment ShipmentKey=\"S1\"/>");
		// Three days falls past the 120 row and into the 999999 row, so the ONTIME image and "On
		// time" text are chosen. The CSS class is that CodeName in lower case.
		assertEquals("3 days", shipment.getAttribute("TimeRemaining"));
		assertEquals("false", shipment.getAttribute("IsOverdue"));
		assertEquals("ontime", shipment.getAttribute("SLACssClass"));
		assertEquals("images/ontime.png", shipment.getAttribute("ImageUrl"));
		assertEquals("On time", shipment.getAttribute("ImageAltText"));
	}

	@Test
	public void codesWithoutDescription() throws Exception {
		// None of these codes appears in the answered lists, except department T4D1.
		WebApp.answer("dataproviderTest_getOrderDetails", "<Order EnterpriseCode=\"T4ENT\" EntryType=\"T4NOENTRY\" SellerOrganizationCode=\"T4NOSELLER\">"
				+ "<Customer CustomerLevel=\"T4NOLEVEL\"/><OrderLines><OrderLine DeliveryMethod=\"T4NOMETHOD\" ReturnReason=\"T4NOREASON\">"
				+ "<ReturnPolicyViolations><ReturnPolicyViolation MessageCode=\"T4NOMSG\"/></ReturnPolicyViolations></OrderLine></OrderLines>"
				+ "<Shipments><Shipment SCAC=\"T4NOSCAC\" ScacAndService=\"T4NOSERVICE\" AssignedToUserId=\"t4nobody\" ReceivingNode=\"T4NONODE\">"
				+ "<ShipmentLines><ShipmentLine><DepartmentList><Department DepartmentCode=\"T4D1\"/><Department DepartmentCode=\"T4D9\"/>"
				+ "</DepartmentList></ShipmentLine></ShipmentLines></Shipment></Shipments></Order>");
		Element order = WebApp.mashup("dataproviderTest_getOrderDetails", "<Order/>");
		// The code itself is shown ...
		assertEquals("T4NOENTRY", order.getAttribute("DisplayEntryType"));
		assertEquals("T4NOLEVEL", SCXmlUtil.getXpathAttribute(order, "Customer/@CustomerLevelDesc"));
		Element line = SCXmlUtil.getXpathElement(order, "OrderLines/OrderLine");
		assertEquals("T4NOREASON", line.getAttribute("ReturnReasonShortDesc"));
		assertEquals("T4NOMSG", SCXmlUtil.getXpathAttribute(line, "ReturnPolicyViolations/ReturnPolicyViolation/@MessageCodeDesc"));
		Element shipment = SCXmlUtil.getXpathElement(order, "Shipments/Shipment");
		assertEquals("t4nobody", shipment.getAttribute("AssignedToUsername"));
		// Each department under the line is looked up in document order and the results are joined
		// with a comma and a space. T4D1 resolves to Menswear, while T4D9 has no match and keeps
		// its code.
		assertEquals("Menswear, T4D9", SCXmlUtil.getXpathAttribute(shipment, "ShipmentLines/ShipmentLine/@DepartmentDisplayDesc"));
		// ... or the attribute stays unset.
		assertFalse(order.hasAttribute("SellerOrganizationName"));
		assertFalse(line.hasAttribute("DeliveryMethodName"));
		assertFalse(shipment.hasAttribute("DisplaySCAC"));
		assertFalse(shipment.hasAttribute("DisplayScacAndService"));
		assertFalse(shipment.hasAttribute("ReceivingNodeName"));
	}

	@Test
	public void displayValuesAlreadySetAreKept() throws Exception {
		// Every display attribute here is already set in the output, even though the lookups would
		// give "United Parcel", "Pat Picker" and "Menswear".
		WebApp.answer("dataproviderTest_getShipment", "<Shipment EnterpriseCode=\"T4ENT\" SCAC=\"T4UPS\" DisplaySCAC=\"UPS as sent\""
				+ " AssignedToUserId=\"t4picker\" AssignedToUsername=\"As sent\" ExpectedShipmentDate=\"" + inThreeDays() + "\""
				+ "><ShipmentLines>"
				+ "<ShipmentLine DepartmentCode=\"T4D1\" DepartmentDisplayDesc=\"As sent\"/></ShipmentLines></Shipment>");
		Element shipment = WebApp.mashup("dataproviderTest_getShipment", "<Shipment/>");
		// The values that were sent win over the lookup results.
		assertEquals("UPS as sent", shipment.getAttribute("DisplaySCAC"));
		assertEquals("As sent", shipment.getAttribute("AssignedToUsername"));
		assertEquals("As sent", SCXmlUtil.getXpathAttribute(shipment, "ShipmentLines/ShipmentLine/@DepartmentDisplayDesc"));
	}

	@Test
	public void organizationFromTheSessionWhenTheOutputHasNone() throws Exception {
		// A Shipment under a Receipt names no enterprise: the signed-in user's (Matrix-R) is used.
		WebApp.answer("dataprovider_getScacListForStore", "<ScacList><Scac Scac=\"T4FDX\" ScacDesc=\"Fast Freight\"/></ScacList>");
		WebApp.answer("dataproviderTest_getReceipt", "<Receipt><Shipment SCAC=\"T4FDX\"/></Receipt>");
		Element receipt = WebApp.mashup("dataproviderTest_getReceipt", "<Receipt/>");
		// The carrier description resolves even though the shipment is nested under a Receipt, not
		// under an Order or at the top level.
		assertEquals("Fast Freight", SCXmlUtil.getXpathAttribute(receipt, "Shipment/@DisplaySCAC"));
	}
}
