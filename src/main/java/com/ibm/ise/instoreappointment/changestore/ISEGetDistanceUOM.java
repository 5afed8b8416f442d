/*
 * Adds a DistanceUOMDesc attribute holding the description of the unit named in the output's
 * RuleSetValue, looked up as a DIMENSION unit. An empty output or an empty RuleSetValue leaves the
 * output unchanged.
 */
package com.ibm.ise.instoreappointment.changestore;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISEGetDistanceUOM extends WSCBaseMashup {

  @Override
  public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	  super.massageOutput(eOutput, mashupMetaData, uiContext);
	  if(!SCUtil.isVoid(eOutput)){
		  String uom = eOutput.getAttribute("RuleSetValue");
		  if(!SCUtil.isVoid(uom)){
			  eOutput.setAttribute("DistanceUOMDesc", WSCDataProviderUtils.getUomDescription(uiContext, uom, "DIMENSION"));
		  } 
	  }
    return eOutput;
  }

}
