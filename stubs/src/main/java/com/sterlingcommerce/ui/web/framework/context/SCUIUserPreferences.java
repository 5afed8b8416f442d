/*
 * Stand-in for the host's user preferences: the signed-in user's locale.
 */
package com.sterlingcommerce.ui.web.framework.context;

import com.yantra.yfc.util.YFCLocale;

public class SCUIUserPreferences {

	private final YFCLocale locale;

	public SCUIUserPreferences(YFCLocale locale) {
		this.locale = locale;
	}

	public YFCLocale getLocale() {
		return locale;
	}
}
