/*
 * Leaves the input as the base mashup returns it, and on output may move a shipment forward before
 * adding time fields. It reads the wizard landing screen and an optional item-scan action from the
 * request. If the shipment's Status contains a given status code and the screen rules allow it, it
 * runs two change-shipment mashups with the shipment's key. Every output then gets TimeRemaining
 * and IsOverdue, worked out from ExpectedShipmentDate.
 */
package com.ibm.wsc.shipment.backroompick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class BackroomPickStartPickMashup extends WSCBaseMashup {

  /*
   * (non-Javadoc)
   * 
   * @see com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup#massageInput(org.w3c.dom.Element,
   * com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
   * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
   */
  @Override
  public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
    return eInput;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup#massageOutput(org.w3c.dom.Element,
   * com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
   * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
   */
  @Override
  public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
    // The request must carry scControllerInput as an element with an element parent;
    // landingScreenForWizard is read from that parent, not from the input itself.
    Element elemInput = (Element) uiContext.getRequest().getAttribute("scControllerInput");
    String screen = ((Element) elemInput.getParentNode()).getAttribute("landingScreenForWizard");
    Element eInput = (Element) uiContext.getRequest().getAttribute("GoToItemScan_input");
    String action = "";
    if (!SCUIUtils.isVoid(eInput)) {
      action = eInput.getAttribute("Action");
    }

    // The clock is read once, before the two mashup calls, so the remaining minutes are measured
    // from this moment.
    long currentTimeMillis = System.currentTimeMillis();
    String minutesRemaining;
    String status = eOutput.getAttribute("Status");
    Element shipInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
    shipInput.setAttribute("ShipmentKey", eOutput.getAttribute("ShipmentKey"));
    // The mashups run when the status matches and any one of these holds: no screen, a screen
    // other than ItemScanReadOnly, or action ItemScanMobile. For example, screen ItemScanReadOnly
    // with action "" skips them, while the same screen with action ItemScanMobile runs them.
    if (!SCUtil.isVoid(status) && status.contains("1100.70.06.10")
        && (SCUtil.isVoid(screen) || !("ItemScanReadOnly".equals(screen)) || (!SCUIUtils.isVoid(action) && "ItemScanMobile".equals(action)))) {
      // Both calls take the same Shipment element holding only ShipmentKey, and they run in this
      // order: update quantity, then set in-progress.
      Element changeShipmentOutput = (Element) SCUIMashupHelper.invokeMashup("backroomPick_changeShipmentToUpdateQty", shipInput, uiContext);
      Element element = (Element) SCUIMashupHelper.invokeMashup("backroomPick_changeShipmentStatusToInProgress", shipInput, uiContext);
    }
    String sExpectedShipmentDate = eOutput.getAttribute("ExpectedShipmentDate");
    int minutesRemaining_int = WSCMashupUtils.calculateRemainingMinutes(currentTimeMillis, sExpectedShipmentDate);
    minutesRemaining = WSCMashupUtils.getFormattedTime(minutesRemaining_int, uiContext);

    // getFormattedTime signals overdue with the literal "Overdue". Here it is swapped for the
    // localized text, and IsOverdue is written as the string "true" or "false".
    if (minutesRemaining.equals("Overdue")) {
      minutesRemaining = SCUILocalizationHelper.getString(uiContext, "Overdue");
      eOutput.setAttribute("IsOverdue", "true");
    }
    else {
      eOutput.setAttribute("IsOverdue", "false");
    }

    eOutput.setAttribute("TimeRemaining", minutesRemaining);

    return eOutput;
  }
}
