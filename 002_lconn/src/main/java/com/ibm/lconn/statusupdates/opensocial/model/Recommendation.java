package com.ibm.lconn.statusupdates.opensocial.model;

/**
 * A like of an entry: who liked it and the like's id.
 */
public class Recommendation {

	private Author author;
	private String id;

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
