/*
 * Stand-in for the operating system's user security service. Users and passwords are read from
 * <data>/PlatformUsers.xml (<PlatformUsers><PlatformUser Name=".." Password=".." Expired="Y|N"/>),
 * <data> being the folder of the system property wsc.stub.data. null means success; a failure
 * carries the service's error number: 143 unknown user, 111 wrong password, 168 expired
 * password, 121 a new password of wrong length (1 to 8 characters).
 */
package com.ibm.os390.security;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.ui.backend.util.APIManager;

public class PlatformUser {

	private static File usersFile() {
		return new File(APIManager.getDataFolder(), "PlatformUsers.xml");
	}

	private static Element findUser(Element users, String name) {
		for (Element user : SCXmlUtil.getChildren(users, "PlatformUser")) {
			if (user.getAttribute("Name").equalsIgnoreCase(String.valueOf(name))) {
				return user;
			}
		}
		return null;
	}

	private static Element readUsers() {
		try (java.io.InputStream in = new java.io.FileInputStream(usersFile())) {
			return SCXmlUtil.createFromStream(in).getDocumentElement();
		} catch (IOException e) {
			return SCXmlUtil.createDocument("PlatformUsers").getDocumentElement();
		}
	}

	private static PlatformReturned check(Element user, String password) {
		if (user == null) {
			return new PlatformReturned(143, 0);
		}
		if (!user.getAttribute("Password").equals(password)) {
			return new PlatformReturned(111, 0);
		}
		return null;
	}

	public static synchronized PlatformReturned authenticate(String name, String password) {
		Element user = findUser(readUsers(), name);
		PlatformReturned failure = check(user, password);
		if (failure == null && "Y".equals(user.getAttribute("Expired"))) {
			return new PlatformReturned(168, 0);
		}
		return failure;
	}

	public static synchronized PlatformReturned changePassword(String name, String password, String newPassword) {
		Element users = readUsers();
		Element user = findUser(users, name);
		PlatformReturned failure = check(user, password);
		if (failure != null) {
			return failure;
		}
		if (newPassword == null || newPassword.length() < 1 || newPassword.length() > 8) {
			return new PlatformReturned(121, 0);
		}
		user.setAttribute("Password", newPassword);
		user.setAttribute("Expired", "N");
		try (OutputStream out = new FileOutputStream(usersFile())) {
			out.write(SCXmlUtil.getString(users).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return new PlatformReturned(164, 0);
		}
		return null;
	}
}
