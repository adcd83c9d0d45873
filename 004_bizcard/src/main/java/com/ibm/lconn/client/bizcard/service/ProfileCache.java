/*
 * Keeps fetched profile data keyed by the person id's email, with no size limit or expiry. Each
 * access locks the map. A person id without an email is neither stored nor found.
 */
package com.ibm.lconn.client.bizcard.service;

import com.ibm.rcp.bizcard.data.IBCData;
import com.ibm.rcp.bizcard.data.IBCPersonId;

import java.util.LinkedHashMap;

/**
 * Simple thread safe ProfileData cache of retrieved records
 */
public class ProfileCache {

	private LinkedHashMap _cache;

	public ProfileCache() {
		_cache = new LinkedHashMap();
	}

	public void addToCache(IBCPersonId personId, IBCData data) {
		Object email = personId.get("email");
		if (email != null) {
			synchronized (_cache) {
				_cache.put(email, data);
			}
		}
	}

	public IBCData getFromCache(IBCPersonId personId) {
		Object email = personId.get("email");
		if (email != null) {
			Object cachedData = null;

			synchronized (_cache) {
				cachedData = _cache.get(email);
			}

			// A stored null, or a value that is not IBCData, reads as a miss.
			if (cachedData instanceof IBCData) {
				return (IBCData) cachedData;
			}
		}

		return null;
	}

}
