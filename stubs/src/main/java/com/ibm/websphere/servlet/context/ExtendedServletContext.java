/*
 * Stand-in for the application server's extended servlet context: the real servlet context plus
 * filter registration through IFilterConfig. ExtendedContextListener hands it to listeners.
 */
package com.ibm.websphere.servlet.context;

import javax.servlet.ServletContext;

import com.ibm.websphere.servlet.filter.IFilterConfig;

public interface ExtendedServletContext extends ServletContext {

	IFilterConfig getFilterConfig(String id);

	void addMappingFilter(String mapping, IFilterConfig config);
}
