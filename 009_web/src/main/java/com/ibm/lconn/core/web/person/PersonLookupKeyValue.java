package com.ibm.lconn.core.web.person;

/**
 * How a person is looked up in profiles: the query parameter (key) and its value, e.g.
 * userid=... or email=...
 */
public class PersonLookupKeyValue {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
