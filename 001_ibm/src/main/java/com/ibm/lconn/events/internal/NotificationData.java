/*
 * Declares the accessors for a notification's content: a source URL, type and category strings, a
 * reply-to Person, and recipient sets for three addressing slots. It also carries a subject, two
 * string-to-string maps, primary and secondary actions each with a name and an HTML path, and an
 * HTML auto-escape flag. It extends the node serializer, while Person and Recipient are leaf
 * serializers. The interface itself sets no call order and no rule for null or empty sets.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

import java.util.Map;
import java.util.Set;

public interface NotificationData extends EventObjectNodeSerializer {

	public String getSourceURL();
	public void setSourceURL(String sourceURL);
	
	public String getNotificationType();
	public void setNotificationType(String notificationType);
	public String getNotificationCategory();
	public void setNotificationCategory(String notificationCategory);
	
	public Person getReplyTo();
	public void setReplyTo(Person replyTo);
	/**
	 * Each of the to, cc and bcc slots is split across three sets (Recipient, GroupMember and
	 * ArbitraryRecipient), so filling one slot can take up to three setter calls.
	 */
	public Set<Recipient> getTo();
	public void setTo(Set<Recipient> to);
	public Set<GroupMember> getGroupTo();
	public void setGroupTo(Set<GroupMember> groupTo);
	public Set<ArbitraryRecipient> getArbitraryTo();
	public void setArbitraryTo(Set<ArbitraryRecipient> arbitraryTo);
	public Set<Recipient> getCC();
	public void setCC(Set<Recipient> cc);
	public Set<GroupMember> getGroupCC();
	public void setGroupCC(Set<GroupMember> groupCC);
	public Set<ArbitraryRecipient> getArbitraryCC();
	public void setArbitraryCC(Set<ArbitraryRecipient> arbitraryCC);
	public Set<Recipient> getBCC();
	public void setBCC(Set<Recipient> bcc);
	public Set<GroupMember> getGroupBCC();
	public void setGroupBCC(Set<GroupMember> groupBCC);
	public Set<ArbitraryRecipient> getArbitraryBCC();
	public void setArbitraryBCC(Set<ArbitraryRecipient> arbitraryBCC);
	
	public String getSubject();
	public void setSubject(String subject);
	public Map<String, String> getTemplateURLParams();
	public void setTemplateURLParams(Map<String, String> templateURLParams);
	public Map<String, String> getTemplateProperties();
	public void setTemplateProperties(Map<String, String> templateProperties);

	public String getPrimaryActionName();
	public void setPrimaryActionName(String primaryActionName);
	public String getPrimaryActionHTMLPath();
	public void setPrimaryActionHTMLPath(String primaryActionHTMLPath);
	public String getSecondaryActionName();
	public void setSecondaryActionName(String secondaryActionName);
	public String getSecondaryActionHTMLPath();
	public void setSecondaryActionHTMLPath(String secondaryActionHTMLPath);
	
	public void setAutoEscapeForHTML(boolean autoEscapeForHTML);
	public boolean getAutoEscapeForHTML();
	
	
}
