/*
 * Publishes an asynchronous "user.record.updated" update event carrying a person record's
 * identifiers and state, on behalf of an admin actor. publishEvent maps the component name to an
 * event source, checks whether the events framework wants this event, builds the property map from
 * the non-null person fields and hands the event off. Every failure is logged, and none is
 * reported to the caller.
 */
package com.ibm.lconn.core.web.util.admin;

import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.impl.Events;
import com.ibm.lconn.events.internal.object.DefaultEventFactory;
import com.ibm.lconn.lifecycle.data.IPerson;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserLifeCycleAuditHelper {
	private static final Log LOGGER = LogFactory.getLog(UserLifeCycleAuditHelper.class);

	/**
	 * Keys are lowercase because publishEvent lowercases the component name before lookup, so
	 * "Blogs" finds BLOGS; "dogear" is the one key that maps to a source of another name,
	 * BOOKMARKS.
	 */
	private static HashMap<String, EventConstants.Source> sourceMap = new HashMap<String, EventConstants.Source>();
	static {
		sourceMap.put("activities", EventConstants.Source.ACTIVITIES);
		sourceMap.put("blogs", EventConstants.Source.BLOGS);
		sourceMap.put("communities", EventConstants.Source.COMMUNITIES);
		sourceMap.put("files", EventConstants.Source.FILES);
		sourceMap.put("dogear", EventConstants.Source.BOOKMARKS);
		sourceMap.put("wikis", EventConstants.Source.WIKIS);
		sourceMap.put("homepage", EventConstants.Source.HOMEPAGE);
		sourceMap.put("search", EventConstants.Source.SEARCH);
		sourceMap.put("profiles", EventConstants.Source.PROFILES);
		sourceMap.put("forums", EventConstants.Source.FORUMS);
		sourceMap.put("news", EventConstants.Source.NEWS);
	}
	
	public static String USER_UPDATE_EVENT_NAME = "user.record.updated";
	public static String USER_STATE_PROP = "user.state";

	public static void publishEvent(String componentName, IPerson iPer, String userVal)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("UserLifeCycleAuditHelper.publishEvent: componentName = " + componentName + ", iPer.displayName = " + (iPer != null ? iPer.getDisplayName() : null) + ", email=" + (iPer != null ? iPer.getEmail() : null));
		}
		
		// A null component or person ends the call with only an error log, so callers cannot tell
		// that no event went out.
		if (componentName == null || iPer == null)
		{
			LOGGER.error("UserLifeCycleAuditHelper.publishEvent: no component name or person record passed in, no event published!");
			return;
		}
		
		// An unmapped name such as "mail" yields null and the method returns without publishing.
		EventConstants.Source source = sourceMap.get(componentName.toLowerCase());
		if (source == null)
		{
			LOGGER.error("UserLifeCycleAuditHelper.publishEvent: wrong source provided: source = " + componentName + ",  no event published!");
			return;
		}
		
		String eventName = USER_UPDATE_EVENT_NAME;
		
		// The event is only built when the framework reports it is required for the asynchronous
		// invocation point, so no work is done when it is not.
		if(Events.isEventRequired(EventConstants.InvocationPoint.ASYNC, source, EventConstants.Type.UPDATE, eventName, false))
		{
			try {
				//create event and set common event properties
				Event event = DefaultEventFactory.createEvent(source, EventConstants.Type.UPDATE, EventConstants.Scope.PUBLIC, eventName);
				event.setActor(DefaultEventFactory.createPerson("admin", "Administrator", null));
		
				//create map of event properties
				Map<String, String> properties = new HashMap<String,String>();
				// Both external id keys are set only when the person has one: with extId "A" and
				// userVal "B" the map gets externalId=B and user.externalId=A, and with no extId
				// userVal is dropped.
				if (iPer.getExtId() != null)
				{
					if (userVal != null)
										properties.put("externalId", userVal);
									else
										properties.put("externalId", iPer.getExtId());
					properties.put("user.externalId", iPer.getExtId());
				}
				if (iPer.getEmail() != null)
				{
					properties.put("user.email", iPer.getEmail());
				}
				if (iPer.getDisplayName() != null)
				{
					properties.put("user.name", iPer.getDisplayName());
				}
				if (iPer.getLogins() != null)
				{
					properties.put("user.logins", iPer.getLogins().toString());
				}
				if (iPer.getState() != null)
				{
					properties.put(USER_STATE_PROP, iPer.getState().toString());
				}
				
				//set properties on the event
				event.setProperties(properties);
			  
				// Any exception from building or sending the event is caught below and logged as a
				// message only, without its stack trace.
				Events.invokeAsync(event, false, true);
		
			} catch (Exception ex) {
				LOGGER.error("Failed to publish UserLifeCycleEvent, ex =  " + ex);
			}
		}
	}
}
