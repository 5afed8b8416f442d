/*
 * Stand-in for the host's DOM document wrapper: wraps an org.w3c.dom.Document.
 */
package com.yantra.yfc.dom;

import org.w3c.dom.Document;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/**
 * getDocumentFor gives null for a null Document and parses a String through SCXmlUtil.
 */
public class YFCDocument {

	private final Document document;

	private YFCDocument(Document document) {
		this.document = document;
	}

	public static YFCDocument createDocument(String rootName) {
		return new YFCDocument(SCXmlUtil.createDocument(rootName));
	}

	public static YFCDocument getDocumentFor(String xml) {
		return new YFCDocument(SCXmlUtil.createFromString(xml));
	}

	public static YFCDocument getDocumentFor(Document document) {
		return document == null ? null : new YFCDocument(document);
	}

	public Document getDocument() {
		return document;
	}

	public YFCElement getDocumentElement() {
		return YFCElement.wrap(document.getDocumentElement());
	}

	public String toString() {
		return SCXmlUtil.getString(document);
	}
}
