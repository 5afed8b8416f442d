/*
 * Stand-in for the local adapter's interaction spec: the service of the batch program to call.
 */
package com.ibm.websphere.ola;

import javax.resource.cci.InteractionSpec;

public class InteractionSpecImpl implements InteractionSpec {

	private String serviceName;

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}
}
