/*
 * Extends CorrelationData with getter and setter pairs for tags, scope, comment and recommendation
 * counts, picture and file URLs, last update, atom path, authors (people and groups), content with
 * its type and language, object type, summary and mentioned people. ItemDetails35 declares nearly
 * the same members.
 */
package com.ibm.lconn.events.internal.next;

import com.ibm.lconn.events.internal.CorrelationData;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.GroupMember;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface CorrelationData35 extends CorrelationData {

	Set<String> getTags();

	void setTags(Set<String> tags);

	EventConstants.Scope getScope();

	void setScope(EventConstants.Scope scope);

	/**
	 * The counts are boxed Integer values, so callers must handle a null return before unboxing.
	 */
	Integer getNumberComments();

	void setNumberComments(Integer numberComments);

	Integer getNumberRecommendations();

	void setNumberRecommendations(Integer numberRecommendations);

	String getPictureURL();

	void setPictureURL(String pictureURL);

	Date getLastUpdate();

	void setLastUpdate(Date lastUpdate);

	String getCorrelationItemAtomPath();

	void setCorrelationItemAtomPath(String correlationItemAtomPath);

	Set<String> getAuthorPeople();

	void setAuthorPeople(Set<String> authorPeople);

	Set<GroupMember> getAuthorGroup();

	void setAuthorGroup(Set<GroupMember> authorGroup);

	String getContent();

	/**
	 * Content and its ContentType are set together; there is no separate setter for the type.
	 */
	void setContent(String content, EventConstants.ContentType type);

	EventConstants.ContentType getContentType();

	void setContentLanguage(String lang);

	String getContentLanguage();

	void setObjectType(String objectType);

	String getObjectType();

	void setSummary(String summary);

	String getSummary();

	/**
	 * Mentioned people are a List, so order and duplicates are kept, unlike the author Set.
	 */
	List<String> getMentionedPeople();

	void setMentionedPeople(List<String> mentionedPeople);

	String getCorrelationItemFileUrl();
	void setCorrelationItemFileUrl(String correlationItemFileUrl);
}
