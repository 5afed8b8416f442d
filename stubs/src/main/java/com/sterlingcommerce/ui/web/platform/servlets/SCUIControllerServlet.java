/*
 * Stand-in for the host's controller: POST /mashup?id=X with an XML body calls
 * invokeMashup(X, body, ctx), applies the registered additional data providers to the output
 * and writes the output XML. An error answers with an <Errors> XML, carrying the exception's
 * attributes that the allowed-attributes list names: 400 for the code's own errors, 500 for
 * anything else.
 */
package com.sterlingcommerce.ui.web.platform.servlets;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIErrorCleanupUtils;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIAdditionalDataProviderHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCException;

/**
 * Parses the posted XML, hands the additional data providers a copy of it taken before the mashup
 * runs, and releases the transaction in finally on every path. XMLExceptionWrapper is caught
 * before the general RuntimeException, so its message, already the backend's error XML, goes out
 * unwrapped; a null output gives an empty 200 body.
 */
public class SCUIControllerServlet extends HttpServlet {

	private static final Logger logger = SCUILoggerHelper.getLogger(SCUIControllerServlet.class);

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SCUIContext uiContext = new SCUIContext(request, response, getServletContext());
		String mashupId = request.getParameter("id");
		try {
			Element input = SCXmlUtil.createFromStream(request.getInputStream()).getDocumentElement();
			Element apiInput = SCXmlUtil.getCopy(input);
			Element output = (Element) SCUIMashupHelper.invokeMashup(mashupId, input, uiContext);
			SCUIAdditionalDataProviderHelper.applyAdditionalData(uiContext, mashupId, apiInput, output);
			write(response, HttpServletResponse.SC_OK, output == null ? "" : SCXmlUtil.getString(output));
		} catch (APIManager.XMLExceptionWrapper e) {
			write(response, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		} catch (SCUIException e) {
			write(response, HttpServletResponse.SC_BAD_REQUEST, errorXml(e.getMessage(), e.getAttributes()));
		} catch (YFCException e) {
			write(response, HttpServletResponse.SC_BAD_REQUEST, errorXml(e.getMessage(), e.getAttributes()));
		} catch (IllegalArgumentException e) {
			write(response, HttpServletResponse.SC_BAD_REQUEST, errorXml(e.getMessage()));
		} catch (RuntimeException e) {
			logger.error("Mashup " + mashupId + " failed", e);
			write(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorXml(e.toString()));
		} finally {
			SCUIMashupHelper.releaseTransaction(uiContext);
		}
	}

	static String errorXml(String errorCode) {
		return errorXml(errorCode, java.util.Collections.<String, String> emptyMap());
	}

	/** The error code, with the exception's attributes that may be shown to the user. */
	static String errorXml(String errorCode, Map<String, String> attributes) {
		Element errors = SCXmlUtil.createDocument("Errors").getDocumentElement();
		Element error = SCXmlUtil.createChild(errors, "Error");
		SCXmlUtil.setAttribute(error, "ErrorCode", errorCode);
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			if (SCUIErrorCleanupUtils.isAllowedAttribute(attribute.getKey())) {
				SCXmlUtil.setAttribute(error, attribute.getKey(), attribute.getValue());
			}
		}
		return SCXmlUtil.getString(errors);
	}

	static void write(HttpServletResponse response, int status, String xml) throws IOException {
		response.setStatus(status);
		response.setContentType("text/xml;charset=UTF-8");
		response.getWriter().write(xml);
	}
}
