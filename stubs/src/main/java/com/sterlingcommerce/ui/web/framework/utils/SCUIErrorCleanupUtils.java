/*
 * Stand-in for the host's error cleanup: keeps the list of error attributes that may be
 * shown to the user; the controller stand-in answers an error with those alone.
 */
package com.sterlingcommerce.ui.web.framework.utils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SCUIErrorCleanupUtils {

	private static final Set<String> ALLOWED = new CopyOnWriteArraySet<String>();

	public static void addAllowedAttribute(String name) {
		ALLOWED.add(name);
	}

	public static boolean isAllowedAttribute(String name) {
		return ALLOWED.contains(name);
	}
}
