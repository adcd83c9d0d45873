/*
 * Extends ItemDetails with the same extra accessors as CorrelationData35, using getFileUrl in
 * place of the correlation item file URL pair.
 */
package com.ibm.lconn.events.internal.next;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.GroupMember;
import com.ibm.lconn.events.internal.ItemDetails;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface ItemDetails35 extends ItemDetails {

	Set<String> getTags();

	void setTags(Set<String> tags);

	EventConstants.Scope getScope();

	void setScope(EventConstants.Scope scope);

	Integer getNumberComments();

	void setNumberComments(Integer numberComments);

	Integer getNumberRecommendations();

	void setNumberRecommendations(Integer numberRecommendations);

	String getPictureURL();

	void setPictureURL(String pictureURL);

	Date getLastUpdate();

	void setLastUpdate(Date lastUpdate);

	Set<String> getAuthorPeople();

	void setAuthorPeople(Set<String> authorPeople);

	Set<GroupMember> getAuthorGroup();

	void setAuthorGroup(Set<GroupMember> authorGroup);

	String getContent();

	/**
	 * Sets content and its ContentType in one call; no setter changes the type alone.
	 */
	void setContent(String content, EventConstants.ContentType type);

	EventConstants.ContentType getContentType();

	void setContentLanguage(String lang);

	String getContentLanguage();

	@Override
	void setObjectType(String objectType);

	@Override
	String getObjectType();

	void setSummary(String summary);

	String getSummary();

	/**
	 * A List keeps the order and duplicates of mentioned people, whereas authors are held in Sets.
	 */
	void setMentionedPeople(List<String> mentionedPeople);

	List<String> getMentionedPeople();

	String getFileUrl();

	void setFileUrl(String correlationItemFileUrl);
}
