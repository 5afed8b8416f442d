/*
 * Stand-in for the order-management server behind the mashups. For mashup id X it answers
 * with a fresh parse of <data>/X.xml, <data> being the folder named by the system property
 * wsc.stub.data (default stubs/data), read at each call, its indentation dropped as the
 * server's answers have none; with no such file it answers with
 * a copy of the input. A file whose root is <Errors> is the server's error answer, thrown
 * as XMLExceptionWrapper. It computes nothing else.
 */
package com.yantra.yfc.ui.backend.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

public class APIManager {

	public static class XMLExceptionWrapper extends RuntimeException {

		private final YFCElement xml;

		public XMLExceptionWrapper(YFCElement xml) {
			super(xml.toString());
			this.xml = xml;
		}

		public YFCElement getXML() {
			return xml;
		}
	}

	public static File getDataFolder() {
		return new File(System.getProperty("wsc.stub.data", "stubs/data"));
	}

	private static void dropIndentation(Node node) {
		for (Node child = node.getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				dropIndentation(child);
			}
			child = next;
		}
	}

	public static Element invoke(String mashupId, Element input) {
		File file = new File(getDataFolder(), mashupId + ".xml");
		if (!file.isFile()) {
			if (input == null) {
				return SCXmlUtil.createDocument(mashupId).getDocumentElement();
			}
			return SCXmlUtil.getCopy(input);
		}
		Element answer;
		try (InputStream in = new FileInputStream(file)) {
			answer = SCXmlUtil.createFromStream(in).getDocumentElement();
		} catch (IOException e) {
			throw new IllegalStateException("Unable to read " + file, e);
		}
		dropIndentation(answer);
		if ("Errors".equals(answer.getNodeName())) {
			throw new XMLExceptionWrapper(YFCDocument.getDocumentFor(answer.getOwnerDocument()).getDocumentElement());
		}
		return answer;
	}
}
