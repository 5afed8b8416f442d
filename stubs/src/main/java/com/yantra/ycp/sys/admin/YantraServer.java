/*
 * Stand-in for the host server's trace registry: keeps the component names it is given.
 */
package com.yantra.ycp.sys.admin;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class YantraServer {

	private static final Set<String> TRACEABLE = new CopyOnWriteArraySet<String>();

	public static void addTraceableComponentsForWUFConsole(String name) {
		TRACEABLE.add(name);
	}

	public static Set<String> getTraceableComponents() {
		return TRACEABLE;
	}
}
