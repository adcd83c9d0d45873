/*
 * Represents a person by external ID, display name and email address, and serializes those three
 * strings as a JSON list in that fixed order. The LeafData constructor reads the list back by
 * position, so the order in serialize and in that constructor must match. Equality and hashing
 * cover all three fields.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.Person;

import java.util.ArrayList;
import java.util.List;

public class DefaultPerson extends JSONAwareEventObject implements Person, EventObjectLeafSerializer {

	private String extId = null;
	private String displayName = null;
	private String emailAddress = null;

	/**
	 * Leaves the email address null; it can be set later through setEmailAddress, the only setter.
	 */
	protected DefaultPerson(String extId, String displayName) {
		this.extId = extId;
		this.displayName = displayName;
	}

	protected DefaultPerson(String extId, String displayName, String emailAddress) {
		this.extId = extId;
		this.displayName = displayName;
		this.emailAddress = emailAddress;
	}

	protected DefaultPerson(LeafData data) {
		// Items 0, 1 and 2 follow the order serialize writes: external ID, display name, email
		// address.
		List<String> newInput = expandJSONStringToStringList(data.getData());
		this.extId = newInput.get(0);
		this.displayName = newInput.get(1);
		this.emailAddress = newInput.get(2);
	}

	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.Person#getDisplayName()
	 */
	public String getDisplayName() {
		return this.displayName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.Person#getEmailAddress()
	 */
	public String getEmailAddress() {
		return this.emailAddress;
	}

	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.Person#getExtID()
	 */
	public String getExtID() {
		return this.extId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.Person#setEmailAddress(java.lang.String)
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * The email address is part of the hash, so calling setEmailAddress on a person already held
	 * in a hash-based set changes its hash code while it is stored.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		result = prime * result + ((emailAddress == null) ? 0 : emailAddress.hashCode());
		result = prime * result + ((extId == null) ? 0 : extId.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultPerson other = (DefaultPerson) obj;
		if (displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!displayName.equals(other.displayName))
			return false;
		if (emailAddress == null) {
			if (other.emailAddress != null)
				return false;
		} else if (!emailAddress.equals(other.emailAddress))
			return false;
		if (extId == null) {
			if (other.extId != null)
				return false;
		} else if (!extId.equals(other.extId))
			return false;
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.object.EventObjectLeafSerializer#serialize()
	 */
	public String serialize() {
		List<String> serializeList = new ArrayList<String>(3);
		serializeList.add(this.extId);
		serializeList.add(this.displayName);
		serializeList.add(this.emailAddress);
		return flattenStringListToJSONString(serializeList);
	}
}
