/*
 * Stand-in for the host's controller registry: the controller of this stand-in is its
 * servlet (SCUIControllerServlet), so loading its metadata records the name loaded.
 */
package com.sterlingcommerce.ui.web.platform.controller;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.ServletContext;

public class SCUIControllerRegistry {

	private static final Set<String> LOADED = new CopyOnWriteArraySet<String>();

	public static void loadControllerMetaData(ServletContext ctx, String name) {
		LOADED.add(name);
	}

	public static boolean isLoaded(String name) {
		return LOADED.contains(name);
	}
}
