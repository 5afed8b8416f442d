/*
 * Stand-in for the host's date class: a java.util.Date read from the server's date strings.
 */
package com.yantra.yfc.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class YDate extends Date {

	private static final String[] FORMATS = { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public YDate(long time) {
		super(time);
	}

	/** Parses the ISO forms the server writes; a string without zone is read in the given zone. */
	protected static long parse(String value, TimeZone zone) {
		for (String format : FORMATS) {
			SimpleDateFormat parser = new SimpleDateFormat(format);
			parser.setLenient(false);
			parser.setTimeZone(zone);
			try {
				if (value.length() >= 10) {
					Date d = parser.parse(value.trim());
					if (parser.format(d).length() <= value.trim().length() + 6) {
						return d.getTime();
					}
				}
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException("Unparseable date: " + value);
	}

	public static YDate newDate(String value) {
		return new YDate(parse(value, TimeZone.getDefault()));
	}

	public String getString(String format) {
		return new SimpleDateFormat(format).format(this);
	}
}
