/*
 * Decides whether the hold-location wizard may go on for the shipment named in the request, or
 * whether it should show an error. It reads the ShipmentKey from the controller input, loads the
 * shipment through a mashup and checks its ship node against the session's current ship node. It
 * then checks its status against a fixed set of codes. Any failure adds an Error child to the
 * loaded shipment, which is stored in the request for the error page.
 */
package com.ibm.wsc.shipment.backroompick.rules;

import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;

import org.w3c.dom.Element;

/**
 * This rule verifies that the shipment belongs to the current ship node and is in a status
 * that allows a hold location to be assigned.
 * 
 */
@SuppressWarnings("nls")
public class HoldLocationFirstPageWizardRule implements ISCUIWizardRule {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule#execute(com.sterlingcommerce.ui.web.platform
	 * .wizard.SCUIWizardRuleContext, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	public String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext) {

		// This is the result unless no Error child is found at the end, so any failed check falls
		// through to it.
		String strTransactionFlow = "InvalidShipment";
		Element elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");
		Element query = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		query.setAttribute("ShipmentKey", elemInput.getAttribute("ShipmentKey"));
		Element elemOutput = (Element) SCUIMashupHelper.invokeMashup("common_getShipmentDetailsByShipmentKey", query, uiContext);
		String status = elemOutput.getAttribute("Status");
		String shipNode = elemOutput.getAttribute("ShipNode");
		String currentShipNode = (String) WSCSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentShipNode");
		String currentShipNodeUsed = (String) uiContext.getSession().getAttribute("CurrentShipNode");
		Element errorElem = SCXmlUtil.createDocument("Error").getDocumentElement();

		// A shipment from another node is rejected before its status is looked at.
		if (currentShipNode.equals(shipNode)) {
			Boolean isValid = false;

			if (!SCUtil.isVoid(status) && (status.contains("1100.70.06.10") || status.contains("1100") || status.contains("1100.70"))) {
				isValid = false;
			}
			// The status is matched by substring, so for example "1100.70.06.20" passes and
			// "1100.70" alone does not; only this check can make the shipment valid.
			if (status.contains("1100.70.06.10") || status.contains("1100.70.06.20") || status.contains("1100.70.06.30")
					|| status.contains("1100.70.06.50")) {
				isValid = true;
			}
			if (isValid.equals(false)) {
				SCXmlUtil.setAttribute(errorElem, "Action", "HoldLocation");
				SCXmlUtil.setAttribute(errorElem, "ErrorDescription", "Message_Shipment_cannot_be_assigned_location");
				SCXmlUtil.importElement(elemOutput, errorElem);
			}
		} else {
			SCXmlUtil.setAttribute(errorElem, "Action", "HoldLocation");
			SCXmlUtil.setAttribute(errorElem, "ErrorDescription", "InvalidShipmentShipNode");
			SCXmlUtil.importElement(elemOutput, errorElem);

		}
		// This also catches an Error child that the details mashup output already held, not only
		// those added above.
		Element errorObj = SCXmlUtil.getChildElement(elemOutput, "Error");
		if (!SCUIUtils.isVoid(errorObj)) {
			// The shipment with its error is kept under this request attribute so that the
			// invalid-shipment flow can show it.
			uiContext.getRequest().setAttribute("Shipment_HoldLocation", elemOutput);

		} else {
			strTransactionFlow = "HoldLocation";
		}
		return strTransactionFlow;
	}
}
