/*
 * Stand-in for the host's wizard controller: POST /wizard?id=W with an XML body runs the rule
 * of wizard W with the body as request attribute scControllerInput, then runs the initial
 * mashup of the outcome the rule chose on the controller input as it then stands. It answers
 * <WizardOutcome Outcome=".."> with that mashup's output inside. The body is held under a
 * <WizardInput landingScreenForWizard="outcome"> parent; a wizard with input="name" also gets
 * it as request attribute "name"; a wizard without a rule lands on the outcome named by the
 * request parameter landingScreenForWizard, else on its first outcome.
 */
package com.sterlingcommerce.ui.web.platform.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.platform.utils.SCUIWizardUtils;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;
import com.yantra.yfc.ui.backend.util.APIManager;

public class SCUIWizardServlet extends HttpServlet {

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SCUIContext uiContext = new SCUIContext(request, response, getServletContext());
		String wizardId = request.getParameter("id");
		try {
			Element wizard = SCUIWizardUtils.getWizardDefinition(wizardId);
			if (wizard == null) {
				throw new SCUIException("wizard_not_found");
			}
			Element wrapper = SCXmlUtil.createDocument("WizardInput").getDocumentElement();
			Element input = SCXmlUtil.importElement(wrapper, SCXmlUtil.createFromStream(request.getInputStream()).getDocumentElement());
			SCUIWizardUtils.setWizardControllerInput(uiContext, input);
			if (wizard.hasAttribute("input")) {
				request.setAttribute(wizard.getAttribute("input"), input);
			}
			String outcome = request.getParameter("landingScreenForWizard");
			if (wizard.hasAttribute("rule")) {
				ISCUIWizardRule rule = (ISCUIWizardRule) Class.forName(wizard.getAttribute("rule")).newInstance();
				outcome = rule.execute(new SCUIWizardRuleContext(wizardId, wizard.getAttribute("rule")), uiContext);
			} else if (outcome == null) {
				outcome = SCXmlUtil.getChildElement(wizard, "outcome").getAttribute("name");
			}
			SCXmlUtil.setAttribute(wrapper, "landingScreenForWizard", outcome);
			Element answer = SCXmlUtil.createDocument("WizardOutcome").getDocumentElement();
			SCXmlUtil.setAttribute(answer, "Outcome", outcome);
			for (Element next : SCXmlUtil.getChildren(wizard, "outcome")) {
				if (next.getAttribute("name").equals(outcome) && next.hasAttribute("mashup")) {
					Element controllerInput = (Element) request.getAttribute(SCUIWizardUtils.CONTROLLER_INPUT);
					SCXmlUtil.importElement(answer, (Element) SCUIMashupHelper.invokeMashup(next.getAttribute("mashup"), controllerInput, uiContext));
				}
			}
			SCUIControllerServlet.write(response, HttpServletResponse.SC_OK, SCXmlUtil.getString(answer));
		} catch (APIManager.XMLExceptionWrapper e) {
			SCUIControllerServlet.write(response, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		} catch (SCUIException | ReflectiveOperationException e) {
			SCUIControllerServlet.write(response, HttpServletResponse.SC_BAD_REQUEST, SCUIControllerServlet.errorXml(e.getMessage()));
		} finally {
			SCUIMashupHelper.releaseTransaction(uiContext);
		}
	}
}
