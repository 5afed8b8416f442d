/*
 * Stand-in for the host framework's mashup exception: an error code that the controller answers with.
 */
package com.sterlingcommerce.ui.web.framework;

public class SCUIMashupException extends SCUIException {

	public SCUIMashupException(String errorCode) {
		super(errorCode);
	}
}
