/*
 * Links a customer-data update on a return order to that return's exchange order across one mashup
 * round trip. massageInput saves the return order's key and the whole input element in the UI
 * context. massageOutput later reads both back, finds the first exchange order of that return, and
 * replays the same input against it with the exchange order's key. It then attaches that order's
 * complete details to the output under an ExchangeOrder element, so massageInput must run before
 * massageOutput in the same context.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class WSCUpdateCustomerDataInReturnOrder extends WSCBaseMashup {
    Logger logger = SCUILoggerHelper.getLogger(WSCUpdateCustomerDataInReturnOrder.class.getName());

    @SuppressWarnings("unchecked")
    @Override
    public Element massageInput(final Element inputEl, final SCUIMashupMetaData mashupMetaData, final SCUIContext uiContext) {

        final Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

        final String returnOrderHeaderKey = eInput.getAttribute("OrderHeaderKey");

        // Both values are stored because massageOutput receives only the output and needs the
        // return order key and the customer input again.
        WSCMashupUtils.addAttributeToUIContext(uiContext, "ReturnOrderHeaderKey", this, returnOrderHeaderKey);
        WSCMashupUtils.addAttributeToUIContext(uiContext, "CreateCustomerInput", this, eInput);

        return eInput;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Element massageOutput(final Element outEl, final SCUIMashupMetaData mashupMetaData, final SCUIContext uiContext) {

        final Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

        // Holds the exchange order's complete details, or null when the return has no exchange
        // order; in that case no ExchangeOrder child is added.
        final Element eUpdatedExhangeOrder = handleCustomerUpdateForExchangeOrder(uiContext);
        if (!SCUIUtils.isVoid(eUpdatedExhangeOrder)) {
            final Element eExchangeOrder = SCXmlUtil.createChild(eOutput, "ExchangeOrder");
            SCXmlUtil.importElement(eExchangeOrder, eUpdatedExhangeOrder);
        }

        return eOutput;
    }

    /**
     * Returns null unless the return order has at least one exchange order; otherwise it updates
     * only the first one and returns its refreshed complete details, not the update result itself.
     */
    private Element handleCustomerUpdateForExchangeOrder(final SCUIContext uiContext) {

        final String returnOrderHeaderKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ReturnOrderHeaderKey", this, true);
        final Element eChangeOrderInputForExchangeOrder = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "CreateCustomerInput",
                this, false);

        Element eUpdatedExhangeOrder = null;
        Element getCompleteOrderDetailsOutput = null;
        final Element eGetExchangeOrderList = SCXmlUtil.createDocument("Order").getDocumentElement();
        eGetExchangeOrderList.setAttribute("OrderHeaderKey", returnOrderHeaderKey);

        final Element eExchangeOrderList = (Element) SCUIMashupHelper.invokeMashup("returnsList_getExchangeOrderListForReturnOrder",
                eGetExchangeOrderList, uiContext);

        // Prepare the input that will drive the changes in the exchange order.
        final Element eExchangeOrdersList = SCXmlUtil.getChildElement(eExchangeOrderList, "ExchangeOrders");
        if (!SCUIUtils.isVoid(eExchangeOrdersList) && eExchangeOrdersList.hasChildNodes()) {
            final Element eExchangeOrder = SCXmlUtil.getFirstChildElement(eExchangeOrdersList);
            // Retargets the stored customer input from the return order to the exchange order, so
            // the same customer changes are applied to it.
            eChangeOrderInputForExchangeOrder.setAttribute("OrderHeaderKey", eExchangeOrder.getAttribute("OrderHeaderKey"));

            eUpdatedExhangeOrder = (Element) SCUIMashupHelper.invokeMashup("returnsList_updateCustomerInfoInExchangeOrder",
                    eChangeOrderInputForExchangeOrder, uiContext);

            final Element getCompleteOrderDetailsInput = SCXmlUtil.createDocument("Order").getDocumentElement();
            // The key comes from the update's output, so the details read afterwards reflect the
            // order that was just changed.
            getCompleteOrderDetailsInput.setAttribute("OrderHeaderKey", eUpdatedExhangeOrder.getAttribute("OrderHeaderKey"));

            getCompleteOrderDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("viewcart_getCompleteOrderDetails",
                    getCompleteOrderDetailsInput, uiContext);
        }
        return getCompleteOrderDetailsOutput;
    }
}
