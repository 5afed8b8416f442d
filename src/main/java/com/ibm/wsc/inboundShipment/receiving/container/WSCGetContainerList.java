/*
 * For each Container in a container list output, walks its ContainerDetail elements and collects
 * the distinct chained-from order numbers and departments. It stamps these as comma-separated
 * AllOrders and AllDepartments attributes and sets the container's Type from the sources of its
 * lines. Each container gets fresh sets and flags, so containers do not affect one another. The
 * output is logged at verbose level before and after the changes and returned as the same element.
 */
package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup: getContainerList Description: Mashup to wrap getContainerList and to
 * compute the source for each container based on the contained items. It will
 * also collect the chained order numbers for each case. If items from
 * different departments are present, then a list of departments will be 
 * stamped for that container.
 * 
 */
public class WSCGetContainerList extends WSCBaseMashup {

    // A YFCLogCategory object is used to log messages of different levels.
    private static YFCLogCategory cat = YFCLogCategory
            .instance(WSCGetContainerList.class.getName());

    @Override
    public Element massageOutput(Element outEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        if (cat.isVerboseEnabled()) {
            cat.verbose("eOutput in massageOutput:-"
                    + SCXmlUtil.getString(eOutput));
        }
        NodeList contNL = eOutput
                .getElementsByTagName("Container");
        for (int i = 0; i < contNL.getLength(); i++) {
            Element container = (Element) contNL.item(i);
            NodeList contDtlNL = container
                    .getElementsByTagName("ContainerDetail");
            // HashSets drop duplicates, so two lines from one order list that order once. Their
            // iteration order, and so the order in the joined string, is not fixed.
            Set<String> orderNumbers = new HashSet<String>();
            Set<String> dept = new HashSet<String>();

            // Sources found among the container's lines; a combination
            // of them makes the container a mixed one.
            boolean isInvRep = false;
            boolean isPick = false;
            boolean isSFS = false;
            for (int j = 0; j < contDtlNL.getLength(); j++) {
                Element contDtl = (Element) contDtlNL.item(j);
                Element shpLine = SCXmlUtil.getChildElement(contDtl,
                        "ShipmentLine");
                Element orderLine = SCXmlUtil.getChildElement(shpLine,
                        "OrderLine");
                Element chainedOL = SCXmlUtil.getChildElement(orderLine,
                        "ChainedFromOrderLine");
                Element chainedOrder = SCXmlUtil.getChildElement(orderLine,
                        "ChainedFromOrder");
                if(!SCUtil.isVoid(chainedOrder))
                	orderNumbers.add(chainedOrder.getAttribute("OrderNo"));
                	
                // A line's department is its display description when set, otherwise its code. A
                // line with neither adds nothing.
                if (!SCUtil.isVoid(shpLine.getAttribute("DepartmentDisplayDesc"))) 
                    dept.add(shpLine.getAttribute("DepartmentDisplayDesc"));
                else if (!SCUtil.isVoid(shpLine.getAttribute("DepartmentCode"))) {
                    dept.add(shpLine.getAttribute("DepartmentCode"));
                }
                
                // A line with a chained order line sets isPick when its DeliveryMethod is exactly
                // PICK and sets isSFS for any other value, including an empty one. A line without
                // a chained order line sets isInvRep.
                if (!SCUtil.isVoid(chainedOL)) {
                    String delMethod = chainedOL
                            .getAttribute("DeliveryMethod");
                    if ("PICK".equals(delMethod)) {
                        isPick = true;
                    } else {
                        isSFS = true;
                    }
                } else {
                    isInvRep = true;
                }
            	
            }
            // Set.toString gives a bracketed list such as [A, B], and cutting from index 1 to the
            // closing bracket leaves A, B. An empty set gives [] and so an empty attribute.
            String allOrderNos = orderNumbers.toString();
            container.setAttribute("AllOrders", allOrderNos.substring(1,allOrderNos.indexOf("]")));
            String allDept = dept.toString();
            container.setAttribute("AllDepartments", allDept.substring(1,allDept.indexOf("]")));
            String type = "";
            // Checks run in priority order: isInvRep together with either chained flag gives
            // MIXED, PICK together with SFS gives MIXED_CHAINED, and a single source gives PICK,
            // SHP or INV. For example, one line without a chained order line plus one PICK line
            // gives MIXED. A container with no details leaves every flag false and becomes INV.
            if (isInvRep && (isPick || isSFS)) {
                type = "MIXED";
            } else if (isPick && isSFS) {
                type = "MIXED_CHAINED";
            } else if (isPick) {
                type = "PICK";
            } else if (isSFS) {
                type = "SHP";
            } else {
                type = "INV";
            }

            container.setAttribute("Type", type);
        }
        if (cat.isVerboseEnabled()) {
            cat.verbose("eOutput in massageOutput:-"
                    + SCXmlUtil.getString(eOutput));
        }
        return eOutput;
    }
}
