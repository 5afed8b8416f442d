/*
 * Stand-in for the host's timestamp class: a YDate with the members the project calls.
 */
package com.yantra.yfc.date;

import java.util.Calendar;
import java.util.TimeZone;

import com.yantra.yfc.util.YFCLocale;

public class YTimestamp extends YDate {

	public YTimestamp(long time) {
		super(time);
	}

	/** Reads value in the locale's time zone. */
	public YTimestamp(String value, YFCLocale locale, boolean unused) {
		super(parse(value, TimeZone.getTimeZone(locale.getTimezone())));
	}

	/** The current time; the host's timestamps are whole seconds. */
	public static YTimestamp newMutableTimestamp() {
		long now = System.currentTimeMillis();
		return new YTimestamp(now - now % 1000);
	}

	public static YTimestamp newMutableTimestamp(long time) {
		return new YTimestamp(time);
	}

	public static YTimestamp newMutableTimestamp(String value) {
		return new YTimestamp(parse(value, TimeZone.getDefault()));
	}

	public static YTimestamp newTimestamp(String value) {
		return newMutableTimestamp(value);
	}

	public void setBeginOfDay() {
		Calendar c = Calendar.getInstance();
		c.setTime(this);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		setTime(c.getTimeInMillis());
	}
}
