/*
 * Stand-in for the host's presentation data conversion registry: attribute names with the
 * convertor and priority registered for them.
 */
package com.sterlingcommerce.ui.web.framework.helpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import com.sterlingcommerce.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor;

public class SCUIPresentationDataConversionHelper {

	private static final Map<String, Integer> PRIORITIES = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, SCUIDBLocalizedDataConvertor> CONVERTORS = new ConcurrentHashMap<String, SCUIDBLocalizedDataConvertor>();

	public static void registerConvertor(String attributeName, SCUIDBLocalizedDataConvertor convertor, int priority, ServletContext ctx) {
		CONVERTORS.put(attributeName, convertor);
		PRIORITIES.put(attributeName, priority);
	}

	public static SCUIDBLocalizedDataConvertor getConvertor(String attributeName) {
		return CONVERTORS.get(attributeName);
	}

	public static Integer getPriority(String attributeName) {
		return PRIORITIES.get(attributeName);
	}
}
