/*
 * After the base massaging, goes through every OrderLine in the output, at any depth. It sets an
 * ImageURL on each line's PrimaryInformation. For items whose ClassificationCodes carry a Model,
 * it also writes a variation attribute on the order line and removes ItemAttributeGroupTypeList
 * from ItemDetails.
 */
package com.ibm.wsc.common.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSCMiniCartgetCompleteOrderLineListMashup extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		if (!SCUIUtils.isVoid(outEl)) {
			NodeList elOrderLine = outEl.getElementsByTagName("OrderLine");
			for (int i = 0; i < elOrderLine.getLength(); i++) {
				Element eorderln = (Element) elOrderLine.item(i);
				// Reset for each line, so one line's image or model never carries over to the
				// next.
				String sImageUrl = "";
				String model = null;
				Element eItemDetails = SCXmlUtil.getChildElement(eorderln, "ItemDetails");
				if (!SCUIUtils.isVoid(eItemDetails)) {
					Element ePrimaryInfo = SCXmlUtil.getChildElement(eItemDetails, "PrimaryInformation");
					sImageUrl = WSCMashupUtils.getItemImageUrl(ePrimaryInfo);
					ePrimaryInfo.setAttribute("ImageURL", sImageUrl);
				}

				Element classificatonCodesElem = SCXmlUtil.getChildElement(eItemDetails, "ClassificationCodes");
				// Check here if the classification codes carry a model or
				// not
				if (!SCUIUtils.isVoid(classificatonCodesElem)) {
					model = SCXmlUtil.getAttribute(classificatonCodesElem, "Model");
					if (!SCUIUtils.isVoid(model)) {
						Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(eItemDetails,
								"ItemAttributeGroupTypeList");
						// The variation text is built from the attribute group list, so it must be
						// computed before that list is removed below.
						String variation = OrderUtils.getVariantItemAttrs(eItemAttributeGroupTypeList, uiContext);
						eorderln.setAttribute("variation", variation);
						if (!SCUIUtils.isVoid(eItemAttributeGroupTypeList)) {
							// The list is removed only after its contents have been turned into
							// the variation attribute.
							eItemDetails.removeChild(eItemAttributeGroupTypeList);
						}

					}
				}
			}
		}

		return outEl;
	}
}
