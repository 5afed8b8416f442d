/*
 * Post-processes a receipt line list output. After the base class's massageOutput returns, each
 * ReceiptLine child of the result is passed to ShipmentUtils to stamp an image URL and variation
 * details, and the same element is returned. A void result gives null and skips the stamping.
 */
package com.ibm.wsc.inboundShipment.receiving;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.shipment.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class WSCGetReceiptLineList extends WSCBaseMashup
{
   // A YFCLogCategory object is used to log messages of different levels.
   private static YFCLogCategory cat = YFCLogCategory.instance(WSCGetReceiptLineList.class.getName());

   // Stamps the image URL and variations to ReceiptLine.
   @Override
   public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
   {
      Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

      // A void base output makes this method return null rather than an element.
      if (SCUtil.isVoid(eOutput))
         return null;

      // Only direct children named ReceiptLine are visited; deeper elements with that name are
      // left alone.
      ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(eOutput, "ReceiptLine");
      if (!SCUIUtils.isVoid(receiptLineList) && receiptLineList.size() > 0)
      {
         Iterator<Element> shipmentItr = receiptLineList.iterator();
         Element shipmentLine = null;

         while (shipmentItr.hasNext())
         {
            shipmentLine = shipmentItr.next();
            ShipmentUtils.stampImageUrlOnLine(shipmentLine);
            ShipmentUtils.stampVariationOnLine(shipmentLine, uiContext);
         }
      }

      if (cat.isVerboseEnabled())
         cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));

      return eOutput;
   }
}
