/*
 * Stands in for the bean container, as a short example: it creates the session bean Was2Batch,
 * injects the connection factory into its @Resource(name="eis/ola") field as a container would
 * (an OlaConnectionFactory with the batch program registered as BATCHREG), and calls
 * driveIntoBatch through the local view Was2BatchLocal. Run (README):
 *   mvn -q compile exec:java -Dexec.mainClass=com.ibm.websphere.ejb.BeanContainerExample [-Dexec.args="REGISTER text"]
 * It prints the batch program's reply, decoded from code page 1047, or "no reply" for null.
 */
package com.ibm.websphere.ejb;

import java.lang.reflect.Field;
import java.nio.charset.Charset;

import javax.annotation.Resource;
import javax.resource.cci.ConnectionFactory;

import com.ibm.websphere.ola.OlaConnectionFactory;
import com.ibm.wsc.ejb.Was2Batch;
import com.ibm.wsc.ejb.Was2BatchLocal;

public class BeanContainerExample {

	public static final String REGISTER = "BATCHREG";

	/** The bean's local view, with eis/ola injected. */
	public static Was2BatchLocal was2Batch() throws IllegalAccessException {
		ConnectionFactory ola = new OlaConnectionFactory(REGISTER);
		Was2Batch bean = new Was2Batch();
		for (Field field : Was2Batch.class.getDeclaredFields()) {
			Resource resource = field.getAnnotation(Resource.class);
			if (resource != null && "eis/ola".equals(resource.name())) {
				field.setAccessible(true);
				field.set(bean, ola);
			}
		}
		return bean;
	}

	public static void main(String[] args) throws Exception {
		Charset cp1047 = Charset.forName("Cp1047");
		String register = args.length > 0 ? args[0] : REGISTER;
		String text = args.length > 1 ? args[1] : "HELLO BATCH";
		byte[] reply = was2Batch().driveIntoBatch(text.getBytes(cp1047), register, "ECHOSVC");
		System.out.println(reply == null ? "no reply" : "reply: " + new String(reply, cp1047));
	}
}
