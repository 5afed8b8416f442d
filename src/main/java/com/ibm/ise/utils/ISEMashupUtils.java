/*
 * DOM and session helpers for mashup code. One prunes an element tree by recursively dropping
 * empty attributes, and then dropping child elements left with no attributes and no element
 * children. The other fetches the logged-in user document from the UI session.
 */
package com.ibm.ise.utils;

import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ISEMashupUtils {
	public static void removeEmptyAttributes(Node el) {
		NamedNodeMap attrs = el.getAttributes();

		ArrayList<String> names = new ArrayList<String>();
		// Names are gathered first and removed afterwards, because removing from the live
		// attribute map during the index loop would shift entries and skip some.
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.item(i).getNodeValue() == null || "".equalsIgnoreCase(attrs.item(i).getNodeValue())) {
					names.add(attrs.item(i).getNodeName());
				}
			}
			Iterator<String> it = names.iterator();
			while (it.hasNext()) {
				attrs.removeNamedItem(it.next());
			}
		}

		// The child count is read once and deletions are deferred, since removing from the live
		// child list mid-loop would shift indexes.
		int childLength = el.getChildNodes().getLength();
		ArrayList<Node> tobeDeleted = new ArrayList<Node>();
		for (int i = 0; i < childLength; i++) {
			Node child = el.getChildNodes().item(i);
			if (child != null) {
				// Text and other nodes are skipped and never removed.
				if (child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				removeEmptyAttributes(child);
				NamedNodeMap childAttrs = child.getAttributes();
				int elNodeCount = 0;
				int childOfChildLength = child.getChildNodes().getLength();
				for (int j = 0; j < childOfChildLength; j++) {
					Node grandChild = child.getChildNodes().item(j);
					if (grandChild.getNodeType() == Node.ELEMENT_NODE) {
						elNodeCount++;
					}
				}
				// Example: in <A><B X=""/><C Y="1"/><D>text</D></A>, B loses X and is removed, and
				// D is removed because text does not count as an element child. C stays. A itself
				// is never removed by its own call.
				if (((childAttrs == null) || ((childAttrs != null) && childAttrs.getLength() == 0))
						&& (childOfChildLength == 0 || elNodeCount == 0)) {
					tobeDeleted.add(child);
				}
			}
		}
		Iterator<Node> it = tobeDeleted.iterator();
		while (it.hasNext()) {
			el.removeChild(it.next());
		}
	}

	/**
	 * Returns the root element of the document holding the session's CurrentUser, as a W3C DOM
	 * element, or null when none is stored.
	 */
	public static Element getCurrentUserFromSession(SCUIContext uiContext) {
		YFCElement yfcUser = (YFCElement) WSCSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentUser");
		if (!SCUIUtils.isVoid(yfcUser)) {
			return yfcUser.getOwnerDocument().getDocument().getDocumentElement();
		}
		return null;
	}
}
