/*
 * Returns the output element unchanged, without calling the base class's massageOutput; subclasses
 * build their output handling on top of this.
 */
package com.ibm.wsc.order.payment.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCPrepareOrderNote extends WSCBaseMashup {

		@Override
		public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
			return outEl;
		}
    
}
