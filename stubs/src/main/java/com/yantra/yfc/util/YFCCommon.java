/*
 * Stand-in for the host's common helper: void checks and equality, handed on to SCUtil.
 */
package com.yantra.yfc.util;

import com.sterlingcommerce.baseutil.SCUtil;

public class YFCCommon {

	public static boolean isVoid(Object o) {
		return SCUtil.isVoid(o);
	}

	public static boolean equals(String a, String b) {
		return SCUtil.equals(a, b);
	}
}
