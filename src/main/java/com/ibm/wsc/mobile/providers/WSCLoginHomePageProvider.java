/*
 * Picks the page a user lands on after login. Unless Dojo is reported as not required, a rule
 * mashup is asked which UI flavour to use; if it throws, the choice becomes "DOJO". The device
 * mode is then stored in the session, taken from the request URI. After that, a fixed sequence of
 * checks on the landingpage request parameter and the URI prefix runs. Each check that matches
 * returns its servlet init parameter, but only if that parameter is non-empty; otherwise the next
 * check is tried. The scui default is the final fallback.
 */
package com.ibm.wsc.mobile.providers;

import com.ibm.wsc.core.utils.WSCDataUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCDocument;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class WSCLoginHomePageProvider implements ISCUIHomePageProvider {

    /** {@inheritDoc} */
    @Override
    public String getHomePagePath(SCUIContext uiContext){
    	// Stays "ANGULAR" when requiresDojo returns "false", or when the rule output has no
    	// RuleSetValue. Any value other than "ANGULAR" (compared ignoring case) disables the
    	// ngstore branch below unless the URI starts with /ngstore.
    	String defaultLandingPage = "ANGULAR";
    	// Any result other than the exact string "false", including null, makes the rule lookup
    	// run.
    	if(!"false".equals(WSCDataUtils.requiresDojo(uiContext))) {
    		Element eRulesInput = YFCDocument.createDocument("Rules").getDocument().getDocumentElement();
    		try{
    			Element outputElem = (Element) SCUIMashupHelper.invokeMashup("ise_landingPage_getRuleDetails", eRulesInput, uiContext);
    			if(!SCUIUtils.isVoid(outputElem)) {
    				if(!SCUIUtils.isVoid(SCXmlUtil.getAttribute(outputElem, "RuleSetValue"))) {
    					defaultLandingPage = SCXmlUtil.getAttribute(outputElem, "RuleSetValue");
    				}
    			}
    		}
    		catch(Exception e) {
    			// With "DOJO", only an /ngstore URI can reach the ngstore home page further down.
    			defaultLandingPage = "DOJO";
    		}
    	}

    	uiContext.getRequest().getParameter("logintype");
    	String landingPage = uiContext.getRequest().getParameter("landingpage");
    	String strLoginRequestURI = uiContext.getRequest().getRequestURI();
		String contextPath = uiContext.getRequest().getContextPath();
		String strMobileLoginPath = uiContext.getRequest().getContextPath() +"/store/mobile";
		String s93store_loginPath=contextPath + "/wsc/";
		String s93store_mobile_loginPath=contextPath + "/wsc/mobile";

		// The mode is set on every call, so an earlier session value is replaced. Example:
		// /ctx/store/mobile/x gives "mobile"; /ctx/wsc/mobile gives "desktop" here.
		if (strLoginRequestURI.startsWith(strMobileLoginPath)){
			uiContext.getRequest().getSession().setAttribute("WEB_STORE_APPLICATION_DEVICE_MODE", "mobile");
		}
		else
			uiContext.getRequest().getSession().setAttribute("WEB_STORE_APPLICATION_DEVICE_MODE", "desktop");

		// When Dojo is not required, the ngstore page is returned before any of the landingpage
		// checks below are reached.
		if ("customerservice".equals(landingPage) ||
		SCUIUtils.equals("false", WSCDataUtils.requiresDojo(uiContext))) {
			String homePagePath = (String)uiContext.getServletContext().getInitParameter("ngstore-loginhomepage-default");
			if (!SCUIUtils.isVoid(homePagePath)) {
				return homePagePath;
			}
    	}
    	if ("orderfulfillment".equals(landingPage)) {
			String homePagePath = (String)uiContext.getServletContext().getInitParameter("scui-loginhomepage-default");
			// The mode is forced to "desktop" even when the parameter is empty and control falls
			// through to later checks; the mobile branch below does the same with "mobile".
			uiContext.getRequest().getSession().setAttribute("WEB_STORE_APPLICATION_DEVICE_MODE", "desktop");
			if (!SCUIUtils.isVoid(homePagePath)) {
				return homePagePath;
			}
    	}
    	if ("orderfulfillmentmobile".equals(landingPage)) {
			String homePagePath = (String)uiContext.getServletContext().getInitParameter("wsc-mobile-loginhomepage-default");
			uiContext.getRequest().getSession().setAttribute("WEB_STORE_APPLICATION_DEVICE_MODE", "mobile");
			if (!SCUIUtils.isVoid(homePagePath)) {
				return homePagePath;
			}
    	}
		

    	// Matches "sim" anywhere in the URI, including the context path.
    	if (strLoginRequestURI.contains("sim")) {
			String homePagePath = (String)uiContext.getServletContext().getInitParameter("ngsim-loginhomepage-default");
			if (!SCUIUtils.isVoid(homePagePath)) {
				return homePagePath;
			}
    	}
        //  ng-store
    	if ("ANGULAR".equalsIgnoreCase(defaultLandingPage) || strLoginRequestURI.startsWith(contextPath + "/ngstore")) {
			String homePagePath = (String)uiContext.getServletContext().getInitParameter("ngstore-loginhomepage-default");
			if (!SCUIUtils.isVoid(homePagePath)) {
				return homePagePath;
			}
    	}
    	if (strLoginRequestURI.startsWith(strMobileLoginPath)) {
			String homePagePath = (String)uiContext.getServletContext().getInitParameter("wsc-mobile-loginhomepage-default");
			if (!SCUIUtils.isVoid(homePagePath)) {
				return homePagePath;
			}
    	}

    	// Must run before the "/wsc/" check, because that prefix also matches "/wsc/mobile...".
    	if (strLoginRequestURI.startsWith(s93store_mobile_loginPath)) {
			String homePagePath = (String)uiContext.getServletContext().getInitParameter("93wsc-mobile-loginhomepage-default");
			if (!SCUIUtils.isVoid(homePagePath)) {
				return homePagePath;
			}
    	}

    	if (strLoginRequestURI.startsWith(s93store_loginPath)) {
			String homePagePath = (String)uiContext.getServletContext().getInitParameter("93wsc-loginhomepage-default");
			if (!SCUIUtils.isVoid(homePagePath)) {
				return homePagePath;
			}
    	}
    	// May return null when this init parameter is not set.
    	String homePagePath = (String)uiContext.getServletContext().getInitParameter("scui-loginhomepage-default");
    	return homePagePath;
    }
}
