/*
 * Picks the login page URL from the request URI and servlet init parameters. An /ngstore URI, or a
 * report that Dojo is not required, selects the ngstore login page. In that case the device mode
 * is first copied between the session and the UI context, so both hold the same value. Otherwise,
 * URI prefix checks run in a fixed order, and each returns a configured page. Every return goes
 * through addParameters, which copies the landingpage request parameter into a UI context
 * attribute. init and sessionDestroyed do nothing.
 */
package com.ibm.wsc.mobile.providers;

import com.ibm.wsc.core.utils.WSCDataUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.extensions.ISCUILoginPageProvider;

import javax.servlet.http.HttpSessionEvent;

@SuppressWarnings("serial")
public class WSCLoginPageProvider implements ISCUILoginPageProvider{
	
	@Override
	public void init() {}
	
	@Override
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {}

	@Override
	public String getLoginPage(SCUIContext uiContext) {
		String strLoginRequestURI = uiContext.getRequest().getRequestURI();
		String contextPath = uiContext.getRequest().getContextPath();
		String strLoginPath = uiContext.getRequest().getContextPath()+ "/store";
		String strLoginRequestURIinshimo = uiContext.getRequest().getContextPath()+ "/wsc/desktop/container";
		String strMobileLoginPath = uiContext.getRequest().getContextPath() +"/store/mobile";
		String strContainerPath = uiContext.getRequest().getContextPath()+ "/wsc/mobile/container";

		String s93store_loginPath=contextPath + "/wsc";
		String s93store_loginPathinshimo=contextPath + "/wsc/container";
		String s93store_mobile_loginPath=contextPath + "/wsc/mobile";
		String s93store_mobile_loginPathinshimo=contextPath + "/wsc/93sdi/container";
		
		if (strLoginRequestURI.startsWith(contextPath + "/ngstore") || SCUIUtils.equals("false", WSCDataUtils.requiresDojo(uiContext))) {
			
			// The session value comes first; the UI context attribute is used only when the
			// session has none.
			String strAppDeviceMode = (String) uiContext.getRequest().getSession().getAttribute("WEB_STORE_APPLICATION_DEVICE_MODE");

			if (SCUIUtils.isVoid(strAppDeviceMode)) {
				strAppDeviceMode = (String)uiContext.getAttribute("WEB_STORE_APPLICATION_DEVICE_MODE");
			}
			
			if (!SCUIUtils.isVoid(strAppDeviceMode)) {
				
	    		// Fills in only whichever side is empty, so an existing value in either place is
	    		// never overwritten.
	    		if (SCUIUtils.isVoid((Object) uiContext.getAttribute("WEB_STORE_APPLICATION_DEVICE_MODE"))) {
	    			uiContext.setAttribute("WEB_STORE_APPLICATION_DEVICE_MODE", strAppDeviceMode);
	    		}
				if (SCUIUtils.isVoid((Object) uiContext.getRequest().getSession().getAttribute("WEB_STORE_APPLICATION_DEVICE_MODE"))) {
					uiContext.getRequest().getSession().setAttribute("WEB_STORE_APPLICATION_DEVICE_MODE", strAppDeviceMode);
				}
			}
			
			String loginPage = (String)uiContext.getServletContext().getInitParameter("ngstore-login-page");
			
			if (!SCUIUtils.isVoid(loginPage)){
				return addParameters(loginPage, uiContext);
			}
		}
		
    	// Unlike most branches, this returns the ngsim page even when the parameter is empty or
    	// null.
    	if (strLoginRequestURI.contains("sim")) {
    		String loginPage = (String)uiContext.getServletContext().getInitParameter("ngsim-login-page");
    		return addParameters(loginPage, uiContext);
    	}
    	
		// Checked before the /store branch, because "/store" is also a prefix of "/store/mobile".
		if (strLoginRequestURI.startsWith(strContainerPath) || strLoginRequestURI.startsWith(strMobileLoginPath)){
			String loginPage = (String)uiContext.getServletContext().getInitParameter("wsc-mobile-login-page");
			if (!SCUIUtils.isVoid(loginPage)) {
				return addParameters(loginPage, uiContext);
			}
		}

		// Returns scui-login-page without checking that it is non-empty. /store/mobile URIs also
		// land here when wsc-mobile-login-page is not set.
		if (strLoginRequestURI.startsWith(strLoginRequestURIinshimo)||strLoginRequestURI.startsWith(strLoginPath)) {
			return addParameters((String)uiContext.getServletContext().getInitParameter("scui-login-page"), uiContext);
		}
		

		// Must precede the next check, because the "/wsc" prefix also matches "/wsc/mobile" and
		// "/wsc/93sdi/container". The /wsc/mobile/container and /wsc/desktop/container paths were
		// already taken by earlier branches.
		if(strLoginRequestURI.startsWith(s93store_mobile_loginPathinshimo)||strLoginRequestURI.startsWith(s93store_mobile_loginPath)){
			String loginPage = (String)uiContext.getServletContext().getInitParameter("93wsc-mobile-login-page");
			if (!SCUIUtils.isVoid(loginPage)) {
				return addParameters(loginPage, uiContext);
			}
		}
		
		if(strLoginRequestURI.startsWith(s93store_loginPathinshimo)||strLoginRequestURI.startsWith(s93store_loginPath)){
			String loginPage = (String)uiContext.getServletContext().getInitParameter("93wsc-login-page");
			if (!SCUIUtils.isVoid(loginPage)) {
				return addParameters(loginPage, uiContext);
			}
		}

		String loginPage = (String)uiContext.getServletContext().getInitParameter("scui-login-page");
		return addParameters(loginPage, uiContext);
	}

	/**
	 * Returns loginUrl unchanged. The only effect is on the UI context, and an empty landingpage
	 * leaves any earlier attribute in place.
	 */
	private String addParameters(String loginUrl, SCUIContext uiContext) {
    	String landingPage = uiContext.getRequest().getParameter("landingpage");
    	if (!SCUtil.isVoid(landingPage)) {
    		uiContext.replaceAttribute("landingpage", landingPage);
    	}
    	return loginUrl;
	}

}
