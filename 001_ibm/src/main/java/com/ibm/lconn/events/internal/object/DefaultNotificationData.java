/*
 * Carries everything needed for one notification: source URL, type, category, subject, a reply-to
 * person, and To, CC and BCC recipients, each split into plain, group and arbitrary sets. It also
 * holds template and URL parameters, metadata properties, primary and secondary actions, and an
 * HTML auto-escape flag. The record constructor and serialize convert between these fields and a
 * flat string map keyed by "_er_notify_*" names, with sets stored as JSON strings. Collection
 * getters create an empty container on first call and return the stored object, so callers fill it
 * in place. Template and URL parameters each exist as a typed property set and as a plain string
 * map, and a non-empty typed set takes precedence.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.ArbitraryRecipient;
import com.ibm.lconn.events.internal.GroupMember;
import com.ibm.lconn.events.internal.MetadataNotificationProperty;
import com.ibm.lconn.events.internal.NotificationProperty;
import com.ibm.lconn.events.internal.Person;
import com.ibm.lconn.events.internal.Recipient;
import com.ibm.lconn.events.internal.next.NotificationData35;
import com.ibm.lconn.events.internal.utils.NotificationHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultNotificationData extends JSONAwareEventObject implements NotificationData35,
		EventObjectNodeSerializer {

	private String sourceURL;
	private String type;
	private String category;
	private Person replyTo;
	private Set<Recipient> to;
	private Set<GroupMember> toGroup;
	private Set<ArbitraryRecipient> toArbitrary;
	private Set<Recipient> cc;
	private Set<GroupMember> ccGroup;
	private Set<ArbitraryRecipient> ccArbitrary;
	private Set<Recipient> bcc;
	private Set<GroupMember> bccGroup;
	private Set<ArbitraryRecipient> bccArbitrary;
	private String subject;
	/**
	 * Plain string-map forms of the URL and template parameters; when the matching typed property
	 * set below is non-empty, serialize writes that set instead and these maps are not stored.
	 */
	private Map<String, String> urlParams;
	private Map<String, String> templateParams;
	/**
	 * Typed forms of the template and URL parameters, stored under the same record keys as
	 * templateParams and urlParams.
	 */
	private Set<NotificationProperty> notificationProperties;
	private Set<NotificationProperty> notificationUrlProperties;
	private Set<MetadataNotificationProperty> metadataNotificationProperties;
	private String primaryActionName;
	private String primaryActionHTMLPath;
	private String secondaryActionName;
	private String secondaryActionHTMLPath;
	private boolean autoEscapeForHTML = false;

	/**
	 * Every field starts null and autoEscapeForHTML starts false; the collection getters create
	 * empty containers on demand.
	 */
	protected DefaultNotificationData() {
	}

	/**
	 * Rebuilds the object from a map in the layout serialize writes; a missing string key leaves
	 * the matching field null.
	 */
	protected DefaultNotificationData(Map<String, String> record) {
		this.sourceURL = record.get("_er_notify_source_url");
		this.type = record.get("_er_notify_type");
		this.category = record.get("_er_notify_category");
		this.subject = record.get("_er_notify_subject");
		this.to = (Set<Recipient>) expandJSONStringToLeafSet(
				record.get("_er_notify_to"), DefaultRecipient.class);
		this.toGroup = (Set<GroupMember>) expandJSONStringToLeafSet(
				record.get("_er_notify_to_groups"), DefaultGroupMember.class);
		this.toArbitrary = (Set<ArbitraryRecipient>) expandJSONStringToLeafSet(
				record.get("_er_notify_to_arbitrary"), DefaultArbitraryRecipient.class);
		this.cc = (Set<Recipient>) expandJSONStringToLeafSet(
				record.get("_er_notify_cc"), DefaultRecipient.class);
		this.ccGroup = (Set<GroupMember>) expandJSONStringToLeafSet(
				record.get("_er_notify_cc_groups"), DefaultGroupMember.class);
		this.ccArbitrary = (Set<ArbitraryRecipient>) expandJSONStringToLeafSet(
				record.get("_er_notify_cc_arbitrary"), DefaultArbitraryRecipient.class);
		this.bcc = (Set<Recipient>) expandJSONStringToLeafSet(
				record.get("_er_notify_bcc"), DefaultRecipient.class);
		this.bccGroup = (Set<GroupMember>) expandJSONStringToLeafSet(
				record.get("_er_notify_bcc_groups"), DefaultGroupMember.class);
		this.bccArbitrary = (Set<ArbitraryRecipient>) expandJSONStringToLeafSet(
				record.get("_er_notify_bcc_arbitrary"), DefaultArbitraryRecipient.class);
		// Parsed only when the key is present, matching serialize, which omits the key when
		// replyTo is null; otherwise replyTo stays null.
		String replyToString = record.get("_er_notify_replyto");
		if (replyToString != null) {
			LeafData leafReplyTo = new LeafData(replyToString);
			this.replyTo = new DefaultPerson(leafReplyTo);
		}
		
		// The template and URL keys are first parsed as sets of typed properties, and the string
		// maps below are derived from those results.
		this.notificationProperties = (Set<NotificationProperty>) expandJSONStringToLeafSet(
				record.get("_er_notify_template_params"), DefaultNotificationProperty.class);
		this.notificationUrlProperties = (Set<NotificationProperty>) expandJSONStringToLeafSet(
				record.get("_er_notify_url_params"), DefaultNotificationProperty.class);
		
		// A non-empty typed set is converted to the string map through NotificationHelper; a null
		// or empty result makes the same record value be reread as a plain JSON string map, which
		// is the form serialize writes when there are no typed properties.
		if (this.notificationProperties != null && this.notificationProperties.size()>0){
			this.templateParams = NotificationHelper.convertNotificationPropertiesToStringMap(this.notificationProperties);	
		}
		else{
			this.templateParams = expandJSONStringToStringMap(record.get("_er_notify_template_params"));
		}
		
		if (this.notificationUrlProperties != null && this.notificationUrlProperties.size()>0){			
			this.urlParams = NotificationHelper.convertNotificationPropertiesToStringMap(this.notificationUrlProperties);
		}
		else{
			this.urlParams = expandJSONStringToStringMap(record.get("_er_notify_url_params"));
		}
		
		this.metadataNotificationProperties = (Set<MetadataNotificationProperty>) expandJSONStringToLeafSet(
				record.get("_er_notify_meta_params"), DefaultMetadataNotificationProperty.class);
		this.primaryActionName = record.get("_er_notify_primary_action_name");
		this.primaryActionHTMLPath = record.get("_er_notify_primary_action_value");
		this.secondaryActionName = record.get("_er_notify_secondary_action_name");
		this.secondaryActionHTMLPath = record.get("_er_notify_secondary_action_value");
		// Boolean.valueOf returns true only for "true" in any letter case, so a missing key (null)
		// or any other text gives false.
		this.autoEscapeForHTML = Boolean.valueOf(record.get("_er_notify_auto_escape_html"));

	}

	public String getSourceURL() {
		return sourceURL;
	}

	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}

	public String getNotificationType() {
		return type;
	}

	public void setNotificationType(String type) {
		this.type = type;
	}

	public String getNotificationCategory() {
		return category;
	}

	public void setNotificationCategory(String category) {
		this.category = category;
	}

	/**
	 * Like the other collection getters, stores a new empty set when the field is null and returns
	 * the stored set itself, so adding to the result changes what serialize writes.
	 */
	public Set<Recipient> getBCC() {
		if (this.bcc == null) {
			this.bcc = new HashSet<Recipient>();
		}
		return this.bcc;
	}

	public Set<Recipient> getCC() {
		if (this.cc == null) {
			this.cc = new HashSet<Recipient>();
		}
		return this.cc;
	}

	public String getPrimaryActionHTMLPath() {
		return this.primaryActionHTMLPath;
	}

	public String getPrimaryActionName() {
		return this.primaryActionName;
	}

	public Person getReplyTo() {
		return this.replyTo;
	}

	public String getSecondaryActionHTMLPath() {
		return this.secondaryActionHTMLPath;
	}

	public String getSecondaryActionName() {
		return this.secondaryActionName;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * serialize ignores this map while notificationProperties is non-empty, so entries added here
	 * are not stored in the record in that case.
	 */
	public Map<String, String> getTemplateProperties() {
		if (this.templateParams == null) {
			this.templateParams = new HashMap<String, String>();
		}
		return this.templateParams;
	}
	
	public Set<NotificationProperty> getNotificationProperties() {
		if (this.notificationProperties == null) {
			this.notificationProperties = new HashSet<NotificationProperty>();
		}
		return this.notificationProperties;
	}

	public Set<NotificationProperty> getNotificationUrlProperties() {
		if (this.notificationUrlProperties == null) {
			this.notificationUrlProperties = new HashSet<NotificationProperty>();
		}
		return this.notificationUrlProperties;
	}
	
	

	public Set<MetadataNotificationProperty> getMetadataNotificationProperties() {
		if (this.metadataNotificationProperties == null) {
			this.metadataNotificationProperties = new HashSet<MetadataNotificationProperty>();
		}
		return this.metadataNotificationProperties;
	}

	

	public Map<String, String> getTemplateURLParams() {
		if (this.urlParams == null) {
			this.urlParams = new HashMap<String, String>();
		}
		return this.urlParams;
	}

	public Set<Recipient> getTo() {
		if (this.to == null) {
			this.to = new HashSet<Recipient>();
		}
		return this.to;
	}

	/**
	 * Replaces the stored reference; passing null makes the next getBCC call create a fresh empty
	 * set.
	 */
	public void setBCC(Set<Recipient> bcc) {
		this.bcc = bcc;
	}

	public void setCC(Set<Recipient> cc) {
		this.cc = cc;
	}

	public void setPrimaryActionHTMLPath(String primaryActionHTMLPath) {
		this.primaryActionHTMLPath = primaryActionHTMLPath;
	}

	public void setPrimaryActionName(String primaryActionName) {
		this.primaryActionName = primaryActionName;
	}

	public void setReplyTo(Person replyTo) {
		this.replyTo = replyTo;
	}

	public void setSecondaryActionHTMLPath(String secondaryActionHTMLPath) {
		this.secondaryActionHTMLPath = secondaryActionHTMLPath;
	}

	public void setSecondaryActionName(String secondaryActionName) {
		this.secondaryActionName = secondaryActionName;
	}

	public void setTemplateProperties(Map<String, String> templateParams) {
		this.templateParams = templateParams;
	}

	public void setNotificationProperties(Set<NotificationProperty> notificationProperties) {
		this.notificationProperties = notificationProperties;
	}

	public void setNotificationUrlProperties(Set<NotificationProperty> notificationUrlProperties) {
		this.notificationUrlProperties = notificationUrlProperties;
	}
	
	public void setMetadataNotificationProperties(Set<MetadataNotificationProperty> metadataNotificationProperties) {
		this.metadataNotificationProperties = metadataNotificationProperties;
	}

	/**
	 * Like the template map, this map is not written by serialize while notificationUrlProperties
	 * is non-empty.
	 */
	public void setTemplateURLParams(Map<String, String> urlParams) {
		this.urlParams = urlParams;
	}

	public void setTo(Set<Recipient> to) {
		this.to = to;
	}

	public boolean getAutoEscapeForHTML() {
		return autoEscapeForHTML;	
	}

	public void setAutoEscapeForHTML(boolean escape) {
		this.autoEscapeForHTML = escape;
	}

	public Set<GroupMember> getGroupBCC() {
		if (this.bccGroup == null){
			this.bccGroup = new HashSet<GroupMember>();
		}
		return this.bccGroup;
	}

	public Set<GroupMember> getGroupCC() {
		if (this.ccGroup == null){
			this.ccGroup = new HashSet<GroupMember>();
		}
		return this.ccGroup;
	}

	public Set<GroupMember> getGroupTo() {
		if (this.toGroup == null){
			this.toGroup = new HashSet<GroupMember>();
		}
		return this.toGroup;
	}

	public void setGroupBCC(Set<GroupMember> groupBCC) {
		this.bccGroup = groupBCC;
	}

	public void setGroupCC(Set<GroupMember> groupCC) {
		this.ccGroup = groupCC; 
	}

	public void setGroupTo(Set<GroupMember> groupTO) {
		this.toGroup = groupTO;
	}
	
	public Set<ArbitraryRecipient> getArbitraryBCC() {
		if (this.bccArbitrary == null) {
			this.bccArbitrary = new HashSet<ArbitraryRecipient>();
		}
		return this.bccArbitrary;
	}

	public Set<ArbitraryRecipient> getArbitraryCC() {
		if (this.ccArbitrary == null) {
			this.ccArbitrary = new HashSet<ArbitraryRecipient>();
		}
		return this.ccArbitrary;
	}

	public Set<ArbitraryRecipient> getArbitraryTo() {
		if (this.toArbitrary == null) {
			this.toArbitrary = new HashSet<ArbitraryRecipient>();
		}
		return this.toArbitrary;
	}

	public void setArbitraryBCC(Set<ArbitraryRecipient> arbitraryBCC) {
		this.bccArbitrary = arbitraryBCC; 
	}

	public void setArbitraryCC(Set<ArbitraryRecipient> arbitraryCC) {
		this.ccArbitrary = arbitraryCC;
	}

	public void setArbitraryTo(Set<ArbitraryRecipient> arbitraryTO) {
		this.toArbitrary = arbitraryTO;	
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.object.EventObjectNodeSerializer#serialize()
	 */
	public Map<String, String> serialize() {
		// Each string field is written even when it is null, so the record constructor gets null
		// back for it.
		Map<String, String> record = new HashMap<String, String>(21);
		record.put("_er_notify_source_url", this.sourceURL);
		record.put("_er_notify_type", this.type);
		record.put("_er_notify_category", this.category);
		record.put("_er_notify_subject", this.subject);
		record.put("_er_notify_to", flattenLeafSetToJSONString(this.to));
		record.put("_er_notify_to_groups", flattenLeafSetToJSONString(this.toGroup));
		record.put("_er_notify_to_arbitrary", flattenLeafSetToJSONString(this.toArbitrary));
		record.put("_er_notify_cc", flattenLeafSetToJSONString(this.cc));
		record.put("_er_notify_cc_groups", flattenLeafSetToJSONString(this.ccGroup));
		record.put("_er_notify_cc_arbitrary", flattenLeafSetToJSONString(this.ccArbitrary));
		record.put("_er_notify_bcc", flattenLeafSetToJSONString(this.bcc));
		record.put("_er_notify_bcc_groups", flattenLeafSetToJSONString(this.bccGroup));
		record.put("_er_notify_bcc_arbitrary", flattenLeafSetToJSONString(this.bccArbitrary));
		// Person.serialize yields one JSON string; the key is left out entirely when there is no
		// reply-to.
		if (this.replyTo != null) {
			record.put("_er_notify_replyto", this.replyTo.serialize());
		}
		
		// A non-empty typed set is written in its JSON leaf form and the string map is dropped;
		// otherwise the map is written. For example, with urlParams {"id":"7"} and no URL
		// properties, the map form is stored under _er_notify_url_params.
		if (this.notificationUrlProperties != null && this.notificationUrlProperties.size() > 0){
			record.put("_er_notify_url_params", flattenLeafSetToJSONString(this.notificationUrlProperties));
		}
		else{
			record.put("_er_notify_url_params", flattenStringMapToJSONString(this.urlParams));
		}
		
		if (this.notificationProperties != null && this.notificationProperties.size() > 0){
			record.put("_er_notify_template_params", flattenLeafSetToJSONString(this.notificationProperties));
		}
		else{
			record.put("_er_notify_template_params", flattenStringMapToJSONString(this.templateParams));
		}
		
		// Metadata properties have no string-map form, so they are always written as a leaf set,
		// which the record constructor reads back as DefaultMetadataNotificationProperty objects.
		record.put("_er_notify_meta_params", flattenLeafSetToJSONString(this.metadataNotificationProperties));
		
		record.put("_er_notify_primary_action_name", this.primaryActionName);
		record.put("_er_notify_primary_action_value", this.primaryActionHTMLPath);
		record.put("_er_notify_secondary_action_name", this.secondaryActionName);
		record.put("_er_notify_secondary_action_value", this.secondaryActionHTMLPath);
		// Stored as "true" or "false", which Boolean.valueOf in the record constructor reads back
		// as the same value.
		record.put("_er_notify_auto_escape_html", Boolean.toString(this.autoEscapeForHTML));
		
		return record;
	}

}
