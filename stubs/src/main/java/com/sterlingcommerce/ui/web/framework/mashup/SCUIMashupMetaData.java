/*
 * Stand-in for the host's mashup definition: the id, the class and the definition element
 * read from a *_mashups.xml file.
 */
package com.sterlingcommerce.ui.web.framework.mashup;

import org.w3c.dom.Element;

public class SCUIMashupMetaData {

	private final String mashupId;
	private final Element mashupElement;

	public SCUIMashupMetaData(String mashupId, Element mashupElement) {
		this.mashupId = mashupId;
		this.mashupElement = mashupElement;
	}

	public String getMashupId() {
		return mashupId;
	}

	public Element getMashupElement() {
		return mashupElement;
	}

	public String getMashupClass() {
		return mashupElement == null ? null : mashupElement.getAttribute("class");
	}
}
