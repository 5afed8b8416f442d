package com.ibm.wsc.core.utils;

import javax.servlet.http.HttpSession;

/**
 * Session attributes under the names given; other code reads the same names
 * straight from the session.
 */
public class WSCSessionUtils {

	/**
	 * Returns null when there is no session.
	 */
	public static Object getObjFromSession(HttpSession session, String name) {
		return session == null ? null : session.getAttribute(name);
	}

	public static void setObjInSession(HttpSession session, String name, Object value) {
		session.setAttribute(name, value);
	}
}
