// Stand-in for the chat client's API: a contact's directory entry (MailAddress, Name, ...).
package com.ibm.collaboration.realtime.contacts.search;

import java.util.HashMap;
import java.util.Map;

public class DirectoryInfo {
	private final Map<String, Object> values = new HashMap<>();

	public boolean hasKey(String key) {
		return values.containsKey(key);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
