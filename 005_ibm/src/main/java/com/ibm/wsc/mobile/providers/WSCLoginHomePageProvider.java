package com.ibm.wsc.mobile.providers;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCDocument;

import org.w3c.dom.Element;

/**
 * The login home page provider that allows the browser to be redirected to the Angular, desktop or mobile
 * default page according to the landing page parameter, the login URI and the configured landing page rule.
 * If the user accesses /store/mobile to login, the session is marked as mobile.
 */
public class WSCLoginHomePageProvider implements ISCUIHomePageProvider {

    public String getHomePagePath( SCUIContext uiContext ) {
        
    	// ANGULAR applies when the rule mashup returns no RuleSetValue.
    	String defaultLandingPage = "ANGULAR";
    	Element getRuleDetailsInput = YFCDocument.createDocument("Rules").getDocument().getDocumentElement();
    	try{
    		Element ruleDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("ise_landingPage_getRuleDetails", getRuleDetailsInput, uiContext);
    	
	    	if(!SCUIUtils.isVoid(ruleDetailsOutput) && !SCUIUtils.isVoid(SCXmlUtil.getAttribute(ruleDetailsOutput, "RuleSetValue")) ){
	    		defaultLandingPage = SCXmlUtil.getAttribute(ruleDetailsOutput, "RuleSetValue");
	    	}
    	}catch(Exception e){
    		// Any failure of the rule mashup forces DOJO, so the Angular branch is then reached
    		// only through an /ngstore URI.
    		defaultLandingPage = "DOJO";
    	}
        uiContext.getRequest().getParameter( "logintype" );
        //get the landing page from the request parameter "landingpage".
        String landingPage = uiContext.getRequest().getParameter( "landingpage" );
        String uri = uiContext.getRequest().getRequestURI();
        String contextPath = uiContext.getRequest().getContextPath();
        String mobileLoginPath = uiContext.getRequest().getContextPath() + "/store/mobile";
        String store93LoginPath = contextPath + "/wsc/";
        String store93MobileLoginPath = contextPath + "/wsc/mobile";

        //if access the /store/mobile, mark it as mobile.
        if ( uri.startsWith( mobileLoginPath ) ) {
            // The device mode is first set from the URI; the orderfulfillment and
            // orderfulfillmentmobile branches below override it.
            uiContext.getRequest().getSession()
                    .setAttribute( "WEB_STORE_APPLICATION_DEVICE_MODE", "mobile" );
        } else {
            uiContext.getRequest().getSession()
                    .setAttribute( "WEB_STORE_APPLICATION_DEVICE_MODE", "desktop" );
        }

        //if login from customer care landing page
        if ( "customerservice".equals( landingPage ) ) {
            // Each landingpage branch falls through to the URI checks when its init parameter is
            // empty.
            String ngStoreHomePage = uiContext.getServletContext().getInitParameter( "ngstore-loginhomepage-default" );
            if ( !SCUIUtils.isVoid( ngStoreHomePage ) ) {
                return ngStoreHomePage;
            }
        }
        //if login from order fulfillment landing page
        if ( "orderfulfillment".equals( landingPage ) ) {
            String defaultHomePage = uiContext.getServletContext().getInitParameter( "scui-loginhomepage-default" );
            // Forces desktop mode even when the login came through the mobile URI.
            uiContext.getRequest().getSession()
                    .setAttribute( "WEB_STORE_APPLICATION_DEVICE_MODE", "desktop" );
            if ( !SCUIUtils.isVoid( defaultHomePage ) ) {
                return defaultHomePage;
            }
        }
        //if login from mobile landing page
        if ( "orderfulfillmentmobile".equals( landingPage ) ) {
            String mobileHomePage = uiContext.getServletContext().getInitParameter( "wsc-mobile-loginhomepage-default" );
            uiContext.getRequest().getSession()
                    .setAttribute( "WEB_STORE_APPLICATION_DEVICE_MODE", "mobile" );
            if ( !SCUIUtils.isVoid( mobileHomePage ) ) {
                return mobileHomePage;
            }
        }
        //judges the uri , forward to NgStore or Store desktop view by configured parameter.
        if("ANGULAR".equalsIgnoreCase(defaultLandingPage) || uri.startsWith( contextPath + "/ngstore" )){
        	 String homePage = uiContext.getServletContext().getInitParameter( "ngstore-loginhomepage-default" );
        	if(!SCUIUtils.isVoid( homePage )){
        		return homePage;
        	}
        }
        //if user is logging in from the mobile login page
        if ( uri.startsWith( mobileLoginPath ) ) {
            String mobileHomePage = uiContext.getServletContext()
                    .getInitParameter( "wsc-mobile-loginhomepage-default" );
            if ( !SCUIUtils.isVoid( mobileHomePage ) ) {
                return mobileHomePage;
            }
        }
        //if user is logging in from mobile opening 93wsc page
        if ( uri.startsWith( store93MobileLoginPath ) ) {
            String mobileHomePage = uiContext.getServletContext()
                    .getInitParameter( "93wsc-mobile-loginhomepage-default" );
            if ( !SCUIUtils.isVoid( mobileHomePage ) ) {
                return mobileHomePage;
            }
        }
        //if from 93wsc landing page.
        if ( uri.startsWith( store93LoginPath ) ) {
            String homePage = uiContext.getServletContext()
                    .getInitParameter( "93wsc-loginhomepage-default" );
            if ( !SCUIUtils.isVoid( homePage ) ) {
                return homePage;
            }
        }

        // Returns null when this init parameter is not configured.
        String defaultHomePage = uiContext.getServletContext().getInitParameter( "scui-loginhomepage-default" );
        return defaultHomePage;
    }

}
