package com.ibm.wsc.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns the country input into a Region query for State-level regions whose schema key matches one
 * of the region schemas found for that country.
 */
public class WSCGetRegionSchema extends SCUIXAPIMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String country = inputEl.getAttribute("Country");
		Element regionSchema = SCXmlUtil.createDocument("RegionSchema").getDocumentElement();
		Element regionSchemaListOutput = null;
		Element region = SCXmlUtil.createDocument("Region").getDocumentElement();
		if (!SCUtil.isVoid(country)) {
			regionSchema.setAttribute("Country", country);
		} else {
			regionSchema.setAttribute("Country", " ");
		}

		YFCElement currentOrgEle = (YFCElement) uiContext.getSession().getAttribute("CurrentStore");
		regionSchema.setAttribute("OrganizationCode", currentOrgEle.getAttribute("EnterpriseCode"));
		// if there is a region schema defined for the country, it will be
		// returned; otherwise retry with the DEFAULT organization
		regionSchemaListOutput = (Element) SCUIMashupHelper.invokeMashup("getRegionSchemaForCountryCode", regionSchema,
				uiContext);

		// No child means the enterprise has no schema for this country. The retry reuses the same
		// input and changes only OrganizationCode.
		if (!regionSchemaListOutput.hasChildNodes()) {
			regionSchema.setAttribute("OrganizationCode", "DEFAULT");
			regionSchemaListOutput = (Element) SCUIMashupHelper.invokeMashup("getRegionSchemaForCountryCode",
					regionSchema, uiContext);
		}
		if (regionSchemaListOutput.hasChildNodes()) {
			region.setAttribute("RegionLevelName", "State");
			Element complexQuery = SCXmlUtil.createChild(region, "ComplexQuery");
			Element orElem = SCXmlUtil.createChild(complexQuery, "Or");
			// Each element child adds an EQ term on RegionSchemaKey under Or, so a region matching
			// any returned key qualifies. Text nodes are skipped.
			NodeList list = regionSchemaListOutput.getChildNodes();
			if (list != null) {
				for (int i = 0; i < list.getLength(); i++) {
					Node n = list.item(i);
					if (n instanceof Element) {
						Element expEle = SCXmlUtil.createDocument("Exp").getDocumentElement();
						// match on each returned region schema key
						expEle.setAttribute("Name", "RegionSchemaKey");
						expEle.setAttribute("Value", ((Element) n).getAttribute("RegionSchemaKey"));
						expEle.setAttribute("QryType", "EQ");
						// import the node in another document
						expEle = (Element) orElem.getOwnerDocument().importNode(expEle, true);
						orElem.appendChild(expEle);

					}

				}
			} else {
				// add a dummy condition just to prevent returning the complete
				// set of regions for a country
				region.setAttribute("RegionSchemaKey", "Dummy");
			}

		} else {
			// add a dummy condition just to prevent returning the complete set
			// of regions for a country
			region.setAttribute("RegionSchemaKey", "Dummy");
		}
		return region;
	}
}
