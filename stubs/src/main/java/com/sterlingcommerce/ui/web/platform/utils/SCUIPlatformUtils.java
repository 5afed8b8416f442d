/*
 * Stand-in for the host's platform helper: the login page comes from the login page provider
 * named by the context parameter scui-login-page-provider; the user's locale is kept in the
 * session.
 */
package com.sterlingcommerce.ui.web.platform.utils;

import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.extensions.ISCUILoginPageProvider;

public class SCUIPlatformUtils {

	public static final String LOGIN_PAGE_PROVIDER = "scui-login-page-provider";

	public static String getLoginPage(SCUIContext uiContext) {
		String className = uiContext.getServletContext().getInitParameter(LOGIN_PAGE_PROVIDER);
		try {
			ISCUILoginPageProvider provider = (ISCUILoginPageProvider) Class.forName(className).newInstance();
			provider.init();
			return provider.getLoginPage(uiContext);
		} catch (ReflectiveOperationException e) {
			throw new SCUIException("login_page_provider_not_found", e);
		}
	}

	public static void changeLocaleForUser(SCUIContext uiContext, String localeCode) {
		uiContext.getSession().setAttribute(SCUIContext.USER_LOCALE, localeCode);
	}
}
