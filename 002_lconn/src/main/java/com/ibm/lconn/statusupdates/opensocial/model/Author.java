package com.ibm.lconn.statusupdates.opensocial.model;

/**
 * A person named in a feed: the author of an entry (contributor) or of a comment or like.
 */
public class Author {

	private String name;
	private String userId;
	private String email;

	private final boolean contributor;

	public Author(boolean contributor) {
		this.contributor = contributor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isContributor() {
		return contributor;
	}
}
