/*
 * Stand-in for the host's controller registry: the controller of this stand-in is its
 * servlet (SCUIControllerServlet), which needs no metadata, so loading only logs the name.
 */
package com.sterlingcommerce.ui.web.platform.controller;

import javax.servlet.ServletContext;

public class SCUIControllerRegistry {

	public static void loadControllerMetaData(ServletContext ctx, String name) {
		ctx.log("Controller metadata: " + name);
	}
}
