/*
 * Stand-in for the application server's SMF recording service, found under the JNDI name smf/sei
 * (SmfNaming). SmfRecorder is the implementation.
 */
package com.ibm.websphere.smf;

public interface SmfEventInfrastructure {

	boolean isSMF120Subtype9Enabled();

	/** 0 added, 4 replaced, 8 too big, 12 too many, 16 recording off, 20 no request. */
	int addDataToSMF120Subtype9Record(int key, byte[] data);
}
