/*
 * Loads the alert inbox limited to the current user and to hot-pick and near-SLA alerts.
 * massageInput adds a fresh ComplexQuery whose Or clause lists each subscribed queue plus the
 * user's own key, so an alert matches if it sits in any of those queues or is assigned to the
 * user. massageOutput copies only rows of the two wanted types into a new InboxList and returns
 * that list in place of the original output.
 */
package com.ibm.ise.alerts;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEGetExceptionListOnLoad extends WSCBaseMashup {

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        if (!SCUtil.isVoid(inputEl)) {
            // A new ComplexQuery and Or are created under the input root, so the request does not
            // need to carry them beforehand.
            Element complexQuery = SCXmlUtil.createChild(inputEl, "ComplexQuery");
            Element orElem = SCXmlUtil.createChild(complexQuery, "Or");
            Element userInput = SCXmlUtil.createDocument("User").getDocumentElement();
            Element userOutput = (Element) SCUIMashupHelper.invokeMashup("getUserQueuesForAlerts", userInput, uiContext);
            NodeList queues = userOutput.getElementsByTagName("QueueSubscription");
            for (int i = 0; i < queues.getLength(); i++) {
                Element newExp = SCXmlUtil.createChild(orElem, "Exp");
                newExp.setAttribute("Name", "QueueKey");
                newExp.setAttribute("Value", ((Element) queues.item(i)).getAttribute("QueueKey"));
            }
            HttpSession session = uiContext.getSession();
            YFCElement userSessionElement = (YFCElement) session.getAttribute("CurrentUser");
            Element userKeyExp = SCXmlUtil.createChild(orElem, "Exp");
            userKeyExp.setAttribute("Name", "AssignedToUserKey");
            userKeyExp.setAttribute("Value", userSessionElement.getAttribute("UserKey"));
        }
        return inputEl;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        int count = 0;
        Element inboxElem = SCXmlUtil.createDocument("InboxList").getDocumentElement();
        Iterator<Element> it = SCXmlUtil.getChildren(outEl);
        while (it.hasNext()) {
            Element currentObj = it.next();
            String exceptionType = currentObj.getAttribute("ExceptionType");
            // Any other ExceptionType is dropped, and so is a row with no ExceptionType.
            if (YFCCommon.equals(exceptionType, "YCD_HOT_PICK") || YFCCommon.equals(exceptionType, "YCD_NEAR_SLA")) {
                SCXmlUtil.importElement(inboxElem, currentObj);
                count++;
            }
        }
        // Counts only the kept rows. For example, five rows with two hot-pick, one near-SLA and
        // two of other types give an InboxList of three and TotalNumberOfRecords "3".
        inboxElem.setAttribute("TotalNumberOfRecords", count + "");
        return inboxElem;
    }
}
