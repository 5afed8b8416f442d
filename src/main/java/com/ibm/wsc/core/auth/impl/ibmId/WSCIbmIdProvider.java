/*
 * Reads the WebSphere caller subject's public credentials, takes the security name from a
 * WSCredential, and stores it in the HTTP session under "CURRENT_USER_IBMID". A missing subject or
 * credential set, or a void name, leaves the session unchanged. A WSSecurityException is printed
 * and not rethrown.
 */
package com.ibm.wsc.core.auth.impl.ibmId;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;
import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * WSCIbmIdProvider class is used to get IBM ID set for currently logged in user
 */
public class WSCIbmIdProvider {

    /**
     * This method sets ibmId is set in session as object named as "CURRENT_USER_IBMID".
     *
     * @param uiContext SCUI context object.
     */
    public static void setIBMIDCredentials(SCUIContext uiContext) {

        try {
            String ibmid = null;
            Subject subject = WSSubject.getCallerSubject();
            if (subject != null) {
                Set publicCredentialSet = subject.getPublicCredentials();
                if (publicCredentialSet != null) {
                    Iterator i = publicCredentialSet.iterator();
                    // Each WSCredential found overwrites ibmid and the loop never stops early, so
                    // with several credentials the last one iterated wins.
                    while (i.hasNext()) {
                        Object o = i.next();
                        if (o instanceof WSCredential) {
                            WSCredential cred = (WSCredential) o;
                            try {
                                // A failure on one credential is only logged; ibmid keeps any
                                // earlier value and iteration continues.
                                ibmid = cred.getSecurityName();
                            } catch (Exception e) {
                                System.out.println("Error getting credential details");
                            }
                        }
                    }
                }
            }
            // The session is written only when some credential yielded a non-void name.
            if (!SCUIUtils.isVoid(ibmid)) {
                WSCSessionUtils.setObjInSession(uiContext.getSession(), "CURRENT_USER_IBMID", ibmid);
            }
        } catch (WSSecurityException e) {
            e.printStackTrace();
        }
    }
}
