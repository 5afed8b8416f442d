/*
 * Stand-in for the host's login page plug-in interface.
 */
package com.sterlingcommerce.ui.web.platform.extensions;

import javax.servlet.http.HttpSessionEvent;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public interface ISCUILoginPageProvider {

	void init();

	String getLoginPage(SCUIContext uiContext);

	void sessionDestroyed(HttpSessionEvent event);
}
