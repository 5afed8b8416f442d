/*
 * Stand-in for the host framework's logger factory: hands on to SLF4J.
 */
package com.sterlingcommerce.ui.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SCUILoggerHelper {

	public static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}

	public static Logger getLogger(Class<?> cls) {
		return LoggerFactory.getLogger(cls);
	}
}
