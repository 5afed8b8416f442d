/*
 * Drives the container pack and unpack flows of the web application end to end. Each test scripts
 * backend answers by id through WebApp.answer, then runs a mashup or the unpack wizard with an XML
 * input. It then checks both the returned XML and the backend inputs that BackendDouble recorded
 * for the calls the flow made. The application is started and signed in once for the class, and
 * before each test the recorded calls are cleared and the complete item list is answered with one
 * model item whose values are Red and Large, so every flow has variation attributes to merge. Many
 * flows run twice, under the plain id and under the ISE-prefixed store-view id, sharing the same
 * answer and check helpers.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/** Container pack and unpack, with the store-view twins of the pack screens. */
public class PackTest {

	/**
	 * Prefix of the store-view twins: ISE + "getShipmentByItem" names the store-view version of a
	 * pack mashup or backend call, and the loops below pass it as the second prefix after the
	 * empty string.
	 */
	private static final String ISE = "store.views.shipment.containerpack.";

	/** The inputs of the calls of the backend id (answered by BackendDouble, see mashups/packtest_mashups.xml), oldest first. */
	private static List<Element> sent(String mashupId) {
		// Returns the recorded inputs in call order. Tests index the result with get(0), so a flow
		// that never made the call fails with an exception rather than an assertion message, and
		// size() counts every call made since the last clear.
		return BackendDouble.calls(mashupId);
	}

	/**
	 * Reads one attribute by XPath relative to e; the assertNull checks throughout rely on an
	 * absent attribute coming back as null.
	 */
	private static String at(Element e, String xpath) {
		return SCXmlUtil.getXpathAttribute(e, xpath);
	}

	/**
	 * Number of elements the XPath matches under e; a count of 0 is how the tests check that an
	 * element was stripped or never added.
	 */
	private static int count(Element e, String xpath) {
		return SCXmlUtil.getElements(e, xpath).size();
	}

	/**
	 * Tests answer a backend id with this where the flow is expected not to use that answer, then
	 * check that the output shows no trace of it.
	 */
	private static String errors(String code) {
		return "<Errors><Error ErrorCode=\"" + code + "\"/></Errors>";
	}

	// A model item (T-shirt) with two distinct attributes, as the complete item list answers it
	private static final String VARIANT_ITEM = "<ItemList><Item ItemID=\"PK-TEE\" UnitOfMeasure=\"EACH\"><ItemAttributeGroupTypeList>"
			+ "<ItemAttributeGroupType ItemAttributeGroupType=\"DISTINCT_ATTRIBUTES\"><ItemAttributeGroupList><ItemAttributeGroup><ItemAttributeList>"
			+ "<ItemAttribute><Attribute AttributeID=\"COLOR\" ShortDescription=\"Color\"/><AssignedValueList><AssignedValue ShortDescription=\"Red\"/></AssignedValueList></ItemAttribute>"
			+ "<ItemAttribute><Attribute AttributeID=\"SIZE\" ShortDescription=\"Size\"/><AssignedValueList><AssignedValue ShortDescription=\"Large\"/></AssignedValueList></ItemAttribute>"
			+ "</ItemAttributeList></ItemAttributeGroup></ItemAttributeGroupList></ItemAttributeGroupType></ItemAttributeGroupTypeList></Item></ItemList>";

	/**
	 * Reused in several line answers; with VARIANT_ITEM answered for the complete item list, a
	 * line carrying it is expected to gain an attribute list (Red, Large) and VariationAttrs "Red
	 * | Large".
	 */
	private static final String MODEL_ITEM_DETAILS = "<ItemDetails ItemID=\"PK-TEE\" UnitOfMeasure=\"EACH\"><ClassificationCodes Model=\"PK-TEE-MODEL\"/></ItemDetails>";

	// Two lines of a shipment: a model item with a pack and a gift instruction, and a plain cap
	private static final String LINES = "<ShipmentLines>"
			+ "<ShipmentLine ShipmentLineKey=\"PK-L1\" ItemID=\"PK-TEE\" Quantity=\"3\"><OrderLine><Instructions>"
			+ "<Instruction InstructionType=\"PACK\" InstructionText=\"Wrap in tissue\"/><Instruction InstructionType=\"GIFT\" InstructionText=\"Happy birthday\"/>"
			+ "</Instructions>" + MODEL_ITEM_DETAILS + "</OrderLine></ShipmentLine>"
			+ "<ShipmentLine ShipmentLineKey=\"PK-L2\" ItemID=\"PK-CAP\" Quantity=\"1\"><OrderLine><ItemDetails ItemID=\"PK-CAP\" UnitOfMeasure=\"EACH\"/></OrderLine></ShipmentLine>"
			+ "</ShipmentLines>";

	/**
	 * Container PK-C2 holds 2 of PK-L1 and nothing of PK-L2, so after the merge only the first
	 * shipment line should carry a ContainerDetail, with key PK-CD1.
	 */
	private static final String CONTAINER_DETAILS = "<Container ShipmentContainerKey=\"PK-C2\"><ContainerDetails>"
			+ "<ContainerDetail ContainerDetailsKey=\"PK-CD1\" ShipmentLineKey=\"PK-L1\" Quantity=\"2\"/></ContainerDetails></Container>";

	/**
	 * PK-1 carries tracking number 1ZPK1, which the tracking answer below knows, and PK-2 has
	 * none, so only the first container should get a URL.
	 */
	private static final String CONTAINERS = "<Containers><Container ContainerNo=\"PK-1\" TrackingNo=\"1ZPK1\"/><Container ContainerNo=\"PK-2\"/></Containers>";

	@BeforeClass
	public static void start() throws Exception {
		// Static and run once for the whole class, so all tests share one running application and
		// one signed-in session; only backend state is reset per test.
		WebApp.start();
		WebApp.signIn();
	}

	@Before
	public void forgetCalls() throws Exception {
		// Tests assert exact call counts such as sizes of 1 or 0, which hold only if the calls
		// recorded by earlier tests are cleared first.
		BackendDouble.clear();
		// Answered before every test because the variation attributes asserted in many flows (Red,
		// Large, "Red | Large") come from this complete item list answer.
		WebApp.answer("common_getCompleteItemList", VARIANT_ITEM);
	}

	// A scanned barcode or item finds the shipment to pack

	@Test
	public void scanFindsTheShipmentToPack() throws Exception {
		// The single translation supplies ItemID PK-TEE, UOM EACH and quantity 2, which are
		// expected to be copied onto the found shipment next to its key PK-S1.
		WebApp.answer("pack_getShipmentByItem", "<BarCode><Translations TotalNumberOfRecords=\"1\"><Translation>"
				+ "<ItemContextualInfo ItemID=\"PK-TEE\" InventoryUOM=\"EACH\" Quantity=\"2\"/></Translation></Translations></BarCode>");
		WebApp.answer("pack_getShipmentForPackItem", "<Shipments><Shipment ShipmentKey=\"PK-S1\" ShipmentNo=\"1001\"/></Shipments>");
		Element out = WebApp.mashup("pack_getShipmentByItem", "<BarCode BarCodeData=\"0001234\" BarCodeType=\"Item\"/>");
		assertEquals("PK-S1", at(out, "Shipment/@ShipmentKey"));
		assertEquals("PK-TEE", at(out, "Shipment/@ItemID"));
		assertEquals("EACH", at(out, "Shipment/@UnitOfMeasure"));
		assertEquals("2", at(out, "Shipment/@Quantity"));
		// A successful lookup leaves no ErrorCode on the output root.
		assertNull(at(out, "@ErrorCode"));

		// store view: a barcode without a translation is looked up as an item, quantity 1
		WebApp.answer(ISE + "getShipmentByItem", "<BarCode><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		// With zero translations the store view falls back to an item list lookup using the
		// scanned data itself, PK-MUG, as the ItemID; the recorded input below proves it.
		WebApp.answer("store.views.common.outboundShipment.getItemListForAnItem", "<ItemList><Item ItemID=\"PK-MUG\" UnitOfMeasure=\"EACH\"/></ItemList>");
		WebApp.answer("store.views.common.outboundShipment.getShipmentForPackItem", "<Shipments><Shipment ShipmentKey=\"PK-S1B\"/></Shipments>");
		out = WebApp.mashup(ISE + "getShipmentByItem", "<BarCode BarCodeData=\"PK-MUG\"/>");
		assertEquals("PK-MUG", at(sent("store.views.common.outboundShipment.getItemListForAnItem").get(0), "@ItemID"));
		assertEquals("PK-S1B", at(out, "Shipment/@ShipmentKey"));
		assertEquals("PK-MUG", at(out, "Shipment/@ItemID"));
		// No translation supplied a quantity, so the store view is expected to default it to 1.
		assertEquals("1", at(out, "Shipment/@Quantity"));
	}

	@Test
	public void scanSaysWhyNoShipmentComes() throws Exception {
		// Two translation records make the barcode ambiguous; the flow is expected to stop with
		// MultipleItemsFound and return no Shipment element at all.
		WebApp.answer("pack_getShipmentByItem", "<BarCode><Translations TotalNumberOfRecords=\"2\">"
				+ "<Translation><ItemContextualInfo ItemID=\"PK-A\"/></Translation><Translation><ItemContextualInfo ItemID=\"PK-B\"/></Translation>"
				+ "</Translations></BarCode>");
		Element out = WebApp.mashup("pack_getShipmentByItem", "<BarCode BarCodeData=\"0005\"/>");
		assertEquals("MultipleItemsFound", at(out, "@ErrorCode"));
		assertEquals(0, count(out, "Shipment"));

		// no translation and no item of that ID
		WebApp.answer("pack_getShipmentByItem", "<BarCode><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		// An empty item list for the fallback lookup gives ItemNotFound; the recorded input shows
		// the scanned data PK-NONE was sent as the ItemID.
		WebApp.answer("pack_getItemList", "<ItemList/>");
		out = WebApp.mashup("pack_getShipmentByItem", "<BarCode BarCodeData=\"PK-NONE\"/>");
		assertEquals("PK-NONE", at(sent("pack_getItemList").get(0), "@ItemID"));
		assertEquals("ItemNotFound", at(out, "@ErrorCode"));

		// an item that no shipment waits for
		WebApp.answer("pack_getItemList", "<ItemList><Item ItemID=\"PK-CAP\" UnitOfMeasure=\"EACH\"/></ItemList>");
		// The item is found this time but the shipment lookup returns no Shipment, so the code
		// becomes ShipmentNotFoundForItemPack.
		WebApp.answer("pack_getShipmentForPackItem", "<Shipments/>");
		out = WebApp.mashup("pack_getShipmentByItem", "<BarCode BarCodeData=\"PK-CAP\"/>");
		assertEquals("ShipmentNotFoundForItemPack", at(out, "@ErrorCode"));

		// The store view, with one valid translation but no waiting shipment, reports the same
		// case with an ApiError_ prefix on the code.
		WebApp.answer("store.views.common.outboundShipment.getShipmentForPackItem", "<Shipments/>");
		WebApp.answer(ISE + "getShipmentByItem", "<BarCode><Translations TotalNumberOfRecords=\"1\"><Translation>"
				+ "<ItemContextualInfo ItemID=\"PK-CAP\" InventoryUOM=\"EACH\" Quantity=\"1\"/></Translation></Translations></BarCode>");
		out = WebApp.mashup(ISE + "getShipmentByItem", "<BarCode BarCodeData=\"0006\"/>");
		assertEquals("ApiError_ShipmentNotFoundForItemPack", at(out, "@ErrorCode"));
	}

	// Lines to pack with packing instructions, container detail and variation

	@Test
	public void linesToPackCarryInstructionsContainerDetailAndVariation() throws Exception {
		// The lines answer is merged with the details of container PK-C2 from the second answer,
		// and assertLinesToPack checks the instructions, container detail and attributes on the
		// merged result.
		WebApp.answer("containerPack_getShipmentLinesToPack", LINES);
		WebApp.answer("containerPack_getShipmentContainerDetails", CONTAINER_DETAILS);
		Element out = WebApp.mashup("containerPack_getShipmentLinesToPack", "<ShipmentLine ShipmentKey=\"PK-S2\" ShipmentContainerKey=\"PK-C2\"/>");
		assertLinesToPack(out, true);
		// The variation is the assigned values' short descriptions joined with " | " in attribute
		// order: COLOR gives Red, then SIZE gives Large.
		assertEquals("Red | Large", at(out, "ShipmentLine[1]/OrderLine/@VariationAttrs"));
		// The cap has no model classification in its item details, so it gets no variation.
		assertNull(at(out, "ShipmentLine[2]/OrderLine/@VariationAttrs"));

		// the paginated pack screen, asked for the packing instructions
		WebApp.answer("pack_getShipmentLinesToPack", LINES);
		// The paginated form wraps the input in Page/API/Input and returns lines under
		// Output/ShipmentLines; StampPackingInstruction Y turns on copying of the PACK
		// instruction.
		out = WebApp.mashup("pack_getShipmentLinesToPack", "<Page PageNumber=\"1\" PageSize=\"20\"><API><Input>"
				+ "<ShipmentLine ShipmentKey=\"PK-S2\" ShipmentContainerKey=\"PK-C2\" StampPackingInstruction=\"Y\"/></Input></API></Page>");
		assertLinesToPack(SCXmlUtil.getXpathElement(out, "Output/ShipmentLines"), true);
		// Both distinct attributes of the model item, COLOR and SIZE, become Attribute elements.
		assertEquals(2, count(out, "Output/ShipmentLines/ShipmentLine[1]/OrderLine/ItemDetails/AttributeList/Attribute"));

		// store view
		WebApp.answer(ISE + "getContainerShipmentLines", LINES);
		// The store view reads container details through the shipment summary's id, so that is the
		// id answered here rather than the container pack one.
		WebApp.answer("store.views.shipment.summary.getShipmentContainerDetails", CONTAINER_DETAILS);
		out = WebApp.mashup(ISE + "getContainerShipmentLines", "<ShipmentLine ShipmentKey=\"PK-S2\" ShipmentContainerKey=\"PK-C2\"/>");
		assertLinesToPack(out, true);
		assertEquals("Red | Large", at(out, "ShipmentLine[1]/OrderLine/@VariationAttrs"));
	}

	/**
	 * Shared checks of the merged lines. PK-L1 keeps only its PACK instruction, not the GIFT one,
	 * so exactly one Instruction, while PK-L2 gets no instructions, container detail or attribute
	 * list. With withInstructions false the first shipment line must have no Instruction; every
	 * caller here passes true.
	 */
	private static void assertLinesToPack(Element lines, boolean withInstructions) {
		assertEquals(withInstructions ? 1 : 0, count(lines, "ShipmentLine[1]/PackingInstructions/Instruction"));
		if (withInstructions) {
			assertEquals("Wrap in tissue", at(lines, "ShipmentLine[1]/PackingInstructions/Instruction/@InstructionText"));
		}
		// PK-L2 has no instructions at all, so even the PackingInstructions wrapper must be
		// absent.
		assertEquals(0, count(lines, "ShipmentLine[2]/PackingInstructions"));
		assertEquals("PK-CD1", at(lines, "ShipmentLine[1]/ContainerDetail/@ContainerDetailsKey"));
		assertEquals(0, count(lines, "ShipmentLine[2]/ContainerDetail"));
		// Attribute[1] is COLOR, whose assigned short description is Red.
		assertEquals("Red", at(lines, "ShipmentLine[1]/OrderLine/ItemDetails/AttributeList/Attribute[1]/@Value"));
		assertEquals(0, count(lines, "ShipmentLine[2]/OrderLine/ItemDetails/AttributeList"));
	}

	@Test
	public void packScreenHonoursShortViewAndInstructionFlag() throws Exception {
		// the short view asks only for the lines not yet packed (the backend echoes the query)
		WebApp.forget("pack_getShipmentLinesToPack");
		WebApp.answer("containerPack_getShipmentContainerDetails", CONTAINER_DETAILS);
		Element out = WebApp.mashup("pack_getShipmentLinesToPack", "<Page><API><Input>"
				+ "<ShipmentLine ShipmentKey=\"PK-S3\" ShipmentContainerKey=\"PK-C3\" View=\"short\" StampPackingInstruction=\"N\"/></Input></API></Page>");
		// The echoed query is the ShipmentLine the flow actually sent, which makes its rewriting
		// visible to the assertions below.
		Element query = SCXmlUtil.getXpathElement(out, "Output/ShipmentLine");
		// The short view is expected to add IsPackComplete Y with query type NE, so lines already
		// fully packed are left out.
		assertEquals("Y", at(query, "@IsPackComplete"));
		assertEquals("NE", at(query, "@IsPackCompleteQryType"));
		assertEquals("PK-S3", at(query, "@ShipmentKey"));
		// View, StampPackingInstruction and ShipmentContainerKey are screen parameters the
		// assertions expect removed before the backend call.
		assertNull(at(query, "@View"));
		assertNull(at(query, "@StampPackingInstruction"));
		assertNull(at(query, "@ShipmentContainerKey"));

		// without the flag no instructions; without a container no container lookup
		WebApp.answer("pack_getShipmentLinesToPack", LINES);
		// The container details id is answered with an error. With no ShipmentContainerKey in the
		// input, the assertions expect no ContainerDetail, so the flow must not use that answer.
		WebApp.answer("containerPack_getShipmentContainerDetails", errors("PK_NOT_EXPECTED"));
		out = WebApp.mashup("pack_getShipmentLinesToPack", "<Page><API><Input><ShipmentLine ShipmentKey=\"PK-S3\"/></Input></API></Page>");
		// StampPackingInstruction is absent, so no PackingInstructions appear even though PK-L1
		// has a PACK instruction in the answer.
		assertEquals(0, count(out, "Output/ShipmentLines/ShipmentLine/PackingInstructions"));
		assertEquals(0, count(out, "Output/ShipmentLines/ShipmentLine/ContainerDetail"));
		// Attributes are still added when neither the stamp flag nor a container is given.
		assertEquals(2, count(out, "Output/ShipmentLines/ShipmentLine[1]/OrderLine/ItemDetails/AttributeList/Attribute"));

		// the screen without a container still gets instructions and variation
		WebApp.answer("containerPack_getShipmentLinesToPack", LINES);
		// The non-paginated screen copies instructions without any stamp flag, as the check on
		// PK-L1's instruction text shows.
		out = WebApp.mashup("containerPack_getShipmentLinesToPack", "<ShipmentLine ShipmentKey=\"PK-S3\"/>");
		assertEquals("Wrap in tissue", at(out, "ShipmentLine[1]/PackingInstructions/Instruction/@InstructionText"));
		assertEquals("Red | Large", at(out, "ShipmentLine[1]/OrderLine/@VariationAttrs"));
		assertEquals(0, count(out, "ShipmentLine/ContainerDetail"));
	}
	// Scan to pack

	// The shipment's one draft container (no tracking number yet), with 3 of line PK-L4 in it
	private static void answerDraftContainer(String prefix, String flag) throws Exception {
		// Answers for the plain ("") or store-view (ISE) backend ids. The shipment line PK-L4 of
		// item PK-TEE maps to the one container PK-C4, whose existing detail PK-CD4 holds 3.
		WebApp.answer(prefix + "ContainerPacking_getShipmentLineList", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"PK-L4\" ItemID=\"PK-TEE\"/></ShipmentLines>");
		WebApp.answer(prefix + "containerPack_getShipmentContainerList", "<Containers><Container ShipmentContainerKey=\"PK-C4\" ContainerScm=\"PK-SCM4\"/></Containers>");
		WebApp.answer(prefix + "containerpack_getShipmentLineListForItem", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"PK-L4\"><ContainerDetails>"
				+ "<ContainerDetail ContainerDetailsKey=\"PK-CD4\" ShipmentContainerKey=\"PK-C4\" Quantity=\"3\"/></ContainerDetails></ShipmentLine></ShipmentLines>");
		// The change answer's flag is what the scan output is expected to report, so passing a
		// distinct value such as "03" shows the output came from this call.
		WebApp.answer(prefix + "pack_changeShipmentForDraftContainer", "<Shipment ShipmentKey=\"PK-S4\" ShipmentContainerizedFlag=\"" + flag + "\"/>");
	}

	@Test
	public void scannedItemGoesIntoTheDraftContainer() throws Exception {
		answerDraftContainer("", "02");
		WebApp.answer("containerPack_getShipmentDetailsWithContainerInfo", "<Shipment ShipmentKey=\"PK-S4\" ShipmentContainerizedFlag=\"02\"/>");
		Element out = WebApp.mashup("containerPack_getShipmentDetailsWithContainerInfo",
				"<Shipment ShipmentKey=\"PK-S4\" ItemID=\"PK-TEE\" UnitOfMeasure=\"EACH\" Quantity=\"2\"/>");
		// The recorded change input shows how the scan was merged: it targets the existing detail
		// PK-CD4 in container PK-C4 for line PK-L4.
		Element detail = SCXmlUtil.getXpathElement(sent("pack_changeShipmentForDraftContainer").get(0), "Containers/Container/ContainerDetails/ContainerDetail");
		assertEquals("PK-C4", at(detail, "../../@ShipmentContainerKey"));
		assertEquals("PK-CD4", at(detail, "@ContainerDetailsKey"));
		assertEquals("PK-L4", at(detail, "@ShipmentLineKey"));
		// The 3 already in PK-C4 plus the scanned 2 gives 5, which is sent both as Quantity and as
		// QuantityPlaced.
		assertEquals(5.0, Double.parseDouble(at(detail, "@Quantity")), 0);
		assertEquals(5.0, Double.parseDouble(at(detail, "@QuantityPlaced")), 0);
		// Besides the change, the output carries the shipment's lines and its one container.
		assertEquals("PK-L4", at(out, "ShipmentLines/ShipmentLine/@ShipmentLineKey"));
		assertEquals(1, count(out, "Containers/Container"));
		assertEquals("02", at(out, "@ShipmentContainerizedFlag"));

		// store view
		answerDraftContainer(ISE, "03");
		WebApp.answer(ISE + "getShipmentDetailsWithContainerInfo", "<Shipment ShipmentKey=\"PK-S4\" ShipmentContainerizedFlag=\"02\"/>");
		// Without a Quantity the store view adds 1, so 3 plus 1 gives 4. The flag 03 then proves
		// the output came from the change answer, not from the details answer with 02.
		out = WebApp.mashup(ISE + "getShipmentDetailsWithContainerInfo", "<Shipment ShipmentKey=\"PK-S4\" ItemID=\"PK-TEE\" UnitOfMeasure=\"EACH\"/>");
		detail = SCXmlUtil.getXpathElement(sent(ISE + "pack_changeShipmentForDraftContainer").get(0), "Containers/Container/ContainerDetails/ContainerDetail");
		assertEquals("PK-C4", at(detail, "../../@ShipmentContainerKey"));
		assertEquals(4.0, Double.parseDouble(at(detail, "@Quantity")), 0);
		assertEquals("03", at(out, "@ShipmentContainerizedFlag"));
	}

	@Test
	public void scanOpensANewContainerWhenTheLastHasATrackingNumber() throws Exception {
		answerDraftContainer("", "02");
		WebApp.answer("containerPack_getShipmentDetailsWithContainerInfo", "<Shipment ShipmentKey=\"PK-S4\" ShipmentContainerizedFlag=\"01\"/>");
		// Overrides the draft answer: the shipment's only container PK-C4 now has a tracking
		// number, so the scan is expected to go into a new container built from the generated SCM.
		WebApp.answer("containerPack_getShipmentContainerList", "<Containers><Container ShipmentContainerKey=\"PK-C4\" TrackingNo=\"1ZPK4\"/></Containers>");
		WebApp.answer("containerPack_generateSCM", "<SCMs><SCM SCM=\"PK-SCM-NEW\"/></SCMs>");
		Element out = WebApp.mashup("containerPack_getShipmentDetailsWithContainerInfo",
				"<Shipment ShipmentKey=\"PK-S4\" ItemID=\"PK-TEE\" UnitOfMeasure=\"EACH\" Quantity=\"two\"/>");
		Element change = sent("pack_changeShipmentForDraftContainer").get(0);
		assertEquals("PK-SCM-NEW", at(change, "Containers/Container/@ContainerScm"));
		// The new container is sent with neither a container key nor a detail key, identified only
		// by its SCM PK-SCM-NEW.
		assertNull(at(change, "Containers/Container/@ShipmentContainerKey"));
		assertNull(at(change, "Containers/Container/ContainerDetails/ContainerDetail/@ContainerDetailsKey"));
		assertEquals(1.0, Double.parseDouble(at(change, "Containers/Container/ContainerDetails/ContainerDetail/@Quantity")), 0);
		// the container list is read again, and the output holds it once
		assertEquals(1, count(out, "Containers"));
		// The new container's SCM also appears on a Container directly under the output root.
		assertEquals("PK-SCM-NEW", at(out, "Container/@ContainerScm"));

		// without an item the shipment is only shown
		out = WebApp.mashup("containerPack_getShipmentDetailsWithContainerInfo", "<Shipment ShipmentKey=\"PK-S4\"/>");
		// With no ItemID there is nothing to merge, so the change count stays at the 1 from the
		// earlier call and the flag comes from the details answer, 01.
		assertEquals(1, sent("pack_changeShipmentForDraftContainer").size());
		assertEquals("01", at(out, "@ShipmentContainerizedFlag"));
	}

	@Test
	public void registeredBarcodeUpdatesStatusAndContainerList() throws Exception {
		// The registered answer carries status 1100.70.06.50 and one line of the model item. The
		// flow is expected to follow it with a status change to 1100.70.06.70 under
		// PACK_SHIPMENT_COMPLETE.
		String barcode = "<BarCode><Shipment ShipmentKey=\"PK-S5\" ShipmentContainerizedFlag=\"02\" Status=\"1100.70.06.50\">"
				+ "<ShipmentLine ShipmentLineKey=\"PK-L5\"><OrderLine>" + MODEL_ITEM_DETAILS + "</OrderLine></ShipmentLine></Shipment></BarCode>";
		WebApp.answer("containerPack_registerBarcodeForPack", barcode);
		WebApp.answer("containerPack_getShipmentContainerList", "<Containers><Container ShipmentContainerKey=\"PK-C5\"/></Containers>");
		// An empty ShipmentContainerKey means the scan is not into a known container, and the
		// output is expected to include the shipment's container list.
		Element out = WebApp.mashup("containerPack_registerBarcodeForPack",
				"<BarCode BarCodeData=\"PK-TEE\"><ShipmentContextualInfo ShipmentKey=\"PK-S5\" ShipmentContainerKey=\"\"/></BarCode>");
		// Both the plain and the store-view register flows record this status change under the
		// store-view id, which is why the second run expects 2 calls.
		Element status = sent(ISE + "unpack_changeShipmentStatus").get(0);
		assertEquals("PK-S5", at(status, "@ShipmentKey"));
		assertEquals("PACK_SHIPMENT_COMPLETE", at(status, "@TransactionId"));
		assertEquals("1100.70.06.70", at(status, "@BaseDropStatus"));
		assertEquals("PK-C5", at(out, "Containers/Container/@ShipmentContainerKey"));
		assertEquals("Red | Large", at(out, "Shipment/ShipmentLine/OrderLine/@VariationAttrs"));

		// store view, scanned into an existing container: no container list
		WebApp.answer(ISE + "registerBarcodeForPack", barcode);
		out = WebApp.mashup(ISE + "registerBarcodeForPack",
				"<BarCode BarCodeData=\"PK-TEE\"><ShipmentContextualInfo ShipmentKey=\"PK-S5\" ShipmentContainerKey=\"PK-C5\"/></BarCode>");
		assertEquals(2, sent(ISE + "unpack_changeShipmentStatus").size());
		// Scanning into the known container PK-C5 skips the container list, so no Containers
		// element, while the variation is still merged.
		assertEquals(0, count(out, "Containers"));
		assertEquals("Red | Large", at(out, "Shipment/ShipmentLine/OrderLine/@VariationAttrs"));
	}

	@Test
	public void startOverUnpacksEveryContainer() throws Exception {
		// Two containers in the answer; start over is expected to send one unpack per container,
		// in answer order.
		WebApp.answer(ISE + "startOver", "<Containers TotalNumberOfRecords=\"2\"><Container ShipmentContainerKey=\"PK-C6A\"/>"
				+ "<Container ShipmentContainerKey=\"PK-C6B\"/></Containers>");
		WebApp.answer(ISE + "startOver_unpackShipment", "<Shipment ShipmentKey=\"PK-S6\" ShipmentContainerizedFlag=\"01\"/>");
		Element out = WebApp.mashup(ISE + "startOver", "<Container ShipmentKey=\"PK-S6\"/>");
		List<Element> unpacks = sent(ISE + "startOver_unpackShipment");
		assertEquals(2, unpacks.size());
		assertEquals("PK-S6", at(unpacks.get(0), "@ShipmentKey"));
		// Each unpack carries just one container, so the two calls split PK-C6A and PK-C6B.
		assertEquals(1, count(unpacks.get(0), "Containers/Container"));
		assertEquals("PK-C6A", at(unpacks.get(0), "Containers/Container/@ShipmentContainerKey"));
		assertEquals("PK-C6B", at(unpacks.get(1), "Containers/Container/@ShipmentContainerKey"));
		// The output flag comes from the unpack answer.
		assertEquals("01", at(out, "@ShipmentContainerizedFlag"));
	}
	// Pack all remaining quantity into one container

	// Container PK-C7 already holds 3 of PK-L71 and has a tracking number; PK-L73 is fully packed
	private static void answerPackAll(String prefix) throws Exception {
		// Container PK-C7 has tracking number 1ZPK7, which pack-all is expected to void after
		// filling it; its detail PK-CD71 already holds 3 of PK-L71.
		WebApp.answer(prefix + "containerPack_getShipmentContainerDetails", "<Container ShipmentContainerKey=\"PK-C7\" TrackingNo=\"1ZPK7\"><ContainerDetails>"
				+ "<ContainerDetail ContainerDetailsKey=\"PK-CD71\" ShipmentLineKey=\"PK-L71\" QuantityPlaced=\"3\"/></ContainerDetails></Container>");
		// Remaining per line is Quantity minus PlacedQuantity: PK-L71 10-4=6, PK-L72 2-0=2 and
		// PK-L73 1-1=0, so only two lines get details.
		WebApp.answer(prefix + "containerPack_getUnpackedLines", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"PK-L71\" Quantity=\"10\" PlacedQuantity=\"4\"/>"
				+ "<ShipmentLine ShipmentLineKey=\"PK-L72\" Quantity=\"2\" PlacedQuantity=\"0\"/><ShipmentLine ShipmentLineKey=\"PK-L73\" Quantity=\"1\" PlacedQuantity=\"1\"/></ShipmentLines>");
		// Leaving the change id unanswered lets each pack-all test read the change back as its
		// output; the second test reanswers it with an error, then forgets it again.
		WebApp.forget(prefix + "containerPack_packAllChangeShipment");
	}

	/**
	 * Checks of the pack-all change: the container stays open (IsPackProcessComplete N),
	 * ActualWeight is 0, and it holds exactly two details.
	 */
	private static void assertPackedAll(Element change) {
		assertEquals("PK-S7", at(change, "@ShipmentKey"));
		assertEquals("N", at(change, "Containers/Container/@IsPackProcessComplete"));
		assertEquals(0.0, Double.parseDouble(at(change, "Containers/Container/@ActualWeight")), 0);
		assertEquals(2, count(change, "Containers/Container/ContainerDetails/ContainerDetail"));
		assertEquals("PK-CD71", at(change, "Containers/Container/ContainerDetails/ContainerDetail[@ShipmentLineKey='PK-L71']/@ContainerDetailsKey"));
		// PK-L71 keeps detail key PK-CD71 and gets the 3 already in PK-C7 plus its remaining 6,
		// giving 9.
		assertEquals(9.0, Double.parseDouble(at(change, "Containers/Container/ContainerDetails/ContainerDetail[@ShipmentLineKey='PK-L71']/@Quantity")), 0);
		// PK-L72 has no existing detail, so it gets just its remaining 2.
		assertEquals(2.0, Double.parseDouble(at(change, "Containers/Container/ContainerDetails/ContainerDetail[@ShipmentLineKey='PK-L72']/@QuantityPlaced")), 0);
	}

	@Test
	public void packAllFillsOneContainerAndVoidsItsTrackingNumber() throws Exception {
		answerPackAll("");
		// ScacIntegrationRequired Y here, together with PK-C7's tracking number, is the case in
		// which the void of PK-C7's tracking number checked below is expected.
		WebApp.answer("containerPack_packAll", "<Shipment ShipmentKey=\"PK-S7\" ShipmentContainerizedFlag=\"02\" ScacIntegrationRequired=\"Y\"/>");
		// the backend echoes the change, which is the output
		Element out = WebApp.mashup("containerPack_packAll", "<Shipment ShipmentKey=\"PK-S7\"><Containers><Container ShipmentContainerKey=\"PK-C7\"/></Containers></Shipment>");
		assertPackedAll(out);
		assertEquals("PK-C7", at(sent("containerPack_voidTrackingNo").get(0), "@ShipmentContainerKey"));
		assertEquals("PK-S7", at(sent("containerPack_voidTrackingNo").get(0), "@ShipmentKey"));

		// Same flow under the store-view ids, with its own recorded void.
		answerPackAll(ISE);
		WebApp.answer(ISE + "packAll", "<Shipment ShipmentKey=\"PK-S7\" ShipmentContainerizedFlag=\"02\" ScacIntegrationRequired=\"Y\"/>");
		out = WebApp.mashup(ISE + "packAll", "<Shipment ShipmentKey=\"PK-S7\"><Containers><Container ShipmentContainerKey=\"PK-C7\"/></Containers></Shipment>");
		assertPackedAll(out);
		assertEquals("PK-C7", at(sent(ISE + "containerPack_voidTrackingNo").get(0), "@ShipmentContainerKey"));
	}

	@Test
	public void packAllLeavesAPackedShipmentAndANewContainerAlone() throws Exception {
		answerPackAll("");
		// The change id answers with an error. With flag 03 on the pack-all answer, the flow is
		// expected to stop with AlreadyPacked Y and never use the change.
		WebApp.answer("containerPack_packAllChangeShipment", errors("PK_NOT_EXPECTED"));
		WebApp.answer("containerPack_packAll", "<Shipment ShipmentKey=\"PK-S7\" ShipmentContainerizedFlag=\"03\"/>");
		Element out = WebApp.mashup("containerPack_packAll", "<Shipment ShipmentKey=\"PK-S7\"><Containers><Container ShipmentContainerKey=\"PK-C7\"/></Containers></Shipment>");
		assertEquals("Y", at(out, "@AlreadyPacked"));

		// a new container (no key) takes the remaining quantities only, and no tracking number is voided
		WebApp.forget("containerPack_packAllChangeShipment");
		// A container without a key has no existing details to read, so the details id answers
		// with an error that must not reach the output.
		WebApp.answer("containerPack_getShipmentContainerDetails", errors("PK_NOT_EXPECTED"));
		WebApp.answer("containerPack_packAll", "<Shipment ShipmentKey=\"PK-S7\" ShipmentContainerizedFlag=\"01\" ScacIntegrationRequired=\"Y\"/>");
		out = WebApp.mashup("containerPack_packAll", "<Shipment ShipmentKey=\"PK-S7\"><Containers><Container ContainerScm=\"PK-SCM7\"/></Containers></Shipment>");
		assertEquals("PK-SCM7", at(out, "Containers/Container/@ContainerScm"));
		// With no existing detail, PK-L71 gets only its remaining 10-4=6.
		assertEquals(6.0, Double.parseDouble(at(out, "Containers/Container/ContainerDetails/ContainerDetail[@ShipmentLineKey='PK-L71']/@Quantity")), 0);
		assertNull(at(out, "Containers/Container/ContainerDetails/ContainerDetail/@ContainerDetailsKey"));
		// Without a container key there is no tracking number to void, although
		// ScacIntegrationRequired is Y.
		assertEquals(0, sent("containerPack_voidTrackingNo").size());
	}
	// Containers with tracking URLs and weight UOM descriptions

	private static void answerTrackingAndWeightUom() throws Exception {
		// The store locale names weight UOM PKLB and the UOM list describes it. Containers without
		// their own weight UOM are expected to take PKLB, and every container gets its
		// description.
		WebApp.answer("dataprovider_getLocaleListForStore", "<LocaleList><Locale Localecode=\"en_US_EST\" WeightUom=\"PKLB\"/></LocaleList>");
		WebApp.answer("dataprovider_getUOMListForStore", "<UomList><Uom Uom=\"PKLB\" UomDescription=\"Pack pounds\"/></UomList>");
		// The user exit is implemented and returns a URL for TrackingNo 1ZPK1 only, so the
		// container without a tracking number gets none.
		WebApp.answer("unpack_getTrackingNoFromUE", "<InvokeUE IsUserExitImplemented=\"Y\"><XMLData><TrackingNumbers>"
				+ "<TrackingNumber TrackingNo=\"1ZPK1\" RequestNo=\"PK-1\" URL=\"https://track.example/1ZPK1\"/></TrackingNumbers></XMLData></InvokeUE>");
	}

	/**
	 * Shared checks: a URL only on the first container, PKLB filled onto the second, and the
	 * description Pack pounds on both.
	 */
	private static void assertTrackingAndWeightUom(Element containers) {
		assertEquals("https://track.example/1ZPK1", at(containers, "Container[1]/@TrackingNoUrl"));
		assertNull(at(containers, "Container[2]/@TrackingNoUrl"));
		assertEquals("PKLB", at(containers, "Container[2]/@ActualWeightUOM"));
		assertEquals("Pack pounds", at(containers, "Container[1]/@UomDescription"));
		assertEquals("Pack pounds", at(containers, "Container[2]/@UomDescription"));
	}

	@Test
	public void containersShowTrackingUrlAndWeightUom() throws Exception {
		answerTrackingAndWeightUom();
		// The same container data is checked through three forms: plain, paginated under
		// Output/Containers, and store view.
		WebApp.answer("containerPack_getContainersToShip", CONTAINERS);
		assertTrackingAndWeightUom(WebApp.mashup("containerPack_getContainersToShip", "<Container ShipmentKey=\"PK-S8\" isTrackingURLRequired=\"Yes\"/>"));

		WebApp.answer("containerPack_getShipmentContainerList", CONTAINERS);
		Element out = WebApp.mashup("containerPack_getShipmentContainerList", "<Page><API><Input>"
				+ "<Container ShipmentKey=\"PK-S8\" isTrackingURLRequired=\"Yes\"/></Input></API></Page>");
		assertTrackingAndWeightUom(SCXmlUtil.getXpathElement(out, "Output/Containers"));

		WebApp.answer(ISE + "containerPack_getShipmentContainerList", CONTAINERS);
		assertTrackingAndWeightUom(WebApp.mashup(ISE + "containerPack_getShipmentContainerList", "<Container ShipmentKey=\"PK-S8\" isTrackingURLRequired=\"Yes\"/>"));
	}

	@Test
	public void containersToShipAreThoseDueByTomorrowAndUrlsOnlyOnYes() throws Exception {
		answerTrackingAndWeightUom();
		// the backend echoes the query
		WebApp.forget("containerPack_getContainersToShip");
		// The echoed query shows what the flow sent for containers to ship.
		Element query = WebApp.mashup("containerPack_getContainersToShip", "<Container ShipmentKey=\"PK-S8\" isTrackingURLRequired=\"Yes\"/>");
		// Tomorrow's calendar day; adding to DAY_OF_MONTH rolls over month and year ends.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Expected date is tomorrow at midnight with query type LT, so only containers due before
		// tomorrow are asked for.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + "T00:00:00", at(query, "Shipment/@ExpectedShipmentDate"));
		assertEquals("LT", at(query, "Shipment/@ExpectedShipmentDateQryType"));
		// The screen flag isTrackingURLRequired is expected to be removed from the query.
		assertNull(at(query, "@isTrackingURLRequired"));

		// Only the exact value Yes turns on URLs; with Y the user exit must not be used, so
		// answering it with an error must leave the output unchanged.
		WebApp.answer("unpack_getTrackingNoFromUE", errors("PK_NOT_EXPECTED"));
		WebApp.answer("containerPack_getContainersToShip", CONTAINERS);
		Element out = WebApp.mashup("containerPack_getContainersToShip", "<Container ShipmentKey=\"PK-S8\" isTrackingURLRequired=\"Y\"/>");
		assertNull(at(out, "Container[1]/@TrackingNoUrl"));
		assertEquals("Pack pounds", at(out, "Container[1]/@UomDescription"));
	}
	// Weigh, tracking number and label, void a tracking number

	@Test
	public void weighLabelAndVoidTrackingNumber() throws Exception {
		// Runs the same checks for the plain and store-view ids. Backend ids take the prefix
		// directly, while mashup ids use containerPack_ for the plain run and ISE for the store
		// view, e.g. containerPack_updateContainerWeight.
		for (String prefix : new String[] { "", ISE }) {
			String mashupPrefix = prefix.isEmpty() ? "containerPack_" : prefix;
			// weighing: the containerized flag is read again after the weight is saved
			WebApp.answer(mashupPrefix + "updateContainerWeight", "<Shipment ShipmentKey=\"PK-S9\"/>");
			// The flag 03 comes from this re-read after weighing, since the weight update's answer
			// has none.
			WebApp.answer(prefix + "containerPack_getShipmenDetails_AfterWeighing", "<Shipment ShipmentKey=\"PK-S9\" ShipmentContainerizedFlag=\"03\"/>");
			Element out = WebApp.mashup(mashupPrefix + "updateContainerWeight", "<Shipment ShipmentKey=\"PK-S9\"><Containers>"
					+ "<Container ShipmentContainerKey=\"PK-C9\" ActualWeight=\"2.5\"/></Containers></Shipment>");
			assertEquals("03", at(out, "@ShipmentContainerizedFlag"));

			// tracking number and label: the container is pack-complete during the call, then open again
			WebApp.answer(mashupPrefix + "getTrackingNoAndPrintLabel", "<Container ShipmentContainerKey=\"PK-C9\" TrackingNo=\"1ZPK9\"/>");
			out = WebApp.mashup(mashupPrefix + "getTrackingNoAndPrintLabel", "<Container ShipmentKey=\"PK-S9\" ShipmentContainerKey=\"PK-C9\"/>");
			assertEquals("1ZPK9", at(out, "@TrackingNo"));
			// Counts stay per run because each run's backend ids carry its own prefix, even though
			// nothing clears recorded calls between the two runs.
			List<Element> changes = sent(prefix + "pack_changeShipment");
			assertEquals(2, changes.size());
			for (int i = 0; i < 2; i++) {
				assertEquals("PK-S9", at(changes.get(i), "@ShipmentKey"));
				assertEquals("PK-C9", at(changes.get(i), "Containers/Container/@ShipmentContainerKey"));
				// The first change sets IsPackProcessComplete Y on PK-C9 around the label call,
				// and the second sets it back to N.
				assertEquals(i == 0 ? "Y" : "N", at(changes.get(i), "Containers/Container/@IsPackProcessComplete"));
			}

			// void: the tracking number is voided and the container reopened (the backend echoes the change)
			WebApp.forget(mashupPrefix + "voidTrackingNoForContainer");
			out = WebApp.mashup(mashupPrefix + "voidTrackingNoForContainer", "<Shipment ShipmentKey=\"PK-S9\" CallVoidTrackingNo=\"Y\">"
					+ "<Containers><Container ShipmentContainerKey=\"PK-C9\" IsPackProcessComplete=\"Y\"/></Containers></Shipment>");
			// CallVoidTrackingNo Y makes the void happen exactly once, with shipment and container
			// keys.
			List<Element> voids = sent(prefix + "containerPack_voidTrackingNo");
			assertEquals(1, voids.size());
			assertEquals("PK-S9", at(voids.get(0), "@ShipmentKey"));
			assertEquals("PK-C9", at(voids.get(0), "@ShipmentContainerKey"));
			// The echoed change shows the container reopened and the CallVoidTrackingNo request
			// flag stripped.
			assertEquals("N", at(out, "Containers/Container/@IsPackProcessComplete"));
			assertNull(at(out, "@CallVoidTrackingNo"));
		}
	}

	@Test
	public void labelLeavesTheFlagWhenTheOutputSaysOutAndVoidOnlyWhenAsked() throws Exception {
		// An out attribute of Y on the label answer is expected to skip the reopening change,
		// leaving only the first change with Y.
		WebApp.answer("containerPack_getTrackingNoAndPrintLabel", "<Container ShipmentContainerKey=\"PK-C9\" out=\"Y\"/>");
		WebApp.mashup("containerPack_getTrackingNoAndPrintLabel", "<Container ShipmentKey=\"PK-S9\" ShipmentContainerKey=\"PK-C9\"/>");
		assertEquals(1, sent("pack_changeShipment").size());
		assertEquals("Y", at(sent("pack_changeShipment").get(0), "Containers/Container/@IsPackProcessComplete"));

		WebApp.forget("containerPack_voidTrackingNoForContainer");
		Element out = WebApp.mashup("containerPack_voidTrackingNoForContainer", "<Shipment ShipmentKey=\"PK-S9\">"
				+ "<Containers><Container ShipmentContainerKey=\"PK-C9\" IsPackProcessComplete=\"Y\"/></Containers></Shipment>");
		// Without CallVoidTrackingNo no void is made, and the echoed change keeps
		// IsPackProcessComplete Y.
		assertEquals(0, sent("containerPack_voidTrackingNo").size());
		assertEquals("Y", at(out, "Containers/Container/@IsPackProcessComplete"));
	}
	// Delete a container and re-read a shorted line

	@Test
	public void deleteContainerAndReadTheShortedLineAgain() throws Exception {
		for (String prefix : new String[] { "", ISE }) {
			String mashupPrefix = prefix.isEmpty() ? "containerPack_" : prefix;
			// the last packed container goes: the shipment is no longer packed, a new container is offered
			WebApp.answer(mashupPrefix + "deleteContainer", "<Shipment ShipmentKey=\"PK-S10\" ShipmentContainerizedFlag=\"01\" Status=\"1300\"/>");
			WebApp.answer(prefix + "containerPack_getShipmentContainerList", "<Containers><Container ShipmentContainerKey=\"PK-C11\" ContainerScm=\"PK-SCM11\"/></Containers>");
			WebApp.answer(prefix + "containerPack_generateSCM", "<SCMs><SCM SCM=\"PK-SCM10\"/></SCMs>");
			Element out = WebApp.mashup(mashupPrefix + "deleteContainer", "<Shipment ShipmentKey=\"PK-S10\" isDraftContainer=\"N\">"
					+ "<Containers><Container ShipmentContainerKey=\"PK-C10\" Action=\"Delete\"/></Containers></Shipment>");
			// Both runs record this status change under the store-view id; it is cleared at the
			// end of each run so the next run's get(0) reads its own call.
			Element status = sent(ISE + "unpack_changeShipmentStatus").get(0);
			assertEquals("UNDO_PACK_SHMT_COMPLETE", at(status, "@TransactionId"));
			assertEquals("PK-S10", at(status, "@ShipmentKey"));
			// The output lists the containers read again (PK-C11) first and appends the offered
			// new container, with SCM PK-SCM10, second.
			assertEquals("PK-C11", at(out, "Containers/Container[1]/@ShipmentContainerKey"));
			assertEquals("PK-SCM10", at(out, "Containers/Container[2]/@ContainerScm"));
			BackendDouble.clear(ISE + "unpack_changeShipmentStatus");

			// a shorted line is read again with only the detail of the container on screen
			WebApp.answer(mashupPrefix + "getUpdatedShortedLine", "<Shipment ShipmentKey=\"PK-S10\"/>");
			// PK-L10 has details in PK-C10 (1) and PK-C11 (2). Only the detail of the container on
			// screen, PK-C11, is expected back, flattened into a single ContainerDetail with
			// Quantity 2, along with its PACK instruction.
			WebApp.answer(prefix + "pack_getShipmentLineList", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"PK-L10\"><OrderLine><Instructions>"
					+ "<Instruction InstructionType=\"PACK\" InstructionText=\"Bubble wrap\"/></Instructions></OrderLine><ContainerDetails>"
					+ "<ContainerDetail ShipmentContainerKey=\"PK-C10\" Quantity=\"1\"/><ContainerDetail ShipmentContainerKey=\"PK-C11\" Quantity=\"2\"/>"
					+ "</ContainerDetails></ShipmentLine></ShipmentLines>");
			out = WebApp.mashup(mashupPrefix + "getUpdatedShortedLine", "<Shipment ShipmentKey=\"PK-S10\" ShipmentContainerKey=\"PK-C11\">"
					+ "<ShipmentLines><ShipmentLine ShipmentLineKey=\"PK-L10\" ShortageQty=\"1\"/></ShipmentLines></Shipment>");
			assertEquals("PK-L10", at(out, "ShipmentLine/@ShipmentLineKey"));
			assertEquals(0, count(out, "ShipmentLine/ContainerDetails"));
			assertEquals(1, count(out, "ShipmentLine/ContainerDetail"));
			assertEquals("2", at(out, "ShipmentLine/ContainerDetail/@Quantity"));
			assertEquals("Bubble wrap", at(out, "ShipmentLine/PackingInstructions/Instruction/@InstructionText"));
		}
	}

	@Test
	public void deletingADraftContainerOffersNoNewOne() throws Exception {
		// Deleting a draft container (isDraftContainer Y) with an empty container list: no new
		// container is offered, so generateSCM must not be used, and no status change is made.
		WebApp.answer("containerPack_deleteContainer", "<Shipment ShipmentKey=\"PK-S10\" ShipmentContainerizedFlag=\"01\" Status=\"1100.70.06.70\"/>");
		WebApp.answer("containerPack_getShipmentContainerList", "<Containers/>");
		WebApp.answer("containerPack_generateSCM", errors("PK_NOT_EXPECTED"));
		Element out = WebApp.mashup("containerPack_deleteContainer", "<Shipment ShipmentKey=\"PK-S10\" isDraftContainer=\"Y\">"
				+ "<Containers><Container ShipmentContainerKey=\"PK-C10\" Action=\"Delete\"/></Containers></Shipment>");
		assertEquals(0, count(out, "Containers/Container"));
		assertEquals(0, sent(ISE + "unpack_changeShipmentStatus").size());
	}
	// Finish packing, and a shipment whose status forbids packing is refused

	@Test
	public void finishPackSumsFreightAndMovesTheShipmentToPacked() throws Exception {
		for (String prefix : new String[] { "", ISE }) {
			String mashupPrefix = prefix.isEmpty() ? "containerPack_" : prefix;
			// ActualFreightCharge -1 with carrier integration on: the charge is expected to be
			// replaced by the sum over the containers.
			WebApp.answer(prefix + "containerPack_getShipmenDetails_finishpack", "<Shipment ShipmentKey=\"PK-S12\" ScacIntegrationRequired=\"Y\" ActualFreightCharge=\"-1\"/>");
			// Freight 5 + 7.5 gives 12.5.
			WebApp.answer(prefix + "pack_getShipmentContainerList", "<Containers><Container ActualFreightCharge=\"5\"/><Container ActualFreightCharge=\"7.5\"/></Containers>");
			// Placed quantities 2 + 3 give a ContainerizedQuantity of 5.
			WebApp.answer(prefix + "containerpack_getShipmentLineList", "<ShipmentLines><ShipmentLine PlacedQuantity=\"2\"/><ShipmentLine PlacedQuantity=\"3\"/></ShipmentLines>");
			// the backend echoes the change of the shipment
			WebApp.forget(mashupPrefix + "finishPack");
			Element out = WebApp.mashup(mashupPrefix + "finishPack", "<Shipment ShipmentKey=\"PK-S12\" DocumentType=\"0006\"/>");
			assertEquals(12.5, Double.parseDouble(at(out, "@ActualFreightCharge")), 0);
			assertEquals(5.0, Double.parseDouble(at(out, "@ContainerizedQuantity")), 0);
			Element packed = sent(prefix + "containerPack_changeShipmentStatusToPacked").get(0);
			assertEquals("PK-S12", at(packed, "@ShipmentKey"));
			// The input DocumentType 0006 is appended to the transaction id after a dot.
			assertEquals("PACK_SHIPMENT_COMPLETE.0006", at(packed, "@TransactionId"));
		}
		// no carrier integration: the freight charge is left as entered
		WebApp.answer("containerPack_getShipmenDetails_finishpack", "<Shipment ShipmentKey=\"PK-S12\" ScacIntegrationRequired=\"N\"/>");
		// With carrier integration off, the entered 9 is returned unchanged, as the string "9".
		Element out = WebApp.mashup("containerPack_finishPack", "<Shipment ShipmentKey=\"PK-S12\" ActualFreightCharge=\"9\"/>");
		assertEquals("9", at(out, "@ActualFreightCharge"));
		// With no DocumentType in the input the transaction id is plain; get(1) is used because
		// the plain run of the loop made the first call under this id.
		assertEquals("PACK_SHIPMENT_COMPLETE", at(sent("containerPack_changeShipmentStatusToPacked").get(1), "@TransactionId"));
	}

	@Test
	public void shipmentInAStatusThatForbidsPackingIsRefused() throws Exception {
		// Status 1400 with only CONFIRM_SHIPMENT allowed. Both validate ids, store-view and
		// common, are expected to refuse a Pack action with InvalidTransactionAllowed_Pack and
		// drop AllowedTransactions from the output.
		String shipped = "<Shipment ShipmentKey=\"PK-S13\" ShipNode=\"Store1\" Status=\"1400\"><AllowedTransactions>"
				+ "<Transaction Tranid=\"CONFIRM_SHIPMENT\"/></AllowedTransactions></Shipment>";
		for (String mashupId : new String[] { ISE + "validateShipmentForAllowedTransaction",
				"store.views.common.outboundShipment.validateShipmentForAllowedTransaction" }) {
			WebApp.answer(mashupId, shipped);
			Element out = WebApp.mashup(mashupId, "<Shipment ShipmentKey=\"PK-S13\" Action=\"Pack\"/>");
			assertEquals("InvalidTransactionAllowed_Pack", at(out, "Error/@ErrorDescription"));
			assertEquals(0, count(out, "AllowedTransactions"));
		}
		// A refused shipment is never moved to another status.
		assertEquals(0, sent(ISE + "changeShipmentStatus").size());

		// a shipment ready for packing is taken by the user and moved to being packed
		WebApp.answer(ISE + "validateShipmentForAllowedTransaction", "<Shipment ShipmentKey=\"PK-S13\" ShipNode=\"Store1\" Status=\"1100.70.06.50\">"
				+ "<AllowedTransactions><Transaction Tranid=\"PACK_SHIPMENT_COMPLETE\"/></AllowedTransactions></Shipment>");
		// With PACK_SHIPMENT_COMPLETE allowed on node Store1, no Error comes back and the shipment
		// is moved to status 1100.70.06.70.
		Element out = WebApp.mashup(ISE + "validateShipmentForAllowedTransaction", "<Shipment ShipmentKey=\"PK-S13\" Action=\"Pack\"/>");
		assertEquals(0, count(out, "Error"));
		assertEquals("1100.70.06.70", at(sent(ISE + "changeShipmentStatus").get(0), "@BaseDropStatus"));

		// a shipment of another store
		WebApp.answer(ISE + "validateShipmentForAllowedTransaction", "<Shipment ShipmentKey=\"PK-S13\" ShipNode=\"Store9\"/>");
		// A shipment on node Store9 is refused with InvalidShipmentShipNode.
		out = WebApp.mashup(ISE + "validateShipmentForAllowedTransaction", "<Shipment ShipmentKey=\"PK-S13\" Action=\"Pack\"/>");
		assertEquals("InvalidShipmentShipNode", at(out, "Error/@ErrorDescription"));
	}
	// Unpack

	private static Element wizard(String id, String inputXml) throws Exception {
		// Posts the XML to the wizard endpoint for the given id and parses the response body. The
		// body is the assertion message, so a non-200 status shows the server's answer.
		HttpURLConnection c = WebApp.post("/wizard?id=" + id, "text/xml", inputXml);
		String body = WebApp.body(c);
		assertEquals(body, 200, c.getResponseCode());
		return SCXmlUtil.createFromString(body).getDocumentElement();
	}

	@Test
	public void unpackLandsOnDetailOrListWithTheShipment() throws Exception {
		// One container record lands on Detail, with the shipment and its container passed along.
		Element out = wizard("unpack", "<Shipment ShipmentKey=\"PK-S14\"><Containers TotalNumberOfRecords=\"1\"><Container ShipmentContainerKey=\"PK-C14\"/></Containers></Shipment>");
		assertEquals("Detail", at(out, "@Outcome"));
		assertEquals("PK-S14", at(out, "Shipment/@ShipmentKey"));
		assertEquals("PK-C14", at(out, "Shipment/Containers/Container/@ShipmentContainerKey"));

		// Two records, or no Containers at all, land on List; FromPackingWizard y lands on Detail
		// even without a container.
		out = wizard("unpack", "<Shipment ShipmentKey=\"PK-S14\"><Containers TotalNumberOfRecords=\"2\"/></Shipment>");
		assertEquals("List", at(out, "@Outcome"));
		assertEquals("PK-S14", at(out, "Shipment/@ShipmentKey"));
		assertEquals("List", at(wizard("unpack", "<Shipment ShipmentKey=\"PK-S14\"/>"), "@Outcome"));
		assertEquals("Detail", at(wizard("unpack", "<Shipment ShipmentKey=\"PK-S14\" FromPackingWizard=\"y\"/>"), "@Outcome"));
	}

	@Test
	public void unpackListsContainersLinesAndItems() throws Exception {
		// The paginated container list is expected to stamp the input ShipmentKey onto Containers.
		WebApp.answer("unpack_getContainerList", "<Containers><Container ShipmentContainerKey=\"PK-C14\"/></Containers>");
		Element out = WebApp.mashup("unpack_getContainerList", "<Page><API><Input><Container ShipmentKey=\"PK-S14\"/></Input></API></Page>");
		assertEquals("PK-S14", at(out, "Output/Containers/@ShipmentKey"));
		assertEquals("PK-C14", at(out, "Output/Containers/Container/@ShipmentContainerKey"));

		// the lines in container PK-C14, each with the detail of that container only
		WebApp.answer("unpack_getShipmentLineList", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"PK-L14\"><OrderLine>" + MODEL_ITEM_DETAILS + "</OrderLine>"
				+ "<ContainerDetails><ContainerDetail ShipmentContainerKey=\"PK-C13\" Quantity=\"1\"/><ContainerDetail ShipmentContainerKey=\"PK-C14\" Quantity=\"2\"/>"
				+ "</ContainerDetails></ShipmentLine></ShipmentLines>");
		// Only the detail of the container asked for, PK-C14 with Quantity 2, survives, flattened
		// out of ContainerDetails; PK-C13's detail is dropped.
		out = WebApp.mashup("unpack_getShipmentLineList", "<Page><API><Input><ShipmentLine ShipmentKey=\"PK-S14\"><ContainerDetails>"
				+ "<ContainerDetail ShipmentContainerKey=\"PK-C14\"/></ContainerDetails></ShipmentLine></Input></API></Page>");
		Element line = SCXmlUtil.getXpathElement(out, "Output/ShipmentLines/ShipmentLine");
		assertEquals(0, count(line, "ContainerDetails"));
		assertEquals("2", at(line, "ContainerDetail/@Quantity"));
		assertEquals("Red", at(line, "OrderLine/ItemDetails/AttributeList/Attribute[1]/@Value"));

		// the items left in a container; the emptied container is deleted when asked
		WebApp.answer("unpack_getItemsInContainer", "<ShipmentLines TotalNumberOfRecords=\"0\"/>");
		// Zero records left and DeleteContainer Y: container PK-C15 is read and deleted, and the
		// shipment is then changed with IsPackProcessComplete N, although the delete answer says
		// Y.
		WebApp.answer("unpack_getShipmentContainerDetails", "<Container ShipmentContainerKey=\"PK-C15\"/>");
		WebApp.answer("unpack_deleteContainer", "<Shipment ShipmentKey=\"PK-S15\" ShipmentContainerizedFlag=\"01\" Status=\"1100.70.06.70\" IsPackProcessComplete=\"Y\"/>");
		String items = "<ShipmentLine ShipmentKey=\"PK-S15\" DeleteContainer=\"Y\"><ContainerDetails><ContainerDetail ShipmentContainerKey=\"PK-C15\"/>"
				+ "</ContainerDetails><Note NoteText=\"Box emptied\"/></ShipmentLine>";
		out = WebApp.mashup("unpack_getItemsInContainer", items);
		// The items count is passed through as the backend returned it.
		assertEquals("0", at(out, "@TotalNumberOfRecords"));
		assertEquals("PK-C15", at(sent("unpack_getShipmentContainerDetails").get(0), "@ShipmentContainerKey"));
		assertEquals("PK-S15", at(sent("store.views.shipment.containerunpack.changeShipmentAfterPackageDelete").get(0), "@ShipmentKey"));
		assertEquals("N", at(sent("store.views.shipment.containerunpack.changeShipmentAfterPackageDelete").get(0), "@IsPackProcessComplete"));

		// not emptied, or not asked: the container stays
		WebApp.answer("unpack_getItemsInContainer", "<ShipmentLines TotalNumberOfRecords=\"1\"><ShipmentLine ShipmentLineKey=\"PK-L15\"/></ShipmentLines>");
		// One record left, so the container stays.
		WebApp.mashup("unpack_getItemsInContainer", items);
		WebApp.answer("unpack_getItemsInContainer", "<ShipmentLines TotalNumberOfRecords=\"0\"/>");
		// Zero left but DeleteContainer N, so it stays too; the after-delete change is still
		// recorded only once, from the first call.
		WebApp.mashup("unpack_getItemsInContainer", items.replace("DeleteContainer=\"Y\"", "DeleteContainer=\"N\""));
		assertEquals(1, sent("store.views.shipment.containerunpack.changeShipmentAfterPackageDelete").size());
	}

	// Unpacks all of line PK-L16 from container PK-C16, whose tracking number 1ZPK16 is voided
	private static final String UNPACK = "<Shipment ShipmentKey=\"PK-S16\"><Containers><Container ShipmentContainerKey=\"PK-C16\" VoidTrackingNo=\"Y\">"
			+ "<ContainerDetails><ContainerDetail ContainerDetailsKey=\"PK-CD16\" ShipmentLineKey=\"PK-L16\" Quantity=\"0\" QuantityPlaced=\"0\"/>"
			+ "</ContainerDetails></Container></Containers><Note NoteText=\"Unpacked: wrong size\"/></Shipment>";

	@Test
	public void unpackVoidsTheTrackingNumberAndNotesTheOrder() throws Exception {
		// With rule value N the detail's UOM is shown as the master description Each; the
		// register-barcode test uses H and expects the format qtyOnly instead.
		WebApp.answer("dataprovider_getRuleDetails", "<Rules RuleSetValue=\"N\"/>");
		WebApp.answer("dataprovider_getItemUOMMasterListForStore", "<ItemUOMMasterList><ItemUOMMaster UnitOfMeasure=\"EACH\" Description=\"Each\"/></ItemUOMMasterList>");
		// ScacIntegrationRequired Y here and VoidTrackingNo Y in the input lead to the void of
		// 1ZPK16 on PK-C16. Status 1300 with flag 02 leads to the undo status change.
		WebApp.answer("unpack_changeShipment", "<Shipment ShipmentKey=\"PK-S16\" ShipmentContainerizedFlag=\"02\" Status=\"1300\" ScacIntegrationRequired=\"Y\" EnterpriseCode=\"PK-ORG\"/>");
		// The line read back has a detail only in PK-C17, yet the output is expected to show a
		// PK-C16 detail with Quantity 0, since PK-C16 is the container being unpacked.
		WebApp.answer("unpack_getShipmentLineList", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"PK-L16\" OrderHeaderKey=\"PK-OH16\" ItemID=\"PK-TEE\" UnitOfMeasure=\"EACH\">"
				+ "<OrderLine ItemGroupCode=\"PROD\"><Instructions><Instruction InstructionType=\"PACK\" InstructionText=\"Fold\"/></Instructions></OrderLine>"
				+ "<ContainerDetails><ContainerDetail ContainerDetailsKey=\"PK-CD17\" ShipmentContainerKey=\"PK-C17\" Quantity=\"1\"/></ContainerDetails></ShipmentLine></ShipmentLines>");
		WebApp.answer("unpack_getContainerDetailsToDisplay", "<Container ShipmentContainerKey=\"PK-C16\" TrackingNo=\"1ZPK16\"/>");
		Element out = WebApp.mashup("unpack_changeShipment", UNPACK);
		assertEquals("UNDO_PACK_SHMT_COMPLETE", at(sent(ISE + "unpack_changeShipmentStatus").get(0), "@TransactionId"));
		Element voided = sent("unpack_voidTrackingNo").get(0);
		assertEquals("PK-S16", at(voided, "@ShipmentKey"));
		assertEquals("PK-C16", at(voided, "@ShipmentContainerKey"));
		// The input's Note goes to the order of the unpacked line, PK-OH16.
		Element note = sent("unpack_addNoteToOrder").get(0);
		assertEquals("PK-OH16", at(note, "@OrderHeaderKey"));
		assertEquals("Unpacked: wrong size", at(note, "Notes/Note/@NoteText"));
		// the line comes back with its (now empty) detail in the container, and its instructions
		Element line = SCXmlUtil.getXpathElement(out, "ShipmentLine");
		assertEquals(0, count(line, "ContainerDetails"));
		assertEquals("PK-C16", at(line, "ContainerDetail/@ShipmentContainerKey"));
		assertEquals("0", at(line, "ContainerDetail/@Quantity"));
		assertEquals("Each", at(line, "ContainerDetail/@DisplayUnitOfMeasure"));
		assertEquals("Fold", at(line, "PackingInstructions/Instruction/@InstructionText"));
	}

	@Test
	public void unpackSendsADeleteForAnEmptiedDetailAndKeepsOtherFlagsOut() throws Exception {
		// the backend echoes the change, and the line read again still has its detail
		WebApp.forget("unpack_changeShipment");
		// The line read back still holds detail PK-CD16 in PK-C16, which the output is expected to
		// keep.
		WebApp.answer("unpack_getShipmentLineList", "<ShipmentLines><ShipmentLine ShipmentLineKey=\"PK-L16\" OrderHeaderKey=\"PK-OH16\"><ContainerDetails>"
				+ "<ContainerDetail ContainerDetailsKey=\"PK-CD16\" ShipmentContainerKey=\"PK-C16\" Quantity=\"0\"/></ContainerDetails></ShipmentLine></ShipmentLines>");
		Element out = WebApp.mashup("unpack_changeShipment", UNPACK);
		Element detail = SCXmlUtil.getXpathElement(out, "Containers/Container/ContainerDetails/ContainerDetail");
		// A detail with Quantity 0 is sent as a Delete action without a Quantity, and
		// VoidTrackingNo and Note are kept out of the change itself.
		assertEquals("Delete", at(detail, "@Action"));
		assertNull(at(detail, "@Quantity"));
		assertNull(at(out, "Containers/Container/@VoidTrackingNo"));
		assertEquals(0, count(out, "Note"));
		assertEquals("PK-CD16", at(out, "ShipmentLine/ContainerDetail/@ContainerDetailsKey"));
		// no carrier integration: no void
		assertEquals(0, sent("unpack_voidTrackingNo").size());
		// The note is still added, once, to PK-OH16.
		assertEquals(1, sent("unpack_addNoteToOrder").size());
	}

	@Test
	public void deleteContainerNotesEachOrderOnceAndRegisterBarcodeShowsTheLine() throws Exception {
		// Three details across orders PK-OH1, PK-OH2, PK-OH1: each order gets the note once, in
		// first-seen order, so 2 calls.
		WebApp.answer("unpack_getShipmentContainerDetails", "<Container ShipmentContainerKey=\"PK-C17\"><ContainerDetails>"
				+ "<ContainerDetail><ShipmentLine OrderHeaderKey=\"PK-OH1\"/></ContainerDetail><ContainerDetail><ShipmentLine OrderHeaderKey=\"PK-OH2\"/></ContainerDetail>"
				+ "<ContainerDetail><ShipmentLine OrderHeaderKey=\"PK-OH1\"/></ContainerDetail></ContainerDetails></Container>");
		// Flag 01 with status 1300 on delete leads to the undo status change, whose answer status
		// becomes the output status. IsPackProcessComplete is already N, so no after-delete change
		// is expected.
		WebApp.answer("unpack_deleteContainer", "<Shipment ShipmentKey=\"PK-S17\" ShipmentContainerizedFlag=\"01\" Status=\"1300\" IsPackProcessComplete=\"N\"/>");
		WebApp.answer(ISE + "unpack_changeShipmentStatus", "<Shipment ShipmentKey=\"PK-S17\" Status=\"1100.70.06.70\"/>");
		Element out = WebApp.mashup("unpack_deleteContainer", "<Shipment ShipmentKey=\"PK-S17\"><Containers><Container ShipmentContainerKey=\"PK-C17\"/></Containers>"
				+ "<Note NoteText=\"Box crushed\"/></Shipment>");
		assertEquals("1100.70.06.70", at(out, "@Status"));
		List<Element> notes = sent("unpack_addNoteToOrder");
		assertEquals(2, notes.size());
		assertEquals("PK-OH1", at(notes.get(0), "@OrderHeaderKey"));
		assertEquals("PK-OH2", at(notes.get(1), "@OrderHeaderKey"));
		assertEquals("Box crushed", at(notes.get(1), "Notes/Note/@NoteText"));
		assertEquals(0, sent("store.views.shipment.containerunpack.changeShipmentAfterPackageDelete").size());
		// Drops both the status answer and its recorded call, so the register step below starts
		// with none.
		WebApp.forget(ISE + "unpack_changeShipmentStatus");
		BackendDouble.clear(ISE + "unpack_changeShipmentStatus");

		// a scanned item not yet in the container gets an empty detail for it
		WebApp.answer("dataprovider_getRuleDetails", "<Rules RuleSetValue=\"H\"/>");
		// The scanned line has no detail in PK-C18, so an empty one with Quantity 0 is added for
		// it, formatted qtyOnly under rule value H. Status 1300 with flag 03 brings no status
		// change.
		WebApp.answer("unpack_registerBarcode", "<BarCode EnterpriseCode=\"PK-ORG-H\"><Shipment ShipmentKey=\"PK-S18\" ShipmentContainerizedFlag=\"03\" Status=\"1300\">"
				+ "<ShipmentLine ShipmentLineKey=\"PK-L18\" ItemID=\"PK-TEE\" UnitOfMeasure=\"EACH\"><OrderLine>" + MODEL_ITEM_DETAILS + "</OrderLine></ShipmentLine></Shipment></BarCode>");
		out = WebApp.mashup("unpack_registerBarcode", "<BarCode BarCodeData=\"PK-TEE\"><ShipmentContextualInfo ShipmentKey=\"PK-S18\" ShipmentContainerKey=\"PK-C18\"/></BarCode>");
		Element detail = SCXmlUtil.getXpathElement(out, "Shipment/ShipmentLine/ContainerDetail");
		assertEquals("PK-C18", at(detail, "@ShipmentContainerKey"));
		assertEquals("PK-L18", at(detail, "@ShipmentLineKey"));
		assertEquals("0", at(detail, "@Quantity"));
		assertEquals("qtyOnly", at(detail, "@UOMDisplayFormat"));
		assertEquals("Red", at(out, "Shipment/ShipmentLine/OrderLine/ItemDetails/AttributeList/Attribute[1]/@Value"));
		assertEquals(0, sent(ISE + "unpack_changeShipmentStatus").size());
	}
}
