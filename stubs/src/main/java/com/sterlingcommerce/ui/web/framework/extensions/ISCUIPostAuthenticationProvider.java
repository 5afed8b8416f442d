/*
 * Stand-in for the host's post-authentication plug-in interface.
 */
package com.sterlingcommerce.ui.web.framework.extensions;

import javax.servlet.http.HttpSessionEvent;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;

public interface ISCUIPostAuthenticationProvider {

	void init();

	SCUISecurityResponse postAuthenticate(SCUIContext uiContext);

	void sessionDestroyed(HttpSessionEvent event);
}
