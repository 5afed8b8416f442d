/*
 * Post-processes a shipment package list for carrier pickup. The input gets a next-day expected
 * shipment date. Containers in the output are labelled with a localized carrier description and
 * grouped by SCAC into a Carriers element. Each group is a clone of its first container with a
 * TotalPackages count, the others group is placed last, and TotalContainers sums those counts.
 */
package com.ibm.ise.outboundShipment.confirmShipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEGetPackagelistForSCAC extends WSCBaseMashup {

	@Override
	public Element massageInput(final Element inputEl, final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);

		// The date is stamped only when a Shipment child exists. The base call's return value is
		// not used, so the same input element is returned.
		if (!SCUIUtils.isVoid(inputEl) && !SCUIUtils.isVoid(SCXmlUtil.getChildElement(inputEl, "Shipment"))) {
            ShipmentUtils.stampNextDayAsExpectedShipmentDate(inputEl);
		}
		return inputEl;
	}

	/**
	 * 
	 * This method is used to localize and distinguish the SCAC.
	 * 
	 */
	@Override
	public Element massageOutput(final Element outEl, final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {

		final Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (!SCUIUtils.isVoid(eOutput)) {

			// Carriers is created before the scan and holds no Container elements, so the live
			// Container list does not change because of it.
			final Element carriers = SCXmlUtil.createChild(eOutput, "Carriers");
			final Map<String, Element> containerSCACMap = new HashMap<String, Element>();

			final YFCElement currentStore = (YFCElement) WSCSessionUtils.getObjFromSession(uiContext.getSession(),
					"CurrentStore");

			final NodeList containerList = eOutput.getElementsByTagName("Container");
			for (int i = 0; i < containerList.getLength(); i++) {

				final Element containerElem = (Element) containerList.item(i);

				final String scac = SCXmlUtil.getAttribute(containerElem, "SCAC");

				if (!SCUIUtils.isVoid(scac)) {
					// The description is looked up for the current store's enterprise. When none
					// is found it falls back to the raw SCAC, and the result is then localized as
					// a database string.
					String scacDescription = WSCDataProviderUtils.getScacDescriptionByScac(uiContext,
							currentStore.getAttribute("EnterpriseCode"), scac);
					scacDescription = SCUIUtils.isVoid(scacDescription) ? scac : scacDescription;
					final String localizedScac = SCUILocalizationHelper.getDBString(uiContext, scacDescription);
					if (!SCUIUtils.isVoid(localizedScac)) {

						containerElem.setAttribute("DisplaySCAC", localizedScac);

                    }
                } else {
                    SCXmlUtil.removeNode(containerElem);
                    // the node list is live, so the next container now sits at this index
                    i--;
                }
				// Containers without a SCAC still reach this check with an empty key, but they are
				// never stored, so they count toward no carrier. A repeated SCAC only raises
				// TotalPackages on the clone kept for its first container; for example, three
				// containers on one SCAC give TotalPackages 3.
				if (containerSCACMap.containsKey(scac)) {
					final Element oContianerElem = containerSCACMap.get(scac);
					SCXmlUtil.setAttribute(oContianerElem, "TotalPackages",
							SCXmlUtil.getIntAttribute(oContianerElem, "TotalPackages") + 1);
                } else {
                    final Element clonedContainerElem = (Element) containerElem.cloneNode(true);
                    SCXmlUtil.setAttribute(clonedContainerElem, "TotalPackages", 1);
                    // The others group keeps the SCAC others but gets the fixed DisplaySCAC key
                    // other_carrier_desc in place of the localized text copied from the container.
                    if("others".equals(scac)) {
                        SCXmlUtil.setAttribute(clonedContainerElem, "SCAC", "others");
						SCXmlUtil.setAttribute(clonedContainerElem, "DisplaySCAC",
								"other_carrier_desc");
                    }
                    if(!YFCCommon.isVoid(scac)) {
                        containerSCACMap.put(scac, clonedContainerElem);
                    }
                }

			}

			// Carriers follow the HashMap's key order, which is not sorted. The others group is
			// skipped here and added after the loop, so it always comes last.
			final List<String> keys = new ArrayList<String>(containerSCACMap.keySet());
			if (keys.size() > 0) {
				final Iterator<String> keysItr = keys.iterator();
				while (keysItr.hasNext()) {
					final String oScac = keysItr.next();
                    if(!"others".equals(oScac)) {
                        final Element contElem = containerSCACMap.get(oScac);
                        Element carrierElem = SCXmlUtil.createChild(carriers, "Carrier");
                        SCXmlUtil.setAttributes(contElem, carrierElem);
                    }
				}
				final Element otherContElem = containerSCACMap.get("others");
				if (!SCUIUtils.isVoid(otherContElem)) {
					final Element ohterCarrierElem = SCXmlUtil.createChild(carriers, "Carrier");
					SCXmlUtil.setAttributes(otherContElem, ohterCarrierElem);
				}
			}

            calculateTotalContainerCount(eOutput);

		}
		return eOutput;
	}

    /**
     * Sums TotalPackages over every Carrier, so TotalContainers counts only containers that had a
     * SCAC; for example, groups of 2 and 1 give 3.
     */
    private void calculateTotalContainerCount(Element eOutput) {
        int count = 0;
        Element carriersElem = SCXmlUtil.getChildElement(eOutput, "Carriers");
        Iterator<Element> it = SCXmlUtil.getChildren(carriersElem);
        while(it.hasNext()) {
            Element carrierElem = it.next();
            count += SCXmlUtil.getIntAttribute(carrierElem, "TotalPackages");
        }
        eOutput.setAttribute("TotalContainers", count + "");
    }
}
