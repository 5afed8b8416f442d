/*
 * Stand-in for the host's DB-localized data convertor: shows stored values as they are.
 */
package com.sterlingcommerce.ui.web.framework.presentation.data;

public class SCUIDBLocalizedDataConvertor {

	public String convert(String value) {
		return value;
	}
}
