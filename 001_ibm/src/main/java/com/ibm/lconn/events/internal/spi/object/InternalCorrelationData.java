/*
 * Extends the public CorrelationData contract with read accessors for details of the correlated
 * item: comment and recommendation counts, picture URL, last update time, tags, scope, author
 * people and object type. The counts are boxed Integers, so a count can be null as well as zero.
 */
package com.ibm.lconn.events.internal.spi.object;

import com.ibm.connections.spi.events.object.CorrelationData;
import com.ibm.connections.spi.events.object.Event;

import java.util.Date;
import java.util.Set;

public interface InternalCorrelationData extends CorrelationData {

	public abstract Integer getCorrelationItemNumberComments();

	public abstract Integer getCorrelationItemNumberRecommendations();

	public abstract String getCorrelationItemPictureURL();

	public abstract Date getCorrelationItemLastUpdate();

	public abstract Set<String> getCorrelationItemTags();

	public abstract Event.Scope getCorrelationItemScope();

	public abstract Set<String> getCorrelationItemAuthorPeople();

	/**
	 * @return the correlationItemObjectType
	 */
	public abstract String getCorrelationItemObjectType();

}
