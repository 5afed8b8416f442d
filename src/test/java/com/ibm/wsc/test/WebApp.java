package com.ibm.wsc.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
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
		WebAppContext context = new WebAppContext();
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
}
