/*
 * Stand-in for the host server's trace registry: logs the component names it is given.
 */
package com.yantra.ycp.sys.admin;

import org.slf4j.LoggerFactory;

public class YantraServer {

	public static void addTraceableComponentsForWUFConsole(String name) {
		LoggerFactory.getLogger(YantraServer.class).debug("Traceable component: {}", name);
	}
}
