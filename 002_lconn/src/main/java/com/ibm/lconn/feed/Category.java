package com.ibm.lconn.feed;

/**
 * An Atom category: its term and scheme.
 */
public class Category {

	private String term;
	private String scheme;

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
