package com.ibm.wsc.core;

/**
 * Base of WSCConstants; nothing is read through it.
 */
public class IASConstants {

}
