/*
 * Extends the public Item contract with read accessors for an item's tags, scope, comment and
 * recommendation counts, picture URL, last update time, author people, content language and object
 * type. InternalMutableItem adds setters for several of these.
 */
package com.ibm.lconn.events.internal.spi.object;

import com.ibm.connections.spi.events.object.Event;
import com.ibm.connections.spi.events.object.Item;

import java.util.Date;
import java.util.Set;

public interface InternalItem extends Item {

	public abstract Set<String> getTags();

	public abstract Event.Scope getScope();

	public abstract Integer getNumberComments();

	public abstract Integer getNumberRecommendations();

	public abstract String getPictureURL();

	public abstract Date getLastUpdate();

	public abstract Set<String> getAuthorPeople();

	public abstract String getContentLanguage();

	/**
	 * @return the objectType
	 */
	public abstract String getObjectType();
}
