package com.ibm.wsc.test;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

/**
 * Test double of the server for the ids that test/resources/webapp/mashups/commontest_mashups.xml
 * gives it: keeps a copy of each call's input, and answers <id>_<OrganizationCode>.xml of the data
 * folder when the input's organization has one, else as the backend stand-in does.
 */
public class BackendDouble implements ISCUIMashup {

	private static final Map<String, List<Element>> CALLS = new ConcurrentHashMap<String, List<Element>>();

	/** The inputs of the calls under the id since the last clear, oldest first. */
	public static List<Element> calls(String mashupId) {
		List<Element> calls = CALLS.get(mashupId);
		return calls == null ? new CopyOnWriteArrayList<Element>() : calls;
	}

	public static void clear(String mashupId) {
		CALLS.remove(mashupId);
	}

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element inputEl = (Element) input;
		String id = mashupMetaData.getMashupId();
		CALLS.computeIfAbsent(id, k -> new CopyOnWriteArrayList<Element>()).add(SCXmlUtil.getCopy(inputEl));
		String byOrganization = id + "_" + inputEl.getAttribute("OrganizationCode");
		return APIManager.invoke(new File(APIManager.getDataFolder(), byOrganization + ".xml").isFile() ? byOrganization : id, inputEl);
	}
}
