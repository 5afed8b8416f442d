/*
 * Adds the minicart line count to the parent's output through OrderUtils.stampNumLinesForMinicart
 * and returns that same element.
 */
package com.ibm.wsc.returns;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.order.OrderUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCGetNumLinesForMiniCart extends WSCBaseMashup{

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		OrderUtils.stampNumLinesForMinicart(uiContext, eOutput);
		return eOutput;
	}
}
