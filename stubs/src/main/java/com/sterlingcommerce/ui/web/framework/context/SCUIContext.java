/*
 * Stand-in for the host's UI context: wraps the real request, response, session and servlet
 * context of one HTTP request. Its attributes are the request's attributes.
 */
package com.sterlingcommerce.ui.web.framework.context;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.yantra.yfc.util.YFCLocale;

public class SCUIContext {

	/** Session attribute under which the host keeps the signed-in user's locale code. */
	public static final String USER_LOCALE = "SCUI_USER_LOCALE";
	private static final String TRANSACTION_DATA = "SCUI_TRANSACTION_DATA";

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final ServletContext servletContext;

	public SCUIContext(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) {
		this.request = request;
		this.response = response;
		this.servletContext = servletContext;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public HttpSession getSession() {
		return request.getSession();
	}

	public Object getAttribute(String name) {
		return request.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public void replaceAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		request.removeAttribute(name);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getTransactionDataMap() {
		Map<String, Object> map = (Map<String, Object>) request.getAttribute(TRANSACTION_DATA);
		if (map == null) {
			map = new HashMap<String, Object>();
			request.setAttribute(TRANSACTION_DATA, map);
		}
		return map;
	}

	public void clearTransactionDataMap() {
		request.removeAttribute(TRANSACTION_DATA);
	}

	public SCUIUserPreferences getUserPreferences() {
		HttpSession session = request.getSession(false);
		String code = session == null ? null : (String) session.getAttribute(USER_LOCALE);
		return new SCUIUserPreferences(code == null ? YFCLocale.getDefaultLocale() : YFCLocale.getYFCLocale(code));
	}
}
