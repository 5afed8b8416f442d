/*
 * Adds an ImageURL attribute to the PrimaryInformation of each item under ItemList in a catalog
 * search reply, taking each URL from WSCMashupUtils.getItemImageUrl, and returns the same element.
 */
package com.ibm.wsc.order.addItems;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Massage mashup to get image URL
 * 
 */
public class WSCSearchCatalogIndexMashup extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (!SCUtil.isVoid(outEl)) {

			Element eItemList = SCXmlUtil.getChildElement(outEl, "ItemList");
			List<Element> lItemList = SCXmlUtil.getChildrenList(eItemList);
			// A null or empty item list leaves the reply unchanged.
			if (null != lItemList && lItemList.size() > 0) {
				Iterator<Element> iterator = lItemList.iterator();
				while (iterator.hasNext()) {
					Element eItem = iterator.next();
					Element ePrimaryInformation = SCXmlUtil.getChildElement(eItem, "PrimaryInformation");
					String sItemImageUrl = WSCMashupUtils.getItemImageUrl(ePrimaryInformation);
					// The attribute is written in place, so the returned element is the modified
					// input.
					ePrimaryInformation.setAttribute("ImageURL", sItemImageUrl);
				}
			}
		}

		return outEl;
	}
}
