/*
 * Chooses the opening page of the unpack wizard by returning the outcome Detail or List. The
 * choice is based on the shipment XML that the controller put on the request under
 * scControllerInput.
 */
package com.ibm.wsc.shipment.container.unpack.rules;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * This class decides the page to be rendered based upon the number of containers in the shipment
 */
public class UnpackShipmentLandingPageWizardRule implements
        ISCUIWizardRule {

    private final YFCLogCategory logger = YFCLogCategory
            .instance(UnpackShipmentLandingPageWizardRule.class);

    @Override
    public String execute(SCUIWizardRuleContext wizardRuleContext,
            SCUIContext uiContext) {

        logger.debug("UnpackShipmentLandingPageWizardRule - Begin");

        Element shipmentDetail = (Element) uiContext.getRequest().getAttribute("scControllerInput");

        
        // The guard avoids serializing the whole shipment XML to a string unless verbose logging
        // is on.
        if(logger.isVerboseEnabled()){
        	logger.verbose("Wizard Controller Input ::" + SCXmlUtil.getString(shipmentDetail));
        }
        
        String fromDashboard = shipmentDetail.getAttribute("FromPackingWizard");

        // Arriving from the packing wizard goes straight to Detail whatever the container count;
        // the flag is compared ignoring case.
        if ("Y".equalsIgnoreCase(fromDashboard)) {
            return "Detail";
        }
        
        Element containers = SCXmlUtil.getChildElement(shipmentDetail,
                "Containers");

        if (SCUtil.isVoid(containers)) {
            return "List";
        }

        Integer numContainer = SCXmlUtil
                .getIntAttribute(containers, "TotalNumberOfRecords");

        // Exactly one container opens its detail; zero or several, for example
        // TotalNumberOfRecords of 3, show the list.
        if (numContainer == 1) {
            return "Detail";
        } else {
            return "List";
        }
    }

}
