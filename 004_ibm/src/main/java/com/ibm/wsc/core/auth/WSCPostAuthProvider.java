/*
 * Runs after login to decide whether the signed-in user may enter the requested store and, if so,
 * to load that store's context into the HTTP session. postAuthenticate checks a permission first,
 * then resolves the enterprise, ship node and locale. It draws on the request parameters, the
 * CurrentUser and CurrentOrganization session elements, and a chain of mashup calls. Each failing
 * check marks the shared SCUISecurityResponse as failed, sets an error key, forwards to the login
 * page when one is configured and echoes the store, locale and enterprise parameters back as
 * request attributes. On success it stores a Store element, the document types and related values
 * in the session, and loadPageSizes then adds two pagination maps.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Post authentication provider implementing
 * ISCUIPostAuthenticationProvider; validates the store login and
 * sets up the session.
 */

public class WSCPostAuthProvider implements ISCUIPostAuthenticationProvider {

	/**
	 * Used only by loadPageSizes, to log read and close errors.
	 */
	private static YFCLogCategory logger = YFCLogCategory.instance(WSCPostAuthProvider.class);

	/**
	 * Nothing to prepare; all work happens per request in postAuthenticate.
	 */
	public void init() {
	}

	public SCUISecurityResponse postAuthenticate(SCUIContext uiContext) {
		// The response comes from a request attribute, so its status, message and forward URL are
		// changed in place and the same object is returned on every path.
		SCUISecurityResponse response = (SCUISecurityResponse) uiContext
				.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");
		// The permission check comes first, so a user without it gets no cookie and no session
		// attributes from this method.
		boolean hasAccess = SCUIAuthorizationHelper.hasPermission(uiContext,
				"WSCSYS00001");

		if (!hasAccess) {
			response.setReturnStatus(false);
			response.setErrorMessage("login_failed_authorization_error");
			// The forward URL is set only when a login page is configured; otherwise the response
			// carries just the status and message.
			String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);

			if (!SCUIUtils.isVoid(loginPage)) {
				response.setForwardURL(loginPage);
			}
			// The same error key is put on the request as ERROR_MESSAGE as well as on the
			// response.
			uiContext.getRequest().setAttribute("ERROR_MESSAGE",
					"login_failed_authorization_error");
			return response;
		}

		// Status is set to true here, and each later rejection sets it back to false, so only a
		// path that reaches none of them reports success.
		response.setReturnStatus(true);

		String sEnterpriseCode = uiContext.getRequest().getParameter(
				"EnterpriseCode");

		// The cookie keeps the submitted enterprise code for a year and is written only when the
		// parameter is non-void, so an empty submission leaves any earlier cookie in place.
		if (!SCUIUtils.isVoid(sEnterpriseCode)) {
			Cookie cookie = new Cookie("IWSCLoginEnterpriseCode", uiContext
					.getRequest().getParameter("EnterpriseCode"));
			int cookieMaxAge=31536000; // one year in seconds
			cookie.setMaxAge(cookieMaxAge);
			uiContext.getResponse().addCookie(cookie);
		}

		
		// Missing parameters become empty strings, so the equals calls and request echoes below
		// never receive null.
		String reqLocaleCode = this.ensureNotNull(uiContext.getRequest().getParameter("StoreLocaleCode"));
		String reqShipNode = this.ensureNotNull(uiContext.getRequest().getParameter("StoreId"));
		String reqEnterpriseCode = this.ensureNotNull(uiContext.getRequest().getParameter("EnterpriseCode"));
		
		String embedded = uiContext.getRequest().getParameter("embedded");
		// These session attributes are written before any store check, so they stay set even when
		// a later step rejects the login; embedded is stored as given, possibly null.
		uiContext.getSession().setAttribute("EnterpriseCode", reqEnterpriseCode);
		uiContext.getSession().setAttribute("StoreId", reqShipNode);
		uiContext.getSession().setAttribute("StoreLocaleCode", reqLocaleCode);
		uiContext.getSession().setAttribute("embedded", embedded);
		
		YFCElement eUser = (YFCElement) WSCSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentUser");
		YFCElement eCurrentOrg = (YFCElement) WSCSessionUtils.getObjFromSession(
				uiContext.getSession(), "CurrentOrganization");
		
		// A requested store equal to the ship node on the user's profile is accepted at once and
		// skips the hierarchy and team searches. Example: profile S1 with StoreId S1 sets
		// reqShipNodeValid to true, while StoreId S2 leaves it false.
		boolean isUserAssignedtoShipNode = !SCUIUtils.isVoid(eUser.getAttribute("ShipNode"));
		boolean isReqShipNodePresent = !SCUIUtils.isVoid(reqShipNode);
		boolean reqShipNodeValid = false;
		int shipNodeCount = 0;
		
		if (isUserAssignedtoShipNode && reqShipNode.equals(eUser.getAttribute("ShipNode"))) {
			reqShipNodeValid = true;
		}
		// The enterprise code starts from the user element, is replaced by the organization's
		// PrimaryEnterpriseKey, and then by a non-void request EnterpriseCode, so the request
		// parameter wins.
		String enterpriseCode=eUser.getAttribute("EnterpriseCode");
		String customerMasterOrgCode="";	
		
		// Looks up the user's own organization by its OrganizationKey.
		Element orgDetailsInput = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
		orgDetailsInput.setAttribute("OrganizationCode", eUser.getAttribute("OrganizationKey"));

		Element orgDetailsOutput = null;
		try {
			orgDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("currentUser_getOrganizationDetails",orgDetailsInput, uiContext);
			enterpriseCode=orgDetailsOutput.getAttribute("PrimaryEnterpriseKey");
		} catch (Exception e) {
			response.setReturnStatus(false);
			response.setErrorMessage("login_failed_shipnode_not_present_authorization_error");
			String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
			if (!SCUIUtils.isVoid(loginPage)) {
				response.setForwardURL(loginPage);
			}
			uiContext.getRequest().setAttribute("ERROR_MESSAGE", "login_failed_shipnode_not_present_authorization_error");
			uiContext.getRequest().setAttribute("StoreId",reqShipNode);
			uiContext.getRequest().setAttribute("StoreLocaleCode",reqLocaleCode);
			uiContext.getRequest().setAttribute("EnterpriseCode",reqEnterpriseCode);
			return response;
			
		}
 	
		if (!SCUIUtils.isVoid(reqEnterpriseCode)) {
			enterpriseCode=reqEnterpriseCode;						
		}		
		// customerMasterOrgCode stays empty when no enterprise code was resolved.
		if(!SCUIUtils.isVoid(enterpriseCode)){
			Element inputForEnterpriseDetails = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
			inputForEnterpriseDetails.setAttribute("OrganizationCode", enterpriseCode);
			Element entDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("currentUser_getOrganizationDetails", inputForEnterpriseDetails, uiContext);					
			customerMasterOrgCode=entDetailsOutput.getAttribute("CustomerMasterOrganizationCode");							
		}
		
		
		
		
		
		// The hierarchy lookup, keyed by login id, returns the ShipNode elements searched below.
		Element userHierarchyInput = YFCDocument.createDocument("User").getDocument().getDocumentElement();
		userHierarchyInput.setAttribute("Loginid", eUser.getAttribute("Loginid"));
		Element userHierarchyOutput = null;
		try {
			userHierarchyOutput = (Element) SCUIMashupHelper.invokeMashup("currentUser_getUserHierarchyForShipNodeList", userHierarchyInput, uiContext);

		} catch (Exception e) {
			response.setReturnStatus(false);
			response.setErrorMessage("login_failed_shipnode_or_team_configuration_error");
			String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
			if (!SCUIUtils.isVoid(loginPage)) {
				response.setForwardURL(loginPage);
			}
			uiContext.getRequest().setAttribute("ERROR_MESSAGE", "login_failed_shipnode_or_team_configuration_error");
			uiContext.getRequest().setAttribute("StoreId",reqShipNode);
			uiContext.getRequest().setAttribute("StoreLocaleCode",reqLocaleCode);
			uiContext.getRequest().setAttribute("EnterpriseCode",reqEnterpriseCode);
			return response;
		}
		
		// The list is searched only when a store was requested and not already matched; the first
		// ShipNode element whose ShipNode attribute equals the request ends the loop.
		if (isReqShipNodePresent && userHierarchyOutput != null && !reqShipNodeValid) {
			NodeList shipnodes = userHierarchyOutput.getElementsByTagName("ShipNode");
			Element shipnode;
			// Records the hierarchy size, because the team fallback below runs only when the
			// hierarchy lists no ship nodes at all.
			shipNodeCount = shipnodes.getLength();
			for (int i = 0; i < shipnodes.getLength(); i++) {
				shipnode = (Element) shipnodes.item(i);
				// check if input shipnode is present in the list of shipnodes returned
				if (reqShipNode.equals(shipnode.getAttribute("ShipNode"))) {
					reqShipNodeValid = true;
					break;
				}
			}
			
			// Team fallback for a user with a DataSecurityGroupId: ShipNodeAccessMode "01"
			// searches the ship nodes owned by the resolved enterprise, "02" accepts the request
			// only when it equals the user's OrganizationKey, and any other mode leaves the
			// request invalid.
			if (shipNodeCount == 0 && !reqShipNodeValid && !SCUIUtils.isVoid(eUser.getAttribute("DataSecurityGroupId"))) {
				Element teamDetails_input = YFCDocument.createDocument("Team").getDocument().getDocumentElement();
				teamDetails_input.setAttribute("TeamId", eUser.getAttribute("DataSecurityGroupId"));
				String userOrgCode = eUser.getAttribute("OrganizationKey");
				Element teamDetails_output = (Element) SCUIMashupHelper.invokeMashup("userlogin_getTeamDetails", teamDetails_input, uiContext);
				if ("01".equals(teamDetails_output.getAttribute("ShipNodeAccessMode"))) {
					Element nodeListInput = YFCDocument.createDocument("ShipNode").getDocument().getDocumentElement();
					Element eOwnerOrg = SCXmlUtil.createChild(nodeListInput,"OwnerOrganization");
					// The owner is the enterpriseCode resolved above, so a request EnterpriseCode
					// changes which nodes are listed.
					eOwnerOrg.setAttribute("OrganizationCode", enterpriseCode);
					Element nodeList_output = (Element) SCUIMashupHelper.invokeMashup("userlogin_getShipNodeList", nodeListInput, uiContext);
					shipnodes = null;
					shipnodes = nodeList_output.getElementsByTagName("ShipNode");
					
					for (int i = 0; i < shipnodes.getLength(); i++) {
						shipnode = (Element) shipnodes.item(i);
						// check if input shipnode is present in the list of shipnodes returned
						if (reqShipNode.equals(shipnode.getAttribute("ShipNode"))) {
							reqShipNodeValid = true;
							break;
						}
					}
				}else if ("02".equals(teamDetails_output.getAttribute("ShipNodeAccessMode")) && userOrgCode.equals(reqShipNode)){
					reqShipNodeValid = true;
				}
			}
		}
		
		
		
		// neither input shipnode found nor present on the user's profile
		if (isReqShipNodePresent && !reqShipNodeValid) {
			response.setReturnStatus(false);
			response.setErrorMessage("login_failed_shipnode_authorization_error");
			String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
			if (!SCUIUtils.isVoid(loginPage)) {
				response.setForwardURL(loginPage);
			}
			uiContext.getRequest().setAttribute("ERROR_MESSAGE", "login_failed_shipnode_authorization_error");
			uiContext.getRequest().setAttribute("StoreId",reqShipNode);
			uiContext.getRequest().setAttribute("StoreLocaleCode",reqLocaleCode);
			uiContext.getRequest().setAttribute("EnterpriseCode",reqEnterpriseCode);
			return response;
		}
		// With no store requested, login continues only if the profile has a ship node; if neither
		// exists there is no store to use.
		if (!isUserAssignedtoShipNode && !isReqShipNodePresent) {
			response.setReturnStatus(false);
			response.setErrorMessage("login_failed_shipnode_not_present_authorization_error");
			String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
			if (!SCUIUtils.isVoid(loginPage)) {
				response.setForwardURL(loginPage);
			}
			uiContext.getRequest().setAttribute("ERROR_MESSAGE", "login_failed_shipnode_not_present_authorization_error");
			uiContext.getRequest().setAttribute("StoreId",reqShipNode);
			uiContext.getRequest().setAttribute("StoreLocaleCode",reqLocaleCode);
			uiContext.getRequest().setAttribute("EnterpriseCode",reqEnterpriseCode);
			return response;
		}
		
		
		// Locale falls back from request StoreLocaleCode to the user's Localecode to the
		// organization's LocaleCode. Example: an empty request and user Localecode en_US give
		// en_US. The ship node falls back from request to profile the same way.
		String localeCode = (!SCUIUtils.isVoid(reqLocaleCode)) ? reqLocaleCode : eUser.getAttribute("Localecode");
		localeCode = (!SCUIUtils.isVoid(localeCode)) ? localeCode : eCurrentOrg.getAttribute("LocaleCode");
		String shipNode = (!SCUIUtils.isVoid(reqShipNode)) ? reqShipNode : eUser.getAttribute("ShipNode");

		// Writes the chosen store onto the user element read from the session.
		eUser.setAttribute("ShipNode", shipNode);
		// The locale is changed before the store lookup, so a later rejection leaves the new
		// locale in effect.
		SCUIPlatformUtils.changeLocaleForUser(uiContext, localeCode);

		/*
		 * getting store details
		 */
		Element storeDetailsInput = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
		storeDetailsInput.setAttribute("OrganizationCode", shipNode);

		Element storeDetailsOutput = null;
		Element shipNodeAddress = null;
		String storeName = "";
		String storeBillingAddressKey = "";
		// The address is taken from the Node child's ShipNodePersonInfo; shipNodeAddress stays
		// null when Node is absent, which leads to the invalid-address rejection below.
		try {
			storeDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("currentUser_getStoreDetails",
					storeDetailsInput, uiContext);
			storeName = storeDetailsOutput.getAttribute("OrganizationName");
			storeBillingAddressKey = storeDetailsOutput.getAttribute("BillingAddressKey");
			Element eNode = SCXmlUtil.getChildElement(storeDetailsOutput,"Node");
			if(!SCUIUtils.isVoid(eNode)){
				shipNodeAddress = SCXmlUtil.getChildElement(eNode,"ShipNodePersonInfo");
			}
		} catch (Exception e) {
			response.setReturnStatus(false);
			response.setErrorMessage("login_failed_shipnode_not_present_authorization_error");
			String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
			if (!SCUIUtils.isVoid(loginPage)) {
				response.setForwardURL(loginPage);
			}
			uiContext.getRequest().setAttribute("ERROR_MESSAGE", "login_failed_shipnode_not_present_authorization_error");
			uiContext.getRequest().setAttribute("StoreId",reqShipNode);
			uiContext.getRequest().setAttribute("StoreLocaleCode",reqLocaleCode);
			uiContext.getRequest().setAttribute("EnterpriseCode",reqEnterpriseCode);
			return response;

		}
		

		// StoreLocaleCode is taken from the current organization, not from the locale chosen
		// above.
		YFCElement eStore = YFCDocument.createDocument("Store").getDocumentElement();
		eStore.setAttribute("ShipNode", shipNode);
		eStore.setAttribute("LocaleCode", localeCode);
		eStore.setAttribute("EnterpriseCode", enterpriseCode);
		eStore.setAttribute("StoreLocaleCode", eCurrentOrg.getAttribute("LocaleCode"));
		eStore.setAttribute("StoreName", storeName);
		eStore.setAttribute("BillingAddressKey", storeBillingAddressKey);
		eStore.setAttribute("CustomerMasterOrganizationCode", customerMasterOrgCode);
		YFCElement eStoreAddress =eStore.createChild("ShipNodePersonInfo");
		// A store is accepted only with an address, of which Country, State, City and ZipCode are
		// copied.
		if(!SCUIUtils.isVoid(shipNodeAddress)){
			eStoreAddress.setAttribute("Country", shipNodeAddress.getAttribute("Country"));
			eStoreAddress.setAttribute("State", shipNodeAddress.getAttribute("State"));
			eStoreAddress.setAttribute("City", shipNodeAddress.getAttribute("City"));
			eStoreAddress.setAttribute("ZipCode", shipNodeAddress.getAttribute("ZipCode"));
			
			// The document types fill SalesOrderDocType and ReturnOrderDocType; if several entries
			// share a DocumentTypeName, the last one wins.
			Element getDocumentType = SCXmlUtil.createDocument("DocTypeDeter").getDocumentElement();
			Element getDocumentTypeOutput = (Element) SCUIMashupHelper.invokeMashup("common_getDocumentType", getDocumentType, uiContext);
			Iterator<Element> iterator = SCXmlUtil.getChildren(getDocumentTypeOutput);
			while(iterator.hasNext()) {
			  Element eDocTypeDeter = iterator.next();
			  String sDocumentTypeName = eDocTypeDeter.getAttribute("DocumentTypeName");
			  if("SALES_ORDER".equals(sDocumentTypeName)){
				  eStore.setAttribute("SalesOrderDocType", eDocTypeDeter.getAttribute("DocumentType"));
			  } else if("RETURN_ORDER".equals(sDocumentTypeName)) {
				  eStore.setAttribute("ReturnOrderDocType", eDocTypeDeter.getAttribute("DocumentType"));
			  }
			}
			
			// These session entries are written only on this success path, after the Store element
			// is complete.
			WSCSessionUtils.setObjInSession(uiContext.getSession(), "DocumentTypes", getDocumentTypeOutput);
			WSCSessionUtils.setObjInSession(uiContext.getSession(),"CurrentStore", eStore);
			WSCSessionUtils.setObjInSession(uiContext.getSession(),"CurrentShipNode", shipNode);
			WSCSessionUtils.setObjInSession(uiContext.getSession(),"CurrentLocale", localeCode);
			WSCSessionUtils.setObjInSession(uiContext.getSession(),"CurrentShipNodeName", storeName);
			// Page sizes are loaded last, just before the successful return.
			this.loadPageSizes(uiContext);
			return response;
		}
		else{
			// A store without an address is rejected with the invalid-address error.
			response.setReturnStatus(false);
			response.setErrorMessage("login_failed_shipnode_invalid_address");
			String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
			if (!SCUIUtils.isVoid(loginPage)) {
				response.setForwardURL(loginPage);
			}
			uiContext.getRequest().setAttribute("ERROR_MESSAGE", "login_failed_shipnode_invalid_address");
			uiContext.getRequest().setAttribute("StoreId",reqShipNode);
			uiContext.getRequest().setAttribute("StoreLocaleCode",reqLocaleCode);
			uiContext.getRequest().setAttribute("EnterpriseCode",reqEnterpriseCode);
			
			return response;
		}
	}
	
	/**
	 * Reads the pagination JSON at the extended path, converts it to XML and maps each child
	 * element's node name to its PageSize and PageSizeMobile values. The two maps are stored in
	 * the session as PageSizes and PageSizesMobile. A read error is logged and parsing goes on
	 * with whatever text was read.
	 */
	private void loadPageSizes(SCUIContext uiContext){
		String pageSizefilePath = SCUIUtils.getExtendedPath(uiContext, "/wsc/common/pagination/PaginationSize.json");

		BufferedReader br = null;
		StringBuffer pageSizeList = new StringBuffer();
		try {
			String s = null;
			InputStream is = uiContext.getSession().getServletContext().getResourceAsStream(pageSizefilePath);
						
			br = new BufferedReader(new InputStreamReader(is));
			// Lines are joined without newlines, which JSON accepts because line breaks between
			// tokens are only whitespace.
			while ((s = br.readLine()) != null) {
				pageSizeList.append(s);
			}
		} catch (IOException e) {
			logger.error(e);
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				logger.error(e);
			}
		}


		Element elemPaginatioNSizes = SCUIJSONUtils.getXmlFromJSON(pageSizeList.toString()).getDocumentElement();
		
		// Both maps are sized by the child count, since each child adds at most one entry to each
		// map.
		Map<String, String> pageSizeMap = new HashMap<String, String>(SCXmlUtil.getChildrenList(elemPaginatioNSizes).size());
		Map<String, String> mobilePageSizeMap = new HashMap<String, String>(SCXmlUtil.getChildrenList(elemPaginatioNSizes).size());
		
		Iterator<Element> it = SCXmlUtil.getChildren(elemPaginatioNSizes);		
		while(it.hasNext()) {
			Element elemEntity = it.next();
			// An entity with a void PageSize or PageSizeMobile is left out of that map, so the two
			// maps can hold different keys.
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
	 * No session cleanup is done here.
	 */
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
		// This method gets called after the session is invalidated, e.g. upon
		// logout.
	}

	/**
	 * Returns an empty string for null and any other value unchanged.
	 */
	protected String ensureNotNull(String value) {
		if (value == null) {
			return "";
		} else {
			return value;
		}
	}
}
