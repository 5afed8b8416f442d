/*
 * Enriches a store's appointment list after the list call returns. Each appointment's WorkOrder
 * gets the customer details of its order appended, fetched one order at a time.
 */
package com.ibm.ise.instoreappointment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ISEGetStoreAppointmentList extends WSCBaseMashup {

	@Override
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outputEl, mashupMetaData, uiContext);
		
		if (!SCUIUtils.isVoid(eOutput)) {
			
			Integer storeAppointmentCount = SCXmlUtil.getIntAttribute(eOutput, "TotalNumberOfRecords");
			
			// A void output or a TotalNumberOfRecords of zero returns the list untouched, so no
			// lookups run.
			if (storeAppointmentCount > 0) {
				
				List<Element> workOrderAppointmentList = SCXmlUtil.getChildrenList(eOutput);
				Iterator<Element> itr = workOrderAppointmentList.iterator();
				
				while (itr.hasNext()) {
					
					Element eWorkOrderAppointment = itr.next();
					Element eWorkOrder = SCXmlUtil.getChildElement(eWorkOrderAppointment, "WorkOrder");
					
					// There is one lookup per appointment: ten appointments mean ten calls, even
					// when several share an OrderHeaderKey.
					Element eCustomerDetails = ISEAppointmentUtils.getCustomerDetailsForOrder(eWorkOrder.getAttribute("OrderHeaderKey"), uiContext);
					SCXmlUtil.importElement(eWorkOrder, eCustomerDetails);
				}
			}
		}
		
		return eOutput;
		
	}

}
