/*
 * Enriches a shipment's output XML for the summary screen by adding a time-remaining label and an
 * SLA icon based on ExpectedShipmentDate. It also copies display contact and credit card
 * attributes from the shipment lines onto the root element. massageOutput first picks a threshold
 * code list by delivery method, and uses that list only when the shipment is not overdue. It then
 * walks the lines with two flags, so that contact and payment values come from the first line or
 * order that supplies them. The lists fetched are kept in instance fields, so a mashup instance
 * holds the last list retrieved for each method.
 */
package com.ibm.wsc.shipment.details;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Custom Mashup to set the template attributes.
 */

public class WSCShipmentSummaryCustomMashup extends WSCBaseMashup {
    /**
     * Codes compared against the shipment's DeliveryMethod attribute; any other value leaves no
     * threshold list selected.
     */
    private static final String PICK_DELIVERY_METHOD = "PICK";
    private static final String SHIP_DELIVERY_METHOD = "SHP";
    /**
     * Last YCD_TIME_RMN_THRSH list fetched; it is replaced each time a PICK shipment is massaged.
     */
    Element timeThresholdCodeListForPick = null;
    /**
     * Last YCD_TIME_RMN_SFS list fetched; it is replaced each time an SHP shipment is massaged.
     */
    Element timeThresholdCodeListForShip = null;
    /**
     * 
     * This method sets the additional custom attributes on the fly.
     * @param outEl The output element
     * @param mashupMetaData The mashup meta-data.
     * @param uiContext The SCUIContext object for current page request.
     * @return Massaged output.
     */

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eShipmentLines = SCXmlUtil.getChildElement(outEl, "ShipmentLines");
        List<Element> shipmentLines = SCXmlUtil.getChildrenList(eShipmentLines);
        // These flags keep later lines from overwriting payment and contact values already taken
        // from earlier lines.
        boolean paymentMethodSet = false;
        boolean readFromPersonInfoMarkForElement = false;
        // pick and shipInPick start false on every call, so the branch below fetches its code list
        // on each call rather than reusing the field.
        boolean pick = false;
        boolean shipInPick = false;
        Element commonCodeSLAListOutput = null;
        String sDeliveryMethod = SCXmlUtil.getAttribute(outEl, "DeliveryMethod");
        long currentTimeMillis = System.currentTimeMillis();
        // A single CommonCode input whose only attribute is the CodeType set by the branch that
        // runs.
        Element commonCodeInputElement = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
        
        // An empty DeliveryMethod, or one other than PICK or SHP, leaves commonCodeSLAListOutput
        // null, and that null is what reaches getSLAImageAttributesArray below.
        if (!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(WSCShipmentSummaryCustomMashup.PICK_DELIVERY_METHOD, sDeliveryMethod)) {
            if(pick == false) {
                commonCodeInputElement.setAttribute("CodeType", "YCD_TIME_RMN_THRSH");
                timeThresholdCodeListForPick = WSCMashupUtils.getCommonCodeSLAListByCodeType(uiContext, commonCodeInputElement);
                pick = true;
            }
            commonCodeSLAListOutput = timeThresholdCodeListForPick;
        } else if (!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(WSCShipmentSummaryCustomMashup.SHIP_DELIVERY_METHOD, sDeliveryMethod)) {
            if(shipInPick == false) {
                commonCodeInputElement.setAttribute("CodeType", "YCD_TIME_RMN_SFS");
                timeThresholdCodeListForShip = WSCMashupUtils.getCommonCodeSLAListByCodeType(uiContext, commonCodeInputElement);
                shipInPick = true;
            }
            commonCodeSLAListOutput = timeThresholdCodeListForShip;
        }
        // The time attributes are written only when ExpectedShipmentDate is present; otherwise
        // TimeRemaining, IsOverdue and both image attributes stay unset.
        String sExpectedShipmentDate = outEl.getAttribute("ExpectedShipmentDate");
        if(SCUIUtils.isVoid(sExpectedShipmentDate) == false) {
            int minutesRemaining = WSCMashupUtils.calculateRemainingMinutes(currentTimeMillis, sExpectedShipmentDate);
            String formattedDueInTime = WSCMashupUtils.getFormattedTime(minutesRemaining, uiContext);
            // The unlocalized literal Overdue returned by getFormattedTime is swapped for its
            // localized text, which then serves as both the TimeRemaining label and the image alt
            // text.
            if (formattedDueInTime.equals("Overdue")) {
                formattedDueInTime = SCUILocalizationHelper.getString(uiContext,"Overdue");  
                outEl.setAttribute("IsOverdue", "true");
                outEl.setAttribute("ImageAltText", formattedDueInTime);
                outEl.setAttribute("ImageUrl", "wsc/resources/css/icons/images/timeOverdue.png");
            } else {
            outEl.setAttribute("IsOverdue", "false");
                // The icon is picked from the selected threshold list using the minutes remaining;
                // index 0 holds the alt text and index 1 the image URL.
                String[] imageAttributes = WSCMashupUtils.getSLAImageAttributesArray(commonCodeSLAListOutput, minutesRemaining);
                outEl.setAttribute("ImageAltText", imageAttributes[0]);
                outEl.setAttribute("ImageUrl", imageAttributes[1]);
            }
            outEl.setAttribute("TimeRemaining", formattedDueInTime);
        }
        // Lines are scanned in document order, and an absent or empty list adds no contact or
        // payment attributes.
        if (shipmentLines != null && shipmentLines.size() > 0) {
            for (Element shipmentLine : shipmentLines) {
                Element eOrderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
                // Contact attributes come from the first order line whose PersonInfoMarkFor
                // carries a PersonInfoKey; after that, later lines are not read for contact data.
                if (readFromPersonInfoMarkForElement == false && SCUtil.isVoid(eOrderLine) == false) {
                    Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOrderLine, "PersonInfoMarkFor");
                    if (SCUtil.isVoid(ePersonInfoMarkFor) == false) {
                        String sPersonInfoKey = SCXmlUtil.getAttribute(ePersonInfoMarkFor, "PersonInfoKey");
                        if (sPersonInfoKey != null) {
                            outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor,
                                            "FirstName"));
                            outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor,
                                            "LastName"));
                            outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor,
                                            "EMailID"));
                            outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor,
                                            "DayPhone"));
                            readFromPersonInfoMarkForElement = true;
                        }
                    }
                }
                Element eOrder = SCXmlUtil.getChildElement(shipmentLine, "Order");
                if (SCUtil.isVoid(eOrder) == false) {
                    Element ePaymentMethods = SCXmlUtil.getChildElement(eOrder, "PaymentMethods");
                    List<Element> paymentMethods = SCXmlUtil.getChildrenList(ePaymentMethods);
                    // Payment stays open until a CREDIT_CARD entry with a DisplayCreditCardNo is
                    // found, so an order with only other payment types leaves later lines to be
                    // checked.
                    if (paymentMethodSet == false && paymentMethods != null && paymentMethods.size() > 0) {
                        // The loop does not stop at a match: with cards A then B in the same
                        // PaymentMethods list, B's number and type end up on the output.
                        for (Element paymentMethod : paymentMethods) {
                            String sPaymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentType");
                            if ("CREDIT_CARD".equals(sPaymentTypeGroup)) {
                                String sCreditCardNo = SCXmlUtil.getAttribute(paymentMethod,
                                                "DisplayCreditCardNo");
                                String sCreditCardTypeDesc = SCXmlUtil.getAttribute(paymentMethod,
                                                "CreditCardTypeDesc");
                                if (sCreditCardNo != null) {
                                    outEl.setAttribute("PaymentMethod", sCreditCardNo);
                                    outEl.setAttribute("CreditCardTypeDesc", sCreditCardTypeDesc);
                                    paymentMethodSet = true;
                                }
                            }
                        }
                    }
                }
                if (readFromPersonInfoMarkForElement == false) {
                    Element eBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");
                    if (SCUtil.isVoid(eBillToAddress) == false) {
                        outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(eBillToAddress,
                                        "FirstName"));
                        outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(eBillToAddress,
                                        "LastName"));
                        outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(eBillToAddress,
                                        "EMailID"));
                        outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(eBillToAddress,
                                        "DayPhone"));
                    }
                }
            }
        }
        return outEl;
    }
}
