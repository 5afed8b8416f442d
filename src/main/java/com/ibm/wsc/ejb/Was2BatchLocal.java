/*
 * Local EJB view for sending one byte payload to a registered service.
 */
package com.ibm.wsc.ejb;

import javax.ejb.Local;

@Local
public interface Was2BatchLocal {
	/**
	 * Returns null when the call fails or the reply record isn't indexed.
	 */
	byte[] driveIntoBatch(byte[] input,String registerName,String serviceName);
}
