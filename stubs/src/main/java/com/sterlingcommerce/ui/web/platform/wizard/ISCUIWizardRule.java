/*
 * Stand-in for the host's wizard rule interface: chooses the outcome of a wizard step.
 */
package com.sterlingcommerce.ui.web.platform.wizard;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public interface ISCUIWizardRule {

	String execute(SCUIWizardRuleContext wizardRuleContext, SCUIContext uiContext);
}
