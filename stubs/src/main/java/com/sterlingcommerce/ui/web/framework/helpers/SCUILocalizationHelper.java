/*
 * Stand-in for the host's localization helper: UI strings come from the class-path bundle
 * bundles/wsc (a key with no entry answers itself); DB strings are shown as stored.
 */
package com.sterlingcommerce.ui.web.framework.helpers;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public class SCUILocalizationHelper {

	public static String getString(SCUIContext uiContext, String key) {
		if (key == null) {
			return null;
		}
		try {
			return ResourceBundle.getBundle("bundles/wsc").getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getDBString(SCUIContext uiContext, String value) {
		return value;
	}
}
