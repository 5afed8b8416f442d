package com.ibm.wsc.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.servlet.http.HttpSession;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/**
 * Starts the real web application once, in embedded Jetty on a free port, from
 * src/main/webapp (with the test overlay src/test/resources/webapp) and the test class path,
 * with wsc.stub.data on a temporary folder. Requests keep one cookie jar, so a sign-in holds
 * for the calls after it until logout.
 */
public final class WebApp {

	private static Server server;
	private static String base;
	private static WebAppContext context;
	public static File data;

	private WebApp() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		data = Files.createTempDirectory("wsc-data").toFile();
		System.setProperty("wsc.stub.data", data.getAbsolutePath());
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		context = new WebAppContext();
		context.setContextPath("/");
		context.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/resources/webapp" }));
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
		CookieHandler.setDefault(new CookieManager());
	}

	/** Writes the backend stand-in's answer for a mashup id. */
	public static void answer(String mashupId, String xml) throws IOException {
		Files.write(new File(data, mashupId + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	public static void forget(String mashupId) {
		new File(data, mashupId + ".xml").delete();
	}

	public static HttpURLConnection open(String method, String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		c.setInstanceFollowRedirects(false);
		return c;
	}

	public static HttpURLConnection post(String path, String contentType, String body) throws IOException {
		HttpURLConnection c = open("POST", path);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	public static String body(HttpURLConnection c) throws IOException {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** POSTs the input to the controller for the mashup id and answers the output's root. */
	public static Element mashup(String mashupId, String inputXml) throws IOException {
		HttpURLConnection c = post("/mashup?id=" + mashupId, "text/xml", inputXml);
		String out = body(c);
		if (c.getResponseCode() != 200) {
			throw new IllegalStateException(c.getResponseCode() + " " + out);
		}
		return SCXmlUtil.createFromString(out).getDocumentElement();
	}

	/** The store user that signIn signs in, and the password. */
	public static final String USER = "store1";
	public static final String PASSWORD = "secret1";

	/** Signs the store user in at store "Store1": see signIn(String). */
	public static String signIn() throws IOException {
		return signIn("Store1");
	}

	/**
	 * Writes the backend answers that sign-in needs (see signInAnswers) and posts the login for
	 * the store. Answers the home page path that the sign-in redirects to. A test that needs its
	 * own answers for these ids writes them after.
	 */
	public static String signIn(String storeId) throws IOException {
		signInAnswers(storeId);
		HttpURLConnection c = post("/store/login.do", "application/x-www-form-urlencoded",
				"j_username=" + USER + "&j_password=" + PASSWORD + "&StoreId=" + storeId);
		if (c.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
			throw new IllegalStateException("sign-in refused: " + c.getResponseCode() + " " + body(c));
		}
		return location(c);
	}

	/**
	 * The backend answers that sign-in needs: the user "store1", password "secret1" (also for the
	 * operating system's security), assigned to the store, with the application permission
	 * WSCSYS00001; the store "Austin Downtown" in enterprise Matrix-R, locale en_US_EST.
	 */
	public static void signInAnswers(String storeId) throws IOException {
		answer("PlatformUsers", "<PlatformUsers><PlatformUser Name=\"" + USER + "\" Password=\"" + PASSWORD + "\"/></PlatformUsers>");
		answer("getUserHierarchy", "<User Loginid=\"" + USER + "\" Password=\"" + PASSWORD + "\" Username=\"Store User\""
				+ " OrganizationKey=\"" + storeId + "\" ShipNode=\"" + storeId + "\" EnterpriseCode=\"Matrix-R\" Localecode=\"en_US_EST\">"
				+ "<Organization OrganizationCode=\"" + storeId + "\" LocaleCode=\"en_US_EST\"/><Enterprise OrganizationCode=\"Matrix-R\"/></User>");
		answer("getUserPermissions", "<Permissions><Permission Id=\"WSCSYS00001\"/></Permissions>");
		answer("currentUser_getOrganizationDetails", "<Organization OrganizationCode=\"Matrix-R\" PrimaryEnterpriseKey=\"Matrix-R\""
				+ " CustomerMasterOrganizationCode=\"Matrix-R\"/>");
		answer("currentUser_getUserHierarchyForShipNodeList", "<User Loginid=\"" + USER + "\"><ContactPersonInfo EMailID=\"store1@example.com\"/>"
				+ "<ShipNodeList><ShipNode ShipNode=\"" + storeId + "\"/></ShipNodeList></User>");
		answer("currentUser_getStoreDetails", "<Organization OrganizationCode=\"" + storeId + "\" OrganizationName=\"Austin Downtown\""
				+ " PrimaryEnterpriseKey=\"Matrix-R\" LocaleCode=\"en_US_EST\" BillingAddressKey=\"BA-" + storeId + "\""
				+ " BusinessCalendarKey=\"CAL-" + storeId + "\" CapacityOrganizationCode=\"Matrix-R\"><Node ShipNode=\"" + storeId + "\">"
				+ "<ShipNodePersonInfo AddressLine1=\"100 Congress Ave\" City=\"Austin\" State=\"TX\" ZipCode=\"78701\" Country=\"US\"/>"
				+ "</Node></Organization>");
		answer("ISA_getLocaleList", "<LocaleList><Locale Localecode=\"en_US_EST\" Timezone=\"America/New_York\"/></LocaleList>");
		answer("common_getDocumentType", "<DocTypeDeterList><DocTypeDeter DocumentTypeName=\"SALES_ORDER\" DocumentType=\"0001\"/>"
				+ "<DocTypeDeter DocumentTypeName=\"RETURN_ORDER\" DocumentType=\"0003\"/></DocTypeDeterList>");
	}

	/** The redirect's target as a path of the web app. */
	public static String location(HttpURLConnection c) {
		String location = c.getHeaderField("Location");
		return location != null && location.startsWith(base) ? location.substring(base.length()) : location;
	}

	/** The server's session for the cookie jar's session cookie, or null. */
	public static HttpSession session() {
		for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				SessionHandler sessions = context.getSessionHandler();
				return sessions.getSession(sessions.getSessionIdManager().getId(cookie.getValue()));
			}
		}
		return null;
	}

	/** POSTs the input to the controller for the mashup id, expects a 400 and answers its Error element. */
	public static Element error(String mashupId, String inputXml) throws IOException {
		HttpURLConnection c = post("/mashup?id=" + mashupId, "text/xml", inputXml);
		String out = body(c);
		if (c.getResponseCode() != 400) {
			throw new IllegalStateException(c.getResponseCode() + " " + out);
		}
		return SCXmlUtil.getChildElement(SCXmlUtil.createFromString(out).getDocumentElement(), "Error");
	}
}
