/*
 * Holds one status-update entry as a mutable bean. Each field has a plain getter and setter with
 * no checks, so any value, including null, is stored as given. Counts start at 0, flags at false,
 * the content type at "text" and the event type at an empty string; other objects and lists stay
 * null until set. Lists and nested objects are kept by reference, so later changes a caller makes
 * to them show up in the entry. HardCodedSampleModel fills instances through these setters.
 */
package com.ibm.lconn.statusupdates.opensocial.model;

import java.util.ArrayList;

public class Entry {

	private String title;
	private Author author;
	private Author statusAuthor;
	private String url;
	/**
	 * Kept apart from updated and published; nothing in this class links the three values.
	 */
	private String lastUpdate;
	private String published;
	private String updated;
	private String content;
	/**
	 * Raw lists with no element type. The class never reads their items, so their contents depend
	 * entirely on whoever sets them.
	 */
	private ArrayList categories;
	private ArrayList links;
	private String id;
	private String contenttype = "text";
	/**
	 * HardCodedSampleModel stores Recommendation objects here. The like count is set on its own
	 * and is not derived from this list's size.
	 */
	private ArrayList recommendations;
	private int NumberOfLikes = 0;
	private int NumberOfComments = 0;
	private boolean isCommunity = false;
	private Community community;
	private boolean loggedinUserLikes = false;
	private Attachment attachment;
	/**
	 * Read by both getContainAttachment and isContainAttachment, which return the same value. This
	 * flag is separate from attachment, and setAttachment does not change it.
	 */
	private boolean containAttachment = false;
	private boolean isCommentable = false;
	private String eventType = "";
	/**
	 * Another Entry nested inside this one; the class puts no limit on how deep such a chain goes.
	 */
	private Entry Reply;
	private String eventTitle;
	private String plainTitle;

	/**
	 * Reached only through setUniqueRollUpId and getUniqueRollUpId.
	 */
	private String rollupId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUniqueRollUpId(String id) {
		this.rollupId = id;
	}

	public String getUniqueRollUpId() {
		return rollupId;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public Author getStatusAuthor() {
		return statusAuthor;
	}

	public void setStatusAuthor(Author author) {
		this.statusAuthor = author;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList getCategories() {
		return categories;
	}

	public void setCategories(ArrayList categories) {
		this.categories = categories;
	}

	public ArrayList getLinks() {
		return links;
	}

	public void setLinks(ArrayList links) {
		this.links = links;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public ArrayList getRecommendations() {
		return recommendations;
	}

	public void setRecommendations(ArrayList recommendations) {
		this.recommendations = recommendations;
	}

	public int getNumberOfLikes() {
		return NumberOfLikes;
	}

	public void setNumberOfLikes(int numberOfLikes) {
		NumberOfLikes = numberOfLikes;
	}

	public boolean isCommunity() {
		return isCommunity;
	}

	/**
	 * Overloads setCommunity(Community) below. The argument type chooses between the flag and the
	 * community object, and neither call changes the other field.
	 */
	public void setCommunity(boolean isCommunity) {
		this.isCommunity = isCommunity;
	}

	public Community getCommunity() {
		return community;
	}

	public void setCommunity(Community community) {
		this.community = community;
	}

	public boolean isLoggedinUserLikes() {
		return loggedinUserLikes;
	}

	public void setLoggedinUserLikes(boolean loggedinUserLikes) {
		this.loggedinUserLikes = loggedinUserLikes;
	}

	public int getNumberOfComments() {
		return NumberOfComments;
	}

	public void setNumberOfComments(int numberOfComments) {
		NumberOfComments = numberOfComments;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	public boolean getContainAttachment() {
		return containAttachment;
	}

	public boolean isCommentable() {
		return isCommentable;
	}

	public void setCommentable(boolean isCommentable) {
		this.isCommentable = isCommentable;
	}

	public boolean isContainAttachment() {
		return containAttachment;
	}

	public void setContainAttachment(boolean containAttachment) {
		this.containAttachment = containAttachment;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Entry getReply() {
		return Reply;
	}

	public void setReply(Entry reply) {
		Reply = reply;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}

	public void setPlainTitle(String plainText) {
		this.plainTitle = plainText;

	}

	public String getPlainTitle() {
		return plainTitle;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

}
