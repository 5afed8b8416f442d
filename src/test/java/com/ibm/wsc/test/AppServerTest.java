/*
 * Checks the request filter, its SMF recording and the batch bean, both through the shared WebApp
 * and through separate embedded Jetty servers. Each filter test sends requests and then looks in
 * SmfRecorder's entries for text of the form key, space, query string. WebApp starts once for the
 * class. Tests that need their own filter settings set system properties before serve builds a
 * fresh server. After each test, clearProperties removes those properties so later tests see the
 * defaults. The last two tests call the batch bean directly with bytes encoded in the Cp1047
 * charset.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.websphere.ejb.BeanContainerExample;
import com.ibm.websphere.smf.SmfRecorder;
import com.ibm.wsc.ejb.Was2BatchLocal;

/**
 * The application-server parts: the listener registering the query-string recording filter, the
 * filter recording into SMF, and the batch bean through the bean container example.
 */
public class AppServerTest {

	private static final String ROOT = "wsc.servletFilter.contextRoot.";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	@After
	public void clearProperties() {
		// The list holds every property any test here sets. A property set in a new test must be
		// added here, or it stays in the JVM and changes later tests.
		for (String name : new String[] { ROOT + "1", ROOT + "1.mappingFilter.1", ROOT + "1.mappingFilter.2", ROOT + "3",
				"wsc.servletFilter.smfUserDataKey", "wsc.stub.smf" }) {
			System.clearProperty(name);
		}
	}

	/** Serves the web application under each context path, with its own copy of the project's classes. */
	private static Server serve(String... paths) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 makes the OS pick a free port; base reads the bound port back from the connector.
		connector.setPort(0);
		server.addConnector(connector);
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		for (String path : paths) {
			WebAppContext app = new WebAppContext("src/main/webapp", path);
			app.setExtraClasspath(Was2BatchLocal.class.getProtectionDomain().getCodeSource().getLocation().getPath());
			// Classes under this package come from the system classpath, so the web app and this
			// test share one SmfRecorder and see the same recorded list.
			app.getSystemClasspathPattern().add("com.ibm.websphere.");
			// A context that fails to start then makes server.start throw, instead of the context
			// being left unavailable.
			app.setThrowUnavailableOnStartupException(true);
			contexts.addHandler(app);
		}
		server.setHandler(contexts);
		server.start();
		return server;
	}

	private static String base(Server server) {
		// Index 0 is the only connector serve adds.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private static int post(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		try (OutputStream out = c.getOutputStream()) {
			// Every post sends the same small XML body; only the response code comes back to the
			// caller.
			out.write("<Echo/>".getBytes("UTF-8"));
		}
		return c.getResponseCode();
	}

	private static boolean recorded(String entry) {
		// Needs a whole entry to match exactly, key prefix included.
		return SmfRecorder.recorded().contains(entry);
	}

	private static boolean recordedEnding(String text) {
		for (String entry : SmfRecorder.recorded()) {
			// Matching only the end of an entry proves a query string was not recorded, whatever
			// key prefix it would have carried.
			if (entry.endsWith(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void filterOnEveryUrlWithoutContextRoots() throws Exception {
		assertEquals(200, WebApp.post("/mashup?id=wcsf_echo&probe=all1", "text/xml", "<Echo/>").getResponseCode());
		assertEquals(200, WebApp.open("GET", "/ngstore/plain.txt?probe=all2").getResponseCode());
		// With no smfUserDataKey property set, the expected key prefix is 65999.
		assertTrue(recorded("65999 id=wcsf_echo&probe=all1"));
		assertTrue(recorded("65999 probe=all2"));
	}

	@Test
	public void namedContextRootGetsTheFilterOnItsMappedUrlsOnly() throws Exception {
		System.setProperty(ROOT + "1", "/shop");
		System.setProperty(ROOT + "1.mappingFilter.1", "mashup");
		System.setProperty(ROOT + "1.mappingFilter.2", "wizard");
		// not read: the numbering stops at the first gap
		System.setProperty(ROOT + "3", "/plain");
		System.setProperty("wsc.servletFilter.smfUserDataKey", "120");
		Server server = serve("/shop", "/plain");
		try {
			// The first mapping filter, mashup, matches this URL, so the entry takes the
			// configured key 120.
			assertEquals(200, post(base(server) + "/shop/mashup?id=wcsf_echo&probe=shop1"));
			// The response code is not checked; only the recording matters for the second mapping
			// filter, wizard.
			post(base(server) + "/shop/wizard?id=wcsf_none&probe=shop2");
			post(base(server) + "/shop/missing.txt?probe=shop3");
			assertEquals(200, post(base(server) + "/plain/mashup?id=wcsf_echo&probe=plain1"));
		} finally {
			server.stop();
		}
		assertTrue(recorded("120 id=wcsf_echo&probe=shop1"));
		assertTrue(recorded("120 id=wcsf_none&probe=shop2"));
		// missing.txt is under neither mapped URL, so the filter records nothing for it.
		assertFalse(recordedEnding("probe=shop3"));
		// /plain is served, but its number 3 follows a gap, so it gets no filter.
		assertFalse(recordedEnding("probe=plain1"));
	}

	@Test
	public void queryStringRecordedInCodePage1047AndNothingWithoutOne() throws Exception {
		WebApp.open("GET", "/ngstore/plain.txt?item=A-1&note=~!$@*").getResponseCode();
		assertTrue(recorded("65999 item=A-1&note=~!$@*"));
		// The snapshot taken before the request lets the equality check show that a request with
		// no query string adds no entry.
		List<String> before = SmfRecorder.recorded();
		assertEquals(200, WebApp.open("GET", "/ngstore/plain.txt").getResponseCode());
		assertEquals(before, SmfRecorder.recorded());
	}

	@Test
	public void longQueryStringCutAt2000Characters() throws Exception {
		StringBuilder qs = new StringBuilder("long=");
		// Starts at 5 characters and adds 10 a round, so it stops at 2505, past the 2000-character
		// cut.
		while (qs.length() < 2500) {
			qs.append("0123456789");
		}
		WebApp.open("GET", "/ngstore/plain.txt?" + qs).getResponseCode();
		assertTrue(recorded("65999 " + qs.substring(0, 2000)));
	}

	@Test
	public void recordingOffRecordsNothing() throws Exception {
		// With the value off the request still answers 200, but no entry is added.
		System.setProperty("wsc.stub.smf", "off");
		assertEquals(200, WebApp.open("GET", "/ngstore/plain.txt?probe=off1").getResponseCode());
		assertFalse(recordedEnding("probe=off1"));
	}

	@Test
	public void requestsPassWhenTheSmfLookupFails() throws Exception {
		System.setProperty("wsc.stub.smf", "none");
		Server server = serve("/nosmf");
		try {
			// The property is cleared only after startup, so the failed SMF lookup happened when
			// the context started; the request must still pass with 200 and leave no entry.
			System.clearProperty("wsc.stub.smf");
			assertEquals(200, post(base(server) + "/nosmf/mashup?id=wcsf_echo&probe=nosmf1"));
		} finally {
			server.stop();
		}
		assertFalse(recordedEnding("probe=nosmf1"));
	}

	@Test
	public void driveIntoBatchAnswersTheBatchReply() throws Exception {
		byte[] sent = "ORDER 42".getBytes(Charset.forName("Cp1047"));
		Was2BatchLocal bean = BeanContainerExample.was2Batch();
		// The ECHOSVC service is expected to return exactly the bytes sent.
		assertArrayEquals(sent, bean.driveIntoBatch(sent, BeanContainerExample.REGISTER, "ECHOSVC"));
	}

	@Test
	public void driveIntoBatchAnswersNullWhenTheConnectionFails() throws Exception {
		byte[] sent = "ORDER 42".getBytes(Charset.forName("Cp1047"));
		// An unknown register name makes the connection fail, and the bean answers null instead of
		// throwing.
		assertNull(BeanContainerExample.was2Batch().driveIntoBatch(sent, "NOREG", "ECHOSVC"));
	}
}
