package com.ibm.wsc.core.utils;

import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.util.YFCConfigurator;

import org.slf4j.Logger;

/**
 * This class provides utility methods related to Configurator and session.
 */
public class WSCDataUtils {
	private static Logger logger = SCUILoggerHelper
			.getLogger(WSCDataUtils.class);

	/**
	 * Gets the WSC property.
	 * 
	 * @param uiContext
	 *            the ui context
	 * @param propName
	 *            the prop name
	 * @param defaultValue
	 *            the value returned when reading the property fails
	 * @return the wSC property
	 */
	public static String wscGetProperty(SCUIContext uiContext, String propName,
			String defaultValue) {
		try {
			return YFCConfigurator.getInstance().getProperty(propName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return defaultValue;
	}

	/**
	 * Method to find out if dojo is required in the application.
	 *
	 * @param uiContext
	 *            the ui context
	 * @return String - True/False depending upon the dojo check.
	 */
	public static String requiresDojo(SCUIContext uiContext) {
		String requiresDojoVal = (String) WSCSessionUtils.getObjFromSession(
				uiContext.getSession(), "requiresDojo");

		if (!SCUIUtils.isVoid(requiresDojoVal)) {
			if (logger.isTraceEnabled()) {
				logger.trace("dojo required property fetched from session: {}",
						requiresDojoVal);
			}
			return requiresDojoVal;
		}

		requiresDojoVal = WSCDataUtils.wscGetProperty(uiContext,
				"wsc.requires.dojo", "true");
		if (!SCUIUtils.isVoid(requiresDojoVal)
				&& "false".equalsIgnoreCase(requiresDojoVal)) {
			requiresDojoVal = "false";
		} else {
			requiresDojoVal = "true";
		}

		uiContext.getSession().setAttribute("requiresDojo", requiresDojoVal);

		if (logger.isTraceEnabled()) {
			logger.trace(
					"dojo required property fetched from property or default: {}",
					requiresDojoVal);
		}
		return requiresDojoVal;
	}

}
