/*
 * Searches for stores around a location and prepares the result list for display. massageInput
 * saves a copy of the input, then strips InitialPageSize, BusinessDay and ServiceSkills before the
 * search. massageOutput removes the store held in the session under CurrentStore and sorts the
 * remaining nodes by DistanceFromShipToAddress. It then recounts them, flags whether the current
 * store was excluded, and stamps availability and business hours onto the first page of nodes.
 */
package com.ibm.ise.instoreappointment.changestore;

import com.ibm.ise.instoreappointment.ISEAppointmentUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.ibm.wsc.core.utils.WSCUtils;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISEGetSurroundingNodeListMashup extends WSCBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		super.massageInput(inputEl, mashupMetaData, uiContext);
		
		if(!SCUIUtils.isVoid(inputEl)){
			// The copy keeps the page size, day and skills, which massageOutput needs after they
			// are stripped from the API input.
			WSCMashupUtils.addAttributeToUIContext(uiContext, "OrigSurroundingInput", this, SCXmlUtil.getCopy(inputEl));
			inputEl.removeAttribute("InitialPageSize");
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
		
		Element originalInput = (Element) WSCMashupUtils.getAttributeFromUIContext(uiContext, "OrigSurroundingInput", this, true);

		Element serviceSkills = SCXmlUtil.getChildElement(originalInput, "ServiceSkills");
		
		String initPageSize = SCXmlUtil.getAttribute(originalInput, "InitialPageSize");
		
		String businessDay = SCXmlUtil.getAttribute(originalInput, "BusinessDay");

		if(!SCUtil.isVoid(eOutput)) {
			Element eNodeList = SCXmlUtil.getChildElement(eOutput, "NodeList");
			if (!SCUtil.isVoid(eNodeList)
					&& eNodeList.getElementsByTagName("Node").getLength() > 0) {

				boolean searchContainsCurrentStore = false;
				
				NodeList nodes = eNodeList.getElementsByTagName("Node");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element nodeElem = (Element) nodes.item(i);
					// Each node's ShipNode is compared with the ShipNode of the CurrentStore
					// element kept in the session.
					if (SCUIUtils.equals((nodeElem.getAttribute("ShipNode")),
							((YFCElement) WSCSessionUtils.getObjFromSession(
									uiContext.getSession(), "CurrentStore")).getAttribute("ShipNode"))) {
						searchContainsCurrentStore = true;
						// Only the first match is removed, and the break also stops iteration over
						// the live NodeList right after it shrinks.
						nodeElem.getParentNode().removeChild(nodeElem);
						break;
					}
				}
				// Sorting runs after the removal, so only the remaining stores are ordered by
				// distance.
				WSCUtils.sortChildren(eNodeList, new String[] { "DistanceFromShipToAddress" }, true, true);
				
				// The total is recounted after the removal; for example, five results that include
				// the current store give a total of 4.
				SCXmlUtil.setAttribute(eNodeList, "TotalNumberOfRecords",
						String.valueOf(eNodeList.getElementsByTagName("Node").getLength()));
				if (searchContainsCurrentStore) {
					SCXmlUtil.setAttribute(eNodeList, "CurrentNodeExcludedFromSearch", "Y");
				} else {
					SCXmlUtil.setAttribute(eNodeList, "CurrentNodeExcludedFromSearch", "N");
				}
				stampCalendarAndServiceAvailibility(eNodeList, serviceSkills, 
						initPageSize, businessDay, uiContext);
			}
		}
		return eOutput;
	}

	
   private void stampCalendarAndServiceAvailibility(Element eNodeList, 
                                                     Element serviceSkills,
                                                     String initPageSize,
                                                     String businessDay,
                                                     SCUIContext uiContext){
	   NodeList nodes = eNodeList.getElementsByTagName("Node");
	   // Page size defaults to 15 when InitialPageSize is empty, and a non-numeric value makes
	   // parseInt throw NumberFormatException.
	   int oPageSize = SCUIUtils.isVoid(initPageSize) ? 15 : 
		                                                Integer.parseInt(initPageSize);
	   // The page size is clamped to the node count, and a value below 1 becomes 0; for example,
	   // 15 with 4 nodes gives 4, so no node is stamped twice or missed within range.
	   oPageSize = (oPageSize < 1) ? 0 : ((oPageSize < nodes.getLength()) ? oPageSize : nodes.getLength());
	   for (int i=0; i< oPageSize; i++) {
		   Element nodeElem = (Element) nodes.item(i);
		   // Availability is computed from each node's Organization child and merged onto the Node
		   // itself, while nodes beyond the page size are left unstamped.
		   Element outNode = ISEAppointmentUtils.getServiceAvailabilityAndBusinessHours(SCXmlUtil.getChildElement(nodeElem, "Organization"), serviceSkills, businessDay, uiContext);
		   SCXmlUtil.mergeAttributes(outNode, nodeElem, true);
	   }

   }	
}
