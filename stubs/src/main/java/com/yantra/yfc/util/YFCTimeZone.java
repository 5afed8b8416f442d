/*
 * Stand-in for the host's installation time zone: the JVM's zone.
 */
package com.yantra.yfc.util;

import java.util.TimeZone;

public class YFCTimeZone {

	public static String getInstallTimeZoneString() {
		return TimeZone.getDefault().getID();
	}
}
