/*
 * Resolves a readable cancellation reason for an element by looking up its ReasonCode in the
 * YCD_WO_CANCEL_RSN common code type and writing the result to ReasonCodeDesc.
 */
package com.ibm.ise.instoreappointment;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * Stamps the short description for the &lt;code&gt;ReasonCode&lt;/code&gt; value
 * of any element.
 *
 */
public class ISEAppointmentCancellationReasonDataProvider implements ISCUIAdditionalDataProvider {

    @Override
    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement) {

        // Acts only once per element: if ReasonCodeDesc is already present, or ReasonCode is
        // missing or empty, the element is left untouched.
        if (interestingElement.hasAttribute("ReasonCode")
                && !interestingElement.hasAttribute("ReasonCodeDesc")
                && !SCUtil.isVoid(interestingElement.getAttribute("ReasonCode"))) {

            String callingOrgCode = WSCDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);

            // When no organization is found from the API input, output or element, the signed-in
            // user's EnterpriseCode from the session scopes the common code lookup.
            if (SCUtil.isVoid(callingOrgCode)) {
                HttpSession sess = context.getSession();
                YFCElement userElement = (YFCElement) sess.getAttribute("CurrentUser");
                callingOrgCode = userElement.getAttribute("EnterpriseCode");
            }

            String sCodeValue = interestingElement.getAttribute("ReasonCode");
            String description = WSCDataProviderUtils.getCommonCodeShortDescription(context, sCodeValue, "YCD_WO_CANCEL_RSN", callingOrgCode, "7001");
            // If no description is found, the code itself is written, so ReasonCodeDesc always
            // receives a non-empty value here.
            if (!SCUtil.isVoid(description)) {
                interestingElement.setAttribute("ReasonCodeDesc", description);
            } else {
                interestingElement.setAttribute("ReasonCodeDesc", sCodeValue);
            }

        }

    }

}
