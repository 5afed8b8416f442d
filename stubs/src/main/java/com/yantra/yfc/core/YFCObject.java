/*
 * Stand-in for the host's base object: void checks, handed on to SCUtil.
 */
package com.yantra.yfc.core;

import com.sterlingcommerce.baseutil.SCUtil;

public class YFCObject {

	public static boolean isVoid(Object o) {
		return SCUtil.isVoid(o);
	}
}
