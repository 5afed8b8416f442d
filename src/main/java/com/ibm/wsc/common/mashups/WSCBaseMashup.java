package com.ibm.wsc.common.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;

import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * Base of the application's API mashups: the base processing of every input and output.
 * Both methods edit the element given in place, accept null and return the element given, so
 * subclasses may ignore the result or call them more than once on one element.
 */
public class WSCBaseMashup extends SCUIXAPIMashup {

	private static final Logger logger = SCUILoggerHelper.getLogger(WSCBaseMashup.class);

	/**
	 * OrderBy in the Name-Y form becomes Name and Desc, the PersonInfo blocks keep only the
	 * attributes of the mashup's input template, and ApplyQueryTimeout becomes a QueryTimeout.
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		WSCMashupUtils.processBaseMashupInput(inputEl, mashupMetaData, uiContext, logger);
		return inputEl;
	}

	/**
	 * Removes the audit attributes from every PersonInfo of the output.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		WSCMashupUtils.processBaseMashupOutput(outEl);
		return outEl;
	}
}
