/*
 * Stand-in for the host's property store: the properties are the JVM's system properties.
 */
package com.yantra.yfc.util;

public class YFCConfigurator {

	private static final YFCConfigurator INSTANCE = new YFCConfigurator();

	public static YFCConfigurator getInstance() {
		return INSTANCE;
	}

	public String getProperty(String name) {
		return System.getProperty(name);
	}
}
