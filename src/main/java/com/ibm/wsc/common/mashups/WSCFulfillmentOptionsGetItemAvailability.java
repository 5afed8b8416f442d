package com.ibm.wsc.common.mashups;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The Class WSCFulfillmentOptionsGetItemAvailability.
 */
public class WSCFulfillmentOptionsGetItemAvailability extends WSCBaseMashup {

	/**
	 * Massage output.
	 *
	 * @param outEl the out el
	 * @param mashupMetaData the mashup meta data
	 * @param uiContext the ui context
	 * @return the element
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// Adds IsAvailableToday to every shipping Availability under the first child of the
		// output. The element is changed in place and returned.
		if (!SCUtil.isVoid(outEl)) {
			List<Element> lPromiseLines = SCXmlUtil.getChildrenList(outEl);
			if (null != lPromiseLines && lPromiseLines.size() > 0) {
				// Only the first child is examined
				Element ePromiseLines = lPromiseLines.get(0);
				// Expects PromiseLine, then Availabilities, then Availability under that first
				// child.
				if (!SCUIUtils.isVoid(ePromiseLines)) {
					Element ePromiseLine = SCXmlUtil.getChildElement(ePromiseLines, "PromiseLine");
					Element eAvailabilities = SCXmlUtil.getChildElement(ePromiseLine, "Availabilities");
					List<Element> lAvailabilities = SCXmlUtil.getChildren(eAvailabilities, "Availability");

					if (null != lAvailabilities && lAvailabilities.size() > 0) {
						Iterator<Element> itr = lAvailabilities.iterator();
						while (itr.hasNext()) {
							// The delivery method match ignores case, so "shp" counts as shipping.
							// Other delivery methods are left untouched.
							Element eAvailability = itr.next();
							// Add additional attribute to know what to be shown in the UI for
							// Shipping Availability
							if (eAvailability.getAttribute("DeliveryMethod").equalsIgnoreCase("SHP")) {
								addAdditionalAttrs(eAvailability);
							}
						}
					}
				}
			}
		}
		return outEl;
	}

	/**
	 * Adds the additional attrs.
	 *
	 * @param eAvailability the e availability
	 */
	private void addAdditionalAttrs(Element eAvailability) {
		String sDelMethod = SCXmlUtil.getAttribute(eAvailability, "DeliveryMethod");
		String date = SCXmlUtil.getAttribute(eAvailability, "EarliestShipDate");
		// The flag is derived from the delivery method and EarliestShipDate, and it replaces any
		// IsAvailableToday already present.
		String sIsAvailableToday = WSCMashupUtils.getAvailabilityAdditionalAttr(sDelMethod, date);
		eAvailability.setAttribute("IsAvailableToday", sIsAvailableToday);
	}

}
