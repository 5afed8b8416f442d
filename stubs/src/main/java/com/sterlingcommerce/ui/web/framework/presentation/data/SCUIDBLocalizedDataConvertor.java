/*
 * Stand-in for the host's DB-localized data convertor: the stand-in shows stored values as they
 * are, so it only marks the attributes registered with it.
 */
package com.sterlingcommerce.ui.web.framework.presentation.data;

public class SCUIDBLocalizedDataConvertor {
}
