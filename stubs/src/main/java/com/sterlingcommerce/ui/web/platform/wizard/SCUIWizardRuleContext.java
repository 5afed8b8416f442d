/*
 * Stand-in for the host's wizard rule context: the wizard and rule being run.
 */
package com.sterlingcommerce.ui.web.platform.wizard;

public class SCUIWizardRuleContext {

	private final String wizardId;
	private final String ruleId;

	public SCUIWizardRuleContext(String wizardId, String ruleId) {
		this.wizardId = wizardId;
		this.ruleId = ruleId;
	}

	public String getWizardId() {
		return wizardId;
	}

	public String getRuleId() {
		return ruleId;
	}
}
