package com.ibm.wsc.common.mashups;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;
public class WSCBaseMashup extends SCUIXAPIMashup {}
