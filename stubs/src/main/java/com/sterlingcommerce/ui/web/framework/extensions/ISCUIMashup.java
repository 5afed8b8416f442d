/*
 * Stand-in for the host's mashup interface: a mashup class that does its own work.
 */
package com.sterlingcommerce.ui.web.framework.extensions;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

public interface ISCUIMashup {

	Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext);
}
