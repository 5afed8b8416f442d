/*
 * Stand-in for the host's JSON helper. JSON turns into XML the plain way: the one key of the
 * top object is the root element, a nested object is a child element, an array gives one child
 * per entry, and any other value is an attribute. The XPath transformation lists are kept.
 * Parsing hands on to Gson.
 */
package com.sterlingcommerce.ui.web.framework.utils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sterlingcommerce.baseutil.SCXmlUtil;

public class SCUIJSONUtils {

	private static final Set<String> FORCE_TO_OBJECT = new CopyOnWriteArraySet<String>();
	private static final Set<String> FORCE_TO_ARRAY = new CopyOnWriteArraySet<String>();

	public static void forceXpathToTransformObject(String xpath) {
		FORCE_TO_OBJECT.add(xpath);
	}

	public static void forceXpathToTransformArray(String xpath) {
		FORCE_TO_ARRAY.add(xpath);
	}

	public static Set<String> getForceToArrayXpaths() {
		return FORCE_TO_ARRAY;
	}

	public static Document getXmlFromJSON(String json) {
		JsonObject top = JsonParser.parseString(json).getAsJsonObject();
		Map.Entry<String, JsonElement> root = top.entrySet().iterator().next();
		Document doc = SCXmlUtil.createDocument(root.getKey());
		fill(doc.getDocumentElement(), root.getValue().getAsJsonObject());
		return doc;
	}

	private static void fill(Element element, JsonObject object) {
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			JsonElement value = entry.getValue();
			if (value.isJsonObject()) {
				fill(SCXmlUtil.createChild(element, entry.getKey()), value.getAsJsonObject());
			} else if (value.isJsonArray()) {
				for (JsonElement item : value.getAsJsonArray()) {
					fill(SCXmlUtil.createChild(element, entry.getKey()), item.getAsJsonObject());
				}
			} else if (!value.isJsonNull()) {
				element.setAttribute(entry.getKey(), value.getAsString());
			}
		}
	}
}
