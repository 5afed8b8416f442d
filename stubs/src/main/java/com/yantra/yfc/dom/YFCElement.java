/*
 * Stand-in for the host's DOM element wrapper: wraps an org.w3c.dom.Element.
 */
package com.yantra.yfc.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/**
 * Element results from SCXmlUtil or the DOM are wrapped in a new YFCElement each time, null
 * staying null, so two wrappers of one node are different objects.
 */
public class YFCElement {

	private final Element element;

	private YFCElement(Element element) {
		this.element = element;
	}

	static YFCElement wrap(Element element) {
		return element == null ? null : new YFCElement(element);
	}

	public String getAttribute(String name) {
		return SCXmlUtil.getAttribute(element, name);
	}

	public void setAttribute(String name, String value) {
		SCXmlUtil.setAttribute(element, name, value);
	}

	public void setAttribute(String name, int value) {
		SCXmlUtil.setAttribute(element, name, value);
	}

	public YFCElement createChild(String name) {
		return wrap(SCXmlUtil.createChild(element, name));
	}

	public YFCElement getChildElement(String name) {
		return wrap(SCXmlUtil.getChildElement(element, name));
	}

	public YFCElement getChildElement(String name, boolean create) {
		return wrap(SCXmlUtil.getChildElement(element, name, create));
	}

	public YFCElement getFirstChildElement() {
		return wrap(SCXmlUtil.getFirstChildElement(element));
	}

	public Iterable<YFCElement> getChildren() {
		List<YFCElement> children = new ArrayList<YFCElement>();
		for (Element child : SCXmlUtil.getChildrenList(element)) {
			children.add(wrap(child));
		}
		return children;
	}

	/** Appends a deep copy of the node and answers the copy. */
	public YFCElement importNode(YFCElement node) {
		return wrap(SCXmlUtil.importElement(element, node.element));
	}

	public void removeChild(YFCElement child) {
		element.removeChild(child.element);
	}

	public YFCElement cloneNode(boolean deep) {
		return wrap((Element) element.cloneNode(deep));
	}

	public YFCDocument getOwnerDocument() {
		return YFCDocument.getDocumentFor(element.getOwnerDocument());
	}

	public String toString() {
		return SCXmlUtil.getString(element);
	}
}
