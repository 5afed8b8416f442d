/*
 * Servlet filter that adds CORS response headers from optional init parameters. init copies each
 * parameter that is present into a field, and a field left null means the default or no
 * restriction. When a request has an Origin that passes the origin check and is either OPTIONS or
 * uses an allowed method, the filter echoes that origin back. OPTIONS requests then get the
 * preflight headers and a 200 status and are answered here without reaching the rest of the chain.
 * Other allowed requests get the expose header and continue down the chain, and requests that fail
 * a check pass through with no CORS headers.
 */
package com.ibm.wsc.core.filters;

import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SIMCORSFilter implements Filter {

	/**
	 * These fields are written only in init and read on every request afterwards; null means the
	 * parameter was not configured.
	 */
	private String allowedOriginsString = null;
	private String allowedMethodsString = null;
	private String allowedHeadersString = null;
	private String exposeHeadersString = null;
	/**
	 * Left null, the credentials header falls back to ALLOW_CREDENTIALS_DEFAULT_VALUE.
	 */
	private String allowCredentialsString = null;
	/**
	 * Sent verbatim as Access-Control-Max-Age on preflight responses; null or empty sends no
	 * max-age.
	 */
	private String maxAgeString = null;
	
	private static YFCLogCategory logger = YFCLogCategory
	.instance(SIMCORSFilter.class);
	
	/*
	 * Default value of the Access-Control-Allow-Credentials header.
	 */
	private static final String ALLOW_CREDENTIALS_DEFAULT_VALUE = "true";

	/*
	 * A CORS request is considered complex if it includes any other HTTP method
	 * than GET, HEAD or POST or POST Content-Type header different than
	 * application/x-www-form-urlencoded, multipart/form-data or text/plain OR
	 * includes custom headers.
	 */
	private static final String ALLOW_METHODS_DEFAULT_VALUE = "GET, HEAD, POST, OPTIONS, PUT, DELETE";

	
	/**
     * Read the allowed origins, methods, headers and other CORS settings from the filter init parameters.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
    	
    	// Absent parameters keep their field null, so with no allowedOrigins every origin is
    	// accepted and with no allowedMethods every method is accepted.
    	if(filterConfig.getInitParameter("allowedOrigins") != null){
    		allowedOriginsString = filterConfig.getInitParameter("allowedOrigins");
    	}
    	if(filterConfig.getInitParameter("allowedMethods") != null){
    		allowedMethodsString = filterConfig.getInitParameter("allowedMethods");
    	}
    	if(filterConfig.getInitParameter("allowedHeaders") != null){
    		allowedHeadersString = filterConfig.getInitParameter("allowedHeaders");
    	}
    	if(filterConfig.getInitParameter("exposeHeaders") != null){
    		exposeHeadersString = filterConfig.getInitParameter("exposeHeaders");
    	}
    	if(filterConfig.getInitParameter("allowCredentials") != null){
    		allowCredentialsString = filterConfig.getInitParameter("allowCredentials");
    	}
    	if(filterConfig.getInitParameter("maxAge") != null){
    		maxAgeString = filterConfig.getInitParameter("maxAge");
    	}
    }
    
	

	/*
	* Add CORS headers when the request origin and method are allowed.
	*/
	@Override
	public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse,
		final FilterChain filterChain) throws IOException, ServletException {

		if(logger.isDebugEnabled()) {
			logger.debug("Adding Access Control Response Headers");
		}
		if(logger.isTimerEnabled()) {
			logger.beginTimer("CORSFilter:: doFilter");
		}
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		
		String requestOrigin = request.getHeader("Origin");

		if (requestOrigin != null && isRequestOriginAllowed(requestOrigin)) {

			// OPTIONS is let through even if it is not in allowedMethods, so a preflight is
			// answered with a configured list such as "GET, POST".
			if (isPreflightRequest(request) || isRequestMethodAllowed(request.getMethod())) {
				// The request's own origin is echoed back rather than "*", even when any origin is
				// allowed.
				response.setHeader("Access-Control-Allow-Origin", requestOrigin);
				// The credentials header is sent only when a specific origin list is configured;
				// with no list or "*" it is left out.
				if (!isAnyOriginAllowed()) {
					response.setHeader("Access-Control-Allow-Credentials", allowCredentialsString != null ? allowCredentialsString
						: ALLOW_CREDENTIALS_DEFAULT_VALUE);
				}
				
				/*
				 * HTML5 preflight requests have 3 endpoints 1) "Origin" 2)
				 * "Access-Control-Request-Headers" 3)
				 * "Access-Control-Request-Method"
				 */
				if (isPreflightRequest(request)) {

					String requestAccessControlRequestHeaders = request.getHeader("Access-Control-Request-Headers");
					if (null != requestAccessControlRequestHeaders && !requestAccessControlRequestHeaders.equals("")) {
						// With no configured allowedHeaders, the headers the browser asked for are
						// echoed back, so any requested header is accepted.
						response.setHeader("Access-Control-Allow-Headers", allowedHeadersString != null ? allowedHeadersString
							: requestAccessControlRequestHeaders);
					}

					String requestAccessControlRequestMethods = request.getHeader("Access-Control-Request-Method");
					if (null != requestAccessControlRequestMethods && !requestAccessControlRequestMethods.equals("")) {
						// The value is the configured list or the default list, never the single
						// method the browser asked for.
						response.setHeader("Access-Control-Allow-Methods", allowedMethodsString != null ? allowedMethodsString
							: ALLOW_METHODS_DEFAULT_VALUE);
					}

					if (maxAgeString != null && !maxAgeString.isEmpty()) {
						response.setHeader("Access-Control-Max-Age", maxAgeString);
					}
					// Ending the timer and returning here skips the chain, and with it the finally
					// block below, so the preflight never reaches the target servlet.
					response.setStatus(javax.servlet.http.HttpServletResponse.SC_OK);

					/*
					 * Return immediately for preflight requests
					 */
					if(logger.isTimerEnabled()) {
						logger.endTimer("CORSFilter:: doFilter");
					}
					return;
				} else {
					if (exposeHeadersString != null && !exposeHeadersString.isEmpty()) {
						response.setHeader("Access-Control-Expose-Headers", exposeHeadersString);
					}
				}
			}

		}
		// The finally block ends the timer even when a downstream filter or servlet throws.
		try {
			filterChain.doFilter(servletRequest, servletResponse);
		} finally {
			if(logger.isTimerEnabled()) {
				logger.endTimer("CORSFilter:: doFilter");
			}
		}

	}

	/**
	 * The list is split on commas and trimmed, and the match is case-sensitive: "GET, POST" allows
	 * "POST" but not "post".
	 */
	private boolean isRequestMethodAllowed(String requestMethod) {
		if (allowedMethodsString == null) {
			// Default, any request method is valid
			return true;
		}
		String[] allowedMethods = allowedMethodsString.split(",");
		for (String allowedMethod : allowedMethods) {
			allowedMethod = allowedMethod.trim();
			if (requestMethod.equals(allowedMethod)) {
				return true;
			}
		}
		return false;
	}

	private boolean isAnyOriginAllowed() {
		// Whitespace around "*" is ignored, so " * " also allows any origin.
		return allowedOriginsString == null || allowedOriginsString.trim().equals("*");
	}

	private boolean isRequestOriginAllowed(String requestOrigin) {
		if (isAnyOriginAllowed()) {
			return true;
		}
		String[] allowedOrigins = allowedOriginsString.split(",");
		for (String allowedOrigin : allowedOrigins) {
			allowedOrigin = allowedOrigin.trim();
			if (allowedOrigin.startsWith("*")) {
				if (requestOrigin.endsWith(allowedOrigin.substring(1))) {
					return true;
				}
			} else if (allowedOrigin.startsWith("http")) {
				if (requestOrigin.equalsIgnoreCase(allowedOrigin)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isPreflightRequest(HttpServletRequest request) {
		// The method name is compared case-sensitively with "OPTIONS".
		return request.getMethod().equals("OPTIONS");
	}

	/**
	 * The filter holds no resources, so there is nothing to release.
	 */
	public void destroy() {
	}

}
