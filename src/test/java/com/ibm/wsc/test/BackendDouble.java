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
 * Test double of the server for the ids that the test definitions (test/resources/webapp/mashups/*test*_mashups.xml)
 * give it: keeps a copy of each call's input; then runs the class named by the definition's attribute runs, where
 * it has one, else answers <id>_<OrganizationCode>.xml or <id>_<RuleSetFieldName>.xml of the data folder when the
 * input names one that has a file, else as the backend stand-in does.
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

	/** Forgets the calls of every id (the test classes run one at a time). */
	public static void clear() {
		CALLS.clear();
	}

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element inputEl = (Element) input;
		String id = mashupMetaData.getMashupId();
		CALLS.computeIfAbsent(id, k -> new CopyOnWriteArrayList<Element>()).add(SCXmlUtil.getCopy(inputEl));
		String runs = mashupMetaData.getMashupElement().getAttribute("runs");
		if (!runs.isEmpty()) {
			try {
				return ((ISCUIMashup) Class.forName(runs).newInstance()).execute(input, mashupMetaData, uiContext);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		for (String key : new String[] { "OrganizationCode", "RuleSetFieldName" }) {
			String byKey = id + "_" + inputEl.getAttribute(key);
			if (new File(APIManager.getDataFolder(), byKey + ".xml").isFile()) {
				return APIManager.invoke(byKey, inputEl);
			}
		}
		return APIManager.invoke(id, inputEl);
	}
}
