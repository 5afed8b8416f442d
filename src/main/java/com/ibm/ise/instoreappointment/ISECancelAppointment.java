package com.ibm.ise.instoreappointment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Mashup to handle the Work Order cancellation in Managed Appointment
 * services. This mashup first cancels the Work Order and then cancels
 * the linked Sales Order line, passing the note text along with it.
 * 
 *
 */
public class ISECancelAppointment extends WSCBaseMashup {

    /*
     * (non-Javadoc)
     * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageInput(org.w3c.dom.Element,
     * com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
     */
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // A deep copy is stored before the sales order attributes are stripped, because
        // massageOutput needs OrderHeaderKey, OrderLineKey and OrderLineNoteText from it.
        // Reversing these steps would stop the line cancellation.
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
        WSCMashupUtils.addAttributeToUIContext(uiContext, "MashupInput", this, eInput.cloneNode(true));
        removeSalesOrderAttributes(eInput);
        return eInput;
    }

    /**
     * Removes the Sales Order related attributes that are not handled by
     * the Work Order change API.
     * 
     * @param eInput The input Element to the mashup.
     */
    private void removeSalesOrderAttributes(Element eInput) {
        // These are removed only from the work-order request; the saved copy still has them.
        eInput.removeAttribute("OrderHeaderKey");
        eInput.removeAttribute("OrderLineKey");
        eInput.removeAttribute("OrderLineNoteText");
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.wsc.common.mashups.WSCBaseMashup#massageOutput(org.w3c.dom.Element,
     * com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
     */
    @Override
    public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outputEl, mashupMetaData, uiContext);

        // The sales order line is cancelled only after the work order call has returned, and only
        // when both order keys were supplied.
        Element eWorkOrder = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "MashupInput", this);
        if (!SCUIUtils.isVoid(eWorkOrder) && !SCUIUtils.isVoid(SCXmlUtil.getAttribute(eWorkOrder, "OrderHeaderKey"))
                && !SCUIUtils.isVoid(SCXmlUtil.getAttribute(eWorkOrder, "OrderLineKey"))) {
            cancelSalesOrderLine(eWorkOrder, uiContext);
        }

        // The line cancellation leaves the work order output unchanged, and its own result is not
        // merged in.
        return eOutput;
    }

    /**
     * This method cancels a Sales Order line. It adds a Note to the
     * Order built from the relevant details of the input Work Order
     * Element.
     * 
     * @param eWorkOrder The input Work Order element provided to this
     * mashup.
     * @param uiContext The UI context.
     */
    private void cancelSalesOrderLine(Element eWorkOrder, SCUIContext uiContext) {
        // Builds a one-line order change with a single note carrying the cancellation text.
        Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
        eOrder.setAttribute("OrderHeaderKey", SCXmlUtil.getAttribute(eWorkOrder, "OrderHeaderKey"));

        Element eOrderLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrder, "OrderLines"), "OrderLine");
        eOrderLine.setAttribute("OrderLineKey", SCXmlUtil.getAttribute(eWorkOrder, "OrderLineKey"));
        Element eNote = SCXmlUtil.createChild(SCXmlUtil.createChild(eOrder, "Notes"), "Note");
        eNote.setAttribute("NoteText", SCXmlUtil.getAttribute(eWorkOrder, "OrderLineNoteText"));

        SCUIMashupHelper.invokeMashup("store.views.appointments.common.cancel-appointment.cancelSalesOrderLine", eOrder, uiContext);
    }
}
