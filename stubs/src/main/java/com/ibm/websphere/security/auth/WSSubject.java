/*
 * Stand-in for the application server's caller subject. The sign-in stand-in sets the name of
 * the user it signs in for the thread of that request; the subject then holds one WSCredential
 * with that name, and none when nobody is signing in.
 */
package com.ibm.websphere.security.auth;

import javax.security.auth.Subject;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.cred.WSCredential;

public class WSSubject {

	private static final ThreadLocal<String> CALLER = new ThreadLocal<String>();

	public static void setCallerName(String name) {
		if (name == null) {
			CALLER.remove();
		} else {
			CALLER.set(name);
		}
	}

	public static Subject getCallerSubject() throws WSSecurityException {
		String name = CALLER.get();
		if (name == null) {
			return null;
		}
		Subject subject = new Subject();
		subject.getPublicCredentials().add(new WSCredential(name));
		return subject;
	}
}
