/*
 * Stand-in for the local adapter's connection spec: the register name of the batch program to
 * reach (see OlaConnectionFactory) and the wait time, which the stand-in does not use.
 */
package com.ibm.websphere.ola;

import javax.resource.cci.ConnectionSpec;

public class ConnectionSpecImpl implements ConnectionSpec {

	private String registerName;

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public String getRegisterName() {
		return registerName;
	}

	public void setConnectionWaitTimeout(int seconds) {
		// no waiting here: a register is there or not
	}
}
