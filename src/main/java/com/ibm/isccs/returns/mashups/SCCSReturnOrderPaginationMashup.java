/*
 * Adjusts the input of a paginated return-order list call after the base paginated mashup's own
 * adjustment. It forces the return-order document type and stretches an upper order-date bound to
 * the last second of its day, keeping any time-zone offset. It then applies the shared hold-type
 * processing and, when sorting by customer last name, adds a query that excludes orders without
 * one.
 */
package com.ibm.isccs.returns.mashups;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.ibm.isccs.mashups.utils.SCCSMashupUtils;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCDateTimeUtil;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.date.YDate;

import org.w3c.dom.Element;

public class SCCSReturnOrderPaginationMashup extends WSCBasePaginatedMashup{
	
    @Override
    public void massageAPIInput(org.w3c.dom.Element apiInput,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        super.massageAPIInput(apiInput, mashupMetaData, uiContext);
        // Nothing is changed when the input element is void.
        if(!SCUtil.isVoid(apiInput)){
            //set the DocType on the API Input
            String sDocType=WSCDataProviderUtils.getReturnOrderType(uiContext);
            apiInput.setAttribute("DocumentType", sDocType);
            if (apiInput.hasAttribute("ToOrderDate")) {
                // A trailing +hh:mm or -hh:mm offset is set aside and put back after the day's end.
                String tz = "";
                String sToOrderDate = apiInput.getAttribute("ToOrderDate");
                // Example: a 25-character value of the form yyyy-MM-ddTHH:mm:ss+hh:mm gives iTz
                // 19, where the sign sits, with the colon at 22, so the offset is split off. A
                // bare 19-character timestamp gives iTz 13, a colon, so nothing is split, and
                // short strings fail iTz > 10 before any charAt.
                int iTz = sToOrderDate.length() - 6;
                if (iTz > 10 && (sToOrderDate.charAt(iTz) == '+' || sToOrderDate.charAt(iTz) == '-') && sToOrderDate.charAt(iTz + 3) == ':') {
                    tz = sToOrderDate.substring(iTz);
                    sToOrderDate = sToOrderDate.substring(0, iTz);
                }
                YDate dToDate = YDate.newDate(sToOrderDate);
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                // 86399 is 24 × 3600 − 1 seconds, so a midnight bound becomes 23:59:59 of the same
                // day; the format has no offset, so the saved one is appended again.
                String sToDate = sdfDate.format(SCDateTimeUtil.addSeconds(dToDate, 86399)) + tz;
                apiInput.setAttribute("ToOrderDate", sToDate);
            }
            SCCSMashupUtils.processOrderListHoldType(apiInput, uiContext);
            addComplexQueryForCustomerLastName(apiInput);
        }
    }
    
    /**
     * Only the first OrderBy/Attribute is checked; for the three CustomerLastName sort names it
     * adds an And of NOTNULL and NOTVOID on CustomerLastName.
     */
    public void addComplexQueryForCustomerLastName(Element apiInput){
        Element orderByElem = SCXmlUtil.getChildElement(apiInput,"OrderBy");
        if(!SCUtil.isVoid(orderByElem)){
            Element attrElem = SCXmlUtil.getChildElement(orderByElem,"Attribute");
            String orderByName = attrElem.getAttribute("Name");
            if ((SCUtil.equals(orderByName, "CustomerLastName-Y"))
                    || (SCUtil.equals(orderByName, "CustomerLastName-N"))
                    || (SCUtil.equals(orderByName, "CustomerLastName"))) {
                Element eComplexQuery = SCXmlUtil.createChild(apiInput, "ComplexQuery");
                Element orElement = SCXmlUtil.createChild(eComplexQuery, "And");

                Element eExpression1 = SCXmlUtil.createChild(orElement, "Exp");
                eExpression1.setAttribute("Name", "CustomerLastName");
                eExpression1.setAttribute("QryType", "NOTNULL");

                Element eExpression2 = SCXmlUtil.createChild(orElement, "Exp");
                eExpression2.setAttribute("Name", "CustomerLastName");
                eExpression2.setAttribute("QryType", "NOTVOID");

            }
        }
    }
}
