/*
 * Stand-in for the application server's filter configuration that a listener fills in before it
 * maps the filter (ExtendedServletContext.addMappingFilter). Dispatch modes: 0 request, 1 forward,
 * 2 include, 3 error.
 */
package com.ibm.websphere.servlet.filter;

import javax.servlet.FilterConfig;

public interface IFilterConfig extends FilterConfig {

	void setFilterClassName(String className);

	void setDisplayName(String displayName);

	void setName(String name);

	void addInitParameter(String name, String value);

	void setDispatchMode(int[] modes);
}
