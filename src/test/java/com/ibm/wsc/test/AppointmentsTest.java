/*
 * Runs the appointment, alert and manager-dashboard mashups end to end through the controller of
 * the running web app. Each test uses WebApp.answer to register the XML a mashup id returns, calls
 * a mashup with WebApp.mashup, and then checks two things: the mashup's output, and the requests
 * BackendDouble recorded for the backend calls it made in turn. Before each test the store user
 * signs in again and the recorded calls are cleared, so counts start at zero. WebApp.forget
 * removes a registered answer. Where a mashup stamps the current time, the value is compared with
 * the clock to within a minute.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/**
 * In-store appointments (book, cancel, lists, home portlet, change store), alerts and the manager
 * dashboard, through the controller of the running web app, signed in at store Store1.
 */
public class AppointmentsTest {

	/**
	 * Prefix shared by the in-store appointment mashup ids; the constants below build on it.
	 */
	private static final String APPT = "store.views.appointments.in-store.";
	private static final String CREATE_WORK_ORDER = APPT + "manage-appointment.select-services.createWorkOrder";
	private static final String CONFIRM_DRAFT = "store.views.manage-appointment.confirmDraftOrder";
	private static final String REMOVE_LINES = APPT + "removeOrderLineForDraftOrder";
	private static final String DELETE_LINES = APPT + "deleteOrderLineForConfirmedOrder";
	private static final String CALENDAR = APPT + "change-store.getCalendarDayDetails";
	private static final String PORTLET = "store.views.appointments.portlet.";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	@Before
	public void signIn() throws Exception {
		// Sign-in comes first and the clearing after it, so calls made while logging in never show
		// up in the counts a test asserts.
		signIn(null);
		BackendDouble.clear();
	}

	/** Signs the store user (UserKey U-store1) in at Store1, in the given store locale when not null. */
	private static void signIn(String storeLocaleCode) throws IOException {
		// The hierarchy answer below gives the UserKey U-store1 that the inbox queries are
		// expected to carry, and the default locale en_US_EST.
		WebApp.signInAnswers("Store1");
		WebApp.answer("getUserHierarchy", "<User Loginid=\"store1\" Password=\"secret1\" UserKey=\"U-store1\" Username=\"Store User\""
				+ " OrganizationKey=\"Store1\" ShipNode=\"Store1\" EnterpriseCode=\"Matrix-R\" Localecode=\"en_US_EST\">"
				+ "<Organization OrganizationCode=\"Store1\" LocaleCode=\"en_US_EST\"/><Enterprise OrganizationCode=\"Matrix-R\"/></User>");
		// StoreLocaleCode is added only when given; storeDayIsTheStoresOwn passes en_US_ followed
		// by a zone id.
		HttpURLConnection c = WebApp.post("/store/login.do", "application/x-www-form-urlencoded", "j_username=store1&j_password=secret1&StoreId=Store1"
				+ (storeLocaleCode == null ? "" : "&StoreLocaleCode=" + URLEncoder.encode(storeLocaleCode, "UTF-8")));
		// A successful login answers with a 302 redirect; the body is used as the failure message.
		assertEquals(WebApp.body(c), HttpURLConnection.HTTP_MOVED_TEMP, c.getResponseCode());
	}

	private static Element call(String id) {
		List<Element> calls = BackendDouble.calls(id);
		// Exactly one recorded call is required; the id is the message, so a failure names the
		// mashup that was called zero or several times.
		assertEquals(id, 1, calls.size());
		return calls.get(0);
	}

	/**
	 * Returns the value of the attribute the path selects, from the given element.
	 */
	private static String xpath(Element e, String path) {
		return SCXmlUtil.getXpathAttribute(e, path);
	}

	/** An open work order of a draft (Y) or confirmed (N) order, with one service line. */
	private static String workOrder(String workOrderKey, String draftOrderFlag, String orderLineKey) {
		// Only the draft flag and the line key vary, and the code under test acts on them: draft
		// lines are removed, confirmed lines deleted.
		return "<WorkOrder WorkOrderKey=\"" + workOrderKey + "\"><Order DraftOrderFlag=\"" + draftOrderFlag + "\"/>"
				+ "<WorkOrderServiceLines><WorkOrderServiceLine OrderLineKey=\"" + orderLineKey + "\"/></WorkOrderServiceLines></WorkOrder>";
	}

	// --- Book a service appointment ---

	@Test
	public void bookAppointment() throws Exception {
		// The order with its services: one work order a service line, with the line's instructions.
		WebApp.answer(APPT + "manage-appointment.select-services.createOrderWithServices", "<Order OrderHeaderKey=\"OH1\"><OrderLines>"
				+ "<OrderLine OrderLineKey=\"OL1\" ShipNode=\"Store1\"><ItemDetails ItemID=\"TV_INSTALL\"/></OrderLine>"
				+ "<OrderLine OrderLineKey=\"OL2\" ShipNode=\"Store1\"><ItemDetails ItemID=\"TV_MOUNT\"/></OrderLine></OrderLines></Order>");
		// The instructions sit on the request line for TV_INSTALL. The answer gives that item line
		// OL1, so the instructions must reach OL1's work order.
		WebApp.mashup(APPT + "manage-appointment.select-services.createOrderWithServices", "<Order><OrderLines>"
				+ "<OrderLine ServiceInstructions=\"Bring a ladder\"><Item ItemID=\"TV_INSTALL\"/></OrderLine>"
				+ "<OrderLine><Item ItemID=\"TV_MOUNT\"/></OrderLine></OrderLines></Order>");
		// One createWorkOrder request for each line in the order answer: two here, in line order.
		List<Element> workOrders = BackendDouble.calls(CREATE_WORK_ORDER);
		assertEquals(2, workOrders.size());
		assertEquals("Store1", workOrders.get(0).getAttribute("NodeKey"));
		assertEquals("OH1", xpath(workOrders.get(0), "Order/@OrderHeaderKey"));
		assertEquals("OL1", xpath(workOrders.get(0), "WorkOrderServiceLines/WorkOrderServiceLine/OrderLine/@OrderLineKey"));
		// The line's ServiceInstructions become an Instruction of type ISA_INS on the work order.
		assertEquals("Bring a ladder", xpath(workOrders.get(0), "Instructions/Instruction[@InstructionType='ISA_INS']/@InstructionText"));
		assertEquals("OL2", xpath(workOrders.get(1), "WorkOrderServiceLines/WorkOrderServiceLine/OrderLine/@OrderLineKey"));
		// TV_MOUNT had no instructions, so its work order gets no Instructions element at all.
		assertNull(SCXmlUtil.getChildElement(workOrders.get(1), "Instructions"));

		// The slot options, each slot with its parent slot's times and description.
		WebApp.answer(APPT + "manage-appointment.schedule.getWorkOrderAppointmentOptions", "<WorkOrder WorkOrderKey=\"WO1\"><Slots>"
				+ "<ServiceSlot StartTime=\"09:00:00\" EndTime=\"10:00:00\" ParentSlotKey=\"APPT_PS_MORNING\"/></Slots></WorkOrder>");
		WebApp.answer("store.getSlotGroupData", "<ServiceSlotGroupList><ServiceSlotGroup><ServiceSlotList>"
				+ "<ServiceSlot ServiceSlotKey=\"APPT_PS_MORNING\" StartTime=\"08:00:00\" EndTime=\"12:00:00\" ServiceSlotDesc=\"Morning\"/>"
				+ "</ServiceSlotList></ServiceSlotGroup></ServiceSlotGroupList>");
		// Slots in the answer name only a ParentSlotKey; the parent's details come from the
		// slot-group lookup answered above.
		Element options = WebApp.mashup(APPT + "manage-appointment.schedule.getWorkOrderAppointmentOptions",
				"<WorkOrder WorkOrderKey=\"WO1\"><Overrides ReqDeliveryDate=\"2024-05-06T09:00:00.000Z\" Timezone=\"America/New_York\"/></WorkOrder>");
		Element slot = SCXmlUtil.getXpathElement(options, "Slots/ServiceSlot");
		// APPT_PS_MORNING matches the ServiceSlotKey in the group data, so that slot's 08:00 to
		// 12:00 span and its Morning text are copied onto the slot as Parent attributes.
		assertEquals("08:00:00", slot.getAttribute("ParentStartTime"));
		assertEquals("12:00:00", slot.getAttribute("ParentEndTime"));
		assertEquals("Morning", slot.getAttribute("ParentServiceSlotDesc"));

		// The appointment taken on WO1: the other open work order of the same service loses its line.
		WebApp.answer(APPT + "manage-appointment.schedule.modifyWorkOrderWithApptDetails", "<WorkOrder WorkOrderKey=\"WO1\" OrderHeaderKey=\"OH1\">"
				+ "<WorkOrderServiceLines><WorkOrderServiceLine ItemID=\"TV_INSTALL\" Uom=\"EACH\"/></WorkOrderServiceLines></WorkOrder>");
		// Two open work orders: WO1, the one being modified, and WO3 for the same sales order.
		WebApp.answer(APPT + "manage-appointment.schedule.getOpenWorkOrdersForSalesOrder", "<WorkOrders TotalNumberOfRecords=\"2\">"
				+ workOrder("WO1", "Y", "OL1") + workOrder("WO3", "Y", "OL3") + "</WorkOrders>");
		Element modified = WebApp.mashup(APPT + "manage-appointment.schedule.modifyWorkOrderWithApptDetails",
				"<WorkOrder WorkOrderKey=\"WO1\" PromisedApptStartDate=\"2024-05-06T09:00:00-04:00\"/>");
		assertEquals("WO1", modified.getAttribute("WorkOrderKey"));
		// WO1 is skipped as the modified work order. WO3 belongs to a draft order (flag Y), so its
		// line OL3 is removed in a single request.
		Element removed = call(REMOVE_LINES);
		assertEquals("OH1", removed.getAttribute("OrderHeaderKey"));
		assertEquals(1, SCXmlUtil.getChildrenList(SCXmlUtil.getChildElement(removed, "OrderLines")).size());
		assertEquals("OL3", xpath(removed, "OrderLines/OrderLine/@OrderLineKey"));
		assertEquals("REMOVE", xpath(removed, "OrderLines/OrderLine/@Action"));

		// The pending work orders of a confirmed order: their lines are deleted.
		WebApp.answer(APPT + "manage-appointment.getAndDeletePendingWorkOrderLines", "<WorkOrders TotalNumberOfRecords=\"1\">"
				+ workOrder("WO4", "N", "OL4") + "</WorkOrders>");
		// WO4 belongs to a confirmed order (flag N), so its line is deleted, not removed.
		WebApp.mashup(APPT + "manage-appointment.getAndDeletePendingWorkOrderLines", "<WorkOrder OrderHeaderKey=\"OH1\" Status=\"1100\"/>");
		Element deleted = call(DELETE_LINES);
		assertEquals("OH1", deleted.getAttribute("OrderHeaderKey"));
		assertEquals("OL4", xpath(deleted, "OrderLines/OrderLine/@OrderLineKey"));
		assertEquals("DELETE", xpath(deleted, "OrderLines/OrderLine/@Action"));

		// The customer stamped, then the draft order confirmed.
		WebApp.answer(APPT + "manage-appointment.stampCustomerAndConfirmAppointment", "<Order OrderHeaderKey=\"OH1\" BillToID=\"C1\"/>");
		WebApp.mashup(APPT + "manage-appointment.stampCustomerAndConfirmAppointment", "<Order OrderHeaderKey=\"OH1\" BillToID=\"C1\"/>");
		// After the customer is stamped, the draft order OH1 is confirmed once.
		assertEquals("OH1", call(CONFIRM_DRAFT).getAttribute("OrderHeaderKey"));
	}

	@Test
	public void confirmSkippedWhenAsked() throws Exception {
		// With the answer forgotten, the output shows the order as the mashup sent it:
		// skipConfirmOrder is taken off and no confirm call follows.
		WebApp.forget(APPT + "manage-appointment.stampCustomerAndConfirmAppointment");
		Element out = WebApp.mashup(APPT + "manage-appointment.stampCustomerAndConfirmAppointment",
				"<Order OrderHeaderKey=\"OH1\" BillToID=\"C1\" skipConfirmOrder=\"Y\"/>");
		assertFalse(out.hasAttribute("skipConfirmOrder"));
		assertEquals(0, BackendDouble.calls(CONFIRM_DRAFT).size());
	}

	/** Services added to an existing order: work orders for its lines that have none, each result in the output. */
	@Test
	public void servicesAddedToOrder() throws Exception {
		WebApp.answer(APPT + "manage-appointment.select-services.addServicesToOrder", "<Order OrderHeaderKey=\"OH2\"/>");
		// The second line has an empty OrderLineKey; call below insists on a single
		// createWorkOrder request, so that line gets no work order.
		WebApp.answer(APPT + "getOrderLineList", "<OrderLineList><OrderLine OrderLineKey=\"OL21\" ShipNode=\"Store1\"><ItemDetails ItemID=\"TV_INSTALL\"/></OrderLine>"
				+ "<OrderLine OrderLineKey=\"\" ShipNode=\"Store1\"/></OrderLineList>");
		// The answer is forgotten in the finally block so this work order does not stay registered
		// for later tests.
		WebApp.answer(CREATE_WORK_ORDER, "<WorkOrder WorkOrderKey=\"WO21\"/>");
		try {
			Element out = WebApp.mashup(APPT + "manage-appointment.select-services.addServicesToOrder", "<Order OrderHeaderKey=\"OH2\"><OrderLines>"
					+ "<OrderLine ServiceInstructions=\"Wall is brick\"><Item ItemID=\"TV_INSTALL\"/></OrderLine></OrderLines></Order>");
			Element workOrder = call(CREATE_WORK_ORDER);
			assertEquals("OL21", xpath(workOrder, "WorkOrderServiceLines/WorkOrderServiceLine/OrderLine/@OrderLineKey"));
			assertEquals("Wall is brick", xpath(workOrder, "Instructions/Instruction/@InstructionText"));
			// The created work order is added to the output as a child.
			assertEquals("WO21", xpath(out, "WorkOrder/@WorkOrderKey"));
		} finally {
			WebApp.forget(CREATE_WORK_ORDER);
		}
	}

	/** Only the modified work order open: no line removed. Pending work orders of a draft order: lines removed; none: no call. */
	@Test
	public void linesRemovedOnlyForOtherWorkOrders() throws Exception {
		WebApp.answer(APPT + "manage-appointment.schedule.modifyWorkOrderWithApptDetails", "<WorkOrder WorkOrderKey=\"WO1\" OrderHeaderKey=\"OH1\">"
				+ "<WorkOrderServiceLines><WorkOrderServiceLine ItemID=\"TV_INSTALL\" Uom=\"EACH\"/></WorkOrderServiceLines></WorkOrder>");
		WebApp.answer(APPT + "manage-appointment.schedule.getOpenWorkOrdersForSalesOrder", "<WorkOrders TotalNumberOfRecords=\"1\">"
				+ workOrder("WO1", "Y", "OL1") + "</WorkOrders>");
		// The only open work order is the modified one, so neither a remove nor a delete request
		// goes out.
		WebApp.mashup(APPT + "manage-appointment.schedule.modifyWorkOrderWithApptDetails", "<WorkOrder WorkOrderKey=\"WO1\"/>");
		assertEquals(0, BackendDouble.calls(REMOVE_LINES).size() + BackendDouble.calls(DELETE_LINES).size());

		// Two draft work orders: both lines go in one remove request, OL6 second, and nothing is
		// deleted.
		WebApp.answer(APPT + "manage-appointment.getAndDeletePendingWorkOrderLines", "<WorkOrders TotalNumberOfRecords=\"2\">"
				+ workOrder("WO5", "Y", "OL5") + workOrder("WO6", "Y", "OL6") + "</WorkOrders>");
		WebApp.mashup(APPT + "manage-appointment.getAndDeletePendingWorkOrderLines", "<WorkOrder OrderHeaderKey=\"OH5\"/>");
		Element removed = call(REMOVE_LINES);
		assertEquals("OH5", removed.getAttribute("OrderHeaderKey"));
		assertEquals("OL6", xpath(removed, "OrderLines/OrderLine[2]/@OrderLineKey"));
		assertEquals("REMOVE", xpath(removed, "OrderLines/OrderLine[2]/@Action"));
		assertEquals(0, BackendDouble.calls(DELETE_LINES).size());

		// Clearing the removal record makes the zero count below reflect only the next call.
		BackendDouble.clear(REMOVE_LINES);
		// Zero records answered: no line request is sent.
		WebApp.answer(APPT + "manage-appointment.getAndDeletePendingWorkOrderLines", "<WorkOrders TotalNumberOfRecords=\"0\"/>");
		WebApp.mashup(APPT + "manage-appointment.getAndDeletePendingWorkOrderLines", "<WorkOrder OrderHeaderKey=\"OH5\"/>");
		assertEquals(0, BackendDouble.calls(REMOVE_LINES).size() + BackendDouble.calls(DELETE_LINES).size());
	}

	/** The requested date gets the zone's offset in force at that date, also in the hours before a DST change. */
	@Test
	public void requestedDateGetsOffsetOfItsOwnDate() throws Exception {
		String id = APPT + "manage-appointment.schedule.getWorkOrderAppointmentOptions";
		// Forgetting the answer lets the output show the Overrides the mashup sent.
		WebApp.forget(id);
		// In each pair, the first date falls in the hours before a New York DST change and the
		// second after it. In the spring pair, the early time keeps -05:00 and the later one gets
		// -04:00. In the autumn pair, the early time keeps -04:00 and the later one gets -05:00.
		// The first input also shows that milliseconds are dropped.
		String[][] cases = { { "2024-03-10T00:30:00.000", "2024-03-10T00:30:00-05:00" }, { "2024-03-10T03:30:00", "2024-03-10T03:30:00-04:00" },
				{ "2024-11-03T00:30:00", "2024-11-03T00:30:00-04:00" }, { "2024-11-03T02:30:00", "2024-11-03T02:30:00-05:00" } };
		for (String[] c : cases) {
			Element out = WebApp.mashup(id, "<WorkOrder><Overrides ReqDeliveryDate=\"" + c[0] + "\" Timezone=\"America/New_York\"/></WorkOrder>");
			Element overrides = SCXmlUtil.getChildElement(out, "Overrides");
			assertEquals(c[0], c[1], overrides.getAttribute("ReqDeliveryDate"));
			// The Timezone attribute is used up in building the offset and is removed from the
			// request.
			assertFalse(overrides.hasAttribute("Timezone"));
		}
	}

	// --- Cancel an appointment ---

	@Test
	public void cancelAppointment() throws Exception {
		String id = "store.views.appointments.common.cancel-appointment.cancelAppointment";
		// Forgetting the answer makes the output the work order request as the mashup built it.
		WebApp.forget(id);
		// The common-code lookup turns the reason code into its short description.
		WebApp.answer("dataprovider_getCommonCodeDescForValueForStore", "<CommonCodeList>"
				+ "<CommonCode CodeValue=\"CUSTOMER_REQUEST\" CodeShortDescription=\"Customer request\"/></CommonCodeList>");
		Element out = WebApp.mashup(id, "<WorkOrder WorkOrderKey=\"WO1\" Action=\"CANCEL\" ReasonCode=\"CUSTOMER_REQUEST\""
				+ " OrderHeaderKey=\"OH1\" OrderLineKey=\"OL1\" OrderLineNoteText=\"Customer called to cancel\"/>");
		// The work order request carries no sales order attributes; the reason is shown by its description.
		assertEquals("WO1", out.getAttribute("WorkOrderKey"));
		assertFalse(out.hasAttribute("OrderHeaderKey") || out.hasAttribute("OrderLineKey") || out.hasAttribute("OrderLineNoteText"));
		assertEquals("Customer request", out.getAttribute("ReasonCodeDesc"));
		// The sales-order keys and the note text are taken off the work order request and go into
		// a separate line cancel, the note under Notes.
		Element order = call("store.views.appointments.common.cancel-appointment.cancelSalesOrderLine");
		assertEquals("OH1", order.getAttribute("OrderHeaderKey"));
		assertEquals("OL1", xpath(order, "OrderLines/OrderLine/@OrderLineKey"));
		assertEquals("Customer called to cancel", xpath(order, "Notes/Note/@NoteText"));
	}

	/** Without the order keys only the work order is cancelled; a reason without description shows its code. */
	@Test
	public void cancelWithoutOrderLine() throws Exception {
		String id = "store.views.appointments.common.cancel-appointment.cancelAppointment";
		WebApp.forget(id);
		WebApp.answer("dataprovider_getCommonCodeDescForValueForStore", "<CommonCodeList>"
				+ "<CommonCode CodeValue=\"CUSTOMER_REQUEST\" CodeShortDescription=\"Customer request\"/></CommonCodeList>");
		// STORE_CLOSED has no entry in the code list, so the code itself is shown. The request has
		// no OrderLineKey, so no line cancel goes out.
		Element out = WebApp.mashup(id, "<WorkOrder WorkOrderKey=\"WO2\" Action=\"CANCEL\" ReasonCode=\"STORE_CLOSED\" OrderHeaderKey=\"OH1\"/>");
		assertEquals("STORE_CLOSED", out.getAttribute("ReasonCodeDesc"));
		assertEquals(0, BackendDouble.calls("store.views.appointments.common.cancel-appointment.cancelSalesOrderLine").size());
	}

	// --- Appointment lists ---

	@Test
	public void appointmentLists() throws Exception {
		// The store's appointments, each with the bill-to customer of its order.
		WebApp.answer(APPT + "getStoreAppointmentList", "<WorkOrderAppointments TotalNumberOfRecords=\"2\">"
				+ "<WorkOrderAppointment><WorkOrder WorkOrderKey=\"WO1\" OrderHeaderKey=\"OH1\"/></WorkOrderAppointment>"
				+ "<WorkOrderAppointment><WorkOrder WorkOrderKey=\"WO2\" OrderHeaderKey=\"OH2\"/></WorkOrderAppointment></WorkOrderAppointments>");
		// One answer serves every lookup, so each appointment gets the same customer.
		WebApp.answer(APPT + "getBillToCustomerDetailsForOrder", "<Order BillToID=\"C1\"><PersonInfoBillTo FirstName=\"Ann\" LastName=\"Lee\"/></Order>");
		Element list = WebApp.mashup(APPT + "getStoreAppointmentList", "<WorkOrderAppointment NodeKey=\"Store1\"/>");
		assertEquals("Ann", xpath(list, "WorkOrderAppointment[2]/WorkOrder/Order/PersonInfoBillTo/@FirstName"));
		// One lookup per appointment, in list order; the second asks for OH2.
		List<Element> lookups = BackendDouble.calls(APPT + "getBillToCustomerDetailsForOrder");
		assertEquals(2, lookups.size());
		assertEquals("OH2", lookups.get(1).getAttribute("OrderHeaderKey"));

		// The work order of a service: one record kept.
		WebApp.answer(APPT + "manage-appointment.schedule.getStoreWorkOrderListByService", "<WorkOrders TotalNumberOfRecords=\"2\">"
				+ "<WorkOrder WorkOrderKey=\"WO7\"/><WorkOrder WorkOrderKey=\"WO8\"/></WorkOrders>");
		Element byService = WebApp.mashup(APPT + "manage-appointment.schedule.getStoreWorkOrderListByService",
				"<WorkOrder OrderHeaderKey=\"OH1\" NodeKey=\"Store1\"><WorkOrderServiceLines><WorkOrderServiceLine ItemID=\"TV_INSTALL\" Uom=\"EACH\"/>"
						+ "</WorkOrderServiceLines></WorkOrder>");
		// The answer held two work orders, but the count is rewritten to 1 and only the first,
		// WO7, is kept.
		assertEquals("1", byService.getAttribute("TotalNumberOfRecords"));
		assertEquals(1, SCXmlUtil.getChildrenList(byService).size());
		assertEquals("WO7", xpath(byService, "WorkOrder/@WorkOrderKey"));

		// The appointments to mark complete: those begun by now.
		WebApp.forget(APPT + "mark-complete.getAppointmentsForMarkComplete");
		Element markComplete = WebApp.mashup(APPT + "mark-complete.getAppointmentsForMarkComplete", "<WorkOrder NodeKey=\"Store1\"/>");
		String started = xpath(markComplete, "WorkOrderAppointments/WorkOrderAppointment/@PromisedApptStartDate");
		// The value parses as a LocalDateTime, so it carries no offset and is compared with the
		// server's local clock.
		assertTrue(started, Math.abs(java.time.Duration.between(LocalDateTime.parse(started), LocalDateTime.now()).getSeconds()) < 60);

		// The paginated list input: its ComplexQuery kept, its empty attributes dropped.
		WebApp.forget(APPT + "getWorkOrderAppointmentList");
		// The list input comes wrapped in Page/API/Input; the output sits under Output.
		Element page = WebApp.mashup(APPT + "getWorkOrderAppointmentList", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input>"
				+ "<WorkOrderAppointment NodeKey=\"Store1\" ApptStatus=\"\"><ComplexQuery><Or><Exp Name=\"ApptStatus\" Value=\"BOOKED\"/>"
				+ "<Exp Name=\"ApptStatus\" Value=\"RESCHEDULED\"/></Or></ComplexQuery></WorkOrderAppointment></Input></API></Page>");
		Element appointment = SCXmlUtil.getXpathElement(page, "Output/WorkOrderAppointment");
		assertEquals("Store1", appointment.getAttribute("NodeKey"));
		// ApptStatus is empty, so it is dropped, while the ComplexQuery on the same status is
		// kept.
		assertFalse(appointment.hasAttribute("ApptStatus"));
		assertEquals("RESCHEDULED", xpath(appointment, "ComplexQuery/Or/Exp[2]/@Value"));
	}

	/** No work order for the service yet: the service line is created from the query and its work order answered. */
	@Test
	public void serviceLineCreatedWhenNoWorkOrder() throws Exception {
		String id = APPT + "manage-appointment.schedule.getStoreWorkOrderListByService";
		// With the list answer forgotten, the query finds no work order, which triggers the
		// service-line creation below.
		WebApp.forget(id);
		// The new work order comes back nested in the Order the creation returns.
		WebApp.answer(APPT + "manage-appointment.schedule.createServiceOrderLineForStore", "<Order OrderHeaderKey=\"OH1\"><WorkOrder WorkOrderKey=\"WO9\"/></Order>");
		Element out = WebApp.mashup(id, "<WorkOrder OrderHeaderKey=\"OH1\" NodeKey=\"Store1\" ServiceInstructions=\"Bring a ladder\">"
				+ "<WorkOrderServiceLines><WorkOrderServiceLine ItemID=\"TV_INSTALL\" Uom=\"EACH\"/></WorkOrderServiceLines>"
				+ "<PersonInfoShipTo AddressLine1=\"1 Main St\" City=\"Austin\"/></WorkOrder>");
		// The query went without instructions and address; the answer is the new work order alone.
		assertFalse(out.hasAttribute("ServiceInstructions"));
		assertNull(SCXmlUtil.getChildElement(out, "PersonInfoShipTo"));
		// The output is rebuilt as a one-record list that holds only WO9.
		assertEquals("1", out.getAttribute("TotalNumberOfRecords"));
		assertEquals("WO9", xpath(out, "WorkOrder/@WorkOrderKey"));
		Element order = call(APPT + "manage-appointment.schedule.createServiceOrderLineForStore");
		assertEquals("OH1", order.getAttribute("OrderHeaderKey"));
		Element line = SCXmlUtil.getXpathElement(order, "OrderLines/OrderLine");
		// The new line takes its ShipNode from the query's NodeKey. Its instructions and ship-to
		// address come from the query. The item's Uom fills both UnitOfMeasure and
		// TransactionalUOM.
		assertEquals("CREATE", line.getAttribute("Action"));
		assertEquals("Store1", line.getAttribute("ShipNode"));
		assertEquals("Bring a ladder", line.getAttribute("ServiceInstructions"));
		assertEquals("TV_INSTALL", xpath(line, "Item/@ItemID"));
		assertEquals("EACH", xpath(line, "Item/@UnitOfMeasure"));
		assertEquals("EACH", xpath(line, "OrderLineTranQuantity/@TransactionalUOM"));
		assertEquals("Austin", xpath(line, "PersonInfoShipTo/@City"));
	}

	// --- Home portlet ---

	@Test
	public void homePortlet() throws Exception {
		// Today's date at a fixed -05:00 offset, the same offset the request sends.
		String today = LocalDate.now(ZoneId.of("-05:00")).toString();
		WebApp.forget(PORTLET + "getStoreAppointmentCount");
		Element count = WebApp.mashup(PORTLET + "getStoreAppointmentCount", "<WorkOrderAppointment NodeKey=\"Store1\" StoreTimezoneOffset=\"-05:00\"/>");
		// The count covers the whole store day at that offset, from 00:00:00 to 23:59:59, and the
		// offset attribute is removed afterwards.
		assertEquals(today + "T00:00:00-05:00", count.getAttribute("FromPromisedApptStartDate"));
		assertEquals(today + "T23:59:59-05:00", count.getAttribute("ToPromisedApptStartDate"));
		assertFalse(count.hasAttribute("StoreTimezoneOffset"));

		// Two appointments answered, and a customer answer that would fit both.
		WebApp.answer(PORTLET + "getUpcomingAppointmentDetails", "<WorkOrderAppointments TotalNumberOfRecords=\"2\">"
				+ "<WorkOrderAppointment><WorkOrder WorkOrderKey=\"WO1\" OrderHeaderKey=\"OH1\"/></WorkOrderAppointment>"
				+ "<WorkOrderAppointment><WorkOrder WorkOrderKey=\"WO2\" OrderHeaderKey=\"OH2\"/></WorkOrderAppointment></WorkOrderAppointments>");
		WebApp.answer(APPT + "getBillToCustomerDetailsForOrder", "<Order BillToID=\"C1\"><PersonInfoBillTo FirstName=\"Ann\"/></Order>");
		Element upcoming = WebApp.mashup(PORTLET + "getUpcomingAppointmentDetails", "<WorkOrderAppointment NodeKey=\"Store1\" StoreTimezoneOffset=\"-05:00\"/>");
		assertEquals("C1", xpath(upcoming, "WorkOrderAppointment[1]/WorkOrder/Order/@BillToID"));
		// Only the first appointment gets its bill-to order. call confirms a single lookup, for
		// OH1.
		assertNull(SCXmlUtil.getXpathElement(upcoming, "WorkOrderAppointment[2]/WorkOrder/Order"));
		assertEquals("OH1", call(APPT + "getBillToCustomerDetailsForOrder").getAttribute("OrderHeaderKey"));

		WebApp.answer(PORTLET + "findAppointmentsByCustomerDetails", "<CustomerList TotalNumberOfRecords=\"1\"><Customer CustomerID=\"C1\"/></CustomerList>");
		WebApp.answer(APPT + "getOpenAppointmentCountForCustomer", "<WorkOrders TotalNumberOfRecords=\"1\"><WorkOrder WorkOrderKey=\"WO1\"/></WorkOrders>");
		Element byCustomer = WebApp.mashup(PORTLET + "findAppointmentsByCustomerDetails", "<Customer><CustomerContactList><CustomerContact EmailID=\"ann@example.com\"/>"
				+ "</CustomerContactList></Customer>");
		// The open-appointment answer's record count becomes OpenAppointmentCount, and its work
		// order is copied into the output.
		assertEquals("1", byCustomer.getAttribute("OpenAppointmentCount"));
		assertEquals("WO1", xpath(byCustomer, "WorkOrder/@WorkOrderKey"));

		WebApp.answer(PORTLET + "translateBarCodeForWorkOrder", "<BarCode BarCodeData=\"WO1\"><Translations TotalNumberOfRecords=\"1\">"
				+ "<Translation><WorkOrderContextualInfo WorkOrderKey=\"WO1\"/></Translation></Translations></BarCode>");
		// The translated work order's details are fetched. For this Status the test expects
		// IsSystemCancelledWorkOrder Y, along with the OrderHeaderKey.
		WebApp.answer(APPT + "getWorkOrderDetails", "<WorkOrder WorkOrderKey=\"WO1\" OrderHeaderKey=\"OH1\" Status=\"1600\"/>");
		Element scanned = WebApp.mashup(PORTLET + "translateBarCodeForWorkOrder", "<BarCode BarCodeData=\"WO1\" BarCodeType=\"WorkOrder\"/>");
		Element info = SCXmlUtil.getXpathElement(scanned, "Translations/Translation/WorkOrderContextualInfo");
		assertEquals("OH1", info.getAttribute("OrderHeaderKey"));
		assertEquals("Y", info.getAttribute("IsSystemCancelledWorkOrder"));

		WebApp.answer(PORTLET + "getWorkOrderList", "<WorkOrders TotalNumberOfRecords=\"1\"><WorkOrder WorkOrderKey=\"WO1\"/></WorkOrders>");
		// The work order list passes through unchanged.
		assertEquals("WO1", xpath(WebApp.mashup(PORTLET + "getWorkOrderList", "<WorkOrder NodeKey=\"Store1\"/>"), "WorkOrder/@WorkOrderKey"));
	}

	/**
	 * The portlet's day and the business day are the store's own, also when the store's date
	 * differs from the server's: the store is put where its date is not the server's today.
	 */
	@Test
	public void storeDayIsTheStoresOwn() throws Exception {
		// Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12, since the sign in Etc zone ids is
		// reversed. The two are 26 hours apart, so their dates always differ and at least one
		// differs from the server's date. Example: if UTC+14 already shares the server's today,
		// UTC-12 is still on the day before.
		String zone = LocalDate.now(ZoneId.of("Etc/GMT-14")).equals(LocalDate.now()) ? "Etc/GMT+12" : "Etc/GMT-14";
		// The offset written into requests matches the chosen zone.
		String offset = zone.equals("Etc/GMT-14") ? "+14:00" : "-12:00";
		// The store's zone reaches the controller as the tail of the store locale code.
		signIn("en_US_" + zone);
		try {
			storeDay(zone, offset);
		} finally {
			// Signing in again with the default locale keeps the extreme zone from reaching later
			// tests.
			signIn(null);
		}
	}

	private static void storeDay(String zone, String offset) throws Exception {
		String storeDay = LocalDate.now(ZoneId.of(zone)).toString();
		// Precondition: the chosen store day must differ from the server's, or the checks below
		// could not tell the two apart.
		assertFalse(storeDay.equals(LocalDate.now().toString()));

		WebApp.forget(PORTLET + "getStoreAppointmentCount");
		Element count = WebApp.mashup(PORTLET + "getStoreAppointmentCount", "<WorkOrderAppointment StoreTimezoneOffset=\"" + offset + "\"/>");
		assertEquals(storeDay + "T00:00:00" + offset, count.getAttribute("FromPromisedApptStartDate"));
		assertEquals(storeDay + "T23:59:59" + offset, count.getAttribute("ToPromisedApptStartDate"));

		WebApp.forget(PORTLET + "getUpcomingAppointmentDetails");
		Element upcoming = WebApp.mashup(PORTLET + "getUpcomingAppointmentDetails", "<WorkOrderAppointment StoreTimezoneOffset=\"" + offset + "\"/>");
		assertEquals(storeDay + "T23:59:59" + offset, upcoming.getAttribute("ToPromisedApptStartDate"));
		String from = upcoming.getAttribute("FromPromisedApptStartDate");
		// The upcoming range starts at now, within 60 seconds of the server's local clock, and
		// ends at the store day's last second.
		assertTrue(from, Math.abs(java.time.Duration.between(LocalDateTime.parse(from), LocalDateTime.now()).getSeconds()) < 60);

		WebApp.answer(APPT + "change-store.getServiceAvailabilityAndBusinessHours", "<ResourcePools/>");
		// The request has no BusinessDay, so the calendar's FromDate must fall back to the store's
		// today rather than the server's.
		WebApp.mashup(APPT + "change-store.getServiceAvailabilityAndBusinessHours", "<ResourcePool Node=\"Store1\" BusinessCalendarKey=\"CAL-1\"/>");
		assertEquals(storeDay, call(CALENDAR).getAttribute("FromDate"));
	}

	// --- Change store ---

	@Test
	public void changeStore() throws Exception {
		WebApp.answer(APPT + "change-store.getCurrentStoreDetails", "<Organization OrganizationCode=\"Store1\" CapacityOrganizationCode=\"Matrix-R\""
				+ " BusinessCalendarKey=\"CAL-1\"><Node ShipNode=\"Store1\"/></Organization>");
		WebApp.answer(APPT + "change-store.getServiceAvailabilityAndBusinessHours", "<ResourcePools><ResourcePool ResourcePoolId=\"INSTALL\"/></ResourcePools>");
		WebApp.answer(CALENDAR, "<Calendars><Calendar><Dates><Date Date=\"2024-05-06\" EarliestShiftStartTime=\"09:00:00\" LastShiftEndTime=\"18:00:00\"/>"
				+ "</Dates></Calendar></Calendars>");
		// A non-empty resource-pool answer makes the service available. The calendar date answered
		// gives the shift times. The calendar request covers just the BusinessDay, as both
		// FromDate and ToDate.
		Element store = WebApp.mashup(APPT + "change-store.getCurrentStoreDetails", "<Organization OrganizationCode=\"Store1\" BusinessDay=\"2024-05-06\">"
				+ "<ServiceSkills><ServiceSkill SkillCode=\"INSTALL\"/></ServiceSkills></Organization>");
		Element node = SCXmlUtil.getChildElement(store, "Node");
		assertEquals("Y", node.getAttribute("ServiceAvailable"));
		assertEquals("09:00:00", node.getAttribute("EarliestShiftStartTime"));
		assertEquals("18:00:00", node.getAttribute("LastShiftEndTime"));
		Element calendar = call(CALENDAR);
		assertEquals("CAL-1", calendar.getAttribute("CalendarKey"));
		assertEquals("2024-05-06", calendar.getAttribute("FromDate"));
		assertEquals("2024-05-06", calendar.getAttribute("ToDate"));

		// The stores around, nearest first, without the current store; only the first page gets availability.
		BackendDouble.clear(CALENDAR);
		// The answer includes the current store, Store1, at distance 0, between two other stores.
		WebApp.answer(APPT + "change-store.getSurroundingNodeList", "<GetSurroundingNodeList><NodeList TotalNumberOfRecords=\"3\">"
				+ "<Node ShipNode=\"Store2\" DistanceFromShipToAddress=\"12.5\"><Organization OrganizationCode=\"Store2\" BusinessCalendarKey=\"CAL-2\"/></Node>"
				+ "<Node ShipNode=\"Store1\" DistanceFromShipToAddress=\"0\"><Organization OrganizationCode=\"Store1\" BusinessCalendarKey=\"CAL-1\"/></Node>"
				+ "<Node ShipNode=\"Store3\" DistanceFromShipToAddress=\"3.2\"><Organization OrganizationCode=\"Store3\" BusinessCalendarKey=\"CAL-3\"/></Node>"
				+ "</NodeList></GetSurroundingNodeList>");
		Element around = WebApp.mashup(APPT + "change-store.getSurroundingNodeList", "<GetSurroundingNodeList InitialPageSize=\"1\" BusinessDay=\"2024-05-06\""
				+ " DistanceToConsider=\"50\"/>");
		Element nodeList = SCXmlUtil.getChildElement(around, "NodeList");
		// Removing Store1 drops the count from 3 to 2 and sets CurrentNodeExcludedFromSearch.
		assertEquals("2", nodeList.getAttribute("TotalNumberOfRecords"));
		assertEquals("Y", nodeList.getAttribute("CurrentNodeExcludedFromSearch"));
		List<Element> nodes = SCXmlUtil.getChildrenList(nodeList);
		// Nodes are sorted by distance, so Store3 at 3.2 comes before Store2 at 12.5. With
		// InitialPageSize 1, only Store3 gets availability and shift times, and the only calendar
		// call uses CAL-3.
		assertEquals("Store3", nodes.get(0).getAttribute("ShipNode"));
		assertEquals("Y", nodes.get(0).getAttribute("ServiceAvailable"));
		assertEquals("09:00:00", nodes.get(0).getAttribute("EarliestShiftStartTime"));
		assertEquals("Store2", nodes.get(1).getAttribute("ShipNode"));
		assertFalse(nodes.get(1).hasAttribute("ServiceAvailable"));
		assertEquals("CAL-3", call(CALENDAR).getAttribute("CalendarKey"));

		// The distance unit with its description.
		WebApp.answer(APPT + "change-store.getDistanceUOM", "<Rules RuleSetFieldName=\"DISTANCE_UOM\" RuleSetValue=\"KM\"/>");
		WebApp.answer("WSCdataprovider_getUOMList", "<UomList><Uom UomType=\"DIMENSION\" Uom=\"KM\" UomDescription=\"Kilometers\"/></UomList>");
		// The rule value KM is looked up in the UOM list, and its description is added as
		// DistanceUOMDesc.
		assertEquals("Kilometers", WebApp.mashup(APPT + "change-store.getDistanceUOM", "<Rules RuleSetFieldName=\"DISTANCE_UOM\"/>")
				.getAttribute("DistanceUOMDesc"));
	}

	/** No resource pool: the service is not available; no calendar key: no shift times and no calendar call. */
	@Test
	public void serviceNotAvailable() throws Exception {
		WebApp.answer(APPT + "change-store.getServiceAvailabilityAndBusinessHours", "<ResourcePools/>");
		// The request has no BusinessCalendarKey, so no calendar call is made.
		Element node = WebApp.mashup(APPT + "change-store.getServiceAvailabilityAndBusinessHours", "<ResourcePool Node=\"Store4\" BusinessDay=\"2024-05-06\"/>");
		assertEquals("Node", node.getNodeName());
		// With an empty pool list the service is unavailable. The output is a Node element named
		// after the request's Node.
		assertEquals("N", node.getAttribute("ServiceAvailable"));
		assertEquals("Store4", node.getAttribute("ShipNode"));
		assertFalse(node.hasAttribute("EarliestShiftStartTime"));
		assertEquals(0, BackendDouble.calls(CALENDAR).size());
	}

	// --- Alerts ---

	@Test
	public void alerts() throws Exception {
		// Seven alerts of the other type are answered but not counted.
		WebApp.answer("alerts_getAlertStatisticsForUser", "<User><UserAlertInfoList><UserAlertInfo ExceptionType=\"YCD_HOT_PICK\" NumberOfAlerts=\"3\"/>"
				+ "<UserAlertInfo ExceptionType=\"YCD_NEAR_SLA\" NumberOfAlerts=\"5\"/><UserAlertInfo ExceptionType=\"YCD_OTHER\" NumberOfAlerts=\"7\"/>"
				+ "</UserAlertInfoList></User>");
		Element stats = WebApp.mashup("alerts_getAlertStatisticsForUser", "<User Loginid=\"store1\"/>");
		assertEquals("3", stats.getAttribute("NoOfPickAlerts"));
		assertEquals("5", stats.getAttribute("NoOfSlaAlerts"));
		// Only pick and SLA alerts make up the total: 3 + 5 = 8.
		assertEquals("8", stats.getAttribute("TotalAlerts"));

		WebApp.answer("getUserQueuesForAlerts", "<User><QueueSubscriptionList><QueueSubscription QueueKey=\"Q1\"/></QueueSubscriptionList></User>");
		WebApp.answer("alerts_getExceptionListOnLoad", "<InboxList TotalNumberOfRecords=\"3\"><Inbox InboxKey=\"I1\" ExceptionType=\"YCD_HOT_PICK\"/>"
				+ "<Inbox InboxKey=\"I2\" ExceptionType=\"YCD_OTHER\"/><Inbox InboxKey=\"I3\" ExceptionType=\"YCD_NEAR_SLA\"/></InboxList>");
		Element onLoad = WebApp.mashup("alerts_getExceptionListOnLoad", "<Inbox ActiveFlag=\"Y\"/>");
		// The other type's inbox I2 is dropped on load, so the count goes from 3 to 2 and I3 moves
		// to second place.
		assertEquals("2", onLoad.getAttribute("TotalNumberOfRecords"));
		assertEquals("I3", xpath(onLoad, "Inbox[2]/@InboxKey"));

		WebApp.answer("alerts_getExceptionList", "<InboxList><Inbox InboxKey=\"I1\" ShipmentKey=\"S1\"/><Inbox InboxKey=\"I3\" ShipmentKey=\"S3\"/></InboxList>");
		// Shipments come back in the reverse order of the inboxes. Each is matched to its inbox by
		// ShipmentKey, so I1 still gets 100001.
		WebApp.answer("getShipmentListForExceptions", "<Shipments><Shipment ShipmentKey=\"S3\" ShipmentNo=\"100003\"/>"
				+ "<Shipment ShipmentKey=\"S1\" ShipmentNo=\"100001\"/></Shipments>");
		Element inbox = WebApp.mashup("alerts_getExceptionList", "<Inbox ActiveFlag=\"Y\"><ComplexQuery><Or/></ComplexQuery></Inbox>");
		assertEquals("100001", xpath(inbox, "Inbox[1]/Shipment/@ShipmentNo"));
		assertEquals("100003", xpath(inbox, "Inbox[2]/Shipment/@ShipmentNo"));
		Element shipmentQuery = call("getShipmentListForExceptions");
		// The shipment query gets one Or expression per inbox shipment key, in inbox order, so S3
		// is second.
		assertEquals("S3", xpath(shipmentQuery, "ComplexQuery/Or/Exp[2]/@Value"));

		// Due three hours and thirty seconds from now. The extra seconds keep the remaining time
		// at 3 hours while the request runs, and the test expects the 600 threshold's text and
		// image rather than the 120 one's.
		long due = System.currentTimeMillis() + 3 * 3600 * 1000L + 30000;
		WebApp.answer("getUserQueues", "<User><QueueSubscriptionList><QueueSubscription QueueKey=\"Q1\"/></QueueSubscriptionList></User>");
		WebApp.answer("alerts_getExceptionListForStore", "<InboxList><Inbox InboxKey=\"I1\" ShipmentKey=\"S1\"/><Inbox InboxKey=\"I4\"/></InboxList>");
		WebApp.answer("alertDetails_getShipmentDetails", "<Shipment ShipmentKey=\"S1\" DeliveryMethod=\"PICK\" ExpectedShipmentDate=\""
				+ java.time.Instant.ofEpochMilli(due).toString() + "\"/>");
		WebApp.answer("common_getCommonCodeListForDueInThresholds", "<CommonCodeList>"
				+ "<CommonCode CodeValue=\"120\" CodeShortDescription=\"Due soon\" CodeLongDescription=\"soon.png\"/>"
				+ "<CommonCode CodeValue=\"600\" CodeShortDescription=\"Due today\" CodeLongDescription=\"today.png\"/></CommonCodeList>");
		Element store = WebApp.mashup("alerts_getExceptionListForStore", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><Inbox ActiveFlag=\"Y\">"
				+ "<ComplexQuery><Or/></ComplexQuery></Inbox></Input></API></Page>");
		Element shipment = SCXmlUtil.getXpathElement(store, "Output/InboxList/Inbox[1]/Shipment");
		assertEquals("false", shipment.getAttribute("IsOverdue"));
		assertEquals("3 hours", shipment.getAttribute("TimeRemaining"));
		assertEquals("Due today", shipment.getAttribute("ImageAltText"));
		assertEquals("today.png", shipment.getAttribute("ImageUrl"));
		// I4 has no ShipmentKey, so its inbox gets no Shipment element.
		assertNull(SCXmlUtil.getXpathElement(store, "Output/InboxList/Inbox[2]/Shipment"));
	}

	/** The inbox lists ask for the user's queues and what is assigned to the user. */
	@Test
	public void exceptionsOfUsersQueuesAndOwn() throws Exception {
		// The on-load list and the store list use separate queue lookups, answered differently so
		// the test can tell which one each list used.
		WebApp.answer("getUserQueuesForAlerts", "<User><QueueSubscriptionList><QueueSubscription QueueKey=\"Q1\"/>"
				+ "<QueueSubscription QueueKey=\"Q2\"/></QueueSubscriptionList></User>");
		WebApp.answer("getUserQueues", "<User><QueueSubscriptionList><QueueSubscription QueueKey=\"Q3\"/></QueueSubscriptionList></User>");
		WebApp.forget("alerts_getExceptionList");
		WebApp.forget("alerts_getExceptionListForStore");
		WebApp.answer("getShipmentListForExceptions", "<Shipments/>");
		// Without answers the server stand-in answers the query, so the output shows the query sent.
		Element query = WebApp.mashup("alerts_getExceptionList", "<Inbox><ComplexQuery><Or/></ComplexQuery></Inbox>");
		// One QueueKey expression per subscribed queue, in order, and one AssignedToUserKey
		// expression with the signed-in user's key.
		assertEquals("Q1", xpath(query, "ComplexQuery/Or/Exp[@Name='QueueKey'][1]/@Value"));
		assertEquals("Q2", xpath(query, "ComplexQuery/Or/Exp[@Name='QueueKey'][2]/@Value"));
		assertEquals("U-store1", xpath(query, "ComplexQuery/Or/Exp[@Name='AssignedToUserKey']/@Value"));

		WebApp.forget("alerts_getExceptionListOnLoad");
		Element onLoad = WebApp.mashup("alerts_getExceptionListOnLoad", "<Inbox/>");
		// With no answer the on-load list reports zero records.
		assertEquals("0", onLoad.getAttribute("TotalNumberOfRecords"));

		Element page = WebApp.mashup("alerts_getExceptionListForStore", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><Inbox>"
				+ "<ComplexQuery><Or/></ComplexQuery></Inbox></Input></API></Page>");
		// The store list puts the query under Output/Inbox and uses its own queue lookup, hence
		// Q3.
		assertEquals("Q3", xpath(page, "Output/Inbox/ComplexQuery/Or/Exp[@Name='QueueKey']/@Value"));
	}

	/** A shipment past due: overdue, with the overdue image and the localised text. */
	@Test
	public void overdueAlert() throws Exception {
		WebApp.answer("getUserQueues", "<User><QueueSubscriptionList/></User>");
		WebApp.answer("alerts_getExceptionListForStore", "<InboxList><Inbox InboxKey=\"I1\" ShipmentKey=\"S1\"/></InboxList>");
		// The expected shipment date is already past when the test runs, so the shipment counts as
		// overdue.
		WebApp.answer("alertDetails_getShipmentDetails", "<Shipment ShipmentKey=\"S1\" DeliveryMethod=\"SHP\" ExpectedShipmentDate=\"2024-05-06T09:00:00Z\"/>");
		Element page = WebApp.mashup("alerts_getExceptionListForStore", "<Page PageNumber=\"1\" PageSize=\"10\"><API><Input><Inbox>"
				+ "<ComplexQuery><Or/></ComplexQuery></Inbox></Input></API></Page>");
		Element shipment = SCXmlUtil.getXpathElement(page, "Output/InboxList/Inbox/Shipment");
		assertEquals("true", shipment.getAttribute("IsOverdue"));
		assertEquals("Overdue", shipment.getAttribute("TimeRemaining"));
		assertEquals("Overdue", shipment.getAttribute("ImageAltText"));
		// An overdue shipment gets a fixed image path; no threshold codes are answered here.
		assertEquals("wsc/resources/css/icons/images/timeOverdue.png", shipment.getAttribute("ImageUrl"));
	}

	// --- Manager dashboard ---

	@Test
	public void managerDashboardCommonCodes() throws Exception {
		WebApp.answer("managerDashboard_getThresholdCommonCodeList", "<CommonCodeList>"
				+ "<CommonCode CodeType=\"YCD_TIME_RMN_THRSH\" CodeName=\"RED\" CodeValue=\"60\" CodeShortDescription=\"Soon\" CodeLongDescription=\"Due soon\"/>"
				+ "<CommonCode CodeType=\"YCD_OTHER\" CodeName=\"BLUE\" CodeValue=\"1\"/>"
				+ "<CommonCode CodeType=\"YCD_TIME_RMN_SFS\" CodeValue=\"120\"/></CommonCodeList>");
		// The YCD_OTHER code is dropped. The two other codes are kept, in answer order.
		Element codes = WebApp.mashup("managerDashboard_getThresholdCommonCodeList", "<CommonCode CallingOrganizationCode=\"Matrix-R\"/>");
		List<Element> list = SCXmlUtil.getChildrenList(codes);
		assertEquals(2, list.size());
		// The CodeName is lowercased into the CSS class: RED gives red.
		assertEquals("red", list.get(0).getAttribute("CssClassName"));
		assertEquals("Soon", list.get(0).getAttribute("NonLocalizedCodeShortDescription"));
		assertEquals("Due soon", list.get(0).getAttribute("NonLocalizedCodeLongDescription"));
		// A code without a CodeName gets the default class.
		assertEquals("defaultRegionCssClazz", list.get(1).getAttribute("CssClassName"));
		assertEquals("", list.get(1).getAttribute("NonLocalizedCodeShortDescription"));
		// A missing description still yields the NonLocalized attribute, empty for the short one.
		assertNotNull(list.get(1).getAttributeNode("NonLocalizedCodeLongDescription"));
	}
}
