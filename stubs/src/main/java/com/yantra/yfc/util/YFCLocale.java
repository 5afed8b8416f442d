/*
 * Stand-in for the host's locale table. A locale code reads language_country_zone
 * (en_US_EST); its time zone is the third part, or the JVM's zone when there is none.
 */
package com.yantra.yfc.util;

import java.util.TimeZone;

public class YFCLocale {

	private final String localeCode;

	private YFCLocale(String localeCode) {
		this.localeCode = localeCode;
	}

	public static YFCLocale getYFCLocale(String localeCode) {
		return new YFCLocale(localeCode == null || localeCode.length() == 0 ? "en_US" : localeCode);
	}

	public static YFCLocale getDefaultLocale() {
		return getYFCLocale(System.getProperty("yfs.install.localecode"));
	}

	public String getLocaleCode() {
		return localeCode;
	}

	public String getTimezone() {
		String[] parts = localeCode.split("_", 3);
		return parts.length == 3 ? parts[2] : TimeZone.getDefault().getID();
	}

	public String getTimestampFormat() {
		return "yyyy-MM-dd'T'HH:mm:ss";
	}
}
