/*
 * Chooses the login page by comparing the request URI with prefixes built from the servlet context
 * path, then reading the init parameter of the first matching group. The lifecycle methods are
 * empty, so the result depends only on the URI and the init parameters. Most branches fall through
 * when their parameter is void.
 */
package com.ibm.wsc.mobile.providers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.extensions.ISCUILoginPageProvider;

import javax.servlet.http.HttpSessionEvent;

public class WSCLoginPageProvider implements ISCUILoginPageProvider {

    public WSCLoginPageProvider() {
    }

    public void init() {
    }

    public void sessionDestroyed(HttpSessionEvent sessionevent) {
    }

    public String getLoginPage(SCUIContext uiContext) {
        // falls back to the scui-login-page init param when no store
        // specific login page is configured
        String requestURI = uiContext.getRequest().getRequestURI();
        String storePath = uiContext.getRequest().getContextPath()
                + "/store";
        String regularWSCPath = uiContext.getRequest().getContextPath()
                + "/wsc/desktop/container";
        String mobileWSCPath = uiContext.getRequest().getContextPath()
                + "/store/mobile";
        String mobilePath = uiContext.getRequest().getContextPath()
                + "/wsc/mobile/container";

        String wsc93LoginPath = uiContext.getRequest().getContextPath()
                + "/wsc";
        String wsc93Path = uiContext.getRequest().getContextPath()
                + "/wsc/container";
        String wsc93MobileLoginPath = uiContext.getRequest().getContextPath()
                + "/wsc/mobile";
        String wsc93MobilePath = uiContext.getRequest().getContextPath()
                + "/wsc/93sdi/container";
        // This check runs before the store check because "/store/mobile" also starts with
        // "/store". In the other order, mobile store requests would get the desktop login page.
        if (requestURI.startsWith(mobilePath)
                || requestURI.startsWith(mobileWSCPath)) {
            String value = (String) uiContext.getServletContext()
                    .getInitParameter("wsc-mobile-login-page");
            if (!SCUIUtils.isVoid(value)) {
                return value;
            }
        }

        // Returns whatever "scui-login-page" holds, even void, so the later checks are never
        // reached for these URIs.
        if (requestURI.startsWith(regularWSCPath)
                || requestURI.startsWith(storePath)) {
            String value = (String) uiContext.getServletContext()
                    .getInitParameter("scui-login-page");
            return value;
        }

        // A "/wsc/mobile/container" URI that found no "wsc-mobile-login-page" also lands here,
        // because it starts with "/wsc/mobile".
        if (requestURI.startsWith(wsc93MobilePath)
                || requestURI.startsWith(wsc93MobileLoginPath)) {
            String value = (String) uiContext.getServletContext()
                    .getInitParameter("93wsc-mobile-login-page");
            if (!SCUIUtils.isVoid(value)) {
                return value;
            }
        }

        // The bare "/wsc" prefix matches any remaining URI under it, such as
        // "/wsc/93sdi/container/x" when the 9.3 mobile parameter is void.
        if (requestURI.startsWith(wsc93Path)
                || requestURI.startsWith(wsc93LoginPath)) {
            String value = (String) uiContext.getServletContext()
                    .getInitParameter("93wsc-login-page");
            if (!SCUIUtils.isVoid(value)) {
                return value;
            }
        }

        String value = (String) uiContext.getServletContext().getInitParameter(
                "scui-login-page");
        return value;
    }

}
