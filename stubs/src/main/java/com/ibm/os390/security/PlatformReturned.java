/*
 * Stand-in for the operating system security service's failure result: the error numbers.
 */
package com.ibm.os390.security;

public class PlatformReturned {

	public int errno;
	public int errno2;

	public PlatformReturned(int errno, int errno2) {
		this.errno = errno;
		this.errno2 = errno2;
	}
}
