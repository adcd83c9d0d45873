package com.ibm.lconn.lifecycle.data;

import java.util.Collection;

/**
 * A person of an application's own user table as the user life-cycle commands see it, keyed by
 * the external (directory) id.
 */
public interface IPerson {

	enum State {
		ACTIVE, INACTIVE
	}

	String getDisplayName();

	String getEmail();

	String getExtId();

	Collection<String> getLogins();

	State getState();

	/** The application's own key of the person. */
	Object getInternalId();
}
