// Stand-in for the desktop host's business-card API: card content kept as a map.
package com.ibm.rcp.bizcard.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class BCDataImpl implements IBCData {
	private final Map<String, Object> map = new LinkedHashMap<>();

	public Object get(String key) {
		return map.get(key);
	}

	public void set(String key, Object value) {
		map.put(key, value);
	}

	public Map getMap() {
		return map;
	}

	public String toString() {
		return map.toString();
	}
}
