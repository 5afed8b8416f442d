/*
 * Stand-in for the host framework's base helper: void checks and null-safe equality.
 */
package com.sterlingcommerce.baseutil;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.NodeList;

public class SCUtil {

	/** Null, a blank string, an empty collection, map, array or node list. */
	public static boolean isVoid(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			return ((String) o).trim().length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o instanceof Object[]) {
			return ((Object[]) o).length == 0;
		}
		if (o instanceof NodeList && !(o instanceof org.w3c.dom.Node)) {
			return ((NodeList) o).getLength() == 0;
		}
		return false;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
