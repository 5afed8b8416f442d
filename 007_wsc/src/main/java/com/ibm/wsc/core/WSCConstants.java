/*
 * Shared string constants for attribute names, session keys, status and batch codes, resource ids,
 * message bundle keys and web context parameter names, adding to what IASConstants supplies. Every
 * field is a public static final String set from a literal, so Java compiles its value into each
 * class that uses it, and changing a value means rebuilding those classes too.
 */
package com.ibm.wsc.core;

public class WSCConstants extends IASConstants{
	
	public static final String SHIPMENT_KEY = "ShipmentKey";
	public static final String ORDER_HEADER_KEY = "OrderHeaderKey";
	public static final String SCREEN_ID = "ScreenID";
	public static final String RESOURCE_ID_APP = "WSCSYS00001";
	public static final String BACKROOM_PICK_ORDERS_RESOURCE_ID = "WSC000006";
	public static final String BACKROOM_SHIP_ORDERS_RESOURCE_ID = "WSC000017";
    /*
     * Constants for reading Session Value
     */
    public static final String SESSION_DOCUMENT_TYPE = "DocumentTypes";
    public static final String YCDCHANNEL_COMMON_CODE_STORE = "Store";
    
    public static final String PICK_DELIVERY_METHOD = "PICK";
    public static final String SHIP_DELIVERY_METHOD = "SHP";
    
    /**
     * Status values are dotted strings such as "1100.70.06.10", so compare them with equals as
     * strings; parsing them as numbers fails on the extra dots.
     */
    public static final String READ_FOR_BACKROOM_PICK_STATUS = "1100.70.06.10";
    public static final String BACKROOM_PICK_IN_PROGRESS_STATUS = "1100.70.06.20";
    /**
     * Batch and transaction codes overlap: BATCH_OPEN and WSC_TRANS_PENDAPPROVAL both hold "1100",
     * so a code alone does not tell which kind of record it is, and it should be checked only
     * against the constant for the record type at hand.
     */
    public static final String BATCH_OPEN = "1100";
    public static final String BATCH_PICK_COMPLETE_NOT_STAGED = "2000";
    public static final String BATCH_PICK_AND_STAGING_COMPLETE = "3000";
    public static final String BATCH_CANCELLED = "9000";
    public static final String BATCH_DRAFTED = "1000";
    public static final String WSC_TRANS_PENDAPPROVAL ="1100";
    public static final String WSC_TRANS_SYSREJECTED="1500";
    public static final String WSC_TRANS_REJECTED="1300";
    public static final String WSC_TRANS_APPROVED="1200";
	public static final String LOGIN_STORE_ID ="StoreId";
	public static final String LOGIN_STORE_LOCALE_CODE = "StoreLocaleCode";
    public static final String SESSION_CURRENT_STORE ="CurrentStore";
    
    //Error code for Not all ship nodes belonging to logged in store configured properly in team
    public static final String LOGIN_AUTHORIZATION_SHIPNODE_FAIL_BUNDLE = "login_failed_shipnode_authorization_error";
    //Error code for Logged in store doesnt have any shipnodes
    public static final String LOGIN_AUTHORIZATION_SHIPNODE_NOT_PRESENT_FAIL_BUNDLE = "login_failed_shipnode_not_present_authorization_error";
    //Error code for Logged in store or user has no configuration in Teamuser/TeamShipNode
    public static final String LOGIN_AUTHORIZATION_SHIPNODE_OR_TEAM_CONFIGURATION_FAIL_BUNDLE = "login_failed_shipnode_or_team_configuration_error";
    //Error code for Logged in store Containing Bad Address
    public static final String LOGIN_AUTHORIZATION_SHIPNODE_INVALID_ADDRESS = "login_failed_shipnode_invalid_address";
    
    /**
     * LOGIN_TYPE_MOBILE and APP_DEVICE_MODE_MOBILE share the value "mobile" but are separate
     * constants, so changing one leaves the other as it is.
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
	public static final String ORGANIZATION_XMLNAME ="Organization";
	/**
	 * The value is "PrimaryEnterpriseKey", not a code, so lookups through this constant read the
	 * key attribute whatever the field name says.
	 */
	public static final String PRIMARY_ENTERPRISE_CODE ="PrimaryEnterpriseKey";
	/**
	 * These four names are the unprefixed login-page parameters with "93" in front, so renaming
	 * one of a pair leaves its partner untouched.
	 */
	public static final String MOBILE_93_LOGIN_PAGE_CONTEXT_PARAMETER = "93wsc-mobile-login-page";
	public static final String STORE_93_LOGIN_PAGE_CONTEXT_PARAMETER = "93wsc-login-page";
	public static final String MOBILE_93_LOGIN_HOME_PAGE_CONTEXT_PARAMETER = "93wsc-mobile-loginhomepage-default";
	public static final String STORE_93_LOGIN_HOME_PAGE_CONTEXT_PARAMETER = "93wsc-loginhomepage-default";	

	public static final String MASHUP_OUTPUT_STATUS="MashupOutputStatus";
	public static final String MASHUP_OUTPUT_ERROR_STRING="MashupOutputErrorString";
	public static final String MASHUP_OUTPUT_STRING="MashupOutputString";
	
	public static final String APP_DEVICE_MODE = "WEB_STORE_APPLICATION_DEVICE_MODE";
	public static final String APP_DEVICE_MODE_MOBILE = "mobile";
	public static final String APP_DEVICE_MODE_DESKTOP = "desktop";
	
	public static final String LANDING_PAGE_REQUEST_PARAMETER_NAME = "landingpage";
	public static final String LANDING_PAGE_REQUEST_PARAMETER_VAL_OC = "customerservice";

	/*
	 * Constants for initial login page context parameter name 
	 */
	public static final String INITIAL_LOGIN_PAGE_CONTEXT_PARAM_NAME = "wsc-login-page-url-ends-with-param";

}
