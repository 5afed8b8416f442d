/*
 * Collects the shared names and codes the application's Java code uses: XML attribute names,
 * session and context keys, resource identifiers, status codes, message bundle keys, request and
 * context parameter names, document types and transaction IDs. The String fields have literal
 * initializers, so they are compile-time constants that get inlined into callers, and changing one
 * needs a rebuild of the classes that read it. Because the class extends IASConstants, the
 * inherited constants are reachable through this class name as well.
 */
package com.ibm.wsc.core;

public class WSCConstants extends IASConstants {
	public static final String SHIPMENT_KEY = "ShipmentKey";

	/**
	 * The coupon mashup uses this name both to read the order key from its input and to remove
	 * that attribute, so it must match the XML attribute exactly.
	 */
	public static final String ORDER_HEADER_KEY = "OrderHeaderKey";

	public static final String SCREEN_ID = "ScreenID";
	public static final String RESOURCE_ID_APP = "WSCSYS00001";
	public static final String BACKROOM_PICK_ORDERS_RESOURCE_ID = "WSC000006";
	public static final String BACKROOM_SHIP_ORDERS_RESOURCE_ID = "WSC000017";
	public static final String SESSION_DOCUMENT_TYPE = "DocumentTypes";
	
	public static final String YCDCHANNEL_COMMON_CODE_STORE = "Store";
	public static final String PICK_DELIVERY_METHOD = "PICK";
	public static final String SHIP_DELIVERY_METHOD = "SHP";
	
	// Hold location limits
	public static final Integer HOLD_LOCATION_VALUE_MAX_LIMIT = 40;
	/**
	 * Kept as a one-character String rather than a char; the Integer limit above is boxed, so
	 * unlike the String fields it is not a compile-time constant.
	 */
	public static final String HOLD_LOCATION_INVALID_CHARACTER = ",";

	// Backroom Pick and batch Statuses
	public static final String READ_FOR_BACKROOM_PICK_STATUS = "1100.70.06.10";
	public static final String BACKROOM_PICK_IN_PROGRESS_STATUS = "1100.70.06.20";
	/**
	 * Batch codes and the approval codes below are both plain four-digit strings, and 1100 appears
	 * in both sets, so a status value only has meaning together with the kind of record it came
	 * from.
	 */
	public static final String BATCH_OPEN = "1100";
	public static final String BATCH_PICK_COMPLETE_NOT_STAGED = "2000";
	public static final String BATCH_PICK_AND_STAGING_COMPLETE = "3000";
	public static final String BATCH_CANCELLED = "9000";
	public static final String BATCH_DRAFTED = "1000";
	// approval process statuses
	
	public static final String WSC_TRANS_PENDAPPROVAL  = "1100";
	public static final String WSC_TRANS_SYSREJECTED   = "1500";
	public static final String WSC_TRANS_REJECTED      = "1300";
	public static final String WSC_TRANS_APPROVED      = "1200";

	// login Related constants

	public static final String LOGIN_STORE_ID = "StoreId";
	public static final String LOGIN_STORE_LOCALE_CODE = "StoreLocaleCode";
	public static final String SESSION_CURRENT_STORE = "CurrentStore";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_FAIL_BUNDLE = "login_failed_shipnode_authorization_error";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_NOT_PRESENT_FAIL_BUNDLE = "login_failed_shipnode_not_present_authorization_error";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_OR_TEAM_CONFIGURATION_FAIL_BUNDLE = "login_failed_shipnode_or_team_configuration_error";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_INVALID_ADDRESS = "login_failed_shipnode_invalid_address";
	/**
	 * LOGIN_TYPE_MOBILE holds the same text as APP_DEVICE_MODE_MOBILE further down, but they are
	 * separate fields, so changing one leaves the other unchanged.
	 */
	public static final String LOGIN_TYPE = "logintype";
	public static final String LOGIN_TYPE_MOBILE = "mobile";
	public static final String EMBEDDED_MODE = "embedded";
	public static final String MOBILE_LOGIN_PAGE_CONTEXT_PARAMETER = "wsc-mobile-login-page";
	public static final String MOBILE_LOGIN_HOME_PAGE_CONTEXT_PARAMETER = "wsc-mobile-loginhomepage-default";
	public static final String CURRENT_SHIPNODE_NAME = "CurrentShipNodeName";
	public static final String CURRENT_SHIPNODE = "CurrentShipNode";
	public static final String CURRENT_LOCALE = "CurrentLocale";
	public static final String STORE_LOCALE = "StoreLocale";
	public static final String ORGANIZATION_XMLNAME = "Organization";
	public static final String PRIMARY_ENTERPRISE_CODE = "PrimaryEnterpriseKey";
	/**
	 * The 93-prefixed names differ from the unprefixed login page parameters only by that leading
	 * text, so each pair names two distinct context parameters.
	 */
	public static final String MOBILE_93_LOGIN_PAGE_CONTEXT_PARAMETER = "93wsc-mobile-login-page";
	public static final String STORE_93_LOGIN_PAGE_CONTEXT_PARAMETER = "93wsc-login-page";
	
	public static final String MOBILE_93_LOGIN_HOME_PAGE_CONTEXT_PARAMETER = "93wsc-mobile-loginhomepage-default";
	public static final String STORE_93_LOGIN_HOME_PAGE_CONTEXT_PARAMETER = "93wsc-loginhomepage-default";

	public static final String MASHUP_OUTPUT_STATUS = "MashupOutputStatus";
	public static final String MASHUP_OUTPUT_ERROR_STRING = "MashupOutputErrorString";
	public static final String MASHUP_OUTPUT_STRING = "MashupOutputString";

	public static final String APP_DEVICE_MODE = "WEB_STORE_APPLICATION_DEVICE_MODE";
	public static final String APP_DEVICE_MODE_MOBILE = "mobile";
	public static final String APP_DEVICE_MODE_DESKTOP = "desktop";

	public static final String LANDING_PAGE_REQUEST_PARAMETER_NAME ="landingpage";
	public static final String LANDING_PAGE_REQUEST_PARAMETER_VAL_OC= "customerservice";
	public static final String LANDING_PAGE_REQUEST_PARAMETER_VAL_OF= "orderfulfillment";
	public static final String LANDING_PAGE_REQUEST_PARAMETER_VAL_OFM= "orderfulfillmentmobile";
	
	public static final String INITIAL_LOGIN_PAGE_CONTEXT_PARAM_NAME = "wsc-login-page-url-ends-with-param";
	
	/**
	 * The receipt transaction IDs below reuse these same codes as their suffixes.
	 */
	public static final String PURCHASE_ORDER_DOC_TYPE ="0005"; // For PO 
	public static final String TRANSFER_ORDER_DOC_TYPE ="0006"; // For  TO 
	public static final String SALES_ORDER_DOC_TYPE 	     ="0001"  ; // For Sales order.
	
	/**
	 * Each ID is the base ID, a dot and a document type: INCLUDE_IN_RECEIPT plus .0005 gives the
	 * purchase order ID and plus .0006 the transfer order ID; there is no 0001 variant.
	 */
	public static final String PO_INCLUDE_IN_RECEIPT_TRANID = "INCLUDE_IN_RECEIPT.0005";
	public static final String TO_INCLUDE_IN_RECEIPT_TRANID = "INCLUDE_IN_RECEIPT.0006";
	public static final String INCLUDE_IN_RECEIPT_BASE_TRANID = "INCLUDE_IN_RECEIPT";
	
	public static final String DEFAULT_LANDING_PAGE_DOJO = "DOJO";
	public static final String DEFAULT_LANDING_PAGE_ANG = "ANGULAR";

	public static final String USER_CONTACT = "UserContact";
	public static final String USER_CONTACT_EMAIL_ADDRESS = "EmailID";

	public static final String SESSION_CURRENT_USER_IBMID = "CURRENT_USER_IBMID";	
}
