/*
 * Serializable value object for a member, holding an id, email and title, plus fixed ids for the
 * anonymous, public and admin members. Equality and hashing use the email by default. Callers can
 * compare by id through equals(o, true), or by id and email together through equalsInIdFields.
 */
package com.ibm.lconn.client.bizcard.service;

import java.io.Serializable;

public class MemberProfile implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
    public static final String ANONYMOUS_PROFILE_ID = "000000000000000000000000000000000002";
    public static final String PUBLIC_MEMBER_ID = "000000000000000000000000000000000001";
    public static final String ADMIN_PROFILE_ID = "000000000000000000000000000000000000";

    public static final String ANONYMOUS_PROFILE_EXID = "-Activities-Anonymous-ID-";
    public static final String PUBLIC_MEMBER_EXID = "*";
    public static final String ADMIN_PROFILE_EXID = "-Activities-Administrator-ID-";
	
    public static class MemberType {
    	public static final int UNKNOWN = -1;
    	public static final int PERSON = 0;
    	public static final int GROUP = 1;
    	public static final int COMMUNITY = 2;
    }
    
    private String _memberId;
    private String _email;
    private String _title;

    
    public String getMemberId() {
		return _memberId;
	}
    public void setMemberId(String memberId) {
		this._memberId = memberId;
    }
	
	public String getEmail() {
		return _email;
	}
	public void setEmail(String email) {
		this._email = email;
	}
	
    public String getTitle() {
        return _title;
    }
    public void setTitle(String title) {
        this._title = title;
    }

	@Override
	public Object clone() {
		// All three fields are immutable Strings, so sharing the references gives a copy that is
		// independent of the original.
		MemberProfile c = new MemberProfile();
		c._memberId =getMemberId();
		c._email = getEmail();
		c._title = getTitle();
		return c;
	}
	
	/**
	 * Two nulls count as equal, while one null against a value does not.
	 */
	private boolean compareHandleNulls(String s1, String s2) {
		if (s1 == null && s2 == null)
			return true;
		else if (s1 == null)
			return false;
		else if (s2 == null)
			return false;
		else
			return s1.equals(s2);
	}

	/**
	 * bById picks the member id; otherwise the email is compared. A null or non-MemberProfile
	 * argument gives false.
	 */
	public boolean equals(Object o, boolean bById) {
		if (o == null)
			return false;
		if (!(o instanceof MemberProfile)) 
			return false;
		
		boolean equal = false;
		MemberProfile other = (MemberProfile)o;
		if (bById)
			equal = compareHandleNulls(getMemberId(), other.getMemberId());
		else
			equal = compareHandleNulls(getEmail(), other.getEmail());

		return equal;
	}
	
	/**
	 * True only when the member ids and the emails both match under the null rules above.
	 */
	public boolean equalsInIdFields(MemberProfile other) {
		return compareHandleNulls(getMemberId(), other.getMemberId())
		&& compareHandleNulls(getEmail(), other.getEmail());
	}
	
    @Override
	public boolean equals(Object o) {
    	return equals(o, false);
	}

	@Override
	public int hashCode() {
		// Based on the email, matching equals(Object). A null email hashes to 0.
		return _email == null ? 0 : _email.hashCode();
	}
	
	/**
	 * Prints only the member id, which is null for a profile with no id set.
	 */
	@Override
	public String toString() {
		return _memberId;
	}	
}
