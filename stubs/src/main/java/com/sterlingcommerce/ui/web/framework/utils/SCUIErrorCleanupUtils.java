/*
 * Stand-in for the host's error cleanup: keeps the list of error attributes that may be
 * shown to the user, and drops the others from an error element.
 */
package com.sterlingcommerce.ui.web.framework.utils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.w3c.dom.Element;

public class SCUIErrorCleanupUtils {

	private static final Set<String> ALLOWED = new CopyOnWriteArraySet<String>();

	public static void addAllowedAttribute(String name) {
		ALLOWED.add(name);
	}

	public static boolean isAllowedAttribute(String name) {
		return ALLOWED.contains(name);
	}

	public static void cleanup(Element error) {
		for (int i = error.getAttributes().getLength() - 1; i >= 0; i--) {
			String name = error.getAttributes().item(i).getNodeName();
			if (!ALLOWED.contains(name)) {
				error.removeAttribute(name);
			}
		}
	}
}
