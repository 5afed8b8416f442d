/*
 * Time zone helpers. They resolve the installation zone as a zone name or as an ICU TimeZone from
 * the install locale. They format the UTC offset in force at a given date-time string, and they
 * read the current store's zone from the UI session.
 */
package com.ibm.ise.utils;

import com.ibm.icu.util.TimeZone;
import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCConfigurator;
import com.yantra.yfc.util.YFCLocale;
import com.yantra.yfc.util.YFCTimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
	/**
	 * A bare offset such as "+05:30" becomes "GMT+05:30", a form that zone lookups accept. Named
	 * zones pass through as they are.
	 */
	public static String getInstallationTimeZone() {
		String tz = YFCTimeZone.getInstallTimeZoneString();
		if (tz.startsWith("+") || tz.startsWith("-")) {
			tz = "GMT" + tz;
		}
		return tz;
	}

	/**
	 * Resolves the locale from the yfs.install.localecode property. getTimeZoneVal falls back to
	 * the JVM default zone when the locale is null or gives no zone.
	 */
	public static com.ibm.icu.util.TimeZone getInstallTimeZone() {
		String localeCode = YFCConfigurator.getInstance().getProperty("yfs.install.localecode");
		YFCLocale locale = YFCLocale.getYFCLocale(localeCode);
		return getTimeZoneVal(locale);
	}

	private static TimeZone getTimeZoneVal(YFCLocale aLocale) {

		TimeZone lTz = null;

		if (aLocale != null) {

			lTz = TimeZone.getTimeZone(aLocale.getTimezone());
		}

		if (lTz == null) {
			lTz = TimeZone.getDefault();
		}

		return lTz;
	}

	public static String getTimezoneOffsetForDate(String sDate, String timezone) {

		java.util.TimeZone tz = java.util.TimeZone.getTimeZone(timezone);

		Calendar cal = GregorianCalendar.getInstance(tz);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		formatter.setTimeZone(tz);
		try {
			// A blank date uses the current moment.
			if (!SCUIUtils.isVoid(sDate)) {
				cal.setTime(formatter.parse(sDate));
			} else {
				cal.setTime(new Date());
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The offset in force at the date itself, daylight saving included.
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
		// Example: -16200000 ms gives hours abs(-4)=4 and minutes abs(-270 % 60)=30, which becomes
		// "-04:30" after the sign is added; 19800000 gives "+05:30".
		String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000),
				Math.abs((offsetInMillis / 60000) % 60));
		offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

		return offset;
	}

	/**
	 * The date string is kept exactly as given, so a blank sDate yields just the offset for the
	 * current moment.
	 */
	public static String getDateWithTimezoneOffset(String sDate, String timezone) {
		return sDate + getTimezoneOffsetForDate(sDate, timezone);
	}

	/**
	 * Returns "" when the session holds no CurrentStore element.
	 */
	public static String getStoreTimezoneFromSession(SCUIContext uiContext) {
		String storeTimezone = "";
		YFCElement eStore = (YFCElement) WSCSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentStore");
		if (!SCUIUtils.isVoid(eStore)) {
			storeTimezone = eStore.getAttribute("LocaleTimeZone");
		}
		return storeTimezone;
	}
}
