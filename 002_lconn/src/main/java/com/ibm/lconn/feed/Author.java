package com.ibm.lconn.feed;

/**
 * An Atom person: an entry's author, or a contributor. The same bean as the status updates'
 * author.
 */
public class Author extends com.ibm.lconn.statusupdates.opensocial.model.Author {

	public Author(boolean contributor) {
		super(contributor);
	}
}
