/*
 * Enriches the customer search output when it matched exactly one customer. It looks up that
 * customer's open work orders through ISEAppointmentUtils, and if there is exactly one it copies
 * that work order into the output. For a single customer it also records how many open work orders
 * there are.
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
 * This class looks for Appointments for a customer. When exactly one customer
 * is found, it also gets the open work orders for the customer.
 */
public class ISEFindAppointmentsByCustomerDetails extends WSCBaseMashup {

	
    @Override
    public Element massageOutput(Element outputEl, SCUIMashupMetaData inMashupMetaData, SCUIContext inContext) {
        // The base class post-processing runs first, and everything below works on its result.
        Element eOutput = super.massageOutput(outputEl, inMashupMetaData, inContext);
        
        if(!SCUIUtils.isVoid(eOutput)) {
        	Integer numberOfCustomers = SCXmlUtil.getIntAttribute(eOutput,"TotalNumberOfRecords");
        	// Only a single match is enriched; with zero or several customers the output comes
        	// back as the base class produced it, without OpenAppointmentCount.
        	if(numberOfCustomers == 1) {
        		Element eCustomer = SCXmlUtil.getFirstChildElement(eOutput);
        		// The first child of the list output is taken as the one matched customer.
        		Element eOpenWorkOrders = ISEAppointmentUtils.getOpenWorkOrdersForCustomer(eCustomer.getAttribute("CustomerID"),inContext);
        		Integer openWorkOrderCount = SCXmlUtil.getIntAttribute(eOpenWorkOrders,"TotalNumberOfRecords");
        		// With two or more open work orders the orders are only counted, not copied.
        		if(openWorkOrderCount == 1) {
        			SCXmlUtil.importElement(eOutput, SCXmlUtil.getFirstChildElement(eOpenWorkOrders));
        		}
        		// Set for every single-customer result, including a count of 0.
        		eOutput.setAttribute("OpenAppointmentCount",String.valueOf(openWorkOrderCount));
        	}
        }
        return eOutput;
    }

}
