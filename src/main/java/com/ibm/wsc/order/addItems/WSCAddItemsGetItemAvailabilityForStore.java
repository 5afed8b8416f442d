/*
 * Post-processes a store availability result by marking each Availability entry with
 * IsAvailableToday. Only the first child of the output and, inside it, the first PromiseLine are
 * read. Each flag comes from WSCMashupUtils, based on the entry's DeliveryMethod and
 * ProductAvailDate. When the output is empty, it is returned unchanged.
 */
package com.ibm.wsc.order.addItems;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class WSCAddItemsGetItemAvailabilityForStore extends WSCBaseMashup
{
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		if (!SCUtil.isVoid(outEl))
		{
			List<Element> lPromiseLines = SCXmlUtil.getChildrenList(outEl);
			if (null != lPromiseLines && lPromiseLines.size() > 0)
			{
				// Despite its name, this is the first child of the output; only its first
				// PromiseLine is processed below.
				Element ePromiseLines = lPromiseLines.get(0);
				if (!SCUIUtils.isVoid(ePromiseLines))
			    {
			        Element ePromiseLine = SCXmlUtil.getChildElement(ePromiseLines,
    											                      "PromiseLine");
                    Element eAvailabilities = SCXmlUtil.getChildElement(ePromiseLine,
                                                                    "Availabilities");
                    List <Element> lAvailabilities = SCXmlUtil.getChildren(eAvailabilities,
                                                                    "Availability");
                    // An absent or empty Availabilities element leaves the output unchanged.
                    if(null != lAvailabilities && lAvailabilities.size() > 0){
                        Iterator<Element> itr = lAvailabilities.iterator();
                        while(itr.hasNext()){
                            Element eAvailability = itr.next();
                            addAdditionalAttrs(eAvailability);
                        }
                    }
			    }
            }
		}
		return outEl;
	    
	}

    private void addAdditionalAttrs(Element eAvailability) {
    	// The flag is computed from the delivery method together with the availability date, then
    	// written onto the same Availability element.
    	String sDelMethod = SCXmlUtil.getAttribute(eAvailability, "DeliveryMethod");
    	String date = SCXmlUtil.getAttribute(eAvailability, "ProductAvailDate");
    	String sIsAvailableToday = WSCMashupUtils.getAvailabilityAdditionalAttr(sDelMethod,date);
    	eAvailability.setAttribute("IsAvailableToday", sIsAvailableToday);
    	
    }

}
