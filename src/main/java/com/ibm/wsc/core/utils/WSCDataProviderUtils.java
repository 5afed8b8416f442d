/*
 * Resolves codes used by the store UI (payment types, common codes, units of measure, statuses,
 * carriers, departments, users, organizations, service slots) into descriptions by calling named
 * mashups through SCUIMashupHelper and keeping the results in static WSCSimpleCache maps. Each
 * public getter builds a string key, returns the cached value when the key is present, and
 * otherwise calls a populate step that queries the mashup and fills the cache before reading the
 * same key again. Most populate steps load every row the mashup returns, so one miss also warms
 * the cache for sibling codes of the same scope. The return and sales order document types are
 * held in plain static strings once found. All caches are static, so they are shared by every
 * caller in the JVM.
 */
package com.ibm.wsc.core.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Holds only static members; every lookup uses the caller's SCUIContext for the mashup call but
 * writes into the shared static caches.
 */
public class WSCDataProviderUtils {
    /**
     * Document types resolved once from the DocTypeDeter mashup; they stay null until a matching
     * row is found, so every call keeps querying until then.
     */
    private static String sReturnDocType = null;
    private static String sSalesDocType = null;

    /**
     * Each cache is created on first use by its getter; call the getter rather than reading the
     * field, because the field is null until then.
     */
    private static WSCSimpleCache<String, String> codeShortDescriptionMap;
    private static WSCSimpleCache<String, String> unitOfMeasureMap;
    private static WSCSimpleCache<String, String> statusDescriptionMap;
    private static WSCSimpleCache<String, String> scacDescriptionMap;
    private static WSCSimpleCache<String, String> departmentDescriptionMap;
    private static WSCSimpleCache<String, String> ruleMap;
 
    private static WSCSimpleCache<String, String> carrierServiceCodeMap;   
    private static WSCSimpleCache<String, String> organizationNameMap;
	 private static WSCSimpleCache<String, String> scacServiceMap;

    /**
     * Holds slot elements rather than strings, and may hold null for a slot key that was looked up
     * but not matched.
     */
    private static WSCSimpleCache<String, Element> serviceSlotGroupMap;
    private static WSCSimpleCache<String, String> usernameMap;

    /**
     * Clears only the common code, unit of measure, status and rule caches; the SCAC, department,
     * carrier, organization, user and slot caches keep their entries. Any exception thrown while
     * clearing is turned into a false return instead of being propagated.
     */
    public static boolean flushCache() {
        try {
            getCodeShortDescriptionMap().clear();
            getUnitOfMeasureMap().clear();
            getStatusDescriptionMap().clear();
            getRuleMap().clear();
      return  true;
        } catch (Exception e) {
          return false;
        }
    }

    /**
     * Shared by common code and payment type lookups, which keep their keys apart through the
     * document type and code type parts of the key.
     */
    private static WSCSimpleCache<String,String> getCodeShortDescriptionMap(){
		if(codeShortDescriptionMap  == null) {
			codeShortDescriptionMap = new WSCSimpleCache<String, String>(99999);
		}
		return codeShortDescriptionMap;
    }
	
    private static WSCSimpleCache<String,String> getUnitOfMeasureMap(){
		if(unitOfMeasureMap == null) {
			unitOfMeasureMap = new WSCSimpleCache<String,String>(2000);
		}
		return unitOfMeasureMap;
    }

    private static WSCSimpleCache<String,String> getStatusDescriptionMap(){
        if(statusDescriptionMap == null) {
            statusDescriptionMap = new WSCSimpleCache<String,String>(2000);
        }
        return statusDescriptionMap;
    }     

    private static WSCSimpleCache<String,String> getScacDescriptionMap(){
        if(scacDescriptionMap == null) {
            scacDescriptionMap = new WSCSimpleCache<String,String>(2000);
        }
        return scacDescriptionMap;
    }

    private static WSCSimpleCache<String,String> getDepartmentDescriptionMap(){
        if(departmentDescriptionMap == null) {
            departmentDescriptionMap = new WSCSimpleCache<String,String>(2000);
        }
        return departmentDescriptionMap;
    }   

    private static WSCSimpleCache<String,String> getRuleMap(){
        if(ruleMap == null) {
            ruleMap = new WSCSimpleCache<String,String>(2000);
        }
        return ruleMap;
    }
    
    private static WSCSimpleCache<String,String> getOrgNameMap(){
    	if (organizationNameMap  == null){
    		organizationNameMap = new WSCSimpleCache<String,String>(200);
    	}
    	return organizationNameMap;
    }

    private static WSCSimpleCache<String,String> getCarrierServiceCodeMap(){
    	if (carrierServiceCodeMap  == null){
    		carrierServiceCodeMap = new WSCSimpleCache<String,String>(2000);
    	}
    	return carrierServiceCodeMap;
    }

	private static WSCSimpleCache<String,String> getScacServiceCodeMap(){
    	if (scacServiceMap  == null){
    		scacServiceMap = new WSCSimpleCache<String,String>(2000);
    	}
    	return scacServiceMap;
    }

    // Key layout: [EnterpriseCode_][DocumentType_]CodeValue
    private static String getCodeKey(String sCodeValue, String sEnterpriseCode, String sDocumentType){
		// Example: value CASH, enterprise E1, document type 0001 gives E1_0001_CASH; with a void
		// enterprise it gives 0001_CASH, and with both void just CASH.
		String temp = sCodeValue;
 	    if(!SCUtil.isVoid(sDocumentType))
	    	temp = sDocumentType+"_"+temp;
	    
		if(!SCUtil.isVoid(sEnterpriseCode))
	    	temp = sEnterpriseCode + "_"+ temp;
		
		return temp;

    }
	
	/**
	 * Appends the code type last, so value C1, enterprise E1, document type 0001 and code type T
	 * gives E1_0001_C1_T; a void code type leaves the three-part key unchanged.
	 */
	private static String getCodeKey(String sCodeValue, String sEnterpriseCode, String sDocumentType, String sExtra){
		String temp = getCodeKey(sCodeValue, sEnterpriseCode, sDocumentType);
		if(!SCUtil.isVoid(sExtra)){
			temp = temp + "_" + sExtra;
		}
		
		return temp;
	}

   /**
    * Keys here and in the next helpers are plain concatenations with no separator, and a null part
    * is joined as the text null, e.g. EA, null, G gives EAnullG; lookups stay consistent because
    * the getter and the populate step build keys with the same helper.
    */
   private static String getUOMKey(String uom, String callingOrg, String itemGroupCode) {
        return uom + callingOrg + itemGroupCode;
   }

   private static String getStatusDescriptionKey(String status, String callingOrg, String processTypeKey) {
        return status + callingOrg + processTypeKey;
   }

   private static String getScacDescriptionKey(final String scac, final String callingOrg) {
       return scac + callingOrg;
   }

   private static String getDepartmentDescriptionKey(final String department, final String callingOrg){
       return department + callingOrg;
   }
   
   private static String getScacServiceDescriptionKey(final String scac, final String callingOrg){
	   return scac + callingOrg;
   }

    /**
     * Scans the DocTypeDeter rows for DocumentTypeName RETURN_ORDER and keeps its DocumentType in
     * the static field, so later calls skip the mashup.
     */
    public static String  getReturnOrderType(SCUIContext uiContext) {
        if(!SCUtil.isVoid(sReturnDocType))
            return sReturnDocType;
       // A void result leaves the static field as it was, so the method returns null and the next
       // call retries the mashup.
       Element list = getDocTypeDeter(uiContext);
            if(!SCUtil.isVoid(list)) {
                List eList = SCXmlUtil.getChildrenList(list);
                Iterator iterator = eList.iterator();
                for(;iterator.hasNext();) {
                Element eDocTypeDeter = (Element)iterator.next();
                if(SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"), "RETURN_ORDER")) {
                    sReturnDocType = eDocTypeDeter.getAttribute("DocumentType");
                    break;
                }
                }
            }
            return sReturnDocType;
    }
    
    
    /**
     * Same scan as the return order lookup but matching SALES_ORDER; the first matching row wins
     * because the loop breaks on it.
     */
    public static String  getSalesOrderType(SCUIContext uiContext) {
        if(!SCUtil.isVoid(sSalesDocType))
            return sSalesDocType;
       Element list = getDocTypeDeter(uiContext);
            if(!SCUtil.isVoid(list)) {
                List eList = SCXmlUtil.getChildrenList(list);
                Iterator iterator = eList.iterator();
                for(;iterator.hasNext();) {
                Element eDocTypeDeter = (Element)iterator.next();
                if(SCUtil.equals(eDocTypeDeter.getAttribute("DocumentTypeName"), "SALES_ORDER")) {
                    sSalesDocType = eDocTypeDeter.getAttribute("DocumentType");
                    break;
                }
                }
            }
            return sSalesDocType;
    }	

       /**
        * Requests the document types for the YCD module code; the wrapper exception is rethrown
        * unchanged, so mashup failures reach the caller.
        */
       public static Element getDocTypeDeter(SCUIContext uiContext) {
           Element eTemp = SCXmlUtil.createDocument("DocTypeDeter").getDocumentElement();
           eTemp.setAttribute("PCAModuleCode", "YCD");
           Element list;
           try {
               list = (Element)SCUIMashupHelper.invokeMashup("common_getDocumentType", eTemp, uiContext);
           }
           catch(APIManager.XMLExceptionWrapper e) {
               throw e;
           }
           return list;
        }
    	
	
 	/**
 	 * Loads every payment type the mashup returns for the enterprise, not just the requested one,
 	 * and keys each under the PAYMENT_TYPE document type part. The calling organization attribute
 	 * is set only when an enterprise code is given.
 	 */
 	private static void populatePaymenType(WSCSimpleCache<String, String> codes, SCUIContext context, String sEnterpriseCode, String sPaymentType)
	{
		
    	Element eInput  = SCXmlUtil.createDocument("PaymentType").getDocumentElement();
		if(!SCUtil.isVoid(sEnterpriseCode))
	    	eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode);
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getPaymentTypeListForStore", eInput, context);
        Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
        while(i.hasNext()) {
             Element eOrg = (Element)i.next();
             // Keyed with the same enterprise code passed in, so the key matches the one built by
             // getPaymentTypeDescription for the same arguments.
             codes.put(getCodeKey(eOrg.getAttribute("PaymentType"), sEnterpriseCode, "PAYMENT_TYPE"), eOrg.getAttribute("PaymentTypeDescription"));
        }
	}

	/**
	 * Queries UOM master rows for one UOM, organization and item group and caches each returned
	 * row under its own UOM with the requested organization and item group.
	 */
	private static void populateUOMDesc(SCUIContext context, String uom, String callingOrg,String itemGroupCode, WSCSimpleCache<String, String> mapDesc) {
        Element eInput = SCXmlUtil.createDocument("ItemUOMMaster").getDocumentElement();
        eInput.setAttribute("UnitOfMeasure",uom);
        eInput.setAttribute("CallingOrganizationCode", callingOrg);
        eInput.setAttribute("ItemGroupCode", itemGroupCode);
        Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getItemUOMMasterListForStore", eInput, context);
        Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
        while(i.hasNext()) {
            Element eUOM = (Element)i.next();
            mapDesc.put(getUOMKey(eUOM.getAttribute("UnitOfMeasure"), callingOrg, itemGroupCode), eUOM.getAttribute("Description"));
        }
    }
    
   /**
    * Caches each returned status under the requested organization and process type, so the result
    * serves later lookups of other statuses in that scope.
    */
   private static void populateStatusDescription(SCUIContext context, String status,String callingOrg, String processTypeKey, WSCSimpleCache<String, String> mapDesc) {
        Element eInput = SCXmlUtil.createDocument("Status").getDocumentElement();
        eInput.setAttribute("Status",status);
        eInput.setAttribute("CallingOrganizationCode", callingOrg);
        eInput.setAttribute("ProcessTypeKey", processTypeKey);
        Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getStatusListForStore", eInput, context);
        Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
        while(i.hasNext()) {
            Element statusEle = (Element)i.next();
            mapDesc.put(getStatusDescriptionKey(statusEle.getAttribute("Status"), callingOrg, processTypeKey), statusEle.getAttribute("Description"));
        }
    }    
    
      /**
       * Stores the ScacDesc of every SCAC row returned, keyed by SCAC followed by the calling
       * organization.
       */
      private static void populateScacDescription(SCUIContext context, String scac, String callingOrg, WSCSimpleCache<String, String> mapDesc) {
        Element eInput = SCXmlUtil.createDocument("Scac").getDocumentElement();
        eInput.setAttribute("Scac",scac);
        eInput.setAttribute("CallingOrganizationCode",callingOrg);
        Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getScacListForStore", eInput, context);
        Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
        while(i.hasNext()) {
            Element scacEle = (Element)i.next();
            mapDesc.put(getScacDescriptionKey(scacEle.getAttribute("Scac"),callingOrg), scacEle.getAttribute("ScacDesc"));
        }
    }
   
    /**
     * The department mashup takes the organization as OrganizationCode, not
     * CallingOrganizationCode; each row is cached by department code plus that organization under
     * its DepartmentName.
     */
    private static void populateDepartmentDescription(SCUIContext context, String department, String callingOrg, WSCSimpleCache<String, String> mapDesc) {
        Element eInput = SCXmlUtil.createDocument("Department").getDocumentElement();
        eInput.setAttribute("DepartmentCode",department);
        eInput.setAttribute("OrganizationCode",callingOrg);
        Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getDepartmentListForStore", eInput, context);
        Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
        while(i.hasNext()) {
            Element departmentEle = (Element)i.next();
            mapDesc.put(getDepartmentDescriptionKey(departmentEle.getAttribute("DepartmentCode"),callingOrg), departmentEle.getAttribute("DepartmentName"));
        }
    }


	
	/**
	 * Enterprise and document type are sent only when non-void, and the rows are keyed with the
	 * same void-skipping rule in getCodeKey, so an omitted filter gives a shorter key on both
	 * sides.
	 */
	private static void populateShortCode(WSCSimpleCache<String, String> codes, SCUIContext context, String sEnterpriseCode, String sDocumentType, String sCodeType)
	{
		
    	Element eInput  = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
		if(!SCUtil.isVoid(sEnterpriseCode))
	    	eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode);
		if(!SCUtil.isVoid(sDocumentType))
	    	eInput.setAttribute("DocumentType", sDocumentType);
	    	
		eInput.setAttribute("CodeType", sCodeType);
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getCommonCodeDescForValueForStore", eInput, context);
        Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
        while(i.hasNext()) {
                Element eOrg = (Element)i.next();
                // Example: CodeValue OPEN returned for enterprise E1, no document type and code
                // type STATUS is stored as E1_OPEN_STATUS.
                codes.put(getCodeKey(eOrg.getAttribute("CodeValue"), sEnterpriseCode, sDocumentType, sCodeType), eOrg.getAttribute("CodeShortDescription"));
        }
	}
	

	/**
	 * On a miss, loads the whole payment type list for the enterprise and then reads the key
	 * again; if the mashup did not return that payment type the result is null and the next call
	 * queries again.
	 */
	public static String getPaymentTypeDescription(SCUIContext context, String sPaymentType, String sEnterpriseCode)
    {
    	
		WSCSimpleCache<String, String> map = getCodeShortDescriptionMap();
		String codeKey = getCodeKey(sPaymentType, sEnterpriseCode, "PAYMENT_TYPE");
		// The null check on the map cannot fail after the getter, which always returns a created
		// cache.
		if ( map != null && map.containsKey(codeKey) )
			return (String)map.get(codeKey);

		populatePaymenType(map, context, sEnterpriseCode, sPaymentType);
		return (String)map.get(codeKey);
    }

	
	/**
	 * The code type goes last in the key, so the same code value under two code types is cached
	 * separately.
	 */
	public static String getCommonCodeShortDescription(SCUIContext context, String sCodeValue, String sCodeType, String sEnterpriseCode,String sDocumentType)
    {
		WSCSimpleCache<String,String> map = getCodeShortDescriptionMap();
		String codeKey = getCodeKey(sCodeValue, sEnterpriseCode, sDocumentType, sCodeType);
		if ( map != null && map.containsKey(codeKey) )
			return (String)map.get(codeKey);
		

		// Fills the cache with all codes of this type and scope, so a later lookup of another code
		// of the same type is served without a mashup call.
		populateShortCode(map, context, sEnterpriseCode, sDocumentType, sCodeType);
		return (String)map.get(codeKey);
    }

    /**
     * Reads the YCD_USE_TRANSACTIONAL_QUANTITY rule for the organization; example key for
     * organization S1 is S1_YCD_USE_TRANSACTIONAL_QUANTITY.
     */
    public static String getUOMDisplayRuleValue(SCUIContext context, String callingOrg) {
        WSCSimpleCache<String,String> map = getRuleMap();
        String key = callingOrg + "_YCD_USE_TRANSACTIONAL_QUANTITY";

        if (map.containsKey(key)) {
            return (String) map.get(key);
        }

        // The rule field name is fixed in the XML string and only the calling organization is
        // added to it.
        Element ruleInput = SCXmlUtil.createFromString("<Rules RuleSetFieldName=\"YCD_USE_TRANSACTIONAL_QUANTITY\" />").getDocumentElement();
        ruleInput.setAttribute("CallingOrganizationCode", callingOrg);
        Element ruleOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getRuleDetails", ruleInput, context);
        String ruleValue = SCXmlUtil.getXpathAttribute(ruleOutput, "@RuleSetValue");
        // Whatever RuleSetValue the XPath read yields is stored, and the cached value is returned
        // rather than the local.
        map.put(key, ruleValue);
        return (String) map.get(key);
    }   

    /**
     * Key is status, organization and process type joined; a miss queries with all three and then
     * rereads the key.
     */
    public static String getStatusDescriptionByStatus(SCUIContext context,String callingOrg, String status, String processTypeKey) {
            WSCSimpleCache<String,String> mapDesc = getStatusDescriptionMap();
                String key = getStatusDescriptionKey(status,callingOrg, processTypeKey);
            if(mapDesc.containsKey(key))
                return (String) mapDesc.get(key);
            populateStatusDescription(context, status, callingOrg, processTypeKey, mapDesc);
            return (String) mapDesc.get(key);
        }

    /**
     * Key is SCAC followed by organization; a SCAC missing from the mashup output stays uncached
     * and triggers a query on every call.
     */
    public static String getScacDescriptionByScac(SCUIContext context, String callingOrg, String scac) {
            WSCSimpleCache<String,String> mapDesc = getScacDescriptionMap();
                String key = getScacDescriptionKey(scac,callingOrg);
            if(mapDesc.containsKey(key))
                return (String) mapDesc.get(key);
            populateScacDescription(context, scac, callingOrg, mapDesc);
            return (String) mapDesc.get(key);
        }

   	/**
   	 * Uses the SCAC description cache, not the SCAC service cache, so SCAC-and-service entries and
   	 * plain SCAC entries share one map and the same key form.
   	 */
   	public static String getScacServiceDescriptionByScac(SCUIContext context, String callingOrg, String scacAndService){
				WSCSimpleCache<String,String> mapDesc = getScacDescriptionMap();
				String key = getScacServiceDescriptionKey(scacAndService,callingOrg);
				if(mapDesc.containsKey(key))
								return (String) mapDesc.get(key);
				populateScacServiceDescription(context, scacAndService, callingOrg, mapDesc);
				return (String) mapDesc.get(key);
		}

   /**
    * Caches each ScacAndServiceDesc under the returned ScacAndService value plus the calling
    * organization, matching the key the getter builds.
    */
   private static void populateScacServiceDescription(SCUIContext context, String scacAndService, String callingOrg, WSCSimpleCache<String, String> mapDesc) {
        Element eInput = SCXmlUtil.createDocument("ScacAndService").getDocumentElement();
        eInput.setAttribute("ScacAndService",scacAndService);
        eInput.setAttribute("CallingOrganizationCode",callingOrg);
        Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getScacServiceListForStore", eInput, context);
        Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
        while(i.hasNext()) {
            Element scacEle = (Element)i.next();
            mapDesc.put(getScacDescriptionKey(scacEle.getAttribute("ScacAndService"),callingOrg), scacEle.getAttribute("ScacAndServiceDesc"));
        }
    }

    /**
     * Key is department code followed by organization, the same form populateDepartmentDescription
     * writes.
     */
    public static String getDepartmentDescription(SCUIContext context, String callingOrg, String department) {
            WSCSimpleCache<String,String> mapDesc = getDepartmentDescriptionMap();
                String key = getDepartmentDescriptionKey(department,callingOrg);
            if(mapDesc.containsKey(key))
                return (String) mapDesc.get(key);
            populateDepartmentDescription(context, department, callingOrg, mapDesc);
            return (String) mapDesc.get(key);
        }

    /**
     * Key is UOM, organization and item group joined; the cache is shared with
     * getActualWeightUOMDescription and getUomDescription, whose keys use other forms.
     */
    public static String getUnitOfMeasureDescription(SCUIContext context,String uom, String callingOrg, String itemGroupCode) {
            WSCSimpleCache<String,String> mapDesc = getUnitOfMeasureMap();
                String key = getUOMKey(uom,callingOrg, itemGroupCode);
            if(mapDesc.containsKey(key))
                return (String) mapDesc.get(key);
            populateUOMDesc(context,uom,callingOrg, itemGroupCode, mapDesc);
            return (String) mapDesc.get(key);
    }

    /**
     * Returns a two-element array of UOM code and description. A cached hit returns the given UOM;
     * otherwise, including a void argument, it returns the locale's weight UOM, which may differ
     * from the one passed in.
     */
    public static String[] getActualWeightUOMDescription(SCUIContext context, String actualWeightUOM) {            
            WSCSimpleCache<String,String> mapDesc = getUnitOfMeasureMap();
            // The bare UOM code is the key here, with no organization or item group, matching what
            // populateActualWeightUOMDescription stores.
            if (!SCUIUtils.isVoid(actualWeightUOM) && mapDesc.containsKey(actualWeightUOM)){      
              String actualWeightUOMDescription = (String) mapDesc.get(actualWeightUOM);              
              String[] actualWeightUOMInfo = new String[2];
              actualWeightUOMInfo[0] = actualWeightUOM;
              actualWeightUOMInfo[1] = actualWeightUOMDescription;
              return actualWeightUOMInfo;
            }
              
              String[] actualWeightUOMInfo = populateActualWeightUOMDescription(context,mapDesc);      
              return actualWeightUOMInfo;                     
   }

   /**
    * Key form is CARRIER_ plus organization, underscore and service code, e.g. CARRIER_S1_FEDX; on
    * a miss every carrier service of the organization is loaded.
    */
   public static String getCarrierServiceDescription(SCUIContext context, String sCallingOrg, String sCarrierServiceCode)
   {
		WSCSimpleCache<String,String> map = getCarrierServiceCodeMap();
		if (!map.containsKey("CARRIER_"+sCallingOrg+"_" + sCarrierServiceCode))
		{
		Element eInput  = SCXmlUtil.createDocument("CarrierService").getDocumentElement();
		if(!SCUtil.isVoid(sCallingOrg))
    		eInput.setAttribute("CallingOrganizationCode", sCallingOrg);
		
    	Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getCarrierServiceListForStore", eInput, context);
        Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
        while(i.hasNext()) {
                Element eOrg = (Element)i.next();
            // Each returned service is cached under the requested organization, so one miss fills
            // the cache for that organization's whole list.
            map.put("CARRIER_"+sCallingOrg+ "_" + eOrg.getAttribute("CarrierServiceCode"), eOrg.getAttribute("CarrierServiceDesc"));
        }
		}
        return (String) map.get("CARRIER_"+sCallingOrg+ "_" + sCarrierServiceCode);
   }

   /**
    * Makes two mashup calls in sequence: the first Locale row gives the weight UOM, which is then
    * sent with UomType WEIGHT to fetch the first Uom row.
    */
   private static String[] populateActualWeightUOMDescription(SCUIContext context, WSCSimpleCache<String,String> mapDesc) {
              Element eInput = SCXmlUtil.createDocument("Locale").getDocumentElement();
              Element eOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getLocaleListForStore", eInput, context);   
              Element eLocale = SCXmlUtil.getChildElement(eOutput,"Locale");
              String weightUOM = SCXmlUtil.getAttribute(eLocale, "WeightUom");
              Element elInput = SCXmlUtil.createDocument("UomList").getDocumentElement();
              elInput.setAttribute("Uom", weightUOM);
              elInput.setAttribute("UomType", "WEIGHT");            
              Element elOutput = (Element)SCUIMashupHelper.invokeMashup("dataprovider_getUOMListForStore", elInput, context); 
              Element eUom = SCXmlUtil.getChildElement(elOutput,"Uom");
              String actualWeightUOM = SCXmlUtil.getAttribute(eUom, "Uom");                         
              String actualWeightUOMDescription = SCXmlUtil.getAttribute(eUom, "UomDescription");                           
              // Cached under the bare UOM code so the next getActualWeightUOMDescription call with
              // that code hits the cache.
              mapDesc.put(actualWeightUOM, actualWeightUOMDescription);                                                    
              String[] actualWeightUOMInfo = new String[2];
              actualWeightUOMInfo[0] = actualWeightUOM;
              actualWeightUOMInfo[1] = actualWeightUOMDescription;                                                        
              return actualWeightUOMInfo;
        }

   /**
    * Key is user ID followed by organization code; a miss queries the user hierarchy and rereads
    * the key.
    */
   public static String getUserNameById(SCUIContext context, String userId, String sOrgCode) {
            WSCSimpleCache<String,String> mapDesc = getUsernameMap();
            String key = getUserIdKey(userId,sOrgCode);
            
            if(mapDesc.containsKey(key))
                return (String) mapDesc.get(key);
            populateUsername(context, userId, sOrgCode, mapDesc);
            return (String) mapDesc.get(key);
        }

    private static void populateUsername(SCUIContext context, String userId, String sOrgCode, WSCSimpleCache<String, String> mapDesc) {
        Element eInput = SCXmlUtil.createDocument("User").getDocumentElement();
        eInput.setAttribute("DisplayUserID", userId);
        eInput.setAttribute("EnterpriseCode", sOrgCode);
        Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getUserHierarchyForStore", eInput, context);
        // Caches only when the output carries a Username, and keys by the returned DisplayUserID,
        // so a result whose ID differs from the one requested leaves the requested key uncached.
        if(eOutput != null && eOutput.hasAttribute("Username")) {
            mapDesc.put(getUserIdKey(eOutput.getAttribute("DisplayUserID"), sOrgCode), eOutput.getAttribute("Username"));
        }
    } 

    private static String getUserIdKey(String userId, String sOrgCode) {
        return userId + sOrgCode;
    }

    private static WSCSimpleCache<String,String> getUsernameMap(){
        if(usernameMap == null) {
            usernameMap = new WSCSimpleCache<String,String>(2000);
        }
        return usernameMap;
    }
    
	/**
	 * Keyed by organization code alone; all organizations returned by the mashup are cached, and a
	 * code not returned yields null and a new query next time.
	 */
	public static String getOrganizationName(SCUIContext context, String sCode) {
		WSCSimpleCache<String, String> mapOrg = getOrgNameMap();
		if (mapOrg.containsKey(sCode))
			return (String) mapOrg.get(sCode);
		Element eInput = SCXmlUtil.createDocument("Organization").getDocumentElement();
		eInput.setAttribute("OrganizationCode", sCode);
		Element eOutput = (Element) SCUIMashupHelper.invokeMashup("dataprovider_getOrganizationNameByCodeForStore",
				eInput, context);
		Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
		while (i.hasNext()) {
			Element eOrg = (Element) i.next();
			mapOrg.put(eOrg.getAttribute("OrganizationCode"), eOrg.getAttribute("OrganizationName"));
		}
		return (String) mapOrg.get(sCode);
	}

    /**
     * Picks the enterprise code by the root name of the API output first, and only when none of
     * those branches applies looks at the interesting element; returns null when nothing matches.
     */
    public static String getOrganizationCode(Element apiInput, Element apiOutput, Element interestingElement) {
        if (apiOutput.getNodeName().equals("Shipments")) {
            // For a Shipments list only the first Shipment child's EnterpriseCode is read.
            return SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(apiOutput, "Shipment"), "EnterpriseCode");
        } else if (apiOutput.getNodeName().equals("Shipment")) {
            return apiOutput.getAttribute("EnterpriseCode");
        } else if (apiOutput.getNodeName().equals("BarCode")) {
            return SCXmlUtil.getXpathAttribute(apiOutput, "//BarCode/Translations/Translation/ContextualInfo/@EnterpriseCode");
        } else if (apiOutput.getNodeName().equals("Order")) {
            return apiOutput.getAttribute("EnterpriseCode");
        } else if ((apiOutput.getNodeName().equals("OrderLineList"))&&(!SCUtil.isVoid(SCXmlUtil.getChildElement(apiOutput, "Order")))
                     && (!SCUtil.isVoid(SCXmlUtil.getChildElement(apiOutput, "Order").getAttribute("EnterpriseCode")))) {
            // This branch is taken only when the OrderLineList has an Order child with a non-void
            // EnterpriseCode; otherwise control falls through to the interesting element checks.
            return SCXmlUtil.getChildElement(apiOutput, "Order").getAttribute("EnterpriseCode");
        } else if (interestingElement.getNodeName().equals("OrderLine")) {
            // For an OrderLine the code comes from its Order child element.
            return SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(interestingElement, "Order"), "EnterpriseCode");
        } else if (interestingElement.getNodeName().equals("Shipment")) {

            return interestingElement.getAttribute("EnterpriseCode");
        } else {
            return null;
        }
    }
    /**
     * Key is UOM type, underscore and UOM, e.g. WEIGHT_LB; on a miss each returned row is cached
     * under its own type and UOM.
     */
    public static String getUomDescription(SCUIContext context, String sUnitOfMeasure, String sUomType)
    
    {
            WSCSimpleCache<String, String> map = getUnitOfMeasureMap();
            if (!map.containsKey(sUomType + "_" + sUnitOfMeasure))
            {
                    Element eInput = SCXmlUtil.createDocument("Uom").getDocumentElement();
                    // Void arguments leave the filter attribute out, so the mashup may return a
                    // wider list, all of which is cached.
                    if(!SCUtil.isVoid(sUomType))
                eInput.setAttribute("UomType", sUomType);
                    if(!SCUtil.isVoid(sUnitOfMeasure))
                eInput.setAttribute("Uom", sUnitOfMeasure);
                
                    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("WSCdataprovider_getUOMList", eInput, context);
           Iterator i = SCXmlUtil.getChildrenList(eOutput).iterator();
           while(i.hasNext()) {
                    Element eOrg = (Element)i.next();
                map.put(eOrg.getAttribute("UomType")+"_"+eOrg.getAttribute("Uom"), eOrg.getAttribute("UomDescription"));
           }    
            }
            return (String) map.get(sUomType + "_" + sUnitOfMeasure);
    }
    /**
     * Not cached: each call with a non-void node key invokes the organization details mashup; a
     * void key returns the empty string without a call.
     */
    public static String getNodeBusinessCalendarKey(SCUIContext context, String nodeKey) {
            String businessCalendarKey = "";
            if (!SCUIUtils.isVoid(nodeKey)) {
                    Element eOrganization = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
                    eOrganization.setAttribute("OrganizationKey", nodeKey);
                    Element eOrganizationDetails = (Element) SCUIMashupHelper.invokeMashup(
                                    "store.views.appointments.in-store.getOrganizationDetails", eOrganization, context);
                    businessCalendarKey = eOrganizationDetails.getAttribute("BusinessCalendarKey");
            }
            return businessCalendarKey;
    }   
    private static WSCSimpleCache<String, Element> getServiceSlotGroupMap() {
    	if (serviceSlotGroupMap==null){
    		serviceSlotGroupMap = new WSCSimpleCache<String, Element>(2000);
    	}
    	return serviceSlotGroupMap;
    }
    
    /**
     * Builds a ServiceSlotGroup request holding one ServiceSlot with the given key, then stores
     * the matched slot, or null, under that key.
     */
    private static void populateServiceSlotGroup(WSCSimpleCache<String, Element> map, SCUIContext context,String parentSlotKey) {
    	Element parentSlotData=null;
		
		// A void slot key skips the mashup, so null is cached under that key.
		if (!SCUIUtils.isVoid(parentSlotKey)) {
			        
    	Element eServiceSlotGroup = SCXmlUtil.createDocument("ServiceSlotGroup").getDocumentElement();
		Element eServiceSlotList = eServiceSlotGroup.getOwnerDocument().createElement("ServiceSlotList");
		eServiceSlotGroup.appendChild(eServiceSlotList);
		Element eServiceSlot = eServiceSlotGroup.getOwnerDocument().createElement("ServiceSlot");
		eServiceSlotList.appendChild(eServiceSlot);
		eServiceSlot.setAttribute("ServiceSlotKey", parentSlotKey);
		Element eServiceSlotDetails = (Element) SCUIMashupHelper.invokeMashup("store.getSlotGroupData", eServiceSlotGroup,																							context);
		
		parentSlotData=getParentSlotData(eServiceSlotDetails,parentSlotKey);
		
        
		}
		// The put happens even when no slot matched, so later lookups of that key return null from
		// the cache without calling the mashup again.
		map.put(parentSlotKey,parentSlotData);
    }
    
    /**
     * Returns the cached slot element for the key, populating the cache on the first request.
     */
    public static Element getParentSlotDescription(SCUIContext context,String parentSlotKey){
    	WSCSimpleCache<String, Element> map = getServiceSlotGroupMap();
		if ( map != null && map.containsKey(parentSlotKey) )
			return (Element)map.get(parentSlotKey);

		populateServiceSlotGroup(map, context, parentSlotKey);
		return (Element)map.get(parentSlotKey);
    }
    
    // Returns a shallow copy of the matching slot, or null if none matches
    private static Element getParentSlotData(Element eServiceSlotDetails,String parentSlotKey){
    	// Reads ServiceSlotGroup, then ServiceSlotList from the response and compares each slot's
    	// ServiceSlotKey with the requested key.
    	Element parentSlotData=null;
    	if(!SCUIUtils.isVoid(eServiceSlotDetails)){
		Element serviceSlotGroup =SCXmlUtil.getChildElement(eServiceSlotDetails, "ServiceSlotGroup");
		Element serviceSlotList = SCXmlUtil.getChildElement(serviceSlotGroup, "ServiceSlotList");
		Iterator<Element> childrenList = SCXmlUtil.getChildrenList(serviceSlotList).iterator();
		
		while (childrenList.hasNext()) {
			Element eSlot = childrenList.next();
			
			// The loop does not break, so when several slots share the key the last one is
			// returned.
			if(eSlot.getAttribute("ServiceSlotKey").equals(parentSlotKey)){
				parentSlotData=	(Element) eSlot.cloneNode(false);
			}
	}
			
    	}
	return parentSlotData;
    
    }
}
