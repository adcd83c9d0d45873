package com.ibm.lconn.events.internal;

import java.util.Set;

/**
 * Interface event providers can implement for Update events to indicate that one or more fields of the Item have changed (need not be dirty). EM can invoke the methods on this
 * object for entitlement processing(for more efficient the event is NOT EXPANDED, may provide additional name to value mapping information if necessary). All service static data
 * sets are allowed potentially. However, the back end event producer should NOT set/produce those datasets that do not exist on this event.<br>
 * <br>
 * This object, in most cases, will be created by the event producer only to say "here's what has changed...". Implementations should directly depend upon the specific data set flag
 * set for the event. However, <b>it's ok to pass whatever items</b> are appropriate. EM will only interrogate objects for those items that are set on this objects appropriate
 * external blueprint. Yes, this would mean that event producers will need to create new sets of information to match what's set in the sets, etc. but at least the class won't grow
 * indefinitely... <br>
 * <br>
 * A note about "dirty" here. Most backend events from REST operations will be able to set the specific data on this because the <i>end-point <b>knows</b> what has updated over in
 * the back-end. for some updates, there won't be a "finer" grain end-point (eg, all of the profile-based attribute data is updated at one time). For those situations, the
 * implementer of end-points should consider keeping track of things ... but consider the isDirty() method on this interface. This can be used to solve the case where no
 * interrogation of the implementation typing will be supported. That is, <b>you have to flag what's changed</b> in the interface implementation or, at the very least, say "I'm dirty,
 * if you want to interrogate me like an expanded event, have at it. I want't back from those others, but I am dirty so <b>I could have</b> changed anything!".<br>
 * <br>
 *
 *
 */
public interface EventChangeIndicator {

	/**
	 * When true, consumers may treat any field as changed, whatever getChangedData reports.
	 */
	boolean isDirty();
	/**
	 * Only fields listed here need re-examining; the event is not expanded for this.
	 */
	Set<ChangeableData> getChangedData();
	
	/**
	 * Fields an update can flag. Deprecated constants remain so existing references still compile.
	 */
	public enum ChangeableData {
		@Deprecated TYPE,
		@Deprecated NAME,
		PROPERTIES, //equivalent for using a service data set - may be ignored anyway  
		
		CONTENT,
		CONTENT_TYPE,
		CONTENT_LANGUAGE,
		TAGS,
		
		@Deprecated ADDED_ATTACHMENTS,
		@Deprecated REMOVED_ATTACHMENTS,
		
		@Deprecated CONTAINER_NAME,
		
		ITEM_NAME,
		
		/**
		 * Member and target entries carry external IDs.
		 */
		@Deprecated MEMBER_PEOPLE_ADDED, //extids
		MEMBER_PEOPLE_REMOVED, //extids
		@Deprecated MEMBER_GROUPS_ADDED, //extids
		@Deprecated MEMBER_GROUPS_REMOVED, //extids
		
		@Deprecated TARGET_PERSONS, //extids
		@Deprecated TARGET_GROUPS, //extids
		
		@Deprecated RELATED_COMMUNITIES,
		
		MODERATION_STATE,
		MODERATION_COMMENT,
		
		@Deprecated FLAGGED_CONTENT_STATE,
		
		/**
		 * ITEM_ and CORRELATION_ITEM_ entries flag the item and the correlated item separately.
		 */
		ITEM_CONTENT,
		ITEM_CONTENT_TYPE,
		ITEM_CONTENT_LANGUAGE,
		ITEM_TAGS,
		
		CORRELATION_ITEM_NAME,
		
		CORRELATION_ITEM_CONTENT,
		CORRELATION_ITEM_CONTENT_TYPE,
		CORRELATION_ITEM_CONTENT_LANGUAGE,
		CORRELATION_ITEM_TAGS	
	}
	
}
