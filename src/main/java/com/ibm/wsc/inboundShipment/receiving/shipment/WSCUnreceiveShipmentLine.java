package com.ibm.wsc.inboundShipment.receiving.shipment;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.inboundShipment.receiving.WSCReceivingUtils;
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
 * This class defines Un-receive Shipment Line Operation.
 * 1. Get the entered quantity. To validate if the qty is zero (0)
 * 2. Form an AppendGoodReceiptLine input XML using the 
 *    shipment line key and Receipt line quantity based on the entered quantity.
 * 3. Mark Y to Return the Updated Output ShipmentLine.
 *    Then the UI receives the updated shipment line. 
 */
public class WSCUnreceiveShipmentLine extends WSCBaseMashup {

    private static YFCLogCategory cat = YFCLogCategory.instance(WSCUnreceiveShipmentLine.class
            .getName());

    /**
     * This API is responsible for
     * 1. Retrieving the input required to unreceive the shipment line.
     * 2. Retrieving the return updated shipment line value and adding it to the UI context (flag)
     * 3. Removing the return updated shipment line flag from the input document,
     * 	  as this flag is not required in the API call.
     * 4. Creating all the input required for the appendGoodReceiptLine API.
     * 
     * @params inEl, the input document
     * @params mashupMetaData, the mashup meta data
     * @params uiContext, the UI context
     * @return an element received after massaging input
     * 
     */
    @Override
    public Element massageInput( Element inEl,
                                 SCUIMashupMetaData mashupMetaData,
                                 SCUIContext uiContext )
    {
        // Returning null here skips all further massaging when the base class yields no input.
        Element eInput = super.massageInput( inEl, mashupMetaData, uiContext );
        if ( SCUtil.isVoid( eInput ) ) {
            return null;
        }

        // The flag is stored in the UI context because massageOutput reads it back after the API
        // call.
        WSCMashupUtils.addAttributeToUIContext( uiContext, "ReturnUpdatedShipmentLine", this,
                SCXmlUtil.getAttribute( eInput, "ReturnUpdatedShipmentLine" ) );

        // Removed only after it has been saved, so the API input never carries this UI-only flag.
        eInput.removeAttribute( "ReturnUpdatedShipmentLine" );

		// GET input Shipment line and prepare input for appendGoodReceiptLine
        Element eShipmentLine = SCXmlUtil.getChildElement( eInput, "ShipmentLine" );

        if ( !SCUIUtils.isVoid( eShipmentLine ) ) {
        	
            // Saved for massageOutput, which rebuilds the returned shipment line from this key.
            WSCMashupUtils.addAttributeToUIContext( uiContext, "ShipmentLineKey", this,
                    SCXmlUtil.getAttribute( eShipmentLine, "ShipmentLineKey" ) );
            
            // The shipment line is detached from the API input but still used below as the input
            // for the receipt-line lookup.
            SCXmlUtil.removeNode( eShipmentLine );
            appendUnreceivingReceiptLines( eInput, eShipmentLine, uiContext );
        }

        // return the updated input (massaged input)
        return eInput;

    }

    /**
     * This method is used to invoke following API's: - getGoodReceiptLineList among the Receipt lines
     * received for the shipmentLine and to build the unreceiving receipt lines in the input XML for the
     * appendGoodReceiptLine API.
     * 
     * If the unreceive quantity is not zero (0), This method is to do following: 1. Get the entered quantity.
     * 2. Form an AppendGoodReceiptLine input XML using the shipment line key and Receipt line quantity
     * based on the entered quantity.
     * 
     * @param eInput Element
     * @param eShipmentLine Element
     * @param uiContext SCUIContext : UI Context.
     */
    private void appendUnreceivingReceiptLines( Element eInput,
                                                Element eShipmentLine,
                                                SCUIContext uiContext )
    {
        String receiptHeaderKey = "";

        // Get the inputUnreceiveQunatity
        Element eReceiptLines = SCXmlUtil.getChildElement( eInput, "ReceiptLines" );

        // Only the first ReceiptLine is read; any further ones are dropped when ReceiptLines is
        // rebuilt below. A missing Quantity counts as zero.
        Element eInputReceiptLine = SCXmlUtil.getFirstChildElement( eReceiptLines );
        int unreceiveQuantity = SCXmlUtil.getIntAttribute( eInputReceiptLine, "Quantity", 0 );
        if ( unreceiveQuantity == 0 ) {
            cat.error( "Unreceive quantity cannot be zero (0)." );
            WSCMashupUtils.throwError( "apierror_UnreceiveQuantiy is zero(0)",
                    "Unreceive quantity is zero(0)" );
        } else {
            // eShipmentLine is passed to the receipt-line lookup below, so this limit travels with
            // it.
            eShipmentLine.setAttribute( "MaximumRecords", String.valueOf( unreceiveQuantity ) );
        }

        /*
         * Removing the unnecessary block now.
         * after getting the unreceiving quantity.
         */
        Element eUnreceiveReceiptLines = SCXmlUtil.getChildElement( eInput, "ReceiptLines" );
        if ( !SCUIUtils.isVoid( eUnreceiveReceiptLines ) ) {
            SCXmlUtil.removeNode( eUnreceiveReceiptLines );
        }
        // Rebuilt empty so that the API receives only the receipt lines computed below, never the
        // entered-quantity line.
        eUnreceiveReceiptLines = SCXmlUtil.createChild( eInput, "ReceiptLines" );

        if ( !SCUIUtils.isVoid( eShipmentLine ) ) {

            Element eRecepitLineList = WSCReceivingUtils.getGoodReceiptLineListByShipmentLineKey(
                    eShipmentLine, uiContext );
            if ( !SCUIUtils.isVoid( eRecepitLineList ) ) {

                NodeList receiptLineNodeList = eRecepitLineList.getElementsByTagName( "ReceiptLine" );

                double cumulativeUnreceiveQuantity = 0;
                // Lines are consumed in lookup order until the entered quantity is used up.
                // Example: unreceive 5, lines of 3 and 4. The first gets UnreceiveEntireLine=Y and
                // 2 remain. The second gets UnreceiveQuantity "2.0". The next pass stops at 5.
                double reamainingUnreceiveQty = unreceiveQuantity;
                for ( int i = 0; i < receiptLineNodeList.getLength(); i++ ) {
                    Element eReceiptLine = (Element) receiptLineNodeList.item( i );
                    Element eUnreceiveReceiptLine = SCXmlUtil.createDocument( "ReceiptLine" ).getDocumentElement();

                    // The header key always comes from the first listed line, because this runs
                    // before the break check.
                    if ( SCUIUtils.isVoid( receiptHeaderKey ) )
                        receiptHeaderKey = SCXmlUtil.getAttribute( eReceiptLine, "ReceiptHeaderKey" );

                    double receiptLineQuantity = SCXmlUtil.getDoubleAttribute( eReceiptLine,
                            "Quantity", 0 );
                    // Exact comparison of a double total with the int quantity. If the lines hold
                    // less than requested, every line is fully unreceived and the rest is left
                    // unallocated.
                    if ( cumulativeUnreceiveQuantity == unreceiveQuantity ) {
                        break; // unreceiveQuantity is over.
                    }
                    if ( reamainingUnreceiveQty >= receiptLineQuantity ) { // Can UnreceiveEntireLine
                        eUnreceiveReceiptLine.setAttribute( "ReceiptLineKey",
                                eReceiptLine.getAttribute( "ReceiptLineKey" ) );
                        eUnreceiveReceiptLine.setAttribute( "UnreceiveEntireLine", "Y" );
                        cumulativeUnreceiveQuantity += receiptLineQuantity;
                        reamainingUnreceiveQty -= receiptLineQuantity;

                    } else {

                        eUnreceiveReceiptLine.setAttribute( "ReceiptLineKey",
                                eReceiptLine.getAttribute( "ReceiptLineKey" ) );
                        eUnreceiveReceiptLine.setAttribute( "UnreceiveQuantity",
                                String.valueOf( reamainingUnreceiveQty ) );
                        cumulativeUnreceiveQuantity += reamainingUnreceiveQty;
                        // This always leaves the remainder at zero, so the next iteration breaks.
                        reamainingUnreceiveQty -= reamainingUnreceiveQty;

                    }
                    SCXmlUtil.importElement( eUnreceiveReceiptLines, eUnreceiveReceiptLine );
                }

                // Stays "" when the lookup returns no ReceiptLine elements.
                eInput.setAttribute( "ReceiptHeaderKey", receiptHeaderKey );
            }
        }
    }

    /**
     * This API is responsible for getting the return updated shipment line flag from the UI Context Checks
     * if flag value is Y, then recreate the Receipt output document Retrieves the shipmentLineKey from the
     * UI Context and invokes the getReceivingShipmentLineList mashup. Appends the mashup output to the Receipt
     * output document.
     * 
     * @return an element received after massaging output
     * 
     */
    @Override
    public Element massageOutput( Element outEl,
                                  SCUIMashupMetaData mashupMetaData,
                                  SCUIContext uiContext )
    {
        Element eOutput = super.massageOutput( outEl, mashupMetaData, uiContext );

		// Get ReturnUpdatedShipmentLine Flag from UI context 

        String returnUpdatedShipmentLine = (String) WSCMashupUtils.getAttributeFromUIContext( uiContext,
                "ReturnUpdatedShipmentLine", this, true );
        if ( SCUIUtils.equals( "Y", returnUpdatedShipmentLine ) ) {
            // With the flag set, the API output is thrown away and replaced by a Receipt wrapping
            // the refreshed shipment line.
            eOutput = SCXmlUtil.createDocument( "Receipt" ).getDocumentElement();
            Element eReceiptLine = SCXmlUtil.createChild(
                    SCXmlUtil.createChild( eOutput, "ReceiptLines" ), "ReceiptLine" );

			// Get ShipmentLineKey from UI Context 

            String shipmentLineKey = (String) WSCMashupUtils.getAttributeFromUIContext( uiContext,
                    "ShipmentLineKey", this, true );

            if ( !SCUIUtils.isVoid( shipmentLineKey ) ) {

				// Frame Input For the getReceivingShipmentLineList mashup 

                Element eShipmentLine = SCXmlUtil.createDocument( "ShipmentLine" )
                        .getDocumentElement();
                eShipmentLine.setAttribute( "ShipmentLineKey", shipmentLineKey );

				// Invoke Mashup By Passing ShipmentLineKey 

                Element eShipmentLineList = (Element) SCUIMashupHelper.invokeMashup(
                        "store.views.receiving.getReceivingShipmentLineList", eShipmentLine, uiContext );

				// Importing Mashup output to ReceiptLine 

                SCXmlUtil.importElement( eReceiptLine,
                        SCXmlUtil.getFirstChildElement( eShipmentLineList ) );
            }
        }

        if ( cat.isVerboseEnabled() ) {
            cat.verbose( "Mashup output is: " + SCXmlUtil.getString( eOutput ) );
        }

        return eOutput;
    }
}
