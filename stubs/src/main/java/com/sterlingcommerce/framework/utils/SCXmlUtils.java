/*
 * Stand-in for the host framework's older XML helper; hands on to SCXmlUtil.
 */
package com.sterlingcommerce.framework.utils;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

public class SCXmlUtils {

	public static Element importElement(Element parent, Element child) {
		return SCXmlUtil.importElement(parent, child);
	}
}
