/*
 * Builds the user's alert summary from the mashup output. It reads the rows of UserAlertInfoList
 * and picks out the hot-pick and near-SLA counts by ExceptionType. It then stamps three count
 * attributes on the root element and returns it.
 */
package com.ibm.ise.alerts;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

public class ISEGetAlertStatisticsForUser extends WSCBaseMashup {

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        int pickAlertsCount = 0;
        int slaAlertsCount = 0;
        int totalCount = 0;
        Element alertInfoList = SCXmlUtil.getChildElement(outEl, "UserAlertInfoList", true);
        Iterator<Element> it = SCXmlUtil.getChildren(alertInfoList);
        while (it.hasNext()) {
            Element alertInfo = it.next();
            String exceptionType = alertInfo.getAttribute("ExceptionType");
            // Each match overwrites the count rather than adding to it, so if two rows share a
            // type, the later row's NumberOfAlerts wins.
            if (SCUIUtils.equals(exceptionType, "YCD_HOT_PICK")) {
                pickAlertsCount = SCXmlUtil.getIntAttribute(alertInfo, "NumberOfAlerts");
            }
            if (SCUIUtils.equals(exceptionType, "YCD_NEAR_SLA")) {
                slaAlertsCount = SCXmlUtil.getIntAttribute(alertInfo, "NumberOfAlerts");
            }
            // This is recomputed on each pass, so after rows HOT_PICK=3 and NEAR_SLA=5 it holds 8.
            // With no rows it stays 0, and all three attributes come out as "0".
            totalCount = pickAlertsCount + slaAlertsCount;
        }

        outEl.setAttribute("NoOfPickAlerts", pickAlertsCount + "");
        outEl.setAttribute("NoOfSlaAlerts", slaAlertsCount + "");
        outEl.setAttribute("TotalAlerts", totalCount + "");
        return outEl;
    }
}
