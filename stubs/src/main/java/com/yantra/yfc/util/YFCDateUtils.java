/*
 * Stand-in for the host's date helper: the current date.
 */
package com.yantra.yfc.util;

import java.util.Date;

public class YFCDateUtils {

	public static Date getCurrentDate(boolean withTime) {
		return new Date();
	}
}
