/*
 * Holds the shared string constants for the app: XML attribute names, permission resource IDs,
 * delivery method and status codes, session attribute keys, resource bundle keys for login
 * failures, and servlet context parameter names for login pages. It extends IASConstants, so code
 * can reach the inherited constants through this class as well.
 */
package com.ibm.wsc.core;

/*
 * ##########################################
 * # Constants used throughout the app      #
 * ##########################################
 * 
 */
public class WSCConstants extends IASConstants {
	/* Shared constants */
	public static final String SHIPMENT_KEY = "ShipmentKey";
	/**
	 * Attribute names read from and written to API XML elements and the screen context.
	 */
	public static final String ORDER_HEADER_KEY = "OrderHeaderKey";
	public static final String SCREEN_ID = "ScreenID";
	/*
	 * ------------------------------------------------------------------------
	 * ---- Permission Resource Constants
	 * ----------------------------------------------------
	 * ------------------------------------------------------------------------
	 * ----
	 */

	public static final String RESOURCE_ID_APP = "WSCSYS00001";

	/* Resource ID for Backroom Pick Orders */
	public static final String BACKROOM_PICK_ORDERS_RESOURCE_ID = "WSC000006";

	/* Resource ID for Backroom Ship Orders */
	public static final String BACKROOM_SHIP_ORDERS_RESOURCE_ID = "WSC000017";

	/**
	 * Delivery method codes, held as the short literal strings "PICK" and "SHP".
	 */
	public static final String PICK_DELIVERY_METHOD = "PICK";
	public static final String SHIP_DELIVERY_METHOD = "SHP";

	/**
	 * Dotted order status strings; the two differ only in the final segment, so match them as
	 * whole strings.
	 */
	public static final String READ_FOR_BACKROOM_PICK_STATUS = "1100.70.06.10";
	public static final String BACKROOM_PICK_IN_PROGRESS_STATUS = "1100.70.06.20";

	/**
	 * Batch status codes; BATCH_DRAFTED ("1000") is declared last but has the lowest value, so
	 * declaration order does not follow value order.
	 */
	public static final String BATCH_OPEN = "1100";
	public static final String BATCH_PICK_COMPLETE_NOT_STAGED = "2000";
	public static final String BATCH_PICK_AND_STAGING_COMPLETE = "3000";
	public static final String BATCH_CANCELLED = "9000";
	public static final String BATCH_DRAFTED = "1000";

	/**
	 * Keys for store login values.
	 */
	public static final String LOGIN_STORE_ID = "StoreId";
	public static final String LOGIN_STORE_LOCALE_CODE = "StoreLocaleCode";

	/**
	 * Session attribute key for the store currently in use.
	 */
	public static final String SESSION_CURRENT_STORE = "CurrentStore";

	/**
	 * Resource bundle keys for the messages shown when login fails a ship node or team
	 * configuration check.
	 */
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_FAIL_BUNDLE = "login_failed_shipnode_authorization_error";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_NOT_PRESENT_FAIL_BUNDLE = "login_failed_shipnode_not_present_authorization_error";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_OR_TEAM_CONFIGURATION_FAIL_BUNDLE = "login_failed_shipnode_or_team_configuration_error";

	/**
	 * LOGIN_TYPE names the parameter, and LOGIN_TYPE_MOBILE is the value it is compared against
	 * for mobile logins.
	 */
	public static final String LOGIN_TYPE = "logintype";
	public static final String LOGIN_TYPE_MOBILE = "mobile";
	public static final String EMBEDDED_MODE = "embedded";
	public static final String MOBILE_LOGIN_PAGE_CONTEXT_PARAMETER = "wsc-mobile-login-page";
	public static final String MOBILE_LOGIN_HOME_PAGE_CONTEXT_PARAMETER = "wsc-mobile-loginhomepage-default";

	/**
	 * WSCConstant for the session object for keeping the current ship node
	 * name.
	 */
	public static final String CURRENT_SHIPNODE_NAME = "CurrentShipNodeName";

	/** WSCConstant for the current Ship Node Element. */
	public static final String CURRENT_SHIPNODE = "CurrentShipNode";

	/** WSCConstant for the current locale element. */
	public static final String CURRENT_LOCALE = "CurrentLocale";

	/**
	 * PRIMARY_ENTERPRISE_CODE resolves to the attribute name "PrimaryEnterpriseKey", so callers
	 * that use it read that key attribute.
	 */
	public static final String STORE_LOCALE = "StoreLocale";
	public static final String ORGANIZATION_XMLNAME = "Organization";
	public static final String PRIMARY_ENTERPRISE_CODE = "PrimaryEnterpriseKey";

	/**
	 * "93"-prefixed variants of the login and home page context parameter names, split into mobile
	 * and store forms.
	 */
	public static final String MOBILE_93_LOGIN_PAGE_CONTEXT_PARAMETER = "93wsc-mobile-login-page";
	public static final String STORE_93_LOGIN_PAGE_CONTEXT_PARAMETER = "93wsc-login-page";
	public static final String MOBILE_93_LOGIN_HOME_PAGE_CONTEXT_PARAMETER = "93wsc-mobile-loginhomepage-default";
	public static final String STORE_93_LOGIN_HOME_PAGE_CONTEXT_PARAMETER = "93wsc-loginhomepage-default";

}
