/*
 * Post-processes the bar code translation output for a work order. When exactly one translation is
 * returned, it loads that work order's details and copies its OrderHeaderKey onto the
 * WorkOrderContextualInfo element. It sets IsSystemCancelledWorkOrder to Y when the status
 * contains 1600 and the work order has no service line.
 */
package com.ibm.ise.instoreappointment.portlet;

import com.ibm.ise.instoreappointment.ISEAppointmentUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * This class is overriding the barcode translation functionality to check if
 * there was any system cancellation on the work order.
 */

public class ISETranslateBarCodeForEorkOrder extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outputEl,
			SCUIMashupMetaData inMashupMetaData, SCUIContext inContext) {
		Element eOutput = super.massageOutput(outputEl, inMashupMetaData,
				inContext);

		if (!SCUIUtils.isVoid(eOutput)) {
			Element eTranslations = SCXmlUtil.getChildElement(eOutput,
					"Translations");
			Integer numberOfTranslations = SCXmlUtil.getIntAttribute(
					eTranslations, "TotalNumberOfRecords");
			// Zero or several translations leave the output unchanged.
			if (numberOfTranslations == 1) {
				Element eWorkOrderCtxInfo = SCXmlUtil.getChildElement(
						SCXmlUtil.getFirstChildElement(eTranslations),
						"WorkOrderContextualInfo");
				// The work order is looked up by the WorkOrderKey carried in the single
				// translation's WorkOrderContextualInfo.
				Element eWorkOrderDetails = ISEAppointmentUtils
						.getWorkOrderDetails(
								eWorkOrderCtxInfo.getAttribute("WorkOrderKey"),
								inContext);
				// If the details lookup returns nothing, WorkOrderContextualInfo gets neither
				// OrderHeaderKey nor the flag.
				if (!SCUIUtils.isVoid(eWorkOrderDetails)) {
					SCXmlUtil.setAttribute(eWorkOrderCtxInfo,
							"OrderHeaderKey", eWorkOrderDetails
									.getAttribute("OrderHeaderKey"));
					String workOrderStatus = eWorkOrderDetails
							.getAttribute("Status");
					Element eWOServiceLine = SCXmlUtil
							.getChildElement(SCXmlUtil.getChildElement(
									eWorkOrderDetails, "WorkOrderServiceLines"),
									"WorkOrderServiceLine");

					// A cancelled work order without service lines was cancelled by the system
					if (SCUIUtils.isVoid(eWOServiceLine)
							&& workOrderStatus.contains("1600")) {
						SCXmlUtil.setAttribute(eWorkOrderCtxInfo,
								"IsSystemCancelledWorkOrder", "Y");
					}
				}

			}

		}
		return eOutput;
	}
}
