// Stand-in for the desktop host's business-card API: the cards' content cache, keyed by the lowercased e-mail (else the first id), and the
// map from e-mail to the person's user id.
package com.ibm.rcp.bizcard.internal;

import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.IBCPersonId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessCardCache {
	private static final BusinessCardCache INSTANCE = new BusinessCardCache();

	private final Map<String, IBusinessCardContent> cards = new ConcurrentHashMap<>();
	private final Map<String, String> userIds = new ConcurrentHashMap<>();

	public static BusinessCardCache getInstance() {
		return INSTANCE;
	}

	public static String key(IBCPersonId id) {
		Object k = id == null ? null : id.get("email") != null ? id.get("email") : id.getFirstAvailableID();
		return k == null ? null : k.toString().toLowerCase();
	}

	public IBusinessCardContent getFromCache(IBCPersonId id) {
		String k = key(id);
		return k == null ? null : cards.get(k);
	}

	public void put(IBCPersonId id, IBusinessCardContent content) {
		String k = key(id);
		if (k != null && content != null)
			cards.put(k, content);
	}

	public IBusinessCardContent remove(IBCPersonId id) {
		String k = key(id);
		return k == null ? null : cards.remove(k);
	}

	public String getUserIdFromMap(String email) {
		return email == null ? null : userIds.get(email);
	}

	/** The e-mail address mapped to the id (a user id), or null. */
	public String getEmailIdFromMap(String id) {
		for (Map.Entry<String, String> e : userIds.entrySet())
			if (e.getValue().equalsIgnoreCase(id))
				return e.getKey();
		return null;
	}

	public void addToEmailToMap(String email, String userId) {
		if (email != null && userId != null)
			userIds.put(email, userId);
	}
}
