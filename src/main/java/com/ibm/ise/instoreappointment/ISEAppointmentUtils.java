/*
 * Static helpers for in-store appointment screens. Each builds a small input document from a key,
 * invokes one named mashup and returns its output. When the key or organization element is void,
 * no mashup is called, and the helper returns null, or an empty list for order lines.
 * isAllWorkOrdersCancelled builds on getOpenCompletedWorkOrdersForSalesOrder.
 * getServiceAvailabilityAndBusinessHours assembles a resource pool request from an organization
 * element and optional service skills.
 */
package com.ibm.ise.instoreappointment;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ISEAppointmentUtils {

    public static Element getCustomerDetailsForOrder(String orderHeaderKey, SCUIContext uiContext) {
        Element eCustomerDetails = null;
        // A null or empty order key skips the call, and null is returned.
        if (!SCUIUtils.isVoid(orderHeaderKey)) {
            Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
            eOrder.setAttribute("OrderHeaderKey", orderHeaderKey);

            eCustomerDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.appointments.in-store.getBillToCustomerDetailsForOrder", eOrder,
                    uiContext);
        }

        return eCustomerDetails;
    }

    public static Element getWorkOrderDetails(String workOrderKey, SCUIContext uiContext) {
        Element eWorkOrderDetails = null;
        if (!SCUIUtils.isVoid(workOrderKey)) {
            Element eWorkOrder = SCXmlUtil.createDocument("WorkOrder").getDocumentElement();
            eWorkOrder.setAttribute("WorkOrderKey", workOrderKey);
            eWorkOrderDetails = (Element) SCUIMashupHelper.invokeMashup("store.views.appointments.in-store.getWorkOrderDetails", eWorkOrder, uiContext);
        }

        return eWorkOrderDetails;
    }

    public static Element getOpenWorkOrdersForCustomer(String customerId, SCUIContext uiContext) {
        Element eOpenWorkOrders = null;
        if (!SCUIUtils.isVoid(customerId)) {
            Element eWorkOrder = SCXmlUtil.createDocument("WorkOrder").getDocumentElement();
            Element eOrder = SCXmlUtil.createChild(eWorkOrder, "Order");
            // The customer is matched through BillToID on a nested Order element, so work orders
            // are selected by the bill-to customer of their order.
            eOrder.setAttribute("BillToID", customerId);

            eOpenWorkOrders = (Element) SCUIMashupHelper.invokeMashup("store.views.appointments.in-store.getOpenAppointmentCountForCustomer", eWorkOrder,
                    uiContext);
        }
        return eOpenWorkOrders;
    }

    public static Element getOpenCompletedWorkOrdersForSalesOrder(String orderHeaderKey, SCUIContext uiContext) {
        Element eOpenWorkOrders = null;
        if (!SCUIUtils.isVoid(orderHeaderKey)) {
            Element eWorkOrder = SCXmlUtil.createDocument("WorkOrder").getDocumentElement();
            eWorkOrder.setAttribute("OrderHeaderKey", orderHeaderKey);

            // The count comes from this mashup; isAllWorkOrdersCancelled reads
            // TotalNumberOfRecords from its output.
            eOpenWorkOrders = (Element) SCUIMashupHelper.invokeMashup("store.views.appointments.common.cancel-appointment.getOpenCompletedWorkOrderCount", eWorkOrder, uiContext);
        }
        return eOpenWorkOrders;
    }

    public static boolean isAllWorkOrdersCancelled(String orderHeaderKey, SCUIContext uiContext) {
        Element eWorkOrders = getOpenCompletedWorkOrdersForSalesOrder(orderHeaderKey, uiContext);
        // Returns true exactly when the count output's TotalNumberOfRecords is 0; any positive
        // count, for example 2, gives false.
        if (SCXmlUtil.getIntAttribute(eWorkOrders, "TotalNumberOfRecords") == 0) {
            return true;
        }

        return false;
    }

    public static List<Element> getOrderLineListWithoutWorkOrder(String orderHeaderKey, SCUIContext uiContext) {
        List<Element> orderLineList = new ArrayList<Element>();

        if (!SCUIUtils.isVoid(orderHeaderKey)) {
            Element eOrderLine = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
            eOrderLine.setAttribute("OrderHeaderKey", orderHeaderKey);

            Element eOrderLineList = (Element) SCUIMashupHelper.invokeMashup("store.views.appointments.in-store.getOrderLineList",
                    eOrderLine, uiContext);

            // A void mashup output leaves the empty list in place, so callers can iterate over the
            // result without a null check.
            if (!SCUIUtils.isVoid(eOrderLineList)) {
                orderLineList = SCXmlUtil.getChildrenList(eOrderLineList);
            }
        }

        return orderLineList;
    }

    public static Element getServiceAvailabilityAndBusinessHours(Element orgElem, Element serviceSkills, String businessDay, SCUIContext uiContext){
        Element outNode = null;
        
        // A void organization element skips the call, and null is returned; businessDay is copied
        // exactly as given.
        if(!SCUIUtils.isVoid(orgElem)){
            Element resroucePoolInput = SCXmlUtil.createDocument("ResourcePool").getDocumentElement();
            // The organization's OrganizationCode becomes the pool's Node, while its capacity
            // organization code and business calendar key are copied under their own names.
            SCXmlUtil.setAttribute(resroucePoolInput, "Node", SCXmlUtil.getAttribute(orgElem, "OrganizationCode"));
            SCXmlUtil.setAttribute(resroucePoolInput, "CapacityOrganizationCode", SCXmlUtil.getAttribute(orgElem, "CapacityOrganizationCode"));
            SCXmlUtil.setAttribute(resroucePoolInput, "BusinessCalendarKey", SCXmlUtil.getAttribute(orgElem, "BusinessCalendarKey"));
            SCXmlUtil.setAttribute(resroucePoolInput, "BusinessDay", businessDay);
            // Service skills are optional; when given, the element is imported as a child of the
            // ResourcePool input.
            if(!SCUIUtils.isVoid(serviceSkills)){
                SCXmlUtil.importElement(resroucePoolInput, serviceSkills);
            }
            outNode = (Element)SCUIMashupHelper.invokeMashup("store.views.appointments.in-store.change-store.getServiceAvailabilityAndBusinessHours", resroucePoolInput, uiContext);
        }
        return outNode;
    }
    
}
