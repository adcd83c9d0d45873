/*
 * A mutable IPerson whose internal id is fixed when it is built while every other field changes
 * through its setter, so a new person has a null name, e-mail, external id and logins until they
 * are set.
 */
package com.ibm.lconn.lifecycle.data.impl;

import com.ibm.lconn.lifecycle.data.IPerson;

import java.util.Collection;

/** The person that an application's IUserLifeCycleSpi hands out and takes back. */
public class PersonImpl implements IPerson {

	/**
	 * Final, so the key that updatePerson stores the person under cannot change after
	 * construction.
	 */
	private final Object internalId;
	private String displayName;
	private String email;
	private String extId;
	private Collection<String> logins;
	/**
	 * A person counts as ACTIVE until setState is called.
	 */
	private State state = State.ACTIVE;

	public PersonImpl(Object internalId) {
		this.internalId = internalId;
	}

	public Object getInternalId() {
		return internalId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	/**
	 * Hands back the very collection that setLogins received, so a change made through either side
	 * shows in the person.
	 */
	public Collection<String> getLogins() {
		return logins;
	}

	/** The logins; null for none. */
	public void setLogins(Collection<String> logins) {
		this.logins = logins;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}
