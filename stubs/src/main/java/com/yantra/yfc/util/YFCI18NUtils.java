/*
 * Stand-in for the host's resource-bundle lookup: hands on to the UI bundle.
 */
package com.yantra.yfc.util;

import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;

public class YFCI18NUtils {

	public static String getString(String key, YFCLocale locale) {
		return SCUILocalizationHelper.getString(null, key);
	}
}
