/*
 * Adds TimeRemaining, IsOverdue and ImageUrl to each child record of the shipment list output. The
 * common code list is fetched once per call and shared by all records. Each record's remaining
 * minutes decide both its time text and which code's image URL it gets. An output with no children
 * is returned unchanged, without any mashup call.
 */
package com.ibm.wsc.shipment.backroompick.mashups;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.ibm.wsc.mashups.utils.WSCMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/*
 * Mashup to add remaining time, overdue flag and image URL on every Shipment Record in the Output
 */
public class WSCBackroomPickGetShipmentListMashup extends WSCBaseMashup
{
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		List<Element> shipments = SCXmlUtil.getChildrenList(outEl);
		if (shipments != null && shipments.size() > 0)
		{
			// Initialize
			Element getCommonCodeListOutput = getCommonCodeList(uiContext);
			// One timestamp serves every record, so all remaining times in a single response share
			// the same reference moment.
			long currentTimeMillis = System.currentTimeMillis();
			String sLocaleCode = uiContext.getUserPreferences().getLocale().getLocaleCode();

			for (Element shipment : shipments)
			{
				String sExpectedShipmentDate = shipment.getAttribute("ExpectedShipmentDate");
				int minutesRemaining_int = WSCMashupUtils.calculateRemainingMinutes(currentTimeMillis, sExpectedShipmentDate);
				String minutesRemaining = WSCMashupUtils.getFormattedTime(minutesRemaining_int,uiContext);

				// The English "Overdue" returned by getFormattedTime is replaced by localized text
				// before it is stored.
				if (minutesRemaining.equals("Overdue")) {
					minutesRemaining = SCUILocalizationHelper.getString(uiContext, "Overdue");
					shipment.setAttribute("IsOverdue", "true");
				} else {
					shipment.setAttribute("IsOverdue", "false");
				}

				shipment.setAttribute("TimeRemaining", minutesRemaining);

				// Uses the raw minute count, not the formatted text, so overdue records with
				// negative minutes still match a code.
				String url = getImageUrl(getCommonCodeListOutput, minutesRemaining_int);
				shipment.setAttribute("ImageUrl", url);
			}
		}

		return outEl;
	}

	private Element getCommonCodeList(SCUIContext uiContext)
	{
		Element getCommonCodeListOutput = null;

		try
		{
			// Called with null input, so the mashup's own configuration decides which codes come
			// back.
			getCommonCodeListOutput = (Element) SCUIMashupHelper.invokeMashup("openPicksPortlet_getCommonCodeList", null, uiContext);
		}
		catch (APIManager.XMLExceptionWrapper e)
		{
			throw e;
		}

		return getCommonCodeListOutput;
	}

	/**
	 * Returns the CodeLongDescription of the first code, in document order, whose numeric
	 * CodeValue is at least remainingMinutes, or "" if none. For example, with codes 0, 60 and
	 * 240, 45 minutes picks 60 and -10 picks 0. A CodeValue that is not a number throws
	 * NumberFormatException.
	 */
	private String getImageUrl(Element commonCodeList, int remainingMinutes)
	{
		String url = "";

		List<Element> commonCodes = SCXmlUtil.getChildrenList(commonCodeList);
		if (commonCodes != null && commonCodes.size() > 0)
		{
			for (Element commonCode : commonCodes)
			{
				long codeValue = Long.valueOf(commonCode.getAttribute("CodeValue"));
				if (remainingMinutes <= codeValue)
				{
					url = commonCode.getAttribute("CodeLongDescription");
					break;
				}
			}
		}

		return url;
	}
}
