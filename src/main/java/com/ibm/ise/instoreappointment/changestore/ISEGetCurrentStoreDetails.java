/*
 * Fetches a store's details and adds its service availability and business hours for a chosen day.
 * massageInput saves a copy of the full input in the UI context, then strips BusinessDay and the
 * ServiceSkills child before the API call. massageOutput recovers those values from the saved copy
 * and computes availability and hours through ISEAppointmentUtils. It then merges the resulting
 * attributes into the output's Node child.
 */
package com.ibm.ise.instoreappointment.changestore;

import com.ibm.ise.instoreappointment.ISEAppointmentUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ISEGetCurrentStoreDetails extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		if(!SCUIUtils.isVoid(inputEl)){
			// The copy is taken before anything is stripped, so BusinessDay and ServiceSkills
			// survive for massageOutput even though the API never sees them.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "OrigCurrentStoreInput", this, SCXmlUtil.getCopy(inputEl));
			inputEl.removeAttribute("BusinessDay");
			if(!SCUIUtils.isVoid(inputEl)
					&&!SCUIUtils.isVoid(SCXmlUtil.getChildElement(inputEl, "ServiceSkills"))){
				inputEl.removeChild(SCXmlUtil.getChildElement(inputEl, "ServiceSkills"));
			}
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element eOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(eOutput, mashupMetaData, uiContext);
		// The input saved by massageInput is the only source of the skills and the day, so both
		// methods must run on the same UI context.
		Element originalInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrigCurrentStoreInput", this, true);
		Element serviceSkills = SCXmlUtil.getChildElement(originalInput, "ServiceSkills");
		String businessDay = SCXmlUtil.getAttribute(originalInput, "BusinessDay");
		
		if(!SCUtil.isVoid(eOutput)){
			Element outNode = ISEAppointmentUtils.getServiceAvailabilityAndBusinessHours(eOutput, serviceSkills, businessDay, uiContext);
			// The computed availability and hour attributes land on the Node child, not on the
			// output root.
			SCXmlUtil.mergeAttributes(outNode, SCXmlUtil.getChildElement(eOutput, "Node"), true);
		}
		return eOutput;
	}
	
	
	
}
