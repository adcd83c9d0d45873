package com.ibm.lconn.events.internal.object;

/**
 * Keys of the flat String map form of an event. Every value starts with "_er_" and all values must
 * stay distinct. Writers and readers look entries up by these exact strings:
 * DefaultFlaggedContentData uses the same three keys for serialize and for its map constructor.
 * Changing a value therefore stops existing maps from being read. Some values do not follow their
 * constant's name, so search by value as well as by name. ER_CONTENT_TAGS is "_er_tags",
 * ER_ORGANIZATIONS is "_er_orgs", ER_CONTENT_LANG is "_er_content_lang", and
 * ER_ACTION_REQUIRED_OPERATION_GROUP ends in "groups". The item, correlation and rollup groups
 * repeat the same field set (tags, counts, scope, picture URL, last update, authors, content). A
 * field added to one group usually needs a matching key in the others.
 */
public final class DefaultEventMapConstants {
	
	/**
	 * Attribute key for event ID
	 */
	public static final String ER_ID = "_er_id";
	/**
	 * Attribute key for event timestamp
	 */
	public static final String ER_TIMESTAMP = "_er_time";
	/**
	 * Attribute key for event version
	 */
	public static final String ER_VERSION = "_er_version";
	/**
	 * Attribute key for event source
	 */
	public static final String ER_SOURCE = "_er_source";
	/**
	 * Attribute key for event scope
	 */
	public static final String ER_SCOPE = "_er_scope";
	/**
	 * Attribute key for event's container identifier
	 */
	public static final String ER_CONTAINER_ID = "_er_container_id";
	/**
	 * Attribute key for event's container name 
	 */
	public static final String ER_CONTAINER_NAME = "_er_container_name";
	/**
	 * Attribute key for event's container HTML URL
	 */
	public static final String ER_CONTAINER_HTML_PATH = "_er_container_html_path";
	/**
	 * Attribute key for event's container ATOM URL, if available
	 */
	public static final String ER_CONTAINER_ATOM_PATH = "_er_container_atom_path";
	/**
	 * Attribute key for event's container owning organization
	 */
	public static final String ER_CONTAINER_OWNING_ORG = "_er_container_owning_org";
	/**
	 * Attribute key for event's name
	 */
	public static final String ER_NAME = "_er_name";
	/**
	 * Attribute key for event's actor ID
	 */
	public static final String ER_ACTOR = "_er_actor";
	/**
	 * Attribute key for event's actor name 
	 */
	public static final String ER_ACTOR_NAME = "_er_actor_name";
	/**
	 * Attribute key for event's actor email address
	 */
	public static final String ER_ACTOR_EMAIL =  "_er_actor_email";
	/**
	 * Attribute key for event event's external ID of a user that triggered something that caused this event
	 */
	public static final String ER_IMPERSONATOR_EXTID =  "_er_impersonator_extid";
	/**
	 * Attribute key for event's type
	 */
	public static final String ER_TYPE = "_er_type";
	/**
	 * Attribute key for the event properties (i.e. metadata with interpretation defined by application)
	 */
	public static final String ER_PROPERTIES = "_er_properties";
	/**
	 * Attribute key for the event's item's ID
	 */
	public static final String ER_ITEM_ID = "_er_item_id";
	/**
	 * Attribute key for the event's item's name
	 */
	public static final String ER_ITEM_NAME = "_er_item_name";
	/**
	 * Attribute key for the event's item's HTML URL
	 */
	public static final String ER_ITEM_HTML_PATH = "_er_item_html_path";
	/**
	 * Attribute key for the event's item's ATOM URL
	 */
	public static final String ER_ITEM_ATOM_PATH = "_er_item_atom_path";
	/**
	 * Attribute key for the event's item's external URL, if it has no HTML/ATOM URLs associated
	 */
	public static final String ER_ITEM_EXTERNAL_URL = "_er_item_external_url";
	/**
	 * Attribute key for the event's item's tags
	 */
	public static final String ER_ITEM_TAGS = "_er_item_tags";
	/**
	 * Attribute key for the event's item's number of comments
	 */
	public static final String ER_ITEM_NUM_COMMENTS = "_er_item_number_comments";
	/**
	 * Attribute key for the event's item's number of recommendations
	 */
	public static final String ER_ITEM_NUM_RECOMMENDATIONS = "_er_item_number_recommendations";
	/**
	 * Attribute key for the event's item's last update time
	 */
	public static final String ER_ITEM_LAST_UPDATE = "_er_item_last_update";
	/**
	 * Attribute key for the event's item's scope
	 */
	public static final String ER_ITEM_SCOPE = "_er_item_scope";
	/**
	 * Attribute key for the event's item's author's picture URL
	 */
	public static final String ER_ITEM_PICTURE_URL = "_er_item_picture_url";
	/**
	 * Attribute key for the event's item's people's ID values associated as authors of this item
	 */
	public static final String ER_ITEM_AUTHOR_PEOPLE = "_er_item_author_people";
	/**
	 * Attribute key for the event's item's groups's ID values associated as authors of this item
	 */
	public static final String ER_ITEM_AUTHOR_GROUP = "_er_item_author_group";
	/**
	 * Attribute key for the event's item's content's summary
	 */
	public static final String ER_ITEM_SUMMARY = "_er_item_summary";
	/**
	 *Attribute key for the event's item's content
	 */
	public static final String ER_ITEM_CONTENT = "_er_item_content";
	/**
	 * Attribute key for the event's item's content's type 
	 */
	public static final String ER_ITEM_CONTENT_TYPE = "_er_item_content_type";
	/**
	 * Attribute key for the event's item's content's language
	 */
	public static final String ER_ITEM_CONTENT_LANGUAGE = "_er_item_content_language";
	/**
	 * Attribute key for the event's item's mentioned people's extid IDs
	 */
	public static final String ER_ITEM_MENTIONED_PEOPLE = "_er_item_mentioned_people";
	/**
	 * Attribute key for the event's item's file URL
	 */
	public static final String ER_ITEM_FILE_URL = "_er_item_file_url";
	/**
	 * Attribute key for the event's item's correlation ID field
	 */
	public static final String ER_ITEM_CORRELATION_ID = "_er_item_correlation_id";
	/**
	 * Attribute key for the event's item's correlation name field
	 */
	public static final String ER_ITEM_CORRELATION_NAME = "_er_item_correlation_name";
	/**
	 * Attribute key for the event's item's correlation HTML URL
	 */
	public static final String ER_ITEM_CORRELATION_HTML_PATH = "_er_item_correlation_html_path";
	/**
	 * Attribute key for the event's item's correlation ATOM URL
	 */
	public static final String ER_ITEM_CORRELATION_ATOM_PATH = "_er_item_correlation_atom_path";
	/**
	 * Attribute key for the event's item's correlation tags
	 */
	public static final String ER_ITEM_CORRELATION_TAGS = "_er_item_correlation_tags";
	/**
	 * Attribute key for the event's item's correlation number of comments
	 */
	public static final String ER_ITEM_CORRELATION_NUM_COMMENTS = "_er_item_correlation_number_comments";
	/**
	 * Attribute key for the event's item's correlation number of recommendations
	 */
	public static final String ER_ITEM_CORRELATION_NUM_RECOMMENDATIONS = "_er_item_correlation_number_recommendations";
	/**
	 * Attribute key for the event's item's correlation scope
	 */
	public static final String ER_ITEM_CORRELATION_SCOPE = "_er_item_correlation_scope";
	/**
	 * Attribute key for the event's item's correlation picture URL of author
	 */
	public static final String ER_ITEM_CORRELATION_PICTURE_URL = "_er_item_correlation_picture_url";
	/**
	 * Attribute key for the event's item's correlation's last update time
	 */
	public static final String ER_ITEM_CORRELATION_LAST_UPDATE = "_er_item_correlation_last_update";
	/**
	 * Attribute key for the event's item's correlation's author people values
	 */
	public static final String ER_ITEM_CORRELATION_AUTHOR_PEOPLE = "_er_item_correlation_author_people";
	/**
	 * Attribute key for the event's item's correlation's author group values
	 */
	public static final String ER_ITEM_CORRELATION_AUTHOR_GROUP = "_er_item_correlation_author_group";
	/**
	 * Attribute key for the event's item's correlation's content value
	 */
	public static final String ER_ITEM_CORRELATION_CONTENT = "_er_item_correlation_content";
	/**
	 * Attribute key for the event's item's correlation's content type 
	 */
	public static final String ER_ITEM_CORRELATION_CONTENT_TYPE = "_er_item_correlation_content_type";
	/**
	 * Attribute key for the event's item's correlation's content language
	 */
	public static final String ER_ITEM_CORRELATION_CONTENT_LANGUAGE = "_er_item_correlation_content_language";
	/**
	 * Attribute key for the event's item's correlation's object type
	 */
	public static final String ER_ITEM_CORRELATION_OBJECTTYPE = "_er_item_correlation_object_type";
	/**
	 * Attribute key for the event's item's correlation's summary
	 */
	public static final String ER_ITEM_CORRELATION_SUMMARY = "_er_item_correlation_summary";
	/**
	 * Attribute key for the event's item's correlation's mentioned people
	 */
	public static final String ER_ITEM_CORRELATION_MENTIONED_PEOPLE = "_er_item_correlation_mentioned_people";
	/**
	 * Attribute key for the event's item's correlation's file URL
	 */
	public static final String ER_ITEM_CORRELATION_FILE_URL = "_er_item_correlation_file_url";
	/**
	 * Attribute key for the event's rollup identifier
	 */
	public static final String ER_ROLLUP_ID = "_er_rollup_id";
	/**
	 * Attribute key for the event's rollup's name
	 */
	public static final String ER_ROLLUP_NAME = "_er_rollup_name";
	/**
	 * Attribute key for the event's rollup's HTML URL 
	 */
	public static final String ER_ROLLUP_HTML_PATH = "_er_rollup_html_path";
	/**
	 * Attribute key for the event's rollup's ATOM URL, if available
	 */
	public static final String ER_ROLLUP_ATOM_PATH = "_er_rollup_atom_path";
	/**
	 * Attribute key for the event's rollup's external URL representation, if it has no HTML/ATOM URLs associated
	 */
	public static final String ER_ROLLUP_EXTERNAL_URL = "_er_rollup_external_url";
	/**
	 * Attribute key for the event's rollup's tags
	 */
	public static final String ER_ROLLUP_TAGS = "_er_rollup_tags";
	/**
	 * Attribute key for the event's rollup's number of comments
	 */
	public static final String ER_ROLLUP_NUM_COMMENTS = "_er_rollup_number_comments";
	/**
	 * Attribute key for the event's rollup's number of recommendations
	 */
	public static final String ER_ROLLUP_NUM_RECOMMENDATIONS = "_er_rollup_number_recommendations";
	/**
	 * Attribute key for the event's rollup's last update time
	 */
	public static final String ER_ROLLUP_LAST_UPDATE = "_er_rollup_last_update";
	/**
	 * Attribute key for the event's rollup's scope
	 */
	public static final String ER_ROLLUP_SCOPE = "_er_rollup_scope";
	/**
	 * Attribute key for the event's rollup's photo URL for the author (person)
	 */
	public static final String ER_ROLLUP_PICTURE_URL = "_er_rollup_picture_url";
	/**
	 * Attribute key for the event's rollup's author (person)
	 */
	public static final String ER_ROLLUP_AUTHOR_PEOPLE = "_er_rollup_author_people";
	/**
	 * Attribute key for the event's rollup's author group
	 */
	public static final String ER_ROLLUP_AUTHOR_GROUP = "_er_rollup_author_group";
	/**
	 * Attribute key for the event's rollup's content's value
	 */
	public static final String ER_ROLLUP_CONTENT = "_er_rollup_content";
	/**
	 * Attribute key for the event's rollup's content's type 
	 */
	public static final String ER_ROLLUP_CONTENT_TYPE = "_er_rollup_content_type";
	/**
	 * Attribute key for the event's rollup's content's language
	 */
	public static final String ER_ROLLUP_CONTENT_LANGUAGE = "_er_rollup_content_language";
	/**
	 * Attribute key for the event's target subjects
	 */
	public static final String ER_TARGET_SUBJECTS = "_er_target_subjects";
	/**
	 * Attribute key for the event's followers
	 */
	public static final String ER_FOLLOWERS = "_er_followers";
	/**
	 * Attribute key for the event's target subject groups
	 */
	public static final String ER_TARGET_SUBJECT_GROUPS = "_er_target_subject_groups";
	/**
	 * Attribute key for the event's related community
	 */
	public static final String ER_RELATED_COMMUNITY = "_er_related_community";
	/**
	 * Attribute key for a content that is associated with the event
	 */
	public static final String ER_CONTENT = "_er_content";
	/**
	 * Attribute key for the event's content type
	 */
	public static final String ER_CONTENT_TYPE = "_er_content_type";
	/**
	 * Attribute key for the event's content language
	 */
	public static final String ER_CONTENT_LANG = "_er_content_lang";
	/**
	 * Attribute key for the event's tags
	 */
	public static final String ER_CONTENT_TAGS = "_er_tags";
	/**
	 * Attribute key for the event's metadata
	 */
	public static final String ER_CONTENT_ACTIVITY_META_DATA = "_er_content_meta_data";
	/**
	 * Attribute key for event's "minor event" flag
	 */
	public static final String ER_IS_MINOR_EVENT = "_er_is_minor_event";
	/**
	 * Attribute key for event's member increments
	 */
	public static final String ER_MEMBER_INCREMENT = "_er_member_increment";
	/**
	 * Attribute key for event's people that have been added to some activity
	 */
	public static final String ER_MEMBER_PEOPLE_ADDED = "_er_member_people_added";
	/**
	 * Attribute key for event's people that have been removed from some activity
	 */
	public static final String ER_MEMBER_PEOPLE_REMOVED = "_er_member_people_removed";
	/**
	 * Attribute key for event's member groups that have been added to some activity	
	 */
	public static final String ER_MEMBER_GROUPS_ADDED = "_er_member_groups_added";
	/**
	 * Attribute key for event's member groups that have been removed from some activity
	 */
	public static final String ER_MEMBER_GROUPS_REMOVED = "_er_member_groups_removed";
	/**
	 * Attribute key for event's groups that are shareTo restricted
	 */
	public static final String ER_GROUP_ACL = "_er_group_acl";
	/**
	 * Attribute key for event's people that are shareTo restricted
	 */
	public static final String ER_PERSON_ACL = "_er_person_acl";
	/**
	 * Attribute key for event's organizations that are shareTo restricted
	 */
	public static final String ER_ORGANIZATIONS = "_er_orgs";
	/**
	 * Attribute key for event's identifiers (URLs) of attachments added
	 */
	public static final String ER_ATTACH_ADDED = "_er_attach_added";
	/**
	 * Attribute key for event's identifiers (URLs) of attachments removed
	 */
	public static final String ER_ATTACH_REMOVED = "_er_attach_removed";
	/**
	 * Attribute for the event's notification URL for the source of the event
	 */
	public static final String ER_NOTIFY_SOURCE_URL = "_er_notify_source_url";
	/**
	 * Attribute for the event's notification type
	 */
	public static final String ER_NOTIFY_TYPE = "_er_notify_type";
	/**
	 * Attribute for the event's notification category
	 */
	public static final String ER_NOTIFY_CATEGORY = "_er_notify_category";
	/**
	 * Attribute for the event's notification subject
	 */
	public static final String ER_NOTIFY_SUBJECT = "_er_notify_subject";
	
	/**
	 * Attribute for the people that should be sent the notification,
	 * according to the TO: field of the mail protocol
	 */
	public static final String ER_NOTIFY_TO = "_er_notify_to";
	/**
	 * Attribute for the groups that should be sent the notification,
	 * according to the TO: field of the mail protocol
	 */
	public static final String ER_NOTIFY_TO_GROUPS = "_er_notify_to_groups";
	/**
	 * Attribute for Arbitrary recipients that should be sent the notification,
	 * according to the TO: field of the mail protocol
	 */
	public static final String ER_NOTIFY_TO_ARBITRARY = "_er_notify_to_arbitrary";
	/**
	 * Attribute for the people that should be sent the notification,
	 * according to the CC: field of the mail protocol
	 */
	public static final String ER_NOTIFY_CC = "_er_notify_cc";
	/**
	 * Attribute for the groups that should be sent the notification,
	 * according to the CC: field of the mail protocol
	 */
	public static final String ER_NOTIFY_CC_GROUPS = "_er_notify_cc_groups";
	/**
	 * Attribute for arbitrary recipients that should be sent the notification,
	 * according to the CC: field of the mail protocol
	 */
	public static final String ER_NOTIFY_CC_ARBITRARY = "_er_notify_cc_arbitrary";
	/**
	 * Attribute for the people that should be sent the notification,
	 * according to the BCC: field of the mail protocol
	 */
	public static final String ER_NOTIFY_BCC = "_er_notify_bcc";
	/**
	 * Attribute for the groups that should be sent the notification,
	 * according to the BCC: field of the mail protocol
	 */
	public static final String ER_NOTIFY_BCC_GROUPS = "_er_notify_bcc_groups";
	/**
	 * Attribute for arbitrary recipients that should be sent the notification,
	 * according to the BCC: field of the mail protocol
	 */
	public static final String ER_NOTIFY_BCC_ARBITRARY = "_er_notify_bcc_arbitrary";
	/**
	 * Attribute for the replyTo information of notifications
	 */
	public static final String ER_NOTIFY_REPLYTO = "_er_notify_replyto";
	/**
	 * Attribute for parameters of URLs in notifications (if they should be replaced)
	 */
	public static final String ER_NOTIFY_URL_PARAMS = "_er_notify_url_params";
	/**
	 * Attribute for parameters used in templates
	 */
	public static final String ER_NOTIFY_TEMPLATE_PARAMS = "_er_notify_template_params";
	/**
	 * Attribute for parameters used in meta templates
	 */
	public static final String ER_NOTIFY_META_PARAMS = "_er_notify_meta_params";
	/**
	 * The notification's primary action's name (used to generate action buttons)
	 */
	public static final String ER_NOTIFY_PRIMARY_ACTION_NAME = "_er_notify_primary_action_name";
	/**
	 *  The notification's primary action's value (used to generate action buttons)
	 */
	public static final String ER_NOTIFY_PRIMARY_ACTION_VALUE = "_er_notify_primary_action_value";
	/**
	 * The notification's secondary action's name (used to generate action buttons)
	 */
	public static final String ER_NOTIFY_SECONDARY_ACTION_NAME = "_er_notify_secondary_action_name";
	/**
	 *  The notification's secondary action's value (used to generate action buttons)
	 */
	public static final String ER_NOTIFY_SECONDARY_ACTION_VALUE = "_er_notify_secondary_action_value";
	/**
	 *  Should the notification handler html escape all parameters except for those marked as 'unsafe' (default true)
	 */
	public static final String ER_NOTIFY_AUTO_ESCAPE_HTML = "_er_notify_auto_escape_html";
	/**
	 * Attribute for the content moderation's state
	 */
	public static final String ER_MODERATION_STATE = "_er_moderation_state";
	/**
	 * Attribute for the content moderation's global moderator user (if flagged by GM)
	 */
	public static final String ER_MODERATION_GLOBAL_MODERATOR = "_er_moderation_global_moderator";
	/**
	 * Attribute for the content moderation's actor's role (if applicable)
	 */
	public static final String ER_MODERATION_ACTOR_ROLE = "_er_moderation_actor_role";
	/**
	 * Attribute for the content moderation's moderation comment
	 */
	public static final String ER_MODERATION_COMMENT = "_er_moderation_comment";
	/**
	 * Attribute for the flag category
	 */
	public static final String ER_FLAGGED_CATEGORY = "_er_flagged_category";
	/**
	 * Attribute for the flagged count
	 */
	public static final String ER_FLAGGED_COUNT = "_er_flagged_count";
	/**
	 * Attribute for the flagged categories
	 */
	public static final String ER_FLAGGED_CATEGORIES = "_er_flagged_categories";
	/**
	 * Attribute for the event verb (MS Activity API)
	 */
	public static final String ER_VERB = "_er_verb";
	/**
	 * Attribute for the event object type field (MS Activity API)
	 */
	public static final String ER_ITEM_OBJECTTYPE = "_er_item_object_type";
	
	/**
	 * Attribute for the event rollup object type field (MS Activity API)
	 */
	public static final String ER_ROLLUP_OBJECTTYPE = "_er_rollup_object_type";
	
	/**
	 * Attribute for the event title field (MS Activity API)
	 */
	public static final String ER_TITLE = "_er_title";
	/**
	 * Attribute for the event body field (MS Activity API)
	 */
	public static final String ER_BODY = "_er_body";
	
	/**
	 * Attribute for an actionRequired entry's operation on groups (not published as event)
	 */
	public static final String ER_ACTION_REQUIRED_OPERATION_GROUP = "_er_action_required_operation_groups";
	/**
	 * Attribute for an actionRequired entry's operation on people (not published as event, used locally)
	 */
	public static final String ER_ACTION_REQUIRED_OPERATION_PEOPLE = "_er_action_required_operation_people";
	
	/**
	 * Attribute for a MS Activity API conform message section
	 */
	public static final String ER_MESSAGE = "_er_message";
	/**
	 * Attribute for a MS Activity API conform message type section (text, html, markdown)
	 */
	public static final String ER_MESSAGE_TYPE = "_er_message_type";
	/**
	 * Attribute for a MS Activity API conform message lang section
	 */
	public static final String ER_MESSAGE_LANG = "_er_message_lang";
	
	/**
	 * Attribute for a MS Activity API conform rollup detail section
	 */
	public static final String ER_ROLLUP_DETAIL = "_er_rollup_detail";
	
	/**
	 * Attribute for a MS Activity API conform source information section display name
	 */
	public static final String ER_SOURCE_DISPLAY_NAME = "_er_source_display_name";
	/**
	 * Attribute for a MS Activity API conform source information section external id
	 */
	public static final String ER_SOURCE_EXTERNAL_ID = "_er_source_extid";
	/**
	 * Attribute for a MS Activity API conform source information section image URL
	 */
	public static final String ER_SOURCE_IMAGE_URL = "_er_source_image_url";
	/**
	 * Attribute for a MS Activity API conform source information section summary
	 */
	public static final String ER_SOURCE_SUMMARY = "_er_source_summary";
	/**
	 * Attribute for a MS Activity API conform source information section is enabled
	 */
	public static final String ER_SOURCE_IS_ENABLED = "_er_source_is_enabled";
	/**
	 * Attribute for a MS Activity API conform source information section published
	 */
	public static final String ER_SOURCE_PUBLISHED = "_er_source_published";
	/**
	 * Attribute for a MS Activity API conform source information section updated
	 */
	public static final String ER_SOURCE_UPDATED = "_er_source_updated";
	/**
	 * Attribute for a MS Activity API conform source information section URL
	 */
	public static final String ER_SOURCE_URL = "_er_source_url";
	
	/**
	 * Attribute for a MS Activity API conform generator ID
	 */
	public static final String ER_GENERATOR_ID = "_er_generator_id";
	/**
	 * Attribute for a MS Activity API conform generator Displayname
	 */
	public static final String ER_GENERATOR_DISPLAYNAME = "_er_generator_display_name";
	/**
	 * Attribute for a MS Activity API conform generator Image URL
	 */
	public static final String ER_GENERATOR_IMAGE_URL = "_er_generator_image_url";
	/**
	 * Attribute for a MS Activity API conform generator URL
	 */
	public static final String ER_GENERATOR_URL = "_er_generator_url";

}
