/*
 * Stand-in for the host's wizard registry. Wizard files have a root <wizards> with one
 * <wizard id="..." rule="class"> per wizard, and an <outcome name="..." mashup="..."/> for each
 * outcome whose screen starts with an initial-details mashup.
 */
package com.sterlingcommerce.ui.web.platform.utils;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public class SCUIWizardUtils {

	public static final String CONTROLLER_INPUT = "scControllerInput";
	private static final Map<String, Element> WIZARDS = new ConcurrentHashMap<String, Element>();

	public static void loadWizardXml(String path, ServletContext ctx) {
		InputStream in = ctx.getResourceAsStream(path);
		if (in == null) {
			throw new SCUIException("wizard_file_not_found");
		}
		for (Element wizard : SCXmlUtil.getChildren(SCXmlUtil.createFromStream(in).getDocumentElement(), "wizard")) {
			WIZARDS.put(wizard.getAttribute("id"), wizard);
		}
	}

	public static Element getWizardDefinition(String wizardId) {
		return WIZARDS.get(wizardId);
	}

	/** The input that the next screen's controller receives. */
	public static void setWizardControllerInput(SCUIContext uiContext, Element input) {
		uiContext.getRequest().setAttribute(CONTROLLER_INPUT, input);
	}
}
