/*
 * Stand-in for the host's additional data provider registry. The file has a root
 * <dataproviders> with one <dataprovider element="Name" class="..."/> per pair, optionally
 * bound to some mashups only (mashups="id1,id2"); the controller servlet hands each mashup's
 * output to applyAdditionalData, which calls each provider on every element of its name.
 */
package com.sterlingcommerce.ui.web.platform.helpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

public class SCUIAdditionalDataProviderHelper {

	private static final List<String[]> PROVIDERS = new CopyOnWriteArrayList<String[]>();

	public static void loadAdditionalDataProvidersXML(String path, ServletContext ctx) {
		InputStream in = ctx.getResourceAsStream(path);
		if (in == null) {
			throw new SCUIException("data_provider_file_not_found");
		}
		for (Element provider : SCXmlUtil.getChildren(SCXmlUtil.createFromStream(in).getDocumentElement(), "dataprovider")) {
			String className = provider.getAttribute("class");
			try {
				Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new SCUIException("data_provider_class_not_found", e);
			}
			PROVIDERS.add(new String[] { provider.getAttribute("element"), className, "," + provider.getAttribute("mashups") + "," });
		}
	}

	public static void applyAdditionalData(SCUIContext uiContext, String mashupId, Element apiInput, Element apiOutput) {
		if (apiOutput == null) {
			return;
		}
		for (String[] provider : PROVIDERS) {
			if (provider[2].length() > 2 && !provider[2].contains("," + mashupId + ",")) {
				continue;
			}
			NodeList nodes = apiOutput.getElementsByTagName(provider[0]);
			List<Element> elements = new ArrayList<Element>();
			if (apiOutput.getNodeName().equals(provider[0])) {
				elements.add(apiOutput);
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				elements.add((Element) nodes.item(i));
			}
			if (elements.isEmpty()) {
				continue;
			}
			ISCUIAdditionalDataProvider instance;
			try {
				instance = (ISCUIAdditionalDataProvider) Class.forName(provider[1]).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new SCUIException("data_provider_class_not_found", e);
			}
			for (Element element : elements) {
				instance.addAdditionalData(uiContext, apiInput, apiOutput, element);
			}
		}
	}
}
