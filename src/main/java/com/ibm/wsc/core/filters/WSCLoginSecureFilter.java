/*
 * Gives every login request a new HTTP session: if a session already exists and the URL contains
 * either configured login URL, the old session is dropped and a new one is created before the
 * chain continues. The work is wrapped in a logger timer when timing is enabled.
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

/**
 * Servlet Filter implementation class WSCLoginSecureFilter
 */
public class WSCLoginSecureFilter implements Filter {
	
	private static YFCLogCategory logger = YFCLogCategory.instance(WSCLoginSecureFilter.class) ;
	
    public WSCLoginSecureFilter() {
    }
  
	public void init(FilterConfig filterConfig) throws ServletException {
	}
	
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if (logger.isTimerEnabled()){
			logger.beginTimer("WSC Login Secure Filter:: doFilter");
		}
		try {
			// Non-HTTP requests have no session to reset, so they pass straight on.
			if (!(request instanceof HttpServletRequest))
			{
				chain.doFilter(request, response);
				return;				
			}
			// invalidate session if login request is coming in
			if (((HttpServletRequest)request).getSession(false) != null)
			{
				String loginPageURL = ((HttpServletRequest) request).getSession(false).getServletContext().getInitParameter("wsc-login-page-url-ends-with-param");
				String loginPostURL = ((HttpServletRequest) request).getSession(false).getServletContext().getInitParameter("scui_login_post_url");
								
				// Plain substring test on the full URL against either the login page or the login
				// post parameter; a match invalidates the old session and opens a new one.
				if ((((HttpServletRequest) request).getRequestURL().toString().indexOf(loginPageURL) != -1) || (((HttpServletRequest) request).getRequestURL().toString().indexOf(loginPostURL) != -1))
				{				
					((HttpServletRequest) request).getSession(false).invalidate();
					((HttpServletRequest) request).getSession(true);
				}
			}

			chain.doFilter(request, response);
		}
		finally {
			// Runs in finally, so the timer is closed even when the chain throws.
			if (logger.isTimerEnabled()){
				logger.endTimer("WSC Login Secure Filter:: doFilter");
			}
		}
	}
	
	public void destroy() {
		
	}
}
