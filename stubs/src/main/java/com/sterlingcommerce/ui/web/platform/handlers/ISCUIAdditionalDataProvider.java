/*
 * Stand-in for the host's additional data provider interface: fills display attributes
 * into one matching element of a mashup's output.
 */
package com.sterlingcommerce.ui.web.platform.handlers;

import org.w3c.dom.Element;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public interface ISCUIAdditionalDataProvider {

	void addAdditionalData(SCUIContext uiContext, Element apiInput, Element apiOutput, Element interestingElement);
}
