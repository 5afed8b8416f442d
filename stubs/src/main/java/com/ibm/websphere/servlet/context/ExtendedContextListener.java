/*
 * Stand-in for the application server's delivery of the context events to its own listeners.
 * Declared in web.xml, it starts the listeners named (comma-separated) by the context parameter
 * com.ibm.websphere.servlet.context.listeners, loaded by the web application's class loader, with
 * the real servlet context seen as an ExtendedServletContext. A filter mapped through
 * addMappingFilter is registered for real on that context (addFilter, then
 * addMappingForUrlPatterns after the filters of web.xml), with the IFilterConfig's name, class,
 * init parameters and dispatch modes. As the server's naming, it makes SmfNaming the default
 * initial context factory (system property java.naming.factory.initial, when not set already).
 */
package com.ibm.websphere.servlet.context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.ibm.websphere.servlet.filter.IFilterConfig;
import com.ibm.websphere.smf.SmfNaming;

public class ExtendedContextListener implements ServletContextListener {

	public static final String LISTENERS = "com.ibm.websphere.servlet.context.listeners";
	private static final DispatcherType[] MODES = { DispatcherType.REQUEST, DispatcherType.FORWARD,
			DispatcherType.INCLUDE, DispatcherType.ERROR };

	private final List<ServletContextListener> listeners = new ArrayList<ServletContextListener>();
	private ServletContextEvent extended;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null) {
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, SmfNaming.class.getName());
		}
		final ServletContext ctx = event.getServletContext();
		extended = new ServletContextEvent((ServletContext) Proxy.newProxyInstance(
				ExtendedServletContext.class.getClassLoader(), new Class<?>[] { ExtendedServletContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if ("getFilterConfig".equals(m.getName())) {
							return new Config(ctx);
						}
						if ("addMappingFilter".equals(m.getName())) {
							((Config) args[1]).map((String) args[0]);
							return null;
						}
						try {
							return m.invoke(ctx, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				}));
		String names = ctx.getInitParameter(LISTENERS);
		for (String name : names == null ? new String[0] : names.split(",")) {
			ServletContextListener listener;
			try {
				listener = (ServletContextListener) ctx.getClassLoader().loadClass(name.trim()).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("listener " + name + " cannot start", e);
			}
			listeners.add(listener);
			listener.contextInitialized(extended);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		for (ServletContextListener listener : listeners) {
			listener.contextDestroyed(extended);
		}
	}

	private static class Config implements IFilterConfig {
		private final ServletContext ctx;
		private final Map<String, String> params = new LinkedHashMap<String, String>();
		private String className;
		private String name;
		private int[] modes = { 0 };
		private FilterRegistration.Dynamic registration;

		Config(ServletContext ctx) {
			this.ctx = ctx;
		}

		void map(String mapping) {
			if (registration == null) {
				registration = ctx.addFilter(name, className);
				registration.setInitParameters(params);
			}
			EnumSet<DispatcherType> types = EnumSet.noneOf(DispatcherType.class);
			for (int mode : modes) {
				types.add(MODES[mode]);
			}
			registration.addMappingForUrlPatterns(types, true, mapping);
		}

		public void setFilterClassName(String className) {
			this.className = className;
		}

		public void setDisplayName(String displayName) {
			// a filter registered through the servlet API has no display name
		}

		public void setName(String name) {
			this.name = name;
		}

		public void addInitParameter(String name, String value) {
			params.put(name, value);
		}

		public void setDispatchMode(int[] modes) {
			this.modes = modes;
		}

		public String getFilterName() {
			return name;
		}

		public String getInitParameter(String name) {
			return params.get(name);
		}

		public Enumeration<String> getInitParameterNames() {
			return Collections.enumeration(params.keySet());
		}

		public ServletContext getServletContext() {
			return ctx;
		}
	}
}
