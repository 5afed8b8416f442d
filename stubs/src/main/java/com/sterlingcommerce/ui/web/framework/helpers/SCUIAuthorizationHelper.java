/*
 * Stand-in for the host's permission check. The signed-in user's permissions are the backend
 * stand-in's answer to getUserPermissions for <User Loginid=".."/>: Permission elements with an Id.
 */
package com.sterlingcommerce.ui.web.framework.helpers;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.ui.backend.util.APIManager;

public class SCUIAuthorizationHelper {

	/** Session attribute under which the host keeps the signed-in login id. */
	public static final String LOGIN_ID = "SCUI_LOGIN_ID";

	public static boolean hasPermission(SCUIContext uiContext, String permissionId) {
		HttpSession session = uiContext.getRequest().getSession(false);
		String loginId = session == null ? null : (String) session.getAttribute(LOGIN_ID);
		if (loginId == null) {
			return false;
		}
		Element user = SCXmlUtil.createDocument("User").getDocumentElement();
		user.setAttribute("Loginid", loginId);
		Element permissions = APIManager.invoke("getUserPermissions", user);
		for (Element permission : SCXmlUtil.getChildren(permissions, "Permission")) {
			if (permissionId.equals(permission.getAttribute("Id"))) {
				return true;
			}
		}
		return false;
	}
}
