/*
 * Picks the page a user reaches after login. It builds fixed prefixes from the servlet context
 * path, matches the request URI against them and reads the servlet init parameter tied to that
 * prefix. The checks run in a set order, and each one returns only when its parameter is non-void.
 * An unset parameter lets the request drop through to the next prefix and finally to the generic
 * default, which is returned even when null.
 */
package com.ibm.wsc.mobile.providers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

public class WSCLoginHomePageProvider implements ISCUIHomePageProvider {
    public String getHomePagePath(SCUIContext uiContext) {
        String logingType = (String) uiContext.getRequest().getParameter(
                "logintype");

        // falls back to the scui-loginhomepage-default init param when no
        // store specific home page is configured
        String requestURI = uiContext.getRequest().getRequestURI();
        String mobileHomePath = uiContext.getRequest().getContextPath()
                + "/store/mobile";
        String wscClassicHomePath = uiContext.getRequest().getContextPath()
                + "/wsc/";
        String wscMobileHomePath = uiContext.getRequest().getContextPath()
                + "/wsc/mobile";

        if (requestURI.startsWith(mobileHomePath)) {
            String value = (String) uiContext.getServletContext()
                    .getInitParameter("wsc-mobile-loginhomepage-default");
            if (!SCUIUtils.isVoid(value)) {
                return value;
            }
        }

        // These prefixes overlap. With context path "/app", a URI "/app/wsc/mobile/x" matches both
        // this check and the "/wsc/" check below. The mobile parameter therefore wins, and the
        // classic one is tried only when the mobile value is void.
        if (requestURI.startsWith(wscMobileHomePath)) {
            String value = (String) uiContext.getServletContext()
                    .getInitParameter("93wsc-mobile-loginhomepage-default");
            if (!SCUIUtils.isVoid(value)) {
                return value;
            }
        }

        if (requestURI.startsWith(wscClassicHomePath)) {
            String value = (String) uiContext.getServletContext()
                    .getInitParameter("93wsc-loginhomepage-default");
            if (!SCUIUtils.isVoid(value)) {
                return value;
            }
        }

        String value = (String) uiContext.getServletContext().getInitParameter(
                "scui-loginhomepage-default");
        return value;
    }

}
