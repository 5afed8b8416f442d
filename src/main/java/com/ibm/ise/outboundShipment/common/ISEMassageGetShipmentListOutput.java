/*
 * Massages the input and output of a paginated shipment-list mashup. For paged requests,
 * massageInput keeps the caller's ComplexQuery exactly as it was sent, so the base class's changes
 * to it are undone. massageAPIOutput walks each returned shipment and copies its line count to
 * TotalLines, lowering that count for BUNDLE kit lines. It copies a pickup recipient onto pick
 * shipments and loads the due-in threshold common codes for each delivery method at most once per
 * call, keeping them in the instance fields.
 */
package com.ibm.ise.outboundShipment.common;

import com.ibm.ise.utils.ISEMashupUtils;
import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ISEMassageGetShipmentListOutput extends WSCBasePaginatedMashup {
		/**
		 * These delivery method codes are compared with each shipment's DeliveryMethod, and they
		 * also choose the threshold code type in getTimingThresholdDataByShipmentType.
		 */
		private static final String PICK_DELIVERY_METHOD = "PICK";
		private static final String SHIP_DELIVERY_METHOD = "SHP";
		/**
		 * These hold the threshold code lists fetched for pick and ship shipments. They are
		 * instance state, refreshed by each massageAPIOutput call that meets a shipment of that
		 * method.
		 */
		Element timeThresholdCodeListForPick = null;
		Element timeThresholdCodeListForShip = null;
	
	
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // A root named page, in any letter case, is the paginated form with the query under
        // API/Input/Shipment; any other input goes straight to the base class.
        if(inputEl.getNodeName().equalsIgnoreCase("page")) {
        	Element shipmentElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
        	Element complxQuery = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment/ComplexQuery");
        	// The copy is taken before the base call, so the original query survives whatever the
        	// base class does to it.
        	Element clonedComplexQueryElem = SCXmlUtil.getCopy(complxQuery);
            inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
            // Elements are looked up again because the base call may return a different tree from
            // the one passed in.
            shipmentElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
        	complxQuery = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment/ComplexQuery");
            if(!SCUIUtils.isVoid(clonedComplexQueryElem)) {
            //Put back the ComplexQuery as it was before the base class massaged the input.
            	
            	shipmentElem.removeChild(complxQuery);
            	// The massaged ComplexQuery is swapped for the saved copy, and the rest of the
            	// base class's changes stay in place.
            	SCXmlUtil.importElement(shipmentElem, clonedComplexQueryElem);
            }
            // The whole API/Input subtree is passed to ISEMashupUtils.removeEmptyAttributes after
            // the query has been restored.
            ISEMashupUtils.removeEmptyAttributes(SCXmlUtil.getXpathElement(inputEl, "API/Input"));
        } else {
            inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
        }
        return inputEl;
    }
	
    public void massageAPIInput(final Element apiInput, final SCUIMashupMetaData mashupMetaData, final SCUIContext uiContext) {
        super.massageAPIInput(apiInput, mashupMetaData, uiContext);
    }

    public void massageAPIOutput(final Element apiOutput, final SCUIMashupMetaData mashupMetaData, final SCUIContext uiContext) {
        super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
        // Each direct child of the API output is handled as a Shipment.
        List<Element> shipments = SCXmlUtil.getChildrenList(apiOutput);
        // These local flags make each threshold lookup run once per call, however many pick or
        // ship shipments the page holds.
        boolean pick=false;
    	boolean shipInPick=false;

        if (shipments != null && shipments.size() > 0) {
            Element getCommonCodeListOutput = null;
            long shipDay = System.currentTimeMillis();
            String locale = uiContext.getUserPreferences().getLocale().getLocaleCode();
            for (Element shipment : shipments) {
                
                Element shipmentLines = SCXmlUtil.getChildElement(shipment, "ShipmentLines");
                if (!SCUIUtils.isVoid(shipmentLines)) {
                    
                    String numOfProducts = shipmentLines.getAttribute("TotalNumberOfRecords");
                    // TotalLines starts as the total record count and is decremented later for
                    // BUNDLE lines, so it must be set before validateShipmentLineForBundle runs.
                    shipment.setAttribute("TotalLines", numOfProducts);
                }
                
                String status = shipment.getAttribute("Status");
                String sDeliveryMethod = shipment.getAttribute("DeliveryMethod");
                

                // A pick shipment reuses the pick code list fetched earlier in this call and gets
                // the first recipient found on its order lines.
                if (!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(PICK_DELIVERY_METHOD, sDeliveryMethod)) {
                    if (!pick) {

                    	timeThresholdCodeListForPick = getTimingThresholdDataByShipmentType(uiContext,PICK_DELIVERY_METHOD);
                    	pick = true;
                    	
                    }
                    getCommonCodeListOutput= timeThresholdCodeListForPick;
                    stampPickRecipientInforAtShipment(shipment);
                } else if (!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(SHIP_DELIVERY_METHOD, sDeliveryMethod)) {
                	
                    // A ship shipment only gets the BUNDLE check on each line; no recipient is
                    // copied.
                    ArrayList<Element> eShipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(shipment,"ShipmentLines"), "ShipmentLine");

                    Iterator<Element> eShipmentLineListItr = eShipmentLineList.iterator();
                    while (eShipmentLineListItr.hasNext()) {
                        Element eShipmentLine = eShipmentLineListItr.next();
                        Element eOrderLine = SCXmlUtil.getChildElement(eShipmentLine, "OrderLine");
                        if (!SCUIUtils.isVoid(eOrderLine))
                        	validateShipmentLineForBundle(shipment, eOrderLine);
                    }
                    if (!shipInPick) {
                        
                    	timeThresholdCodeListForShip = getTimingThresholdDataByShipmentType(uiContext, SHIP_DELIVERY_METHOD);
                    	shipInPick = true;
                    	
                }
               
                    getCommonCodeListOutput = timeThresholdCodeListForShip;
                }
                
               

            }
        	
        }
        
    }

	/**
	 * Decrements the shipment's TotalLines by one when the order line's KitCode is exactly BUNDLE.
	 * For example, TotalLines 4 with one BUNDLE line becomes 3. TotalLines must already hold an
	 * integer, or Integer.parseInt throws.
	 */
	private void validateShipmentLineForBundle(Element shipment,
			Element eOrderLine) {
		String kitcode = eOrderLine.getAttribute("KitCode");
		if (!SCUIUtils.isVoid(kitcode) && SCUIUtils.equals(kitcode, "BUNDLE")) {
			String numOfProducts = shipment.getAttribute("TotalLines");
			int noOfShipmentLines=Integer.parseInt(numOfProducts);
			noOfShipmentLines=noOfShipmentLines-1;
			shipment.setAttribute("TotalLines", String.valueOf(noOfShipmentLines));
			
		}
		
	}

	/**
	 * This copies the first PersonInfoMarkFor found on an order line onto the shipment. Every
	 * line is checked for BUNDLE.
	 */
	private void stampPickRecipientInforAtShipment(Element shipment) {
		ArrayList<Element> eShipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(shipment,"ShipmentLines"), "ShipmentLine");

		// This flag is set after the first import, so PersonInfoMarkFor elements on later lines
		// are ignored.
		boolean recipientStamped = false;
		Iterator<Element> eShipmentLineListItr = eShipmentLineList.iterator();
		while (eShipmentLineListItr.hasNext()) {
		    Element eShipmentLine = eShipmentLineListItr.next();
		    Element eOrderLine = SCXmlUtil.getChildElement(eShipmentLine, "OrderLine");
		    if (!SCUIUtils.isVoid(eOrderLine))
		    	validateShipmentLineForBundle(shipment, eOrderLine);
		    Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOrderLine, "PersonInfoMarkFor");
		    if(!recipientStamped && !SCUIUtils.isVoid(ePersonInfoMarkFor)){
		    	SCXmlUtil.importElement(shipment, ePersonInfoMarkFor);
		    	recipientStamped = true;
		    }
		}
	}
	
	/**
	 * Maps the delivery method to its common-code type, PICK to YCD_TIME_RMN_THRSH and SHP to
	 * YCD_TIME_RMN_SFS. It then fetches that code list through the
	 * common_getCommonCodeListForDueInThresholds mashup, sending a CommonCode input. Callers here
	 * pass only those two constants.
	 */
	private Element getTimingThresholdDataByShipmentType(SCUIContext uiContext,String deliveryMethod) {

		String codeType=null;
		switch(deliveryMethod) {
			case (PICK_DELIVERY_METHOD): {
				codeType="YCD_TIME_RMN_THRSH";
				break;
			}
			
			case (SHIP_DELIVERY_METHOD): {
				codeType="YCD_TIME_RMN_SFS";
				break;
			}
		}
		
		Element commonCodeElement = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
		commonCodeElement.setAttribute("CodeType", codeType);
		Element getCommonCodeListOutput;
		try {
			getCommonCodeListOutput = (Element)SCUIMashupHelper.invokeMashup("common_getCommonCodeListForDueInThresholds", commonCodeElement, uiContext);
			return getCommonCodeListOutput;
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		
		
	}
	
	/**
	 * Picks the first common code, in list order, whose CodeValue is at least remainingMinutes. It
	 * returns that code's short description, long description and name in slots 0 to 2. For
	 * example, codes 60 and 120 with 90 minutes left select the 120 entry. If no code matches, all
	 * three slots stay null.
	 */
	private String[] getImageAttributesArray(Element commonCodeList, int remainingMinutes) {
		String[] imageAttributes = new String[3];
		List<Element> commonCodes = SCXmlUtil.getChildrenList(commonCodeList);
		if (commonCodes != null && commonCodes.size() > 0) {
			for (Element commonCode : commonCodes) {
				long codeValue = Long.valueOf(commonCode.getAttribute("CodeValue"));
				if (remainingMinutes <= codeValue) {
					imageAttributes[0] = commonCode.getAttribute("CodeShortDescription");
					imageAttributes[1] = commonCode.getAttribute("CodeLongDescription");
					imageAttributes[2] = commonCode.getAttribute("CodeName");
					break;
				}
			}
		}
		return imageAttributes;
	}
}
