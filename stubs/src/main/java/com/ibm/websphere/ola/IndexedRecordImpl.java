/*
 * Stand-in for the local adapter's record: a list of elements (the code sends one byte[]).
 */
package com.ibm.websphere.ola;

import java.util.ArrayList;

import javax.resource.cci.IndexedRecord;

@SuppressWarnings("rawtypes")
public class IndexedRecordImpl extends ArrayList implements IndexedRecord {

	private String recordName;
	private String description;

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String name) {
		this.recordName = name;
	}

	public String getRecordShortDescription() {
		return description;
	}

	public void setRecordShortDescription(String description) {
		this.description = description;
	}
}
