/*
 * Stand-in for the host framework's exception: an error code with attributes.
 */
package com.sterlingcommerce.ui.web.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class SCUIException extends RuntimeException {

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public SCUIException(String errorCode) {
		super(errorCode);
	}

	public SCUIException(String errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getExceptionString() {
		return getMessage() + (attributes.isEmpty() ? "" : " " + attributes);
	}
}
