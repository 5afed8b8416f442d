/*
 * Stand-in for the host's presentation data conversion registry: attribute names with the
 * priority registered for them.
 */
package com.sterlingcommerce.ui.web.framework.helpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import com.sterlingcommerce.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor;

public class SCUIPresentationDataConversionHelper {

	private static final Map<String, Integer> PRIORITIES = new ConcurrentHashMap<String, Integer>();

	public static void registerConvertor(String attributeName, SCUIDBLocalizedDataConvertor convertor, int priority, ServletContext ctx) {
		PRIORITIES.put(attributeName, priority);
	}

	public static Integer getPriority(String attributeName) {
		return PRIORITIES.get(attributeName);
	}
}
