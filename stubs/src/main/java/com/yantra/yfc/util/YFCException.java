/*
 * Stand-in for the host's coded exception: an error code with attributes.
 */
package com.yantra.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCException extends RuntimeException {

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public YFCException(String errorCode) {
		super(errorCode);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
}
