/*
 * Runs the base output massaging first, then sorts the Node children of NodeList by their
 * DistanceFromShipToAddress attribute, in place.
 */
package com.ibm.wsc.common.mashups;

import com.ibm.wsc.core.utils.WSCUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCGetSurroundingNodeListMashup extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(eOutput, mashupMetaData, uiContext);
		if (!SCUtil.isVoid(eOutput)) {
			Element eNodeList = SCXmlUtil.getChildElement(eOutput, "NodeList");
			// getElementsByTagName counts Node elements at any depth, so the sort is skipped only
			// when NodeList holds no Node anywhere below it.
			if (!SCUtil.isVoid(eNodeList) && eNodeList.getElementsByTagName("Node").getLength() > 0) {
				WSCUtils.sortChildren(eNodeList, new String[] { "DistanceFromShipToAddress" }, true, true);
			}
		}
		return eOutput;
	}

}
