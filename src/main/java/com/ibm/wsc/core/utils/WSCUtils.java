package com.ibm.wsc.core.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.date.YTimestamp;

/**
 * Sorts the child elements of an element in place.
 */
public class WSCUtils {

	/**
	 * Sorts on the attributes in order, the next breaking a tie of the one before; as numbers
	 * when numeric (a missing value counting as 0), else as text.
	 */
	public static void sortChildren(Element parent, final String[] attrNames, final boolean ascending, final boolean numeric) {
		sort(parent, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				for (String attr : attrNames) {
					int c = numeric ? Double.compare(SCXmlUtil.getDoubleAttribute(a, attr), SCXmlUtil.getDoubleAttribute(b, attr))
							: String.valueOf(a.getAttribute(attr)).compareTo(String.valueOf(b.getAttribute(attr)));
					if (c != 0) {
						return ascending ? c : -c;
					}
				}
				return 0;
			}
		});
	}

	/**
	 * Sorts on a date attribute, oldest first when ascending; as dates when asDate, else as text.
	 */
	public static void sortChildrenOnDateAttr(Element parent, final String attr, final boolean ascending, final boolean asDate) {
		sort(parent, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				int c = asDate ? YTimestamp.newMutableTimestamp(a.getAttribute(attr)).compareTo(YTimestamp.newMutableTimestamp(b.getAttribute(attr)))
						: a.getAttribute(attr).compareTo(b.getAttribute(attr));
				return ascending ? c : -c;
			}
		});
	}

	private static void sort(Element parent, Comparator<Element> comparator) {
		List<Element> children = SCXmlUtil.getChildrenList(parent);
		Collections.sort(children, comparator);
		for (Element child : children) {
			parent.appendChild(child);
		}
	}
}
