package com.ibm.wsc.customer.mashups;

import com.ibm.wsc.common.mashups.WSCBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.List;

import org.w3c.dom.Element;

/**
 *
 * Paginated customer list mashup. The input is cleaned of empty search criteria
 * and each customer in the output gets a display address and a display credit
 * card number.
 *
 */

public class WSCGetPaginatedCustomerList extends WSCBasePaginatedMashup {

	public WSCGetPaginatedCustomerList() {
		super();
	}

/**
 * Removes empty payment method and additional address criteria from the input.
 * @param inputEl
 * @param mashupMetaData
 * @param uiContext
 */
@Override
	public void massageAPIInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIInput(inputEl, mashupMetaData, uiContext);
		// Drop empty attributes, and the element itself when nothing is left

		Element eCustomerPayMethodList = SCXmlUtil.getChildElement(inputEl,"CustomerPaymentMethodList");
		// Only the first CustomerPaymentMethod under the list is cleaned; any others are left as
		// they are.
		if (!SCUtil.isVoid(eCustomerPayMethodList)){
			Element eCustomerPayMethod = SCXmlUtil.getChildElement(eCustomerPayMethodList,"CustomerPaymentMethod");
			if(!SCUtil.isVoid(eCustomerPayMethod)){
				// Walk backwards because removing an attribute shifts the later indices of the
				// live attribute map, so a forward loop would skip the attribute after each one
				// removed.
				for (int i = (eCustomerPayMethod.getAttributes().getLength() - 1); i >= 0 ; i--) {
		            final String sAttribute = eCustomerPayMethod.getAttributes().item(i).getNodeName();
		            if(SCUtil.isVoid(eCustomerPayMethod.getAttribute(sAttribute))){
		            	eCustomerPayMethod.removeAttribute(sAttribute);
		            }
		        }
				// With every attribute empty the element adds no criterion, so it is dropped while
				// its list element stays.
				if(eCustomerPayMethod.getAttributes().getLength() == 0){
					eCustomerPayMethodList.removeChild(eCustomerPayMethod);
				}
			}
		}

		Element eCustomerAddnAddressList = SCXmlUtil.getChildElement(inputEl,"CustomerAdditionalAddressList");
		if (!SCUtil.isVoid(eCustomerAddnAddressList)){
			Element eCustomerAddnAddress = SCXmlUtil.getChildElement(eCustomerAddnAddressList,"CustomerAdditionalAddress");
			if(!SCUtil.isVoid(eCustomerAddnAddress)){
				// Same backwards walk as for the payment method, for the same index-shift reason.
				for (int i = (eCustomerAddnAddress.getAttributes().getLength() - 1); i >= 0 ; i--) {
		            final String sAttribute = eCustomerAddnAddress.getAttributes().item(i).getNodeName();
		            if(SCUtil.isVoid(eCustomerAddnAddress.getAttribute(sAttribute))){
		            	eCustomerAddnAddress.removeAttribute(sAttribute);
		            }
		        }

				// An additional address with no criteria left is removed; the empty list element
				// remains.
				if(eCustomerAddnAddress.getAttributes().getLength() == 0){
					eCustomerAddnAddressList.removeChild(eCustomerAddnAddress);
				}
			}
		}

	}

	/**
	 * Adds a display address and a display credit card number to each customer
	 * in the output.
	 *
	 * @param outputEl
	 * @param mashupMetaData
	 * @param uiContext
	 */
	@Override
	public void massageAPIOutput(Element outputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(outputEl, mashupMetaData, uiContext);
		if (!SCUIUtils.isVoid(outputEl)) {

			// Every direct child of the output is treated as a customer.
			List<Element> customerList = SCXmlUtil.getChildrenList(outputEl);

			for (Element customer : customerList) {
				Element eCustomerContactList = SCXmlUtil.getChildElement(
						customer, "CustomerContactList");

				Element eCustomerContactFirstItem = SCXmlUtil
						.getFirstChildElement(eCustomerContactList);

				// Customers without a first contact get no display address but can still get a
				// card number.
				if (!SCUIUtils.isVoid(eCustomerContactFirstItem)) {
					Element eDisplayCustomerAddress = null;
					Element eDefaultShipToAddress = SCXmlUtil.getChildElement(
							eCustomerContactFirstItem, "DefaultShipToAddress");
					// Check for Default Shipping Address
					if(!SCUIUtils.isVoid(eDefaultShipToAddress)){
						if(!SCUIUtils.isVoid(SCXmlUtil.getChildElement(eDefaultShipToAddress, "PersonInfo"))){
							eDisplayCustomerAddress = SCXmlUtil.getChildElement(eDefaultShipToAddress, "PersonInfo");
						}
					}

					Element eDefaultBillToAddress = SCXmlUtil.getChildElement(
							eCustomerContactFirstItem, "DefaultBillToAddress");
					// Check for Default Billing Address

					if(SCUIUtils.isVoid(eDisplayCustomerAddress)&&!SCUIUtils.isVoid(eDefaultBillToAddress)){
						if(!SCUIUtils.isVoid(SCXmlUtil.getChildElement(eDefaultBillToAddress, "PersonInfo"))){
							eDisplayCustomerAddress = SCXmlUtil.getChildElement(eDefaultBillToAddress, "PersonInfo");
						}
					}
					// Otherwise fall back to the first additional address
					if(SCUIUtils.isVoid(eDisplayCustomerAddress)){
						Element eCustomerAdditionalAddressList = SCXmlUtil.getChildElement(
						eCustomerContactFirstItem, "CustomerAdditionalAddressList");
						if(!SCUIUtils.isVoid(eCustomerAdditionalAddressList)){
							if(!SCUIUtils.isVoid(SCXmlUtil.getFirstChildElement(eCustomerAdditionalAddressList))){
								// This can still be null when the first additional address has no
								// PersonInfo; the check below covers that.
								eDisplayCustomerAddress = SCXmlUtil.getChildElement(SCXmlUtil.getFirstChildElement(eCustomerAdditionalAddressList), "PersonInfo");
							}
						}
					}
					if(!SCUIUtils.isVoid(eDisplayCustomerAddress)){
						// The chosen PersonInfo goes under the customer, so the list row reads its
						// address from there.
						SCXmlUtil.importElement(customer, eDisplayCustomerAddress);
					}
				}
				/*
				 * Display the first credit card number found
				 */
				Element eCustomerPaymentMethodList = SCXmlUtil.getChildElement(customer, "CustomerPaymentMethodList");
				List<Element> customerPaymentMethodList = SCXmlUtil.getChildrenList(eCustomerPaymentMethodList);

				// The first credit card with a non-empty DisplayCreditCardNo wins; cards with an
				// empty number are skipped and the search goes on.
				for (Element customerPaymentMethod : customerPaymentMethodList) {
					String paymentTypeGroup = SCXmlUtil.getAttribute(customerPaymentMethod, "PaymentType");
					// Putting the constant first keeps a missing PaymentType from throwing.
					if("CREDIT_CARD".equals(paymentTypeGroup)){
						String displayCreditCardNo = SCXmlUtil.getAttribute(customerPaymentMethod, "DisplayCreditCardNo");
						if(!SCUIUtils.isVoid(displayCreditCardNo)){
							customer.setAttribute("DisplayCreditCardNo", displayCreditCardNo);
							break;
						}
					}
				}


			}
		}

	}
/**
 *This method will remove all empty elements and empty attributes from the given input element
 *@param eInputElem
 *@return eInputElem
 */
private Element removeEmptyElements(final Element eInputElem) {
        // Get the list of child elements and recursively walk
        final List<Element> aeChildElemList = SCXmlUtil.getChildrenList(eInputElem);
        for(int iCount = 0 ; iCount < aeChildElemList.size() ; iCount++){
            final Element eTempElem = aeChildElemList.get(iCount);
            for (int i = (eInputElem.getAttributes().getLength() - 1); i >= 0 ; i--) {
                final String sAttribute = eInputElem.getAttributes().item(i).getNodeName();
                if(SCUtil.isVoid(eInputElem.getAttribute(sAttribute))){
                    eInputElem.removeAttribute(sAttribute);
                }
            }
            if(eInputElem.getAttributes().getLength() == 0){
                eInputElem.getParentNode().removeChild(eInputElem);
            }
            removeEmptyElements(eTempElem);
         }
       return eInputElem;
    }
}
