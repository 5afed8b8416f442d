/*
 * Stand-in for the host's home page plug-in interface.
 */
package com.sterlingcommerce.ui.web.framework.extensions;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public interface ISCUIHomePageProvider {

	String getHomePagePath(SCUIContext uiContext);
}
