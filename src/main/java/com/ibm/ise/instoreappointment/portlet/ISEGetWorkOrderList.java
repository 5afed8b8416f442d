/*
 * Adds nothing to WSCBaseMashup, so the base input and output handling applies unchanged.
 */
package com.ibm.ise.instoreappointment.portlet;

import com.ibm.wsc.common.mashups.WSCBaseMashup;

public class ISEGetWorkOrderList extends WSCBaseMashup {

	
}
