package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.ise.outboundShipment.batchpick.ISEBatchPickupMashupUtils;
import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * This mashup is for Update a HoldLocation. The refreshed store batch line and
 * the staging complete flag of the batch are appended to the output.
 */

public class ISEUpdateHoldLocationSAP extends WSCBaseMashup {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(ISEUpdateHoldLocationSAP.class.getName());
    /**
     * Override of massageInput method. StoreBatchKey, ItemID and UnitOfMeasure are stored in uicontext.
     * 
     * @param inputEl
     *            - input element to this mashup
     * @param mashupMetaData
     *            - metadata for this mashup
     * @param uiContext
     *            - ui context i.e. session bean
     * @return mashup input element
     */
    public Element massageInput(Element inputEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // StoreBatchKey and the first ShipmentLine's ItemID and UnitOfMeasure are saved so that
        // massageOutput can refresh the same batch line after the update.
        inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
        if(!SCUIUtils.isVoid(inputEl)){   
            if(cat.isVerboseEnabled())
    			cat.verbose("Mashup input is:-" + SCXmlUtil.getString(inputEl));
        	WSCMashupUtils.addAttributeToUIContext(uiContext, "StoreBatchKey", this, SCXmlUtil.getAttribute(inputEl, "StoreBatchKey") );        	
            Element shpLine =  SCXmlUtil.getChildElement(SCXmlUtil
					.getChildElement(inputEl, "ShipmentLines"), "ShipmentLine");
            WSCMashupUtils.addAttributeToUIContext(uiContext, "ItemID", this, SCXmlUtil.getAttribute(shpLine, "ItemID") );  
            WSCMashupUtils.addAttributeToUIContext(uiContext, "UnitOfMeasure", this, SCXmlUtil.getAttribute(shpLine, "UnitOfMeasure") );
            
        }
        return inputEl;
    }
    
    /**
     * Override of massageOutput method. StoreBatchLine details are appended to
     * the ouput.
     * 
     * @param outEl
     *            - output element to this mashup
     * @param mashupMetaData
     *            - metadata for this mashup
     * @param uiContext
     *            - ui context i.e. session bean
     * @return mashup output element
     */
    public Element massageOutput(Element outEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        String storeBatchKey, itemID, uom;
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
        // An empty output returns null and skips the refresh and staging flag lookup.
        if (SCUtil.isVoid(outEl))
			return null;

        if(cat.isVerboseEnabled())
			cat.verbose("changeShipment output is:-" + SCXmlUtil.getString(outEl));
   
		// The keys must match those written in massageInput.
		itemID = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "ItemID", this, true);
        uom = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "UnitOfMeasure", this, true);
        storeBatchKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "StoreBatchKey", this, true);
        
        Element batch = getStoreBatchLine(storeBatchKey, itemID, uom, uiContext);
        // The staging completion flag is set on the root of the refresh output, at batch level,
        // not on the line.
        batch.setAttribute("BatchStagingProcessComplete", ISEBatchPickupMashupUtils.getStagingCompleteFlag(storeBatchKey, uiContext));
        
        SCXmlUtil.importElement(outEl, batch);
        
        if(cat.isVerboseEnabled())
			cat.verbose("Mashup output is:-" + SCXmlUtil.getString(outEl));
        return outEl;
    }

  
    /**
     * Returns the whole refreshStoreBatchLineSAP output rather than the line. The variation
     * details are added to the first StoreBatchLine inside it, so they are part of the returned
     * document.
     */
    private Element getStoreBatchLine(String storeBatchKey, String itemID, String uom, SCUIContext uiContext){
        Element getSBDetailsInput, getSBDetailsOutput, storeBatchLineInput, batchLine;
        
        getSBDetailsInput = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
        getSBDetailsInput.setAttribute("StoreBatchKey", storeBatchKey);
        storeBatchLineInput = SCXmlUtil.createChild(getSBDetailsInput, "StoreBatchLine");
        storeBatchLineInput.setAttribute("ItemID", itemID); 
        storeBatchLineInput.setAttribute("UnitOfMeasure", uom);

        if(cat.isVerboseEnabled())
			cat.verbose("Input to getStoreBatchDetails is:-" + SCXmlUtil.getString(getSBDetailsInput));
        getSBDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.refreshStoreBatchLineSAP", getSBDetailsInput, uiContext);
        batchLine = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(getSBDetailsOutput, "StoreBatchLines"), "StoreBatchLine");
        ShipmentUtils.appendVariationItemDetails(SCXmlUtil.getChildElement(batchLine, "ItemDetails"), uiContext);
        return  getSBDetailsOutput;
    }

}
