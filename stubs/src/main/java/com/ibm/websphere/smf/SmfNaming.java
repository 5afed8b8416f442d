/*
 * Stand-in for the application server's naming service, for the one name smf/sei: the default
 * initial context factory, set by ExtendedContextListener. lookup("smf/sei") answers a
 * SmfRecorder, unless the system property wsc.stub.smf is "none" (no SMF service: the lookup
 * fails as any other name does, with NameNotFoundException). Other operations are not supported.
 */
package com.ibm.websphere.smf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class SmfNaming implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
						if ("close".equals(m.getName())) {
							return null;
						}
						if (!"lookup".equals(m.getName())) {
							throw new OperationNotSupportedException(m.getName());
						}
						String name = String.valueOf(args[0]);
						if ("smf/sei".equals(name) && !"none".equals(System.getProperty("wsc.stub.smf"))) {
							return new SmfRecorder();
						}
						throw new NameNotFoundException(name);
					}
				});
	}
}
