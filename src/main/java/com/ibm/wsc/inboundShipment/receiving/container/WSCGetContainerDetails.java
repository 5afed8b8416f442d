/*
 * Adds an ImageURL and a Type to each ContainerDetail in a container detail output. For shipment
 * lines that hold a model item, it also pulls the complete item list and imports its variation
 * attributes into the line's ItemDetails, then stamps variations on the shipment line. All the
 * work happens in massageOutput after the base class has processed the output. The result is
 * logged at verbose level before and after the changes and then returned.
 */
package com.ibm.wsc.inboundShipment.receiving.container;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup: getContainerDetailList Description: Mashup to stamp the image URL
 * on items and the type of the order on each container detail.
 * 
 */
public class WSCGetContainerDetails extends WSCBaseMashup {

    // A YFCLogCategory object is used to log messages of different levels.
    private static YFCLogCategory cat = YFCLogCategory
            .instance(WSCGetContainerDetails.class.getName());

    @Override
    public Element massageOutput(Element outEl,
            SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        if (cat.isVerboseEnabled()) {
            cat.verbose("eOutput in massageOutput:-"
                    + SCXmlUtil.getString(eOutput));
        }
        // getElementsByTagName matches ContainerDetail at any depth below the output, not only
        // direct children.
        NodeList contDtlNL = eOutput
                .getElementsByTagName("ContainerDetail");
        for (int j = 0; j < contDtlNL.getLength(); j++) {
            Element contDtl = (Element) contDtlNL.item(j);
            Element shpLine = SCXmlUtil.getChildElement(contDtl,
                    "ShipmentLine");
            Element orderLine = SCXmlUtil.getChildElement(shpLine,
                    "OrderLine");
            Element chainedOL = SCXmlUtil.getChildElement(orderLine,
                    "ChainedFromOrderLine");
            Element itemDetails = SCXmlUtil.getChildElement(orderLine,
                    "ItemDetails");
            // ImageURL is set only when the order line has ItemDetails. The URL is built from its
            // PrimaryInformation child.
            if (!SCUIUtils.isVoid(itemDetails)) {
                Element ePrimaryInfo = SCXmlUtil.getChildElement(itemDetails,
                        "PrimaryInformation");
                contDtl.setAttribute("ImageURL", WSCMashupUtils
                        .getItemImageUrl(ePrimaryInfo));
            }
            // Type is the DeliveryMethod of the chained-from order line when one exists, copied as
            // is even if it is empty. A line with no chained order line is typed INV.
            String type = "";
            if (!SCUtil.isVoid(chainedOL)) {
                type = chainedOL
                        .getAttribute("DeliveryMethod");
            } else {
                type = "INV";
            }

            contDtl.setAttribute("Type", type);

            // Pull complete variation details for model shipment lines
            if (ShipmentUtils.shipmentLineContainsModelItem(shpLine)) {
                // Only model item lines reach this point. Attributes are imported only when both
                // the complete item list and the attribute list derived from it are non-void.
                Element completeItemListElement = ShipmentUtils
                        .getCompleteItemList(shpLine, uiContext);
                if (!SCUIUtils.isVoid(completeItemListElement)) {
                    Element itemAttrList = ShipmentUtils
                            .updateShipmentLineVariationAttributes(completeItemListElement);
                    if (!SCUIUtils.isVoid(itemAttrList)) {
                        // This resolves to the same ItemDetails element that was read for the
                        // image URL. The import happens before stampVariationOnLine is called for
                        // this line.
                        Element sourceEle = SCXmlUtil
                                .getChildElement(
                                        SCXmlUtil
                                                .getChildElement(
                                                        shpLine,
                                                        "OrderLine"),
                                        "ItemDetails");

                        SCXmlUtil.importElement(sourceEle, itemAttrList);
                    }
                }
            }

            // stamp variations
            ShipmentUtils.stampVariationOnLine(shpLine, uiContext);
        }
        if (cat.isVerboseEnabled()) {
            cat.verbose("eOutput in massageOutput:-"
                    + SCXmlUtil.getString(eOutput));
        }
        return eOutput;
    }

}
