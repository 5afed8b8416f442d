package com.ibm.wsc.shipment.batchpick.rules;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.utils.SCUIWizardUtils;
import com.sterlingcommerce.ui.web.platform.wizard.ISCUIWizardRule;
import com.sterlingcommerce.ui.web.platform.wizard.SCUIWizardRuleContext;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * This class implements rule to determine next landing page in wizard for a
 * particular Batch
 */
public class BatchPickupFirstPageWizardRule implements ISCUIWizardRule {

	Logger logger = SCUILoggerHelper
			.getLogger(BatchPickupFirstPageWizardRule.class.getName());

	
	public String execute(SCUIWizardRuleContext wizardRuleContext,
			SCUIContext uiContext) {
		
		Element elemInput = (Element) uiContext.getRequest().getAttribute(
				"scControllerInput");
		
		String batchStatus=null, batchType = null;
		Element batchDetailsEle = null;
		String assignToLoginId="N";
		
		//Default page for batch for which the rule is executing. 
		//Used if the wizard is launched for a batch whose type and
		//status match no landing page below
		String wizardLandingPage="InvalidBatch";
		
		if (!SCUIUtils.isVoid(elemInput)) {
			batchStatus = elemInput
					.getAttribute("Status");
			// Only the exact value "Y" triggers assignment. An absent attribute reads as empty, so
			// the batch is not assigned.
			assignToLoginId=elemInput.getAttribute("AssignToLoginId");
		}
		//If Batch is new, we create the batch and get its batch details
		if(SCUIUtils.equals(batchStatus, "1000"))
		{
			// Reached only with a non-void input, since the status "1000" can only come from the
			// input. Any create failure returns here, before the page mapping and before the batch
			// can be assigned.
			batchDetailsEle = createStoreBatch(elemInput, uiContext);
			if(SCUIUtils.isVoid(batchDetailsEle) 
					|| batchDetailsEle.hasAttribute("FailureMessage"))
			{
				logger.info("Either createStoreBatch API has thrown error or Batch is not created.");
				return wizardLandingPage;
			}
			else
			{
				Element storeBatchEle = SCXmlUtil.createDocument(
						"StoreBatch")
						.getDocumentElement();
				storeBatchEle.setAttribute("StoreBatchKey",
						batchDetailsEle.getAttribute("StoreBatchKey"));
				
				//Set the StoreBatchKey as ControllerInput
				SCUIWizardUtils.setWizardControllerInput(uiContext, storeBatchEle);
				batchType=batchDetailsEle.getAttribute("BatchType");
				batchStatus=batchDetailsEle.getAttribute("Status");
			}
		}
		//If the Batch is any other Status, just get its batch details
		else
		{
			// A void input or a missing StoreBatchKey yields null details here, so the page stays
			// "InvalidBatch".
			batchDetailsEle = getStoreBatchDetails(elemInput,
					uiContext);
			if (!SCUIUtils.isVoid(batchDetailsEle)) {
				batchType = batchDetailsEle
						.getAttribute("BatchType");
				batchStatus = batchDetailsEle
						.getAttribute("Status");
				//Batches in status 9000 or 3000 land on the Invalid Batch message.
				if (SCUIUtils.equals(batchStatus,
						"9000") || SCUIUtils.equals(batchStatus,"3000")) {
					wizardLandingPage="InvalidBatch";
				}
			}
		}
		logger.debug("batchType:-"+batchType);
		logger.debug("batchStatus:-"+batchStatus);
		
		// Only the 2000 and 1100 statuses of the two sort types map to a page. Any other type or
		// status, or missing details, keeps "InvalidBatch".
		if (SCUIUtils.equals(batchType, "SORT_WHILE_PICK")) {
			if (SCUIUtils.equals(batchStatus,
					"2000"))
				wizardLandingPage = "StagingWhilePick";
			else if (SCUIUtils.equals(batchStatus,
					"1100"))
				wizardLandingPage = "ProductScanWhilePick";
		} else if (SCUIUtils.equals(batchType, "SORT_AFTER_PICK")) {
			if (SCUIUtils.equals(batchStatus,
					"2000"))
				wizardLandingPage = "StagingAfterPick";
			else if (SCUIUtils.equals(batchStatus,
					"1100"))
				wizardLandingPage = "ProductScanAfterPick";
		}
		if(SCUIUtils.equals(assignToLoginId, "Y"))
		{
			// A batch is assigned only when a real landing page was found. The controller input
			// holds the batch's key: the request's, or that of the batch just created.
			if(!SCUIUtils.equals(wizardLandingPage, "InvalidBatch"))
				assignBatchToLoginUserId((Element) uiContext.getRequest().getAttribute("scControllerInput"),uiContext);
		}
		logger.debug("Returning wizard landing page:-"+wizardLandingPage);
		return wizardLandingPage;
	}
	
	/*
	 * This will get the batch details for a existing batch
	 */
	private Element getStoreBatchDetails(Element elemInput, SCUIContext uiContext) {
		
		Element batchDetailsEle= null;
		Element apiInputEle = SCXmlUtil.createDocument(
				"StoreBatch").getDocumentElement();
		// Without a StoreBatchKey the mashup is never called and null is returned.
		if (!SCUIUtils.isVoid(elemInput) 
				&& !SCUIUtils.isVoid(elemInput
								.getAttribute("StoreBatchKey"))) {
			apiInputEle
					.setAttribute("StoreBatchKey",
							elemInput
									.getAttribute("StoreBatchKey"));
		
		batchDetailsEle = (Element) SCUIMashupHelper
				.invokeMashup("batchPickup_getBatchDetails", apiInputEle,
						uiContext);
		}
		return batchDetailsEle;
	}
	
	/*
	 * This will create a new batch and return the batch details in output
	 */
	private Element createStoreBatch(Element elemInput,
			SCUIContext uiContext) {
		
		// Only the ShipmentLines and StoreBatchConfigList children of the input are sent to create
		// the batch.
		Element createStoreBatchInputEle = SCXmlUtil.createDocument(
				"StoreBatch").getDocumentElement();
		SCXmlUtil.importElement(createStoreBatchInputEle, SCXmlUtil
				.getChildElement(elemInput,
						"ShipmentLines"));
		SCXmlUtil
				.importElement(createStoreBatchInputEle, SCXmlUtil
						.getChildElement(elemInput,
								"StoreBatchConfigList"));
		Element output=null;
		try {
		output= (Element) SCUIMashupHelper
				.invokeMashup("batchPickup_createStoreBatch",
						createStoreBatchInputEle, uiContext);
		}
		catch (APIManager.XMLExceptionWrapper e) {
			if(logger.isDebugEnabled())
				logger.debug("Error while creating batch : " + e.getMessage());
			}
		return output;
	}
	
	private void assignBatchToLoginUserId(Element elemInput,SCUIContext uiContext)
	{
		Element storeBatchEle = SCXmlUtil.createDocument(
				"StoreBatch")
				.getDocumentElement();
		storeBatchEle.setAttribute("StoreBatchKey",
				elemInput.getAttribute("StoreBatchKey"));
		SCUIMashupHelper.invokeMashup(
				"batchPickup_assignBatchToLoginUserId",
				storeBatchEle, uiContext);
	}
}
