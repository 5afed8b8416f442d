/*
 * Stand-in for the operating system's SMF recording of request data (record type 120 subtype 9).
 * Recording is on unless the system property wsc.stub.smf is "off" (read at each call). Data
 * added is taken as code page 1047 text, logged decoded with its key, and kept among the last
 * 100 entries ("key text") that recorded() answers. Return codes: 0 added, 16 recording off.
 */
package com.ibm.websphere.smf;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

import com.sterlingcommerce.ui.logging.SCUILoggerHelper;

public class SmfRecorder implements SmfEventInfrastructure {

	private static final Logger log = SCUILoggerHelper.getLogger(SmfRecorder.class);
	private static final LinkedList<String> RECORDED = new LinkedList<String>();

	public boolean isSMF120Subtype9Enabled() {
		return !"off".equals(System.getProperty("wsc.stub.smf"));
	}

	public int addDataToSMF120Subtype9Record(int key, byte[] data) {
		if (!isSMF120Subtype9Enabled()) {
			return 16;
		}
		String entry = key + " " + new String(data, Charset.forName("Cp1047"));
		log.info("SMF 120-9 user data: " + entry);
		synchronized (RECORDED) {
			RECORDED.add(entry);
			if (RECORDED.size() > 100) {
				RECORDED.removeFirst();
			}
		}
		return 0;
	}

	public static List<String> recorded() {
		synchronized (RECORDED) {
			return new ArrayList<String>(RECORDED);
		}
	}
}
