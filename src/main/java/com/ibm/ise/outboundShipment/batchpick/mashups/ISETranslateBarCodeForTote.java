/*
 * When a scanned tote barcode comes back with no translation, looks up the batch's store batch
 * locations by tote id and writes them into the output as Translations, so the screen can offer a
 * staging location. massageInput keeps the barcode and the StoreBatchKey from ToteContextualInfo
 * in the UI context under this mashup, and massageOutput reads them back after the translation
 * call, so the two must run in that order. handleZeroTranslation calls getStoreBatchLocationList
 * and builds one Translation per location returned. Outputs that already carry translations are
 * returned as the base call produced them.
 */
package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.util.YFCException;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*When a tote is scanned and the barcode has no translation, the following mashup does a getToteList
 * on the storeBatchLocation entity with the scanned toteId and StoreBatchKey.
 * The matching staging locations are returned as translations, together with TotalNumberOfRecords.
 * */
 

public class ISETranslateBarCodeForTote extends WSCBaseMashup {
    public Element massageInput(Element inputEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
        // Values are stored only when input is present; otherwise nothing is put in the context
        // for massageOutput to read back.
        if(!SCUIUtils.isVoid(inputEl)){     
        	// The context key "BarcodeData" differs in case from the input attribute
        	// "BarCodeData"; massageOutput reads the same key, so both must change together.
        	WSCMashupUtils.addAttributeToUIContext(uiContext, "BarcodeData", this, SCXmlUtil.getAttribute(inputEl, "BarCodeData") );
          // StoreBatchKey is stored only when a ToteContextualInfo child exists; without it
          // handleZeroTranslation gets a void batch key and skips the lookup.
          if (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(inputEl, "ToteContextualInfo"))){
        	WSCMashupUtils.addAttributeToUIContext(uiContext, "StoreBatchKey", this, SCXmlUtil
                    .getAttribute(SCXmlUtil.getChildElement(inputEl, "ToteContextualInfo"), "StoreBatchKey") );
          }
        }
        return inputEl;
    }

	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        //inputs to this mashup
        String barCodeData, storeBatchKey;
        
        outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
        // An empty result is replaced by a fresh BarCode root, so the zero-translation path still
        // has an element to add BarCodeData and Translations to.
        if (SCUIUtils.isVoid(outEl))
        	outEl = SCXmlUtil.createDocument("BarCode").getDocumentElement();
        	
        barCodeData = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "BarcodeData", this, true);
        storeBatchKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "StoreBatchKey", this, true);
        NodeList translationList = outEl.getElementsByTagName("Translation");
        // Only the zero-translation case triggers the tote lookup; any existing Translation
        // elements are left untouched.
        if (SCUIUtils.isVoid(translationList) || translationList.getLength() == 0) {
        	handleZeroTranslation(barCodeData, storeBatchKey, outEl, uiContext);
        }else {
            	if(translationList.getLength() > 1){
            	}
        	}
        return outEl;
    }

    private void handleZeroTranslation(String barCodeData, String storeBatchKey, Element outEl, SCUIContext uiContext){
    	Element storeBatchLocationList, oToteContextualInfo, oTranslation, oTranslations, storeBatchLocationElem;
    	Iterator<Element> storeBatchLocItr;
    	
        // The lookup needs both the tote id and the batch key; if either is void, the output stays
        // as it came in, with no Translations added.
        if ((SCUIUtils.isVoid(barCodeData)) || (SCUIUtils.isVoid(storeBatchKey))) { 
        	//if tote and storeBatchkey has not been provided then dont really make the call.
        }else{
            storeBatchLocationList = getStoreBatchLocationList(barCodeData, storeBatchKey, uiContext);
            if ((SCUIUtils.isVoid(storeBatchLocationList)) || (SCUIUtils.equals(Integer.valueOf(0), Integer.valueOf(SCXmlUtil.getIntAttribute(storeBatchLocationList, "TotalNumberOfRecords")))) )
            	//no error is raised so that the flow is not broken even if the tote is no longer valid.
            return;
                
            // Example: a tote staged in two locations gives TotalNumberOfRecords 2, so two
            // Translation children are written, each carrying that location's ToteId and
            // StoreBatchLocationKey.
            if (SCXmlUtil.getIntAttribute(storeBatchLocationList, "TotalNumberOfRecords") > 1) {
            	//this happens when there are multiple staging locations for the same tote.
            	//the collection of staging locations is returned so the user can explicitly select one.
            	SCXmlUtil.setAttribute(outEl, "BarCodeData", barCodeData);
            	
            	oTranslations = SCXmlUtil.getChildElement(outEl, "Translations", true);
            	// The count is copied from the list's own TotalNumberOfRecords rather than counted
            	// from the children written below.
            	SCXmlUtil.setAttribute(oTranslations, "TotalNumberOfRecords", SCXmlUtil.getIntAttribute(storeBatchLocationList, "TotalNumberOfRecords"));
            	
            	// Every child of the list is treated as a store batch location and gets its own
            	// Translation.
            	storeBatchLocItr =   SCXmlUtil.getChildren(storeBatchLocationList);
            	while (storeBatchLocItr.hasNext()){
            		storeBatchLocationElem = storeBatchLocItr.next();
            		oTranslation = SCXmlUtil.createChild(oTranslations,"Translation");    
            		oToteContextualInfo = SCXmlUtil.createChild(oTranslation, "ToteContextualInfo");
            		oToteContextualInfo.setAttribute("ToteId", SCXmlUtil.getAttribute(storeBatchLocationElem, "ToteId"));
            		oToteContextualInfo.setAttribute("StoreBatchLocationKey", SCXmlUtil.getAttribute(storeBatchLocationElem, "StoreBatchLocationKey"));
            	}
            	
            	
            }else{
            	// The count is exactly one here, since zero returned earlier and counts above one
            	// took the other branch, so only the first child is read and TotalNumberOfRecords
            	// is written as 1.
            	storeBatchLocationElem = SCXmlUtil.getFirstChildElement(storeBatchLocationList);
            	
            	SCXmlUtil.setAttribute(outEl, "BarCodeData", barCodeData);
            	
            	oTranslations = SCXmlUtil.getChildElement(outEl, "Translations", true);
            	SCXmlUtil.setAttribute(oTranslations, "TotalNumberOfRecords", 1);
            	oTranslation = SCXmlUtil.createChild(oTranslations,"Translation");    
        		
            	oToteContextualInfo = SCXmlUtil.createChild(oTranslation, "ToteContextualInfo");
        		oToteContextualInfo.setAttribute("ToteId", SCXmlUtil.getAttribute(storeBatchLocationElem, "ToteId"));
        		oToteContextualInfo.setAttribute("StoreBatchLocationKey", SCXmlUtil.getAttribute(storeBatchLocationElem, "StoreBatchLocationKey"));    		
        		
            }
            		                    
        }

    }

 
	/**
	 * Builds a StoreBatchLocation query from the batch key and the scanned barcode as ToteId and
	 * returns the getToteListForBarcodeScan output as is; handleZeroTranslation reads
	 * TotalNumberOfRecords and the child elements from it.
	 */
	private Element getStoreBatchLocationList(String barCodeData, String storeBatchKey, SCUIContext uiContext) {
    	Element storeBatchLocationList = null;
    	Element inputElem = SCXmlUtil.createDocument("StoreBatchLocation").getDocumentElement();
    	SCXmlUtil.setAttribute(inputElem, "StoreBatchKey", storeBatchKey);
    	SCXmlUtil.setAttribute(inputElem, "ToteId", barCodeData);
    	storeBatchLocationList = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.getToteListForBarcodeScan", inputElem, uiContext);
    	return storeBatchLocationList;
    }
    
   	
	private void throwTranslationException(String errorCode, String barCodeData, String storeBatchKey) {
		YFCException ex = new YFCException(errorCode);
	    ex.setAttribute("StoreBatchKey", storeBatchKey); 
	    ex.setAttribute("ToteId", barCodeData); 	   
	    throw ex;
	}
	
}
