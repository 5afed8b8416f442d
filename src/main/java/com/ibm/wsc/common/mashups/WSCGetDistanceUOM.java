/*
 * Adds a readable distance-unit description to a mashup's output: the unit code in RuleSetValue is
 * looked up as a DIMENSION unit and written back as DistanceUOMDesc on the same element.
 */
package com.ibm.wsc.common.mashups;

import com.ibm.wsc.core.utils.WSCDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class WSCGetDistanceUOM extends WSCBaseMashup {
	
	@Override
	public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {
		  super.massageOutput(eOutput, mashupMetaData, uiContext);
        if(!SCUtil.isVoid(eOutput)){
               String uom=eOutput.getAttribute("RuleSetValue");
               // DOM getAttribute gives an empty string when RuleSetValue is absent, so no lookup
               // runs and the output is returned unchanged.
               if(!SCUtil.isVoid(uom)){
            	   eOutput.setAttribute("DistanceUOMDesc", WSCDataProviderUtils.getUomDescription(uiContext, uom, "DIMENSION"));
               }
        }
        return eOutput;
	}

}
