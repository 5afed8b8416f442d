/*
 * Copies the city name, the state name and the state description from the Region children of the
 * RegionSchema element onto RegionSchema itself, as flat attributes, and returns the same region
 * list it was given.
 */
package com.ibm.wsc.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class WSCGetCityStateForZipCodeMashup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element eRegionList, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Copy city and state of the region schema's regions onto the schema element
		if (!SCUtil.isVoid(eRegionList)) {
			Element eRegionSchema = SCXmlUtil.getChildElement(eRegionList, "RegionSchema");
			if (!SCUtil.isVoid(eRegionSchema)) {
				// Children are matched only by RegionLevelName, and other levels are ignored. If
				// two children share a level, the later one overwrites the earlier one's
				// attributes.
				for (Element eRegion : SCXmlUtil.getChildrenList(eRegionSchema)) {
					if (SCUtil.equals(eRegion.getAttribute("RegionLevelName"), "City")) {
						eRegionSchema.setAttribute("City", eRegion.getAttribute("RegionName"));
					} else if (SCUtil.equals(eRegion.getAttribute("RegionLevelName"), "State")) {
						eRegionSchema.setAttribute("State", eRegion.getAttribute("RegionName"));
						eRegionSchema.setAttribute("StateDescription", eRegion.getAttribute("RegionDescription"));
					}
				}
			}
		}
		return eRegionList;
	}
}
