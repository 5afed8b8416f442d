/*
 * Checks that the web app's start fills its registries and that the init servlet fails when the
 * DB-localize list file is missing. Also checks that the zip-code mashup reshapes region results,
 * and that the HTTP filters handle CORS preflight and ngstore file overrides. Every test but one
 * uses the app from WebApp.start. startFailsWithoutTheDbLocalizeList builds its own Jetty context
 * pointing at the same web roots, since its init touches the shared mashup registry.
 */
package com.ibm.wsc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.HttpURLConnection;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.ibm.wsc.core.servlets.WSCCoreInitServlet;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIErrorCleanupUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;

/** The program's start, the first mashup, and the HTTP filters. */
public class StartTest {

	/**
	 * Runs once before any test in the class.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	@Test
	public void startLoadsEveryResource() {
		// One lookup into each registry the start fills: mashup metadata, conversion priorities,
		// allowed error attributes and JSON force-to-array paths. An empty registry fails here.
		assertEquals("com.ibm.wsc.common.mashups.WSCGetCityStateForZipCodeMashup",
				SCUIMashupHelper.getMashupMetaData("common_getCityStateForZipCode").getMashupClass());
		assertEquals(Integer.valueOf(2), SCUIPresentationDataConversionHelper.getPriority("CodeShortDescription"));
		assertTrue(SCUIErrorCleanupUtils.isAllowedAttribute("ErrorCode"));
		assertTrue(SCUIJSONUtils.getForceToArrayXpaths().contains("/Shipments/Shipment"));
	}

	@Test
	public void startFailsWithoutTheDbLocalizeList() throws Exception {
		// A separate bare context, so the failing init runs apart from the shared app's context.
		ContextHandler handler = new ContextHandler();
		handler.setServer(new Server());
		// Names a list file that neither web root contains.
		handler.setInitParameter("wsc-dblocalize-attrib-list", "/dblocalize/missing.xml");
		// The files the web app has (test overlay too): this start reloads the shared mashup registry.
		handler.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/resources/webapp" }));
		handler.start();
		final ServletContext ctx = handler.getServletContext();
		try {
			// The config has no init parameters of its own; only the context parameter above names
			// the missing file.
			new WSCCoreInitServlet().init(new javax.servlet.ServletConfig() {
				public String getServletName() { return "init"; }
				public ServletContext getServletContext() { return ctx; }
				public String getInitParameter(String name) { return null; }
				public java.util.Enumeration<String> getInitParameterNames() { return java.util.Collections.emptyEnumeration(); }
			});
			// Reaching this line means init did not throw.
			fail("start succeeded without the DB-localize list");
		} catch (SCUIException e) {
			// The expected failure is an SCUIException with this message; any other
			// ServletException fails the test.
			assertEquals("mashup_file_not_found", e.getMessage());
		} catch (ServletException e) {
			fail(e.toString());
		} finally {
			// Stopping in finally releases the context however init ends.
			handler.stop();
		}
	}

	@Test
	public void cityAndStateForZipCode() throws Exception {
		WebApp.answer("common_getCityStateForZipCode", "<RegionList><RegionSchema RegionSchemaName=\"US\">"
				+ "<Region RegionLevelName=\"City\" RegionName=\"Austin\"/>"
				+ "<Region RegionLevelName=\"State\" RegionName=\"TX\" RegionDescription=\"Texas\"/></RegionSchema></RegionList>");
		// The mashup turns the City and State regions into attributes on RegionSchema, and State's
		// description into StateDescription.
		Element schema = SCXmlUtil.getChildElement(WebApp.mashup("common_getCityStateForZipCode", "<Region ZipCode=\"78701\"/>"), "RegionSchema");
		assertEquals("Austin", schema.getAttribute("City"));
		assertEquals("TX", schema.getAttribute("State"));
		assertEquals("Texas", schema.getAttribute("StateDescription"));

		// An empty result comes back unchanged, with no RegionSchema added.
		WebApp.answer("common_getCityStateForZipCode", "<RegionList TotalNumberOfRecords=\"0\"/>");
		Element out = WebApp.mashup("common_getCityStateForZipCode", "<Region ZipCode=\"00000\"/>");
		assertEquals("<RegionList TotalNumberOfRecords=\"0\"/>", SCXmlUtil.getString(out));
	}

	@Test
	public void corsPreflightFromAllowedOriginOnly() throws Exception {
		// Request headers must be set before getHeaderField sends the request.
		HttpURLConnection c = WebApp.open("OPTIONS", "/mashup");
		c.setRequestProperty("Origin", "http://localhost:4200");
		c.setRequestProperty("Access-Control-Request-Method", "POST");
		c.setRequestProperty("Access-Control-Request-Headers", "Content-Type");
		// The allowed origin is echoed back as given.
		assertEquals("http://localhost:4200", c.getHeaderField("Access-Control-Allow-Origin"));
		assertTrue(c.getHeaderField("Access-Control-Allow-Methods").contains("POST"));
		assertTrue(c.getHeaderField("Access-Control-Allow-Headers").contains("Content-Type"));
		c = WebApp.open("OPTIONS", "/mashup");
		c.setRequestProperty("Origin", "http://elsewhere.example");
		c.setRequestProperty("Access-Control-Request-Method", "POST");
		// getResponseCode sends the request. A disallowed origin gets none of the three headers.
		c.getResponseCode();
		assertNull(c.getHeaderField("Access-Control-Allow-Origin"));
		assertNull(c.getHeaderField("Access-Control-Allow-Methods"));
		assertNull(c.getHeaderField("Access-Control-Allow-Headers"));
	}

	@Test
	public void extensionOverridesNgstoreFiles() throws Exception {
		// Where the extension has its own copy of an ngstore file, that copy is served; other
		// files come from the base.
		assertEquals("extension copy", WebApp.body(WebApp.open("GET", "/ngstore/overridden.txt")).trim());
		assertEquals("base copy", WebApp.body(WebApp.open("GET", "/ngstore/plain.txt")).trim());
	}
}
