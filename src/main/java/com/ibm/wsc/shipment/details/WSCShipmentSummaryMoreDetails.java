/*
 * Copies display attributes from a shipment's lines onto the shipment root for a more-details
 * view. These are the mark-for contact name, email and day phone, plus the masked credit card
 * number with its type description. massageOutput walks the lines in order with two flags, so each
 * kind of value comes from the first line or order that supplies it. It marks the output with
 * NoPersonInfoMarkFor while lines lack a mark-for person.
 */
package com.ibm.wsc.shipment.details;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Custom mashup to get more details of the shipment.
 */

public class WSCShipmentSummaryMoreDetails extends WSCBaseMashup {

    /**
     * 
     * This method sets the additional custom attributes on the fly.
     * 
     * @param outEl
     *            The output element
     * @param mashupMetaData
     *            The mashup meta-data.
     * @param uiContext
     *            The SCUIContext object for current page request.
     * @return Massaged output.
     */

    @Override
    public Element massageOutput(Element outEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eShipmentLines = SCXmlUtil.getChildElement(outEl,
                "ShipmentLines");
        List<Element> shipmentLines = SCXmlUtil.getChildrenList(eShipmentLines);
        boolean paymentMethodSet = false;
        boolean readFromPersonInfoMarkForElement = false;

        String sDeliveryMethod = SCXmlUtil.getAttribute(outEl,
                "DeliveryMethod");

        // Both a null and an empty line list skip the loop, so the output comes back without any
        // added attributes.
        if (shipmentLines != null && shipmentLines.size() > 0) {
            for (Element shipmentLine : shipmentLines) {

                // for each shipment line, get the person info mark for
                Element eOrderLine = SCXmlUtil.getChildElement(shipmentLine,
                        "OrderLine");

                // Contact attributes are written at most once: the first order line whose
                // PersonInfoMarkFor has a PersonInfoKey wins, and later lines are not read for
                // contact data.
                if (readFromPersonInfoMarkForElement == false
                        && SCUtil.isVoid(eOrderLine) == false) {
                    Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(
                            eOrderLine, "PersonInfoMarkFor");

                    if (SCUtil.isVoid(ePersonInfoMarkFor) == false) {
                        String sPersonInfoKey = SCXmlUtil.getAttribute(
                                ePersonInfoMarkFor,
                                "PersonInfoKey");
                        if (sPersonInfoKey != null) {
                            outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(
                                    ePersonInfoMarkFor,
                                    "FirstName"));
                            outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(
                                    ePersonInfoMarkFor,
                                    "LastName"));
                            outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(
                                    ePersonInfoMarkFor,
                                    "EMailID"));
                            outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(
                                    ePersonInfoMarkFor,
                                    "DayPhone"));
                            readFromPersonInfoMarkForElement = true;
                        }
                    }
                }

                Element eOrder = SCXmlUtil.getChildElement(shipmentLine,
                        "Order");
                if (SCUtil.isVoid(eOrder) == false) {

                    Element ePaymentMethods = SCXmlUtil.getChildElement(eOrder,
                            "PaymentMethods");
                    List<Element> paymentMethods = SCXmlUtil.getChildrenList(ePaymentMethods);

                    // The payment lookup ends only after a CREDIT_CARD entry with a
                    // DisplayCreditCardNo is found, so orders with only other payment types leave
                    // later lines to be checked.
                    if (paymentMethodSet == false
                            && paymentMethods != null && paymentMethods.size() > 0) {
                        // Every matching credit card in one PaymentMethods list is written in
                        // turn, so the last one listed wins; for example, cards A then B leave B
                        // on the output.
                        for (Element paymentMethod : paymentMethods) {
                            String sPaymentTypeGroup = SCXmlUtil.getAttribute(
                                    paymentMethod,
                                    "PaymentType");
                            if ("CREDIT_CARD".equals(sPaymentTypeGroup)) {
                                String sCreditCardNo = SCXmlUtil.getAttribute(
                                        paymentMethod,
                                        "DisplayCreditCardNo");
                                String sCreditCardTypeDesc = SCXmlUtil.getAttribute(paymentMethod, "CreditCardTypeDesc");
                                if (sCreditCardNo != null) {
                                    outEl.setAttribute(
                                            "PaymentMethod",
                                            sCreditCardNo);
                                    outEl.setAttribute(
                                            "CreditCardTypeDesc",
                                            sCreditCardTypeDesc);
                                    paymentMethodSet = true;
                                }
                            }
                        }
                    }
                }

                if (readFromPersonInfoMarkForElement == false) {
                    outEl.setAttribute("NoPersonInfoMarkFor", "Y");
                }

            }
        }
        return outEl;
    }
}
