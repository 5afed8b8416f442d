/*
 * Drives sign-in against the web app that WebApp.start brings up once for the class. Each test
 * sets mashup answers with WebApp.answer or WebApp.signInAnswers, then posts the login form or
 * opens an entry URL. It then checks the response code, the Location header, the page body, or the
 * server-side session that WebApp.session returns. Tests that change answers begin from
 * signInAnswers("Store1") and override one mashup at a time, so each expectation reads as one
 * change from a working sign-in. Cookies live in the default CookieManager, which forgetCookies
 * clears when a test needs the login page rather than a signed-in redirect.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.dom.YFCElement;

/** Sign-in and the session: login stand-in, login filters, login and home pages, post-authentication. */
public class SignInTest {

	/**
	 * Runs once before any test in the class; every helper below needs the web app already
	 * running.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/** Posts the login form; the answers are those WebApp.signInAnswers wrote, as the test changed them. */
	private static HttpURLConnection login(String form) throws Exception {
		// Posts to the desktop login.do. The mobile form posts to its own action, as
		// signInFromTheMobileEntrysForm reads from the page.
		return WebApp.post("/store/login.do", "application/x-www-form-urlencoded", form);
	}

	/**
	 * The values are joined without URL-encoding, so they must hold no & or =. An empty storeId
	 * still sends "StoreId=", which storeCheckReadsTheUserHierarchy uses for "no store asked for".
	 */
	private static String loginAt(String storeId) {
		return "j_username=" + WebApp.USER + "&j_password=" + WebApp.PASSWORD + "&StoreId=" + storeId;
	}

	/** The title of the HTML page answered. */
	private static String title(HttpURLConnection c) throws Exception {
		String body = WebApp.body(c);
		// The + 7 skips the seven characters of "<title>". If "</title>" is missing, the end index
		// is -1 and substring throws, failing the test.
		return body.substring(body.indexOf("<title>") + 7, body.indexOf("</title>"));
	}

	private static String deviceMode() {
		// Expects a session to exist. In these tests the attribute is "desktop" or "mobile", set
		// by the login post or by the entry URL.
		return (String) WebApp.session().getAttribute("WEB_STORE_APPLICATION_DEVICE_MODE");
	}

	/**
	 * The cast assumes the default handler is a CookieManager. Removing every cookie, the session
	 * cookie too, makes the next request arrive without a session.
	 */
	private static void forgetCookies() {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	@Test
	public void signInAsStoreUser() throws Exception {
		// With the DOJO rule, a plain sign-in lands on /store/home.jsp, as
		// homePageFollowsTheLandingPageRule also shows.
		WebApp.answer("ise_landingPage_getRuleDetails", "<Rules RuleSetValue=\"DOJO\"/>");
		assertEquals("/store/home.jsp", WebApp.signIn());
		HttpSession session = WebApp.session();
		// CurrentStore gathers the store's node, locale, enterprise, order document types and
		// address into one element.
		YFCElement store = (YFCElement) session.getAttribute("CurrentStore");
		assertEquals("Store1", store.getAttribute("ShipNode"));
		assertEquals("en_US_EST", store.getAttribute("LocaleCode"));
		assertEquals("America/New_York", store.getAttribute("LocaleTimeZone"));
		assertEquals("Matrix-R", store.getAttribute("EnterpriseCode"));
		assertEquals("Austin Downtown", store.getAttribute("StoreName"));
		assertEquals("0001", store.getAttribute("SalesOrderDocType"));
		assertEquals("0003", store.getAttribute("ReturnOrderDocType"));
		assertEquals("Austin", store.getChildElement("ShipNodePersonInfo").getAttribute("City"));
		assertEquals("Store1", session.getAttribute("CurrentShipNode"));
		assertEquals("Store1", ((YFCElement) session.getAttribute("CurrentUser")).getAttribute("ShipNode"));
		// Page sizes are kept per screen, separately for desktop and mobile, and the values are
		// strings.
		assertEquals("10", ((Map<?, ?>) session.getAttribute("PageSizes")).get("Shipment"));
		assertEquals("5", ((Map<?, ?>) session.getAttribute("PageSizesMobile")).get("Shipment"));
		assertEquals("store1@example.com", session.getAttribute("EmailID"));

		HttpURLConnection home = WebApp.open("GET", "/store/home.jsp");
		// The home page prints the store name held in the session, so the GET reuses the session
		// the login made.
		assertTrue(WebApp.body(home).contains("<span id=\"CurrentShipNodeName\">Austin Downtown</span>"));

		// A mashup that checks a shipment against the signed-in store (pack area's definition).
		String id = "store.views.shipment.containerpack.validateShipmentForAllowedTransaction";
		String shipment = "<Shipment ShipmentKey=\"S1\" ShipNode=\"%s\" Status=\"1100.70.06.10\" AssignedToUserId=\"store1\">"
				+ "<AllowedTransactions><Transaction Tranid=\"CONFIRM_SHIPMENT\"/></AllowedTransactions></Shipment>";
		// The same shipment is answered twice, differing only in ShipNode. Store1 matches
		// CurrentShipNode, so the result has no Error child. Store9 does not, so the mashup adds
		// an Error whose description is InvalidShipmentShipNode.
		WebApp.answer(id, String.format(shipment, "Store1"));
		assertNull(SCXmlUtil.getChildElement(WebApp.mashup(id, "<Shipment ShipmentKey=\"S1\" Action=\"CustomerPick\"/>"), "Error"));
		WebApp.answer(id, String.format(shipment, "Store9"));
		Element error = SCXmlUtil.getChildElement(WebApp.mashup(id, "<Shipment ShipmentKey=\"S1\" Action=\"CustomerPick\"/>"), "Error");
		assertEquals("InvalidShipmentShipNode", error.getAttribute("ErrorDescription"));
	}

	/**
	 * The requested locale goes before the user's. The requested enterprise is kept in a cookie and
	 * the session, and is the current store's enterprise; the store's own enterprise is kept beside it.
	 */
	@Test
	public void signInKeepsTheRequestedLocaleAndEnterprise() throws Exception {
		WebApp.signInAnswers("Store1");
		// StoreLocaleCode and EnterpriseCode on the form replace the store's own locale and
		// enterprise.
		HttpURLConnection c = login(loginAt("Store1") + "&StoreLocaleCode=en_US_CST&EnterpriseCode=Matrix-B");
		// A 302 means the sign-in went through; refusals answer 200 with the login page again.
		assertEquals(302, c.getResponseCode());
		// The Set-Cookie header values are turned into one string so the name=value pair can be
		// searched.
		assertTrue(c.getHeaderFields().get("Set-Cookie").toString().contains("IWSCLoginEnterpriseCode=Matrix-B"));
		HttpSession session = WebApp.session();
		YFCElement store = (YFCElement) session.getAttribute("CurrentStore");
		assertEquals("en_US_CST", store.getAttribute("LocaleCode"));
		assertEquals("en_US_CST", ((YFCElement) session.getAttribute("CurrentUser")).getAttribute("Localecode"));
		assertEquals("Matrix-B", session.getAttribute("EnterpriseCode"));
		assertEquals("Matrix-B", store.getAttribute("EnterpriseCode"));
		assertEquals("Matrix-R", store.getAttribute("StoreEnterpriseCode"));
	}

	@Test
	public void signInWithoutThePermissionIsRefused() throws Exception {
		WebApp.signInAnswers("Store1");
		// A permission list without the application's permission is the only change from a good
		// sign-in.
		WebApp.answer("getUserPermissions", "<Permissions><Permission Id=\"OTHER\"/></Permissions>");
		HttpURLConnection c = login(loginAt("Store1"));
		assertEquals(200, c.getResponseCode());
		String body = WebApp.body(c);
		assertTrue(body, body.contains("<title>Sign in: store</title>"));
		assertTrue(body, body.contains("id=\"login_failed_authorization_error\">You are not allowed to use this application.</p>"));
		// A refusal leaves no session at all, not merely one without CurrentStore.
		assertNull(WebApp.session());
	}

	@Test
	public void signInAtAStoreNotTheUsersIsRefused() throws Exception {
		WebApp.signInAnswers("Store1");
		// Store9 is not among the stores the user gets from signInAnswers("Store1").
		HttpURLConnection c = login(loginAt("Store9"));
		String body = WebApp.body(c);
		assertTrue(body, body.contains("id=\"login_failed_shipnode_authorization_error\""));
		// The refused store id is written back into the form's StoreId field.
		assertTrue(body, body.contains("name=\"StoreId\" value=\"Store9\""));
		assertNull(WebApp.session());
	}

	/** A store that the user is not assigned to but that the hierarchy lists is accepted. */
	@Test
	public void storeCheckReadsTheUserHierarchy() throws Exception {
		WebApp.signInAnswers("Store1");
		// Store2 is listed in the user's hierarchy but is not the user's own node.
		WebApp.answer("currentUser_getUserHierarchyForShipNodeList",
				"<User><ShipNodeList><ShipNode ShipNode=\"Store1\"/><ShipNode ShipNode=\"Store2\"/></ShipNodeList></User>");
		assertEquals(302, login(loginAt("Store2")).getResponseCode());
		assertEquals("Store2", WebApp.session().getAttribute("CurrentShipNode"));
		// At Store2, EmailID is the empty string, not null.
		assertEquals("", WebApp.session().getAttribute("EmailID"));

		// Neither a store asked for nor one assigned.
		WebApp.answer("getUserHierarchy", "<User Loginid=\"store1\" Password=\"secret1\" OrganizationKey=\"Matrix-R\">"
				+ "<Organization OrganizationCode=\"Matrix-R\"/></User>");
		// The hierarchy now carries no ShipNode and the form sends an empty StoreId. That gives
		// the not-present error id rather than the authorization one.
		assertTrue(WebApp.body(login(loginAt(""))).contains("id=\"login_failed_shipnode_not_present_authorization_error\""));
	}

	/** Team users: mode 01 takes the enterprise's node list, mode 02 the user's own organization. */
	@Test
	public void teamUsersSignInAtTheTeamsStores() throws Exception {
		WebApp.signInAnswers("Store1");
		// The user now belongs to organization Store3 and team TEAM1, with no ShipNode and an
		// empty hierarchy node list, so only the team rules decide the stores.
		WebApp.answer("getUserHierarchy", "<User Loginid=\"store1\" Password=\"secret1\" OrganizationKey=\"Store3\""
				+ " DataSecurityGroupId=\"TEAM1\"><Organization OrganizationCode=\"Store3\"/></User>");
		WebApp.answer("currentUser_getUserHierarchyForShipNodeList", "<User/>");
		WebApp.answer("userlogin_getTeamDetails", "<Team TeamId=\"TEAM1\" ShipNodeAccessMode=\"01\"/>");
		WebApp.answer("userlogin_getShipNodeList", "<ShipNodeList><ShipNode ShipNode=\"Store4\"/></ShipNodeList>");
		// Mode 01: Store4, listed by userlogin_getShipNodeList, is accepted; Store5, not listed,
		// is refused.
		assertEquals(302, login(loginAt("Store4")).getResponseCode());
		assertTrue(WebApp.body(login(loginAt("Store5"))).contains("id=\"login_failed_shipnode_authorization_error\""));

		WebApp.answer("userlogin_getTeamDetails", "<Team TeamId=\"TEAM1\" ShipNodeAccessMode=\"02\"/>");
		// Mode 02: the user's organization Store3 is accepted, while Store4 from the node list no
		// longer is.
		assertEquals(302, login(loginAt("Store3")).getResponseCode());
		assertTrue(WebApp.body(login(loginAt("Store4"))).contains("id=\"login_failed_shipnode_authorization_error\""));

		// The team lookup failing fails the sign-in, and leaves no signed-in session.
		WebApp.answer("userlogin_getTeamDetails", "<Errors><Error ErrorCode=\"YFS10001\"/></Errors>");
		// An Errors answer from the team lookup ends in a 500, not in the login page with an error
		// id.
		assertEquals(500, login(loginAt("Store4")).getResponseCode());
		assertNull(WebApp.session());
	}

	/** Backend failures and a store without an address refuse the sign-in with the code's errors. */
	@Test
	public void storeDataProblemsRefuseTheSignIn() throws Exception {
		WebApp.signInAnswers("Store1");
		// Store details with an empty Node and no ShipNodePersonInfo give the invalid-address
		// error id.
		WebApp.answer("currentUser_getStoreDetails", "<Organization OrganizationCode=\"Store1\" LocaleCode=\"en_US_EST\"><Node/></Organization>");
		assertTrue(WebApp.body(login(loginAt("Store1"))).contains("id=\"login_failed_shipnode_invalid_address\""));

		// Calling signInAnswers again before each case undoes the previous case's override, so
		// each error id comes from one failing mashup.
		WebApp.signInAnswers("Store1");
		WebApp.answer("currentUser_getUserHierarchyForShipNodeList", "<Errors><Error ErrorCode=\"YFS10001\"/></Errors>");
		// A failing node-list lookup gives the configuration error id.
		assertTrue(WebApp.body(login(loginAt("Store1"))).contains("id=\"login_failed_shipnode_or_team_configuration_error\""));

		WebApp.signInAnswers("Store1");
		WebApp.answer("currentUser_getOrganizationDetails", "<Errors><Error ErrorCode=\"YFS10001\"/></Errors>");
		// A failing organization lookup gives the same not-present id as signing in with no store.
		assertTrue(WebApp.body(login(loginAt("Store1"))).contains("id=\"login_failed_shipnode_not_present_authorization_error\""));
		assertNull(WebApp.session());
	}

	@Test
	public void loginPageFollowsTheEntryUrl() throws Exception {
		// Without cookies no session is sent, so each entry URL shows its login page instead of
		// redirecting home.
		forgetCookies();
		// Each entry has its own title, and the mobile variants add ", mobile".
		assertEquals("Sign in: store", title(WebApp.open("GET", "/store")));
		assertEquals("Sign in: store, mobile", title(WebApp.open("GET", "/store/mobile")));
		assertEquals("Sign in: ngstore", title(WebApp.open("GET", "/ngstore")));
		assertEquals("Sign in: sim", title(WebApp.open("GET", "/sim")));
		assertEquals("Sign in: wsc", title(WebApp.open("GET", "/wsc")));
		assertEquals("Sign in: wsc, mobile", title(WebApp.open("GET", "/wsc/mobile")));

		// The landing page asked for is carried by the login form.
		String body = WebApp.body(WebApp.open("GET", "/store/mobile?landingpage=orderfulfillmentmobile"));
		// The landingpage query parameter comes back as a form field, so the login post carries
		// it.
		assertTrue(body, body.contains("name=\"landingpage\" value=\"orderfulfillmentmobile\""));
	}

	/** Without Dojo (wsc.requires.dojo=false, kept in the session) every entry URL shows the ngstore login page. */
	@Test
	public void withoutDojoTheNgstoreLoginPageIsShown() throws Exception {
		forgetCookies();
		// The property is cleared in finally so later tests see Dojo again. The cookies are
		// dropped so the session holding requiresDojo=false is not reused.
		System.setProperty("wsc.requires.dojo", "false");
		try {
			assertEquals("Sign in: ngstore", title(WebApp.open("GET", "/store/mobile")));
			// The session keeps the string "false", not a Boolean.
			assertEquals("false", WebApp.session().getAttribute("requiresDojo"));
		} finally {
			System.clearProperty("wsc.requires.dojo");
			forgetCookies();
		}
	}

	@Test
	public void homePageFollowsTheLandingPage() throws Exception {
		WebApp.signInAnswers("Store1");
		WebApp.answer("ise_landingPage_getRuleDetails", "<Rules RuleSetValue=\"DOJO\"/>");
		// The rule says DOJO, yet the customerservice landing page still goes to
		// /ngstore/home.jsp, so this landing page takes precedence over the rule.
		HttpURLConnection c = login(loginAt("Store1") + "&landingpage=customerservice");
		assertEquals("/ngstore/home.jsp", WebApp.location(c));
		assertEquals("desktop", deviceMode());
		assertEquals("customerservice", WebApp.session().getAttribute("landingpage"));

		WebApp.answer("ise_landingPage_getRuleDetails", "<Rules RuleSetValue=\"ANGULAR\"/>");
		// Under ANGULAR, orderfulfillment goes to the /store home in desktop mode. Its mobile
		// variant goes to /store/mobile and switches the mode to mobile.
		assertEquals("/store/home.jsp", WebApp.location(login(loginAt("Store1") + "&landingpage=orderfulfillment")));
		assertEquals("desktop", deviceMode());
		assertEquals("/store/mobile/home.jsp", WebApp.location(login(loginAt("Store1") + "&landingpage=orderfulfillmentmobile")));
		assertEquals("mobile", deviceMode());
	}

	@Test
	public void homePageFollowsTheLandingPageRule() throws Exception {
		WebApp.signInAnswers("Store1");
		WebApp.answer("ise_landingPage_getRuleDetails", "<Rules RuleSetValue=\"ANGULAR\"/>");
		// With no landing page, the rule alone decides: ANGULAR gives /ngstore and DOJO gives
		// /store.
		assertEquals("/ngstore/home.jsp", WebApp.location(login(loginAt("Store1"))));
		WebApp.answer("ise_landingPage_getRuleDetails", "<Rules RuleSetValue=\"DOJO\"/>");
		assertEquals("/store/home.jsp", WebApp.location(login(loginAt("Store1"))));
		// No rule value means Angular; a failing rule means Dojo.
		WebApp.answer("ise_landingPage_getRuleDetails", "<Rules/>");
		assertEquals("/ngstore/home.jsp", WebApp.location(login(loginAt("Store1"))));
		WebApp.answer("ise_landingPage_getRuleDetails", "<Errors><Error ErrorCode=\"YFS10001\"/></Errors>");
		assertEquals("/store/home.jsp", WebApp.location(login(loginAt("Store1"))));
	}

	/** A signed-in user at an entry URL goes to that URL's home page; the mobile URL sets the mobile mode. */
	@Test
	public void homePageFollowsTheEntryUrl() throws Exception {
		// The GETs below carry the session cookie that this sign-in leaves.
		WebApp.signIn();
		WebApp.answer("ise_landingPage_getRuleDetails", "<Rules RuleSetValue=\"DOJO\"/>");
		HttpURLConnection c = WebApp.open("GET", "/store/mobile");
		assertEquals(302, c.getResponseCode());
		assertEquals("/store/mobile/home.jsp", WebApp.location(c));
		assertEquals("mobile", deviceMode());
		// The desktop entry sets the mode back to desktop after the mobile one.
		assertEquals("/store/home.jsp", WebApp.location(WebApp.open("GET", "/store")));
		assertEquals("desktop", deviceMode());
		assertEquals("/sim/home.jsp", WebApp.location(WebApp.open("GET", "/sim")));
		assertEquals("/wsc/mobile/home.jsp", WebApp.location(WebApp.open("GET", "/wsc/mobile")));
		assertEquals("/ngstore/home.jsp", WebApp.location(WebApp.open("GET", "/ngstore")));
		WebApp.answer("ise_landingPage_getRuleDetails", "<Rules RuleSetValue=\"ANGULAR\"/>");
		// Under ANGULAR, even the mobile store entry redirects to the ngstore home.
		assertEquals("/ngstore/home.jsp", WebApp.location(WebApp.open("GET", "/store/mobile")));
	}

	/** The mobile entry's form signs in to the mobile home page; a refusal shows the mobile login page again. */
	@Test
	public void signInFromTheMobileEntrysForm() throws Exception {
		forgetCookies();
		WebApp.signInAnswers("Store1");
		WebApp.answer("ise_landingPage_getRuleDetails", "<Rules RuleSetValue=\"DOJO\"/>");
		String form = WebApp.body(WebApp.open("GET", "/store/mobile"));
		// Cuts out the form's action: it starts 8 characters past the text action=" and ends at
		// the next quote.
		String action = form.substring(form.indexOf("action=\"") + 8, form.indexOf("\"", form.indexOf("action=\"") + 8));
		assertEquals("/store/mobile/login.do", action);
		assertEquals("/store/mobile/home.jsp", WebApp.location(WebApp.post(action, "application/x-www-form-urlencoded", loginAt("Store1"))));
		assertEquals("mobile", deviceMode());
		// forget drops any answer set for this mashup. The page size of 5 it returns follows from
		// the mobile sign-in just made.
		WebApp.forget("customerList_getPaginatedCustomerList");
		Element page = WebApp.mashup("customerList_getPaginatedCustomerList", "<Page><API><Input><Customer/></Input></API></Page>");
		assertEquals("5", page.getAttribute("PageSize"));

		// The refusal is shown on the mobile login page, not the desktop one.
		String refused = WebApp.body(WebApp.post(action, "application/x-www-form-urlencoded", loginAt("Store9")));
		assertTrue(refused, refused.contains("<title>Sign in: store, mobile</title>"));
		assertTrue(refused, refused.contains("id=\"login_failed_shipnode_authorization_error\""));
	}

	@Test
	public void operatingSystemFormLogin() throws Exception {
		WebApp.signInAnswers("Store1");
		// The correct password passes first, so the failures below come only from the changed
		// fields.
		assertEquals(302, login(loginAt("Store1")).getResponseCode());

		// A wrong password gives a 200 failure page with the OMVS message and error text.
		HttpURLConnection c = login("j_username=store1&j_password=wrong&StoreId=Store1");
		assertEquals(200, c.getResponseCode());
		String body = WebApp.body(c);
		assertTrue(body, body.contains("<title>Sign-in failed</title>"));
		assertTrue(body, body.contains("Incorrect password."));
		assertTrue(body, body.contains("Error 111"));
		// Unlike the other refusals, a session exists here, but it holds no CurrentStore.
		assertNull(WebApp.session().getAttribute("CurrentStore"));

		assertTrue(WebApp.body(login("j_username=nobody&j_password=x")).contains("Username not defined to OMVS."));
		// The entry URLs take no login post, so the operating system's check can't be passed by.
		assertEquals(405, WebApp.post("/store", "application/x-www-form-urlencoded", loginAt("Store1")).getResponseCode());
	}

	@Test
	public void operatingSystemPasswordChange() throws Exception {
		WebApp.signInAnswers("Store1");
		// A newPassword and confirmPassword that differ leave the password unchanged.
		assertEquals("Password not changed", title(login("j_username=store1&j_password=secret1&newPassword=new1&confirmPassword=new2")));
		// A new password that is too long is refused with the length message.
		HttpURLConnection c = login("j_username=store1&j_password=secret1&newPassword=toolongpassword&confirmPassword=toolongpassword");
		String body = WebApp.body(c);
		assertTrue(body, body.contains("Username, password, or new password has an incorrect length."));
		// Matching new and confirm values change the password to new1.
		assertEquals("Password changed", title(login("j_username=store1&j_password=secret1&newPassword=new1&confirmPassword=new1")));
		// The old password is refused from now on; the new one passes on to the sign-in.
		assertTrue(WebApp.body(login(loginAt("Store1"))).contains("Incorrect password."));
		// The hierarchy answer is switched to new1 as well before the sign-in with new1 is
		// expected to pass.
		WebApp.answer("getUserHierarchy", "<User Loginid=\"store1\" Password=\"new1\" ShipNode=\"Store1\" OrganizationKey=\"Store1\">"
				+ "<Organization OrganizationCode=\"Store1\"/></User>");
		assertEquals(302, login("j_username=store1&j_password=new1&StoreId=Store1").getResponseCode());

		// An expired password must be changed.
		WebApp.answer("PlatformUsers", "<PlatformUsers><PlatformUser Name=\"store1\" Password=\"secret1\" Expired=\"Y\"/></PlatformUsers>");
		// A PlatformUsers entry marked Expired="Y" refuses the sign-in even with the password that
		// entry lists.
		assertTrue(WebApp.body(login(loginAt("Store1"))).contains("Expired password."));
	}

	@Test
	public void theLoginPageStartsAFreshSession() throws Exception {
		// Opening a page while signed in keeps the same session id.
		WebApp.signIn();
		HttpSession signedIn = WebApp.session();
		String signedInId = signedIn.getId();
		WebApp.body(WebApp.open("GET", "/store/home.jsp"));
		assertEquals(signedInId, WebApp.session().getId());

		// Getting login.jsp replaces the session: the new id differs and no store is held.
		HttpURLConnection c = WebApp.open("GET", "/store/login.jsp");
		assertEquals("Sign in: store", title(c));
		HttpSession fresh = WebApp.session();
		assertNotNull(fresh);
		assertNotEquals(signedInId, fresh.getId());
		assertNull(fresh.getAttribute("CurrentStore"));

		// The login post too starts from a fresh session.
		WebApp.signIn();
		// Two sign-ins in a row give different ids, so no session id from before a login survives
		// it.
		String first = WebApp.session().getId();
		WebApp.signIn();
		assertNotEquals(first, WebApp.session().getId());
	}

	@Test
	public void ibmIdIsKeptWhenEnabledInProduction() throws Exception {
		// The property says enabled, but the user id is stored only once the prod system property
		// is "true". The value "N" turns it off again.
		WebApp.answer("getPropertyvalue", "<GetProperty PropertyName=\"yfs.ibmid.authentication.enabled\" PropertyValue=\"true\"/>");
		try {
			WebApp.signIn();
			assertNull(WebApp.session().getAttribute("CURRENT_USER_IBMID"));
			System.setProperty("prod", "true");
			WebApp.signIn();
			assertEquals(WebApp.USER, WebApp.session().getAttribute("CURRENT_USER_IBMID"));
			WebApp.answer("getPropertyvalue", "<GetProperty PropertyName=\"yfs.ibmid.authentication.enabled\" PropertyValue=\"N\"/>");
			WebApp.signIn();
			assertNull(WebApp.session().getAttribute("CURRENT_USER_IBMID"));
		} finally {
			System.clearProperty("prod");
			// Clearing prod and forgetting the property answer keeps later sign-ins from storing
			// the id.
			WebApp.forget("getPropertyvalue");
		}
	}
}
