package com.ibm.wsc.common.mashups;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The Class WSCVerifyAddressOverrideMashup.
 */
public class WSCVerifyAddressOverrideMashup extends WSCBaseMashup {

	/**
	 * If user has permission to override address, then store the original
	 * address entered in transaction data map for future use.
	 *
	 * @param inputEl            the input el
	 * @param mashupMetaData            the mashup meta data
	 * @param uiContext            the ui context
	 * @return Element
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The map holds this same element, not a copy, so later changes to inputEl, including the
		// attribute removal below, also show in it.
		if (SCUIAuthorizationHelper.hasPermission(uiContext, "WSCSYS00001")) {
			uiContext.getTransactionDataMap().put("verifyAddressInput", inputEl);
		}
		inputEl = sanitizeVerifyAddressInput(uiContext, inputEl, mashupMetaData);
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

	/**
	 * Removes the input attributes that are not present in the mashup's API
	 * input template.
	 *
	 * @param uiContext
	 * @param inputEl
	 * @param mashupMetaData
	 */
	private Element sanitizeVerifyAddressInput(SCUIContext uiContext, Element inputEl,
			SCUIMashupMetaData mashupMetaData) {
		Element verifyAddress = mashupMetaData.getMashupElement();
		// Attribute names are read from the copy because removing attributes from inputEl while
		// indexing its own live map would shift the items and skip some.
		Element inputCopy = SCXmlUtil.getCopy(inputEl);
		
		//Read the Input XML node of the mashup's API
		Element elemAPI = SCXmlUtil.getChildElement(verifyAddress, "API", true);
		Element elemAPIInput = SCXmlUtil.getChildElement(elemAPI, "Input");
		
		// Without an Input template, or with an empty one, the input passes through unchanged.
		if (!SCUtil.isVoid(elemAPIInput) && !SCUtil.isVoid(SCXmlUtil.getFirstChildElement(elemAPIInput))) {
			Element inputTemplate = SCXmlUtil.getFirstChildElement(elemAPIInput);
			NamedNodeMap map = inputCopy.getAttributes();
			for (int i = 0; i < map.getLength(); i++) {
				String attrName = map.item(i).getNodeName();
				// Only attribute names are compared. Template values and child elements play no
				// part.
				if (!SCXmlUtil.hasAttribute(inputTemplate, attrName)) {
					inputEl.removeAttribute(attrName);
				}
			}
		}

		return inputEl;

	}

	/**
	 * If user has permission to override address, then store the original
	 * address in output.
	 *
	 * @param outEl            the out el
	 * @param mashupMetaData            the mashup meta data
	 * @param uiContext            the ui context
	 * @return Element
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (!SCUtil.isVoid(outEl)) {
			// A missing ProceedWithSingleAVSResult counts as true, and a missing
			// TotalNumberOfRecords counts as 1, so bare output takes this branch. Every PersonInfo
			// then keeps its own key as OriginalKey.
			if (SCXmlUtil.getBooleanAttribute(outEl, "ProceedWithSingleAVSResult", true)
					&& SCXmlUtil.getIntAttribute(outEl, "TotalNumberOfRecords", 1) <= 1) {
				ArrayList<Element> personInfoElemList = SCXmlUtil.getChildren(outEl, "PersonInfo");
				for (Element personInfoShpElem : personInfoElemList) {
					String personInfoKey = personInfoShpElem.getAttribute("PersonInfoKey");
					personInfoShpElem.setAttribute("OriginalKey", personInfoKey);
				}
			} else if (SCUIAuthorizationHelper.hasPermission(uiContext, "WSCSYS00001")) {
				// Empty when massageInput stored nothing, and then the output is returned
				// unchanged.
				Element eInput = (Element) uiContext.getTransactionDataMap().get("verifyAddressInput");
				if (!SCUtil.isVoid(eInput)) {
					eInput.setAttribute("UserEnteredAddress", "Y");
					// Descriptions come only from the first child of the output, and only
					// non-empty ones overwrite the stored input.
					Element ePersonInfo = SCXmlUtil.getFirstChildElement(outEl);
					if (!SCUtil.isVoid(ePersonInfo)) {
						if (!SCUtil.isVoid(ePersonInfo.getAttribute("CountryDesc"))) {
							eInput.setAttribute("CountryDesc", ePersonInfo.getAttribute("CountryDesc"));
						}
						if (!SCUtil.isVoid(ePersonInfo.getAttribute("TitleDesc"))) {
							eInput.setAttribute("TitleDesc", ePersonInfo.getAttribute("TitleDesc"));
						}
						String personInfoKey = ePersonInfo.getAttribute("PersonInfoKey");
						ePersonInfo.setAttribute("OriginalKey", personInfoKey);
					}
					// The user-entered address, marked UserEnteredAddress="Y", is placed into the
					// output alongside the returned addresses.
					SCXmlUtil.importElement(outEl, eInput);
				}
			}
		}
		return outEl;
	}

}
