package com.ibm.wsc.core.filters;

import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Servlet Filter implementation class WSCExtnFilter
 * 
 * Forwards requests for /ngstore resources to their /extn/ngstore counterparts when present.
 * In development mode the servlet context is checked on every request; otherwise the
 * extension files registered at init time are used.
 */

public class WSCExtnFilter implements Filter {
	
	/**
	 * Maps a context-qualified /ngstore URI to its /extn/ngstore resource path. The map is filled
	 * in init and only read afterwards.
	 */
	HashMap<String, String> extnFiles;

    /**
     * Default constructor. 
     */
    public WSCExtnFilter() {
        // NOP.
    }

    /**
	 * @see Filter#destroy()
	 */
	public void destroy() {
 		// NOP.
	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
		
		Boolean devMode = SCUIUtils.isDevMode();
		String originalURI = ((HttpServletRequest) request).getRequestURI();
		
		if(devMode){
			// For example, with context path /wsc, the URI /wsc/ngstore/app.js becomes
			// /extn/ngstore/app.js.
			String extnUrl = originalURI.replace("/ngstore", "/extn/ngstore").replace(((HttpServletRequest) request).getContextPath(), "");
			// Checking the context on each request lets extension files added after startup take
			// effect in development mode.
			if(((HttpServletRequest) request).getSession().getServletContext().getResource(extnUrl) != null){
				request.getRequestDispatcher(extnUrl).forward(request, response);
				} else {
					filterChain.doFilter(request, response);
				}
		} else {
			// Outside development mode, only files found at init are forwarded.
			if (extnFiles.containsKey(originalURI)) {
					request.getRequestDispatcher((String) extnFiles.get(originalURI)).forward(request, response);
					}
			else {
				filterChain.doFilter(request, response);
			}
		}
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		
		this.extnFiles = new HashMap<String, String>();
		registerExtnFiles(filterConfig.getServletContext(), "/extn/ngstore", this.extnFiles);
	}
	
	public void registerExtnFiles(ServletContext servletContext, String filePath, HashMap<String, String> extnFiles) {

		Set<String> fileSet = servletContext.getResourcePaths(filePath);
		String fileName;
		String contextFileName;

		if (fileSet != null) {
			for (Iterator<String> i = fileSet.iterator(); i.hasNext();) {
				fileName = (String) i.next();
				// entries ending with a slash are directories
				if (fileName.endsWith("/")) {
					registerExtnFiles(servletContext, fileName, extnFiles);
				} else {					
					contextFileName = servletContext.getContextPath() + fileName;
					// For example, with context /wsc, the resource /extn/ngstore/js/a.js is keyed
					// as /wsc/ngstore/js/a.js, matching the request URI compared in doFilter.
					extnFiles.put(contextFileName.replace("/extn/ngstore", "/ngstore"), fileName);
				}
			}
		}
	}
}
