/*
 * Stand-in for the host's UI helper: void checks, equality, flags and extension paths.
 */
package com.sterlingcommerce.ui.web.framework.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public class SCUIUtils {

	public static boolean isVoid(Object o) {
		return SCUtil.isVoid(o);
	}

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isTrue(String value) {
		return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	/** Development mode is the system property scui.devmode. */
	public static Boolean isDevMode() {
		return Boolean.valueOf(Boolean.getBoolean("scui.devmode"));
	}

	/** The extension's copy of a web resource (/extn + path) when one exists, else the path. */
	public static String getExtendedPath(SCUIContext uiContext, String path) {
		String extended = "/extn" + path;
		try {
			if (uiContext.getServletContext().getResource(extended) != null) {
				return extended;
			}
		} catch (java.net.MalformedURLException e) {
			// not an extension path
		}
		return path;
	}
}
