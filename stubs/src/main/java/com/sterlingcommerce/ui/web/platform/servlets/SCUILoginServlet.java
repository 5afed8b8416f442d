/*
 * Stand-in for the host's sign-in. GET on an entry URL shows the page that the login page
 * provider chooses (forwarded to, so the request attributes the provider sets reach the page),
 * or sends a signed-in user home. POST to a path that ends with the login post URL (context
 * parameter scui_login_post_url, so /store/login.do, /store/mobile/login.do, ...; other URLs
 * refuse a POST) of j_username, j_password and the store fields signs in through the backend
 * stand-in: getUserHierarchy answers the <User> (Loginid, Password, ...) with its <Organization>
 * and <Enterprise>. The user goes into the session (CurrentUser, CurrentOrganization,
 * CurrentEnterprise, locale), an SCUISecurityResponse into the request, then the
 * post-authentication provider and the home page provider are called, and the browser is
 * redirected home. A refused sign-in shows the login page again with the request attribute
 * ERROR_MESSAGE. The providers are named by the context parameters
 * scui-post-authentication-provider, scui-home-page-provider and scui-login-page-provider.
 */
package com.sterlingcommerce.ui.web.platform.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

import com.ibm.websphere.security.auth.WSSubject;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.ui.backend.util.APIManager;

public class SCUILoginServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		SCUIContext uiContext = new SCUIContext(request, response, getServletContext());
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute(SCUIAuthorizationHelper.LOGIN_ID) != null) {
			redirect(request, response, ((ISCUIHomePageProvider) provider("scui-home-page-provider")).getHomePagePath(uiContext));
		} else {
			request.getRequestDispatcher(SCUIPlatformUtils.getLoginPage(uiContext)).forward(request, response);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		if (!request.getServletPath().endsWith(getServletContext().getInitParameter("scui_login_post_url"))) {
			super.doPost(request, response);
			return;
		}
		SCUIContext uiContext = new SCUIContext(request, response, getServletContext());
		String loginId = request.getParameter("j_username");
		Element query = SCXmlUtil.createDocument("User").getDocumentElement();
		query.setAttribute("Loginid", loginId);
		Element user;
		try {
			user = APIManager.invoke("getUserHierarchy", query);
		} catch (APIManager.XMLExceptionWrapper e) {
			user = null;
		}
		if (user == null || SCUtil.isVoid(loginId) || !loginId.equals(user.getAttribute("Loginid"))
				|| !user.getAttribute("Password").equals(request.getParameter("j_password"))) {
			refuse(request, response, SCUIPlatformUtils.getLoginPage(uiContext), "login_failed_invalid_user");
			return;
		}
		user.removeAttribute("Password");
		HttpSession session = request.getSession(true);
		session.setAttribute(SCUIAuthorizationHelper.LOGIN_ID, loginId);
		session.setAttribute("CurrentUser", wrap(user));
		session.setAttribute("CurrentOrganization", wrap(SCXmlUtil.getChildElement(user, "Organization")));
		session.setAttribute("CurrentEnterprise", wrap(SCXmlUtil.getChildElement(user, "Enterprise")));
		SCUIPlatformUtils.changeLocaleForUser(uiContext, user.getAttribute("Localecode"));

		SCUISecurityResponse securityResponse = new SCUISecurityResponse();
		request.setAttribute("SCUI_SECURITY_RESPONSE", securityResponse);
		ISCUIPostAuthenticationProvider postAuth = (ISCUIPostAuthenticationProvider) provider("scui-post-authentication-provider");
		postAuth.init();
		WSSubject.setCallerName(loginId);
		try {
			securityResponse = postAuth.postAuthenticate(uiContext);
		} catch (RuntimeException e) {
			// A sign-in that fails half-way leaves no signed-in session behind.
			session.invalidate();
			throw e;
		} finally {
			WSSubject.setCallerName(null);
		}
		if (!securityResponse.getReturnStatus()) {
			String forward = securityResponse.getForwardURL();
			session.invalidate();
			refuse(request, response, forward == null ? SCUIPlatformUtils.getLoginPage(uiContext) : forward, securityResponse.getErrorMessage());
			return;
		}
		redirect(request, response, ((ISCUIHomePageProvider) provider("scui-home-page-provider")).getHomePagePath(uiContext));
	}

	private static com.yantra.yfc.dom.YFCElement wrap(Element e) {
		return e == null ? null : YFCDocument.getDocumentFor(SCXmlUtil.getCopy(e).getOwnerDocument()).getDocumentElement();
	}

	private Object provider(String parameter) {
		try {
			return Class.forName(getServletContext().getInitParameter(parameter)).newInstance();
		} catch (ReflectiveOperationException | NullPointerException e) {
			throw new SCUIException("provider_not_found: " + parameter);
		}
	}

	private static void refuse(HttpServletRequest request, HttpServletResponse response, String page, String error) throws IOException, ServletException {
		request.setAttribute("ERROR_MESSAGE", error);
		request.getRequestDispatcher(page).forward(request, response);
	}

	private static void redirect(HttpServletRequest request, HttpServletResponse response, String page) throws IOException {
		response.sendRedirect(page.startsWith(request.getContextPath() + "/") && !request.getContextPath().isEmpty() ? page : request.getContextPath() + page);
	}
}
