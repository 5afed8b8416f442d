package com.ibm.wsc.common.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * Base of the paginated list mashups. Their input is a Page wrapping the API input:
 * <Page PageNumber=".."><API><Input><Shipment>...</Shipment></Input></API></Page>; the API
 * hooks get the inner element (Shipment) and its answer, whose children are the page's records.
 */
public class WSCBasePaginatedMashup extends WSCBaseMashup {

	/**
	 * A Page without a PageSize gets the size of its entity (the API input's element name) from
	 * the session's page sizes, and the entity gets the base processing; any other input gets the
	 * base processing as it is. Edits in place and returns the element given.
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (inputEl == null || !"Page".equalsIgnoreCase(inputEl.getNodeName())) {
			return super.massageInput(inputEl, mashupMetaData, uiContext);
		}
		Element entity = SCXmlUtil.getFirstChildElement(SCXmlUtil.getXpathElement(inputEl, "API/Input"));
		if (entity != null) {
			if (SCUtil.isVoid(inputEl.getAttribute("PageSize"))) {
				SCXmlUtil.setAttribute(inputEl, "PageSize", WSCMashupUtils.getPageSizeByEntityType(uiContext, entity.getNodeName()));
			}
			super.massageInput(entity, mashupMetaData, uiContext);
		}
		return inputEl;
	}

	/**
	 * The API input's OrderBy in the Name-Y form becomes Name and Desc.
	 */
	@Override
	public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		WSCMashupUtils.processOrderBy(apiInput);
	}
}
