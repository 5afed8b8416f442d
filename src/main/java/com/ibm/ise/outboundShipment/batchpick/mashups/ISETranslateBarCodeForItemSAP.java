package com.ibm.ise.outboundShipment.batchpick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This mashup translates a item barCode scanned during Batch Pick. If the barcode has no translation,
 * the getItemList mashup is called with the barCode as item id.
 * The store batch line with its staging location is then fetched and appended to the output.
 */

public class ISETranslateBarCodeForItemSAP extends WSCBaseMashup {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(ISETranslateBarCodeForItemSAP.class.getName());
    /**
     * Override of massageInput method. StoreBatchKey and BarCodeData are stored in uicontext.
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
        // BarCodeData and StoreBatchKey are kept in this mashup's UI context for massageOutput.
        // StoreBatchKey is kept only when StoreBatchContextualInfo is present, so it may be absent
        // later.
        inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
        if(!SCUIUtils.isVoid(inputEl)){
        WSCMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData", this, SCXmlUtil.getAttribute(inputEl, "BarCodeData") );
         Element sbInfo = SCXmlUtil.getChildElement(inputEl, "StoreBatchContextualInfo");
        if (!SCUtil.isVoid(sbInfo)){
            WSCMashupUtils.addAttributeToUIContext(uiContext, "StoreBatchKey", this, SCXmlUtil
                    .getAttribute(sbInfo, "StoreBatchKey"));
        }      
        }
        return inputEl;
    }
    
    /**
     * Override of massageOutput method. StoreBatchLine details are appended to the ouput.
     * @param outEl
     *            - output element to this mashup
     * @param mashupMetaData
     *            - metadata for this mashup
     * @param uiContext
     *            - ui context i.e. session bean
     * @return mashup output element
     */
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        
    	
		
		String barCodeData, storeBatchKey, itemID ="", uom ="";
		Element itemInfo, item;
		
        outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
        if (SCUtil.isVoid(outEl))
			return null;
        // These keys must match the ones written in massageInput.
        barCodeData = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "BarCodeData", this, true);
        storeBatchKey = (String) WSCMashupUtils.getAttributeFromUIContext(uiContext, "StoreBatchKey", this, true);
        
        NodeList translationList = outEl.getElementsByTagName("Translation");
        
        
        // With no translation, the raw barcode is tried as an ItemID. That path takes
        // UnitOfMeasure from the Item, whereas a translation supplies InventoryUOM.
        if (SCUIUtils.isVoid(translationList) || translationList.getLength() == 0) {
        	item = getItemList(barCodeData, uiContext);
        		itemID = item.getAttribute("ItemID");
        		uom = item.getAttribute("UnitOfMeasure");
        	
        }else{
            // More than one translation is ambiguous and is reported as YCD00064, the same code
            // getItemList uses for several matching items.
            if(translationList.getLength() > 1){
            	WSCMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
            }
        	else{
                itemInfo = SCXmlUtil.getChildElement((Element) translationList.item(0), "ItemContextualInfo");
                itemID = itemInfo.getAttribute("ItemID");
                uom = itemInfo.getAttribute("InventoryUOM");
                // Each scan must stand for one unit. A translated Quantity of 6 is reported as
                // YCD00103, while a Quantity of 1 or less passes.
                double qty = SCXmlUtil.getDoubleAttribute(itemInfo, "Quantity");
                if(qty > 1){
                	WSCMashupUtils.throwError("YCD00103", "Translated quantity of barcode is more than one.Scan one unit of the item.");
                }
            
        	}
        }
        
        // After a barcode is sucessfully translated, the store batch line with the staging location
        // of the scanned item is fetched and appended to the output.
        SCXmlUtil.importElement(outEl, getStoreBatchLine(storeBatchKey, itemID, uom, uiContext));
        if (cat.isVerboseEnabled())
			cat.verbose("Mashup output is:-" + SCXmlUtil.getString(outEl));
        return outEl;
    }

    /**
     * An empty barcode is reported as YCD00065 before any lookup. Exactly one Item is expected:
     * more than one gives YCD00064 and none gives YCD00065.
     */
    private Element getItemList(String itemID, SCUIContext uiContext) {
		Element getItemListInput, getItemListOutput,item;
		if (SCUtil.isVoid(itemID))
			WSCMashupUtils.throwError("YCD00065", "Item not found.");
	
		getItemListInput = SCXmlUtil
				.createDocument("Item").getDocumentElement();
		getItemListInput.setAttribute("ItemID", itemID);
			
		getItemListOutput = (Element) SCUIMashupHelper
				.invokeMashup("store.views.shipment.batchpick.getItemList",
						getItemListInput, uiContext);
		// getElementsByTagName counts Item elements at any depth, not only direct children.
		NodeList itemList = getItemListOutput.getElementsByTagName("Item");
		if (itemList.getLength() > 1){
			WSCMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");	
		}
		else if (itemList.getLength() == 0){
			WSCMashupUtils.throwError("YCD00065", "Item not found.");	
		}
		item = (Element) itemList.item(0);
		return item;
	}
    
    /**
     * Looks up the batch line by batch key, ItemID and UOM. The UOM must match the batch line's
     * UnitOfMeasure, or the lookup finds a different line or none.
     */
    private Element getStoreBatchLine(String storeBatchKey, String itemID, String uom, SCUIContext uiContext){
        Element getSBDetailsInput, getSBDetailsOutput, storeBatchLineInput;
        
        getSBDetailsInput = SCXmlUtil.createDocument("StoreBatch").getDocumentElement();
        getSBDetailsInput.setAttribute("StoreBatchKey", storeBatchKey);
        storeBatchLineInput = SCXmlUtil.createChild(getSBDetailsInput, "StoreBatchLine");
        storeBatchLineInput.setAttribute("ItemID", itemID);
        storeBatchLineInput.setAttribute("UnitOfMeasure", uom);

        if(cat.isVerboseEnabled())
			cat.verbose("Input to getStoreBatchDetails is:-" + SCXmlUtil.getString(getSBDetailsInput));
        
        getSBDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("store.views.shipment.batchpick.getStagingLocForBatchLineSAP", getSBDetailsInput, uiContext);

		return getSBDetailsOutput;
    }

}
