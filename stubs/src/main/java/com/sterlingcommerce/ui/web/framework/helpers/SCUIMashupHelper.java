/*
 * Stand-in for the host's mashup layer. It keeps the mashup registry that the three loaders
 * fill from the web application's *_mashups.xml files (root <mashups>, one <mashup id class>
 * per definition), and the template references. invokeMashup runs the class of a definition;
 * an id with no class goes to the backend stand-in (APIManager).
 */
package com.sterlingcommerce.ui.web.framework.helpers;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

public class SCUIMashupHelper {

	private static final Map<String, SCUIMashupMetaData> MASHUPS = new ConcurrentHashMap<String, SCUIMashupMetaData>();
	private static final Map<String, Element> TEMPLATE_REFS = new ConcurrentHashMap<String, Element>();

	static Element readXml(String path, ServletContext ctx) {
		InputStream in = ctx.getResourceAsStream(path);
		if (in == null) {
			SCUIException e = new SCUIException("mashup_file_not_found");
			e.setAttribute("filePath", path);
			throw e;
		}
		try {
			return SCXmlUtil.createFromStream(in).getDocumentElement();
		} catch (RuntimeException ex) {
			SCUIException e = new SCUIException("mashup_file_wrong_format", ex);
			e.setAttribute("filePath", path);
			throw e;
		}
	}

	/** Registers each definition of the file. */
	public static void loadMashupXml(String path, ServletContext ctx) {
		for (Element mashup : SCXmlUtil.getChildren(readXml(path, ctx), "mashup")) {
			MASHUPS.put(mashup.getAttribute("id"), new SCUIMashupMetaData(mashup.getAttribute("id"), mashup));
		}
	}

	/** Adds the child elements of each definition to the registered one of the same id. */
	public static void loadIncrementalMashupExtnXml(String path, ServletContext ctx) {
		for (Element mashup : SCXmlUtil.getChildren(readXml(path, ctx), "mashup")) {
			SCUIMashupMetaData md = MASHUPS.get(mashup.getAttribute("id"));
			if (md == null) {
				MASHUPS.put(mashup.getAttribute("id"), new SCUIMashupMetaData(mashup.getAttribute("id"), mashup));
			} else {
				SCXmlUtil.mergeElement(mashup, md.getMashupElement(), true);
			}
		}
	}

	/** Replaces each definition of the same id. */
	public static void loadOverrideMashupXml(String path, ServletContext ctx) {
		loadMashupXml(path, ctx);
	}

	/** Template references: root <mashuptemplates>, one <template mashupId="..."> with the template inside. */
	public static void loadTemplateRefXml(String path, ServletContext ctx) {
		for (Element ref : SCXmlUtil.getChildren(readXml(path, ctx), "template")) {
			TEMPLATE_REFS.put(ref.getAttribute("mashupId"), ref);
		}
	}

	public static SCUIMashupMetaData getMashupMetaData(String mashupId) {
		return MASHUPS.get(mashupId);
	}

	public static Element getTemplateRef(String mashupId) {
		return TEMPLATE_REFS.get(mashupId);
	}

	public static Object invokeMashup(String mashupId, Element input, SCUIContext uiContext) {
		SCUIMashupMetaData md = MASHUPS.get(mashupId);
		if (md == null || SCUtil.isVoid(md.getMashupClass())) {
			return APIManager.invoke(mashupId, input);
		}
		ISCUIMashup mashup;
		try {
			mashup = (ISCUIMashup) Class.forName(md.getMashupClass()).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SCUIException("mashup_class_not_found", e);
		}
		return mashup.execute(input, md, uiContext);
	}

	public static void releaseTransaction(SCUIContext uiContext) {
		uiContext.clearTransactionDataMap();
	}
}
