/*
 * Stand-in for the host framework's date helper: date arithmetic.
 */
package com.sterlingcommerce.baseutil;

import java.util.Date;

public class SCDateTimeUtil {

	public static Date addSeconds(Date date, int seconds) {
		return new Date(date.getTime() + seconds * 1000L);
	}
}
