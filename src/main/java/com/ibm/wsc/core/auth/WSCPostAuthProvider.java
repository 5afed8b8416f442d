/*
 * Runs after a user signs in and decides whether the login may go on for the requested store,
 * filling the HTTP session with the store context the UI needs. It checks a permission, records
 * the requested enterprise in a long-lived cookie, and copies the request parameters into the
 * session. It then validates the requested ship node against the user's own node, the user
 * hierarchy, or the user's team access, and builds a Store element from organization, locale and
 * document-type lookups. Most rejections go through createFailureResponseAndSetErrorAttrs, which
 * marks the shared security response as failed and echoes the requested values back for the login
 * page. On success it also loads pagination sizes from a JSON resource into the session.
 */
package com.ibm.wsc.core.auth;

import com.ibm.wsc.core.utils.WSCSessionUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Post-authentication extension for the UI framework; its init and sessionDestroyed hooks do
 * nothing, so all work happens inside postAuthenticate.
 */
public class WSCPostAuthProvider implements ISCUIPostAuthenticationProvider {
	
	/**
	 * Used only by loadPageSizes to log read and close errors.
	 */
	private static YFCLogCategory logger = YFCLogCategory.instance(WSCPostAuthProvider.class);
	
	
	@Override
	public void init() {
		
	}
	
	@Override
	public SCUISecurityResponse postAuthenticate(SCUIContext uiContext) {
		
		  // The framework is expected to have stored the response under this request attribute; a
		  // null here would throw on the first setReturnStatus call.
		  SCUISecurityResponse response = (SCUISecurityResponse)uiContext.getRequest().getAttribute("SCUI_SECURITY_RESPONSE"); 
		  String sPermission = "WSCSYS00001"; 
		  // The permission check comes first, so a user without it is rejected before any cookie
		  // or session attribute is written.
		  if (!SCUIAuthorizationHelper.hasPermission(uiContext, sPermission)) 
		  { 
			  response.setReturnStatus(false); 
			  response.setErrorMessage("login_failed_authorization_error");
			  String loginPage = SCUIPlatformUtils.getLoginPage(uiContext); 
			  if (!SCUIUtils.isVoid(loginPage)) {
				  response.setForwardURL(loginPage); 
			  }
			  // Unlike the failure helper, this path sets only the error message and does not echo
			  // the store, locale or enterprise values back.
			  uiContext.getRequest().setAttribute("ERROR_MESSAGE","login_failed_authorization_error");
			  return(response); 
		  }
		 
		//get enterprisecode from login screen and add it to cookie to retrieve it whenever user relogs
		response.setReturnStatus(true); 
		String sEnterpriseCode = uiContext.getRequest().getParameter("EnterpriseCode");
		if(!SCUIUtils.isVoid(sEnterpriseCode)) {
		    Cookie cookie = new Cookie("IWSCLoginEnterpriseCode", uiContext.getRequest().getParameter("EnterpriseCode"));
			// 31536000 seconds is 365 × 86400, so the cookie lasts one year.
			cookie.setMaxAge(31536000);
			uiContext.getResponse().addCookie(cookie);
		}

	    // ensureNotNull turns missing parameters into "", so the equals checks and attributes
	    // below never see null; embedded and landingpage are not normalized and may be null.
	    String reqLocaleCode = ensureNotNull(uiContext.getRequest().getParameter("StoreLocaleCode"));
	    String reqShipNode = ensureNotNull(uiContext.getRequest().getParameter("StoreId"));
	    String reqEnterpriseCode = ensureNotNull(uiContext.getRequest().getParameter("EnterpriseCode"));	    
	    String embedded = uiContext.getRequest().getParameter("embedded");
	    String landingpage  = uiContext.getRequest().getParameter("landingpage");
	    // These values are written before any validation, so they stay in the session even when
	    // the login is rejected further down.
	    uiContext.getSession().setAttribute("EnterpriseCode",reqEnterpriseCode);
	    uiContext.getSession().setAttribute("StoreId", reqShipNode);
	    uiContext.getSession().setAttribute("StoreLocaleCode", reqLocaleCode);
	    uiContext.getSession().setAttribute("embedded", embedded);
	    uiContext.getSession().setAttribute("landingpage", landingpage);

		//Start authorization on selected store
		YFCElement eUser = (YFCElement)WSCSessionUtils.getObjFromSession(uiContext.getSession(),"CurrentUser");
		YFCElement eCurrentOrg = (YFCElement) WSCSessionUtils.getObjFromSession(
				uiContext.getSession(), "CurrentOrganization");
		// A null CurrentUser in the session would throw here, since eUser is dereferenced without
		// a check.
		boolean isUserAssignedtoShipNode   = !SCUIUtils.isVoid(eUser.getAttribute("ShipNode"));
		boolean isReqShipNodePresent = !SCUIUtils.isVoid(reqShipNode);
		boolean reqShipNodeValid = false;
		int shipNodeCount = 0;
		if (isUserAssignedtoShipNode && isReqShipNodePresent) {
			// Fast path: a requested node equal to the user's assigned node is valid without
			// looking at the hierarchy.
			if (reqShipNode.equals(eUser.getAttribute("ShipNode"))) {
				reqShipNodeValid = true;
			}
		}
		// Resolution order is user EnterpriseCode, then the organization's PrimaryEnterpriseKey,
		// then the requested code; for example user "A", primary "B" and request "" give "B",
		// while request "C" gives "C".
		String enterpriseCode = eUser.getAttribute("EnterpriseCode");
		String customerMasterOrgCode = "";
		  
		Element orgDetailsInput = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
		// The lookup passes the user's OrganizationKey as OrganizationCode.
		orgDetailsInput.setAttribute("OrganizationCode", eUser.getAttribute("OrganizationKey"));
		Element orgDetailsOutput = null;
		try{
			orgDetailsOutput = (Element) SCUIMashupHelper
					.invokeMashup("currentUser_getOrganizationDetails",
							orgDetailsInput, uiContext);
			enterpriseCode = orgDetailsOutput.getAttribute("PrimaryEnterpriseKey");
		}catch(Exception e){
			// A failed organization lookup is reported with the same not-present message used for
			// a missing ship node.
			response = this.createFailureResponseAndSetErrorAttrs (response, uiContext, "login_failed_shipnode_not_present_authorization_error", reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}
		
		if(!SCUIUtils.isVoid(reqEnterpriseCode)){
			enterpriseCode = reqEnterpriseCode;
		}
		// validating user belongs to shipnode
		Element userHierarchyInput = YFCDocument.createDocument("User")
				.getDocument().getDocumentElement();
		userHierarchyInput.setAttribute("Loginid", eUser.getAttribute("Loginid"));
		Element userHierarchyOutput = null;
		try {
			userHierarchyOutput = (Element) SCUIMashupHelper
					.invokeMashup("currentUser_getUserHierarchyForShipNodeList",
							userHierarchyInput, uiContext);

		} catch (Exception e) {
			response = this.createFailureResponseAndSetErrorAttrs (response, uiContext, "login_failed_shipnode_or_team_configuration_error", reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}

		
		// Hierarchy matching runs only when a node was requested and the fast path did not already
		// accept it.
		if (isReqShipNodePresent && userHierarchyOutput!=null) {
			if (!reqShipNodeValid) {
				NodeList shipnodes = userHierarchyOutput
						.getElementsByTagName("ShipNode");
				// The count is kept so the team fallback below runs only when the hierarchy lists
				// no ship nodes at all.
				shipNodeCount = shipnodes.getLength();

				for (int i = 0; i < shipnodes.getLength(); i++) {
					Element shipnode = (Element) shipnodes.item(i);
					if (reqShipNode.equals(shipnode.getAttribute("ShipNode"))) {
						reqShipNodeValid = true;
						break;
					}
				}
				//For users with Team access
				//Check if shipnode is assigned to team or for dynamic node list based on org if node belongs to same org
				if(shipNodeCount == 0 && !reqShipNodeValid && !SCUIUtils.isVoid(eUser.getAttribute("DataSecurityGroupId"))){
					//get team details from the team id. 
					Element teamDetails_input = YFCDocument.createDocument("Team").getDocument().getDocumentElement();
					// The user's DataSecurityGroupId is used as the team id.
					teamDetails_input.setAttribute("TeamId",eUser.getAttribute("DataSecurityGroupId"));
					String userOrgCode = eUser.getAttribute("OrganizationKey");
					
					// This call and the ship-node-list call below are outside any try block, so an
					// exception from them leaves postAuthenticate instead of producing a failure
					// response.
					Element teamDetails_output = (Element) SCUIMashupHelper
							.invokeMashup("userlogin_getTeamDetails",teamDetails_input,uiContext);
					
					//check ShipNodeAccessMode in team details
					if("01".equals(teamDetails_output.getAttribute("ShipNodeAccessMode"))){
						//get shipnode list owned by the enterprise for manual team access
						Element nodeListInput = YFCDocument.createDocument("ShipNode")
								.getDocument().getDocumentElement();
						// The list is filtered by the requested node and owned by enterpriseCode,
						// which by now holds the requested or derived enterprise.
						nodeListInput.setAttribute("ShipNode", reqShipNode);
						Element eOwnerOrg = SCXmlUtil.createChild(nodeListInput, "OwnerOrganization");
						eOwnerOrg.setAttribute("OrganizationCode", enterpriseCode);
						Element nodeList_output = (Element) SCUIMashupHelper.invokeMashup("userlogin_getShipNodeList",
								nodeListInput, uiContext);

						shipnodes = null;
						shipnodes = nodeList_output
								.getElementsByTagName("ShipNode");

						for (int i = 0; i < shipnodes.getLength(); i++) {
							Element shipnode = (Element) shipnodes.item(i);
							if (reqShipNode.equals(shipnode.getAttribute("ShipNode"))) {
								reqShipNodeValid = true;
								break;
							}
						}
					} else if("02".equals(teamDetails_output.getAttribute("ShipNodeAccessMode"))){
						//check if shipnode org belongs to same org as user assigned
						if(userOrgCode.equals(reqShipNode)){
							reqShipNodeValid = true;
						}
					}
				}
			}
		}
		
		// This runs before the ship node checks below, so IBMid credentials are set even for
		// logins that are rejected afterwards.
		setIBMIDCredentials(uiContext);
		if(userHierarchyOutput != null){
			Element contactPersonInfo = SCXmlUtil.getChildElement(
					userHierarchyOutput, "ContactPersonInfo", true);
			String emailAddress =  contactPersonInfo.getAttribute("EMailID");
			// A void email is stored as "" rather than null.
			if(SCUIUtils.isVoid(emailAddress)){
				emailAddress = "";
			}
			WSCSessionUtils.setObjInSession(uiContext.getSession(), "EmailID", emailAddress);	
			WSCSessionUtils.setObjInSession(uiContext.getSession(), "UserContact", contactPersonInfo);

		}
		
		// A requested node that none of the checks above accepted rejects the login.
		if (isReqShipNodePresent && !reqShipNodeValid) {
			response = this.createFailureResponseAndSetErrorAttrs (response, uiContext, "login_failed_shipnode_authorization_error", reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}
		// A user with no assigned node who also requested none has no store to work in.
		if (!isUserAssignedtoShipNode && !isReqShipNodePresent) {
			response = this.createFailureResponseAndSetErrorAttrs (response, uiContext, "login_failed_shipnode_not_present_authorization_error", reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}
		//populate currentstore in session

		String localeCode = !SCUIUtils.isVoid(reqLocaleCode)?reqLocaleCode: eUser.getAttribute("Localecode");
		localeCode = !SCUIUtils.isVoid(localeCode)?localeCode: eCurrentOrg.getAttribute("LocaleCode");
		String shipNode =  !SCUIUtils.isVoid(reqShipNode)?reqShipNode: eUser.getAttribute("ShipNode");
		
		// eUser is changed in place and written back to the session as CurrentUser only on the
		// success path.
		eUser.setAttribute("ShipNode", shipNode);
		eUser.setAttribute("Localecode", localeCode);
		SCUIPlatformUtils.changeLocaleForUser(uiContext, localeCode);
			
		Element storeDetailsInput = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
		// The store is looked up as an organization whose code equals the chosen ship node.
		storeDetailsInput.setAttribute("OrganizationCode", shipNode);
		Element storeDetailsOutput = null;
		Element shipNodeAddress = null;
		String storeName = "";
		String storeBillingAddressKey = "";
		String storeEnterpriseCode = "";

		try {
			storeDetailsOutput = (Element) SCUIMashupHelper
					.invokeMashup("currentUser_getStoreDetails",
							storeDetailsInput, uiContext);
			storeName=storeDetailsOutput.getAttribute("OrganizationName");
			storeBillingAddressKey=storeDetailsOutput.getAttribute("BillingAddressKey");
			storeEnterpriseCode= storeDetailsOutput.getAttribute("PrimaryEnterpriseKey");
			Element eNode = SCXmlUtil.getChildElement(
					storeDetailsOutput, "Node");
			// Without a Node child, shipNodeAddress stays null and the login fails later with the
			// invalid-address message.
			if (!SCUIUtils.isVoid(eNode)) {
				shipNodeAddress = SCXmlUtil.getChildElement(eNode,
						"ShipNodePersonInfo");
			}
			
		} catch (Exception e) {
			response = this.createFailureResponseAndSetErrorAttrs (response, uiContext, "login_failed_shipnode_not_present_authorization_error", reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}
		
		//Get customer master org code of the store's enterprise
		
		if(!SCUIUtils.isVoid(storeEnterpriseCode)){
			Element inputForEnterpriseDetails = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
			inputForEnterpriseDetails.setAttribute("OrganizationCode",storeEnterpriseCode);
			Element entDetailsOutput = (Element) SCUIMashupHelper.invokeMashup(
					"currentUser_getOrganizationDetails", inputForEnterpriseDetails,
					uiContext);
			customerMasterOrgCode = entDetailsOutput.getAttribute("CustomerMasterOrganizationCode");
		}
		//Get TimeZone in order to set store Time Zone 
		Element inputLocaleCode = YFCDocument.createDocument("Locale").getDocument().getDocumentElement();
		// The time zone comes from the store's own LocaleCode, not from the localeCode chosen for
		// the user above.
		inputLocaleCode.setAttribute("Localecode",storeDetailsOutput.getAttribute("LocaleCode"));
		Element localeCodeOutput = (Element) SCUIMashupHelper.invokeMashup(
				"ISA_getLocaleList", inputLocaleCode,
				uiContext);
		// Only the first Locale child is read; if the list has none, localeListElement is null and
		// the next line throws.
		Element localeListElement = SCXmlUtil.getChildElement(localeCodeOutput,"Locale");
		String localeTimeZone = localeListElement.getAttribute("Timezone");
		
		YFCElement eStore = YFCDocument.createDocument("Store").getDocumentElement();
		eStore.setAttribute("ShipNode", shipNode);
		eStore.setAttribute("LocaleCode", localeCode);
		eStore.setAttribute("LocaleTimeZone", localeTimeZone);
		eStore.setAttribute("EnterpriseCode", enterpriseCode);
		eStore.setAttribute("StoreEnterpriseCode", storeEnterpriseCode);
		// StoreLocaleCode takes the current organization's locale, while LocaleCode holds the
		// user's chosen locale.
		eStore.setAttribute("StoreLocaleCode", eCurrentOrg.getAttribute("LocaleCode"));
		eStore.setAttribute("StoreName", storeName);
		eStore.setAttribute("BillingAddressKey", storeBillingAddressKey);
		eStore.setAttribute("CustomerMasterOrganizationCode", customerMasterOrgCode);
		eStore.setAttribute("BusinessCalendarKey", storeDetailsOutput.getAttribute("BusinessCalendarKey"));
		eStore.setAttribute("CapacityOrganizationCode", storeDetailsOutput.getAttribute("CapacityOrganizationCode"));
		if (!SCUIUtils.isVoid(shipNodeAddress)) {
			// The address is imported under the Store root element, which is eStore itself.
			SCXmlUtil.importElement(eStore.getOwnerDocument().getDocument().getDocumentElement(), shipNodeAddress);
		} else {
			// A store without a ship node address is rejected, even though every earlier check
			// passed.
			response = this.createFailureResponseAndSetErrorAttrs (response, uiContext, "login_failed_shipnode_invalid_address", reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;

		}
		
		
		Element getDocumentType = SCXmlUtil.createDocument("DocTypeDeter").getDocumentElement();
		Element getDocumentTypeOutput = (Element) SCUIMashupHelper.invokeMashup("common_getDocumentType",getDocumentType,uiContext);
		Iterator<Element> iterator = SCXmlUtil.getChildren(getDocumentTypeOutput);
		// If several entries share a document type name, the last one read sets the attribute.
		while(iterator.hasNext()){
			Element eDocTypeDeter = iterator.next();
			String sDocumentTypeName = eDocTypeDeter.getAttribute("DocumentTypeName");
			if("SALES_ORDER".equals(sDocumentTypeName)) {
				eStore.setAttribute("SalesOrderDocType", eDocTypeDeter.getAttribute("DocumentType"));
			}else if("RETURN_ORDER".equals(sDocumentTypeName)) {
				eStore.setAttribute("ReturnOrderDocType",eDocTypeDeter.getAttribute("DocumentType") );
			}
		}
		
		// Session writes happen only after every check has passed, so a rejected login never
		// leaves a partial CurrentStore.
		WSCSessionUtils.setObjInSession(uiContext.getSession(),"DocumentTypes",getDocumentTypeOutput);
		WSCSessionUtils.setObjInSession(uiContext.getSession(),"CurrentStore",eStore);
		WSCSessionUtils.setObjInSession(uiContext.getSession(),"CurrentShipNode", shipNode);
		WSCSessionUtils.setObjInSession(uiContext.getSession(),"CurrentLocale", localeCode);
		WSCSessionUtils.setObjInSession(uiContext.getSession(),"CurrentShipNodeName", storeName);
		WSCSessionUtils.setObjInSession(uiContext.getSession(),"CurrentUser",eUser);
		// Pagination sizes are loaded last and only on the success path.
		loadPageSizes(uiContext);
	
		return response; 
	}
	

	/**
	 * Reads the pagination JSON through the extended path, converts it to XML, and builds two maps
	 * from each child element's name to its PageSize and PageSizeMobile values.
	 */
	private void loadPageSizes (SCUIContext uiContext){
		String pageSizefilePath =  SCUIUtils.getExtendedPath(uiContext,"/wsc/common/pagination/PaginationSize.json"); 
		BufferedReader br = null;
		StringBuffer pageSizeList = new StringBuffer();
		try {

			String s = null;
			InputStream is = uiContext.getSession().getServletContext().getResourceAsStream(pageSizefilePath);

			br = new BufferedReader(new InputStreamReader(is));
			// Lines are joined without separators, which is harmless for JSON since line breaks
			// are only whitespace.
			while ((s = br.readLine()) != null) {
				pageSizeList.append(s);
			}
		} catch (IOException e) {
			// Only IOException is caught; the error is logged and whatever text was read so far is
			// still parsed below.
			logger.error(e);
		} finally {
			try {
					br.close();
			} catch (IOException e) {
				logger.error(e);
			}
		}
		
		Element elemPaginatioNSizes = SCUIJSONUtils.getXmlFromJSON(
				pageSizeList.toString()).getDocumentElement();
		// Both maps are sized to the number of entity elements, the most entries either can hold.
		Map<String,String> pageSizeMap = new HashMap<String,String>(
				SCXmlUtil.getChildrenList(elemPaginatioNSizes).size());
		Map<String,String> mobilePageSizeMap = new HashMap<String,String>(
				SCXmlUtil.getChildrenList(elemPaginatioNSizes).size());
		Iterator<Element> it = SCXmlUtil.getChildren(elemPaginatioNSizes);
		Element elemEntity = null;
		while(it.hasNext()){
			elemEntity = it.next();
			// An entity with PageSize 25 but no PageSizeMobile appears only in PageSizes, because
			// void values are skipped.
			if(!SCUtil.isVoid(elemEntity.getAttribute("PageSize"))){
				pageSizeMap.put(elemEntity.getNodeName(), elemEntity.getAttribute("PageSize"));
			}
			if(!SCUtil.isVoid(elemEntity.getAttribute("PageSizeMobile"))){
				mobilePageSizeMap.put(elemEntity.getNodeName(), elemEntity.getAttribute("PageSizeMobile"));
			}
		}
		uiContext.getSession().setAttribute("PageSizes", pageSizeMap);
		uiContext.getSession().setAttribute("PageSizesMobile", mobilePageSizeMap);
		
	}
	
	/**
	 * Maps null to "" and returns every other value unchanged.
	 */
	protected String ensureNotNull(String value) {
		if (value == null)
			return "";
		else
			return value;
	}
	
	/**
	 * Marks the response as failed, forwards to the login page if one is configured
	 * and keeps the requested values as request attributes.
	 */
	protected SCUISecurityResponse createFailureResponseAndSetErrorAttrs (SCUISecurityResponse response, SCUIContext uiContext, String errorMsg, String reqShipNode, String reqLocaleCode, String reqEnterpriseCode, String landingPage ) {
		
		// A response still marked successful with no forward URL, as after the early
		// setReturnStatus(true), is replaced by a new object; any other response is changed in
		// place.
		if (response.getReturnStatus() && null == response.getForwardURL()) {
			response = new SCUISecurityResponse();
		}
		response.setReturnStatus(false); 
	    response.setErrorMessage(errorMsg); 
		String loginPage = SCUIPlatformUtils.getLoginPage(uiContext); 
		if (!SCUIUtils.isVoid(loginPage)) {
		  response.setForwardURL(loginPage); 
		}
		uiContext.getRequest().setAttribute("ERROR_MESSAGE",errorMsg);
		// Echoing the requested store, locale, enterprise and landing page lets the login page
		// fill its fields again after the error.
		uiContext.getRequest().setAttribute("StoreId", reqShipNode);
		uiContext.getRequest().setAttribute("StoreLocaleCode", reqLocaleCode);
		uiContext.getRequest().setAttribute("EnterpriseCode", reqEnterpriseCode);
		uiContext.getRequest().setAttribute("landingpage", landingPage);	
		return response;
	}


	/**
	 * Nothing is cleaned up here; session attributes set by postAuthenticate are left to the
	 * container.
	 */
	@Override
	public void sessionDestroyed(HttpSessionEvent paramHttpSessionEvent) {
		
		
	}
    
	/**
	 * Sets the IBMid credentials through WSCIbmIdProvider, looked up by reflection,
	 * when IBMid authentication is enabled and the "prod" system property is true.
	 * @param uiContext
	 */
	private void setIBMIDCredentials(SCUIContext uiContext){
		
		
		// Both the "prod" system property and the server property must be true before the IBMid
		// step runs.
		String isProdEnv = System.getProperty("prod");
		// "N" is the default kept when the property mashup throws; a missing attribute instead
		// yields a void value, which also skips the step.
		String ibmidEnabled="N";
		Element getPropertyInput = YFCDocument.createDocument("GetProperty").getDocument()
				.getDocumentElement();
		getPropertyInput.setAttribute("PropertyName", "yfs.ibmid.authentication.enabled");//Get IBMIDEnabled Flag
		Element getPropertyOutput = null;
		try {
			getPropertyOutput =(Element) SCUIMashupHelper
					.invokeMashup("getPropertyvalue", getPropertyInput,
							uiContext);
			ibmidEnabled =getPropertyOutput.getAttribute("PropertyValue");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!SCUIUtils.isVoid(ibmidEnabled) && SCUIUtils.isTrue(ibmidEnabled) && !SCUIUtils.isVoid(isProdEnv) && SCUIUtils.isTrue(isProdEnv) ){
			try {
				// Loading the class by name means this class needs no compile-time dependency on
				// it; the method is static, so invoke gets a null target.
				Class<?> ibmIdPvdrClass = Class.forName("com.ibm.wsc.core.auth.impl.ibmId.WSCIbmIdProvider");
				Method setIBMIDCredentials = ibmIdPvdrClass.getMethod("setIBMIDCredentials",SCUIContext.class);
				setIBMIDCredentials.invoke(null,uiContext);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException e) {
				
				// Reflection failures are printed and swallowed, so login continues without IBMid
				// credentials.
				e.printStackTrace();
			}
		} 
	}
	
}
