/*
 * Fetches related items for a product list. On input, a rules mashup supplies the maximum
 * association count, which is set as MaximumRecords on a new ItemAssociationTypeList. On output,
 * the Item of every CrossSell or UpSell association across all items is collected by ItemID, the
 * first Item of a cloned item list is replaced by these related items, and both record-count
 * attributes are set to their number. The YFC result is converted back to a DOM element by
 * serializing it and parsing the text.
 */
package com.ibm.wsc.product.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSCGetRelatedItemList extends WSCBaseMashup {

    /**
     * Association types outside this list are skipped when collecting related items.
     */
    private static List<String> VALID_TYPES = Arrays.asList("CrossSell", "UpSell");
    
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
        // An empty Rules element is sent; the rules mashup alone decides which rule value comes
        // back.
        Element ruleInput = SCXmlUtil.createDocument("Rules").getDocumentElement();
        Element rulesOutput = (Element) SCUIMashupHelper.invokeMashup("addItems_getMaxAssociations", ruleInput, uiContext);
        // The rule value is passed through as text without parsing or a default.
        String sMaxRecords = rulesOutput.getAttribute("RuleSetValue");

        Element eItemAssociationTypeList = SCXmlUtil.createChild(inputEl, "ItemAssociationTypeList");
        eItemAssociationTypeList.setAttribute("MaximumRecords", sMaxRecords);
    
        return inputEl;
    }

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		
        // The whole owner document of the processed output is scanned, not just the returned
        // element.
        YFCElement itemListElem = processRelatedItems(eOutput.getOwnerDocument());
        
        YFCDocument outElement = YFCDocument.getDocumentFor(itemListElem.toString());
		return outElement.getDocument().getDocumentElement();
	}
	
	/**
     * Returns a list of related items after filtering the given list for duplicates. 
     */
    @SuppressWarnings("static-access")
    private YFCElement processRelatedItems(Document dItemListOutput) {
        HashMap<String,YFCElement> relatedProducts = new HashMap<String,YFCElement>();
        YFCElement elementItemList = null;
        if( !YFCCommon.isVoid( dItemListOutput ) ) {
            YFCElement eItemList = YFCDocument.getDocumentFor( dItemListOutput ).getDocumentElement();
            
            // Enumerate each Item element
            for( YFCElement eItem : eItemList.getChildren() ) {
                // Get the child AssociationTypeList
                YFCElement eAssociationTypeList = eItem.getChildElement( "AssociationTypeList", true );
                // Enumerate each AssociationType
                for( YFCElement eAssociationType : eAssociationTypeList.getChildren() ) {
                    if( !VALID_TYPES.contains( eAssociationType.getAttribute( "Type" ) ) ) {
                        // Only "CrossSell" and "UpSell" allowed
                        continue;
                    }
                    // Get the child AssociationList
                    YFCElement eAssociationList = eAssociationType.getChildElement( "AssociationList", true );
                    // Enumerate each association
                    for( YFCElement eAssociation : eAssociationList.getChildren() ){
                        // Keying by ItemID removes duplicates: if two source items both list item
                        // X, only the association seen last is kept, and HashMap iteration gives
                        // no fixed output order.
                        relatedProducts.put( eAssociation.getChildElement( "Item" ).getAttribute("ItemID"), eAssociation );
                    }
                }
            }
            
            // The clone keeps the list's attributes and original children, so the related items
            // are added to a copy and the source document is untouched.
            elementItemList = (YFCElement) eItemList.cloneNode( true );

            YFCElement itemElem = elementItemList.getChildElement("Item", false);
            // Only the first Item child is removed; any further source items remain in the result.
            elementItemList.removeChild( itemElem );
            
            int count = 0;
            for (Iterator it = relatedProducts.entrySet().iterator(); it.hasNext();) {
                Map.Entry pair = (Map.Entry)it.next();
                // The Item nested in each association is appended, not the association wrapper.
                elementItemList.importNode(((YFCElement)pair.getValue()).getChildElement( "Item" ));
                count++;
            }
            // Both counts equal the number of distinct related item IDs, for example three unique
            // IDs give 3.
            elementItemList.setAttribute("TotalItemList", count);
            elementItemList.setAttribute("TotalNumberOfRecords", count);               
        }
        // Stays null when the input document is void.
        return elementItemList; 
    }

}
