/*
 * Stand-in for the host framework's XML helper. It does the real work on org.w3c.dom,
 * with XPath through javax.xml.xpath; only the members that the project calls.
 */
package com.sterlingcommerce.baseutil;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SCXmlUtil {

	private static Document newDocument(InputSource source) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			return source == null ? factory.newDocumentBuilder().newDocument() : factory.newDocumentBuilder().parse(source);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to parse XML: " + e.getMessage(), e);
		}
	}

	public static Document createDocument(String rootName) {
		Document doc = newDocument(null);
		doc.appendChild(doc.createElement(rootName));
		return doc;
	}

	public static Document createFromString(String xml) {
		return newDocument(new InputSource(new StringReader(xml)));
	}

	public static Document createFromStream(InputStream in) {
		return newDocument(new InputSource(in));
	}

	public static Element createChild(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	public static String getAttribute(Element e, String name) {
		if (e == null || !e.hasAttribute(name)) {
			return null;
		}
		return e.getAttribute(name);
	}

	public static boolean hasAttribute(Element e, String name) {
		return e != null && e.hasAttribute(name);
	}

	public static void setAttribute(Element e, String name, String value) {
		if (e != null && name != null && value != null) {
			e.setAttribute(name, value);
		}
	}

	public static void setAttribute(Element e, String name, int value) {
		setAttribute(e, name, String.valueOf(value));
	}

	public static void setAttribute(Element e, String name, double value) {
		setAttribute(e, name, String.valueOf(value));
	}

	public static void setAttribute(Element e, String name, boolean value) {
		setAttribute(e, name, value ? "Y" : "N");
	}

	public static void setAttribute(Element e, String name, Object value) {
		setAttribute(e, name, value == null ? null : value.toString());
	}

	/** Copies every attribute of from onto to. */
	public static void setAttributes(Element from, Element to) {
		mergeAttributes(from, to, true);
	}

	public static boolean getBooleanAttribute(Element e, String name) {
		return getBooleanAttribute(e, name, false);
	}

	public static boolean getBooleanAttribute(Element e, String name, boolean defaultValue) {
		String value = getAttribute(e, name);
		if (SCUtil.isVoid(value)) {
			return defaultValue;
		}
		return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	public static int getIntAttribute(Element e, String name) {
		return getIntAttribute(e, name, 0);
	}

	public static int getIntAttribute(Element e, String name, int defaultValue) {
		String value = getAttribute(e, name);
		if (SCUtil.isVoid(value)) {
			return defaultValue;
		}
		return (int) Double.parseDouble(value.trim());
	}

	public static long getLongAttribute(Element e, String name) {
		String value = getAttribute(e, name);
		return SCUtil.isVoid(value) ? 0L : (long) Double.parseDouble(value.trim());
	}

	public static double getDoubleAttribute(Element e, String name) {
		return getDoubleAttribute(e, name, 0D);
	}

	public static double getDoubleAttribute(Element e, String name, double defaultValue) {
		String value = getAttribute(e, name);
		return SCUtil.isVoid(value) ? defaultValue : Double.parseDouble(value.trim());
	}

	public static Element getChildElement(Element parent, String name) {
		return getChildElement(parent, name, false);
	}

	/** The first child element of that name; with create, one is added when there is none. */
	public static Element getChildElement(Element parent, String name, boolean create) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return create ? createChild(parent, name) : null;
	}

	public static Element getFirstChildElement(Element parent) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	public static List<Element> getChildrenList(Element parent) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	public static Iterator<Element> getChildren(Element parent) {
		return getChildrenList(parent).iterator();
	}

	public static ArrayList<Element> getChildren(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Element child : getChildrenList(parent)) {
			if (child.getNodeName().equals(name)) {
				list.add(child);
			}
		}
		return list;
	}

	/** The elements that the path (an XPath relative to e) selects. */
	public static ArrayList<Element> getElements(Element e, String path) {
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList nodes = (NodeList) evaluate(e, path, XPathConstants.NODESET);
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	public static Element getXpathElement(Element e, String xpath) {
		Object node = evaluate(e, xpath, XPathConstants.NODE);
		return node instanceof Element ? (Element) node : null;
	}

	public static String getXpathAttribute(Element e, String xpath) {
		Object node = evaluate(e, xpath, XPathConstants.NODE);
		return node instanceof Node ? ((Node) node).getNodeValue() : null;
	}

	private static Object evaluate(Element e, String xpath, javax.xml.namespace.QName type) {
		if (e == null) {
			return null;
		}
		try {
			return XPathFactory.newInstance().newXPath().evaluate(xpath, e, type);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Bad XPath " + xpath, ex);
		}
	}

	public static Element getCopy(Element e) {
		if (e == null) {
			return null;
		}
		Document doc = newDocument(null);
		Element copy = (Element) doc.importNode(e, true);
		doc.appendChild(copy);
		return copy;
	}

	/** Appends a deep copy of child under parent and answers the copy. */
	public static Element importElement(Element parent, Element child) {
		if (parent == null || child == null) {
			return null;
		}
		Element copy = (Element) parent.getOwnerDocument().importNode(child, true);
		parent.appendChild(copy);
		return copy;
	}

	public static void removeNode(Element e) {
		if (e != null && e.getParentNode() != null) {
			e.getParentNode().removeChild(e);
		}
	}

	/** Copies the attributes of from onto to; without overwrite, those that to has stay. */
	public static void mergeAttributes(Element from, Element to, boolean overwrite) {
		if (from == null || to == null) {
			return;
		}
		NamedNodeMap attrs = from.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (overwrite || !to.hasAttribute(a.getName())) {
				to.setAttribute(a.getName(), a.getValue());
			}
		}
	}

	/** Merges the attributes of from onto to, then each child element into the first of its name in to. */
	public static void mergeElement(Element from, Element to, boolean overwrite) {
		if (from == null || to == null) {
			return;
		}
		mergeAttributes(from, to, overwrite);
		for (Element child : getChildrenList(from)) {
			Element target = getChildElement(to, child.getNodeName());
			if (target == null) {
				importElement(to, child);
			} else {
				mergeElement(child, target, overwrite);
			}
		}
	}

	public static String getString(Element e) {
		if (e == null) {
			return null;
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(out));
			return out.toString();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static String getString(Document d) {
		return d == null ? null : getString(d.getDocumentElement());
	}
}
