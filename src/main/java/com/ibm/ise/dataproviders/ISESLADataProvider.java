/*
 * Adds SLA attributes to a shipment element while UI data is loaded. It hands the stamping to a
 * shared utility only when the element exists and has a non-empty ExpectedShipmentDate; otherwise
 * the element is left unchanged.
 */
package com.ibm.ise.dataproviders;

import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class ISESLADataProvider implements ISCUIAdditionalDataProvider {

    @Override
    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {
        if (interestingElement != null && interestingElement.hasAttribute("ExpectedShipmentDate")
                && !SCUtil.isVoid(interestingElement.getAttribute("ExpectedShipmentDate"))) {
            WSCMashupUtils.stampSLAAttributesOnShipment(interestingElement, context);
        }
    }
}
