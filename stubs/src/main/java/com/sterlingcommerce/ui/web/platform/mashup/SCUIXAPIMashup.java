/*
 * Stand-in for the host's API mashup: runs massageInput, massageAPIInput, the backend call
 * (backend stand-in, under the mashup's id), massageAPIOutput and massageOutput; the defaults
 * hand on what they are given. A paginated call's input is a <Page> wrapping API/Input/<Entity>:
 * the API hooks and the backend get the inner element, and the answer comes back as
 * Page/Output/<answer>.
 */
package com.sterlingcommerce.ui.web.platform.mashup;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

public class SCUIXAPIMashup implements ISCUIMashup {

	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return inputEl;
	}

	public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	}

	public void massageAPIOutput(Element apiOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	}

	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return outEl;
	}

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element inputEl = massageInput((Element) input, mashupMetaData, uiContext);
		boolean paginated = inputEl != null && "Page".equalsIgnoreCase(inputEl.getNodeName());
		Element apiInput = paginated ? SCXmlUtil.getFirstChildElement(SCXmlUtil.getXpathElement(inputEl, "API/Input")) : inputEl;
		massageAPIInput(apiInput, mashupMetaData, uiContext);
		Element apiOutput = APIManager.invoke(mashupMetaData.getMashupId(), apiInput);
		massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		Element outEl = apiOutput;
		if (paginated) {
			outEl = SCXmlUtil.createDocument(inputEl.getNodeName()).getDocumentElement();
			SCXmlUtil.mergeAttributes(inputEl, outEl, true);
			SCXmlUtil.importElement(SCXmlUtil.createChild(outEl, "Output"), apiOutput);
		}
		return massageOutput(outEl, mashupMetaData, uiContext);
	}
}
