/*
 * Represents an event whose data lives in one flat String-to-String map under "_er_" keys. The map
 * is either built fresh from source, type, scope and name, or rebuilt from a map that exportAsMap
 * produced. Simple fields are read and written in that map directly. The content, correlation and
 * moderation views are JDK dynamic proxies whose inner handlers turn each call, by method name,
 * into a map lookup or store. The other sub-parts are created lazily around the same map, and
 * exportAsMap merges them in, then replaces repeated long values with "[{key}]" references that
 * the map constructor expands again.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.AbstractEvent;
import com.ibm.lconn.events.internal.ActivityStreamData;
import com.ibm.lconn.events.internal.AttachmentData;
import com.ibm.lconn.events.internal.ContainerDetails;
import com.ibm.lconn.events.internal.ContentData;
import com.ibm.lconn.events.internal.CorrelationData;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.FlaggedContentData;
import com.ibm.lconn.events.internal.GeneratorData;
import com.ibm.lconn.events.internal.ItemDetails;
import com.ibm.lconn.events.internal.MembershipData;
import com.ibm.lconn.events.internal.ModerationData;
import com.ibm.lconn.events.internal.NotificationData;
import com.ibm.lconn.events.internal.Person;
import com.ibm.lconn.events.internal.ScopeData;
import com.ibm.lconn.events.internal.SourceTypeData;
import com.ibm.lconn.events.internal.TargetingData;
import com.ibm.lconn.events.internal.next.CorrelationData35;
import com.ibm.lconn.events.internal.next.NotificationData35;
import com.ibm.lconn.events.internal.utils.EventMapUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Changes made through the proxies or the direct setters land in eventItems at once. The actor,
 * the properties and the other sub-part objects reach an exported map only when exportAsMap copies
 * them in.
 */
public class DefaultEvent extends AbstractEvent {
	private static final String CLASS_NAME = DefaultEvent.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/**
	 * Matches a whole value of the form [{key}] and captures the key. compactMap uses it to avoid
	 * rewriting such values, and resolveRef and expandMap use it to find references; because of
	 * the anchors, text that only contains the form somewhere inside does not match.
	 */
	private static final Pattern mapRef = Pattern.compile("^\\[\\{(.*?)\\}\\]$");
	private static final String REF_FORMAT = "[{%s}]";
	/**
	 * The four characters REF_FORMAT adds around a key, so a reference to key "k1" is 2 + 4 = 6
	 * characters long, as in [{k1}].
	 */
	private static final int REF_FORMAT_CHAR_LENGTH = 4;
	
	/**
	 * Backing store for all event data; the proxies and the lazily built sub-parts are all handed
	 * this same map. After the map constructor it is the caller's map itself, not a copy, so later
	 * setters change that map.
	 */
	protected Map<String,String> eventItems;

	// Sub parts of Event Items
	private Person actor = null;
	/**
	 * Each sub-part is created by its getter on first use while still null. The new-event
	 * constructor fills actor, containerDetails and itemDetails up front through
	 * DefaultEventFactory, whereas the map constructor leaves them null so that they are built
	 * from eventItems.
	 */
	private ContainerDetails containerDetails = null;
	private ItemDetails itemDetails = null;
	private ContentData contentProxy = null;
	private CorrelationData35 correlationProxy = null;
	private ScopeData scopeData = null;
	private TargetingData targetingData = null;
	private AttachmentData attachmentData = null;
	private MembershipData membershipData = null;
	private NotificationData35 notificationData= null;
	private ModerationData moderationProxy = null;
	private FlaggedContentData flaggedContentData = null;
	private ActivityStreamData activityStreamData = null;
	private SourceTypeData sourceTypeData = null;
	private GeneratorData generatorData = null;
	
	/**
	 * Held outside eventItems: it is parsed from the "_er_properties" JSON entry when first needed
	 * and written back as JSON only by exportAsMap.
	 */
	private Map<String,String> properties;
	
	// client data isn't persisted
	private transient Map<String,Object> clientData = null;
	
	/**
	 * Starts a new event. The _er_id and _er_time entries are taken from the base class after
	 * super(), so they hold whatever values it assigned. The global-moderator flag is seeded as
	 * "false", which is also what isGlobalModerator yields for a missing entry.
	 */
	protected DefaultEvent(EventConstants.Source source, EventConstants.Type type, EventConstants.Scope scope, String name, String verb) {
		super(source, type, scope, name);

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CLASS_NAME, "DefaultEvent", new Object[] { source, type, scope, name });
		}
		
		eventItems = new HashMap<String,String>();
		// Starting with an empty map means a new event never parses an "_er_properties" entry.
		properties = new HashMap<String,String>();
		
		// initialize event - these should be optional as they will be inferred from above
		actor = DefaultEventFactory.createPerson(null, null);
		containerDetails = DefaultEventFactory.createContainerDetails(null, null, null, null);
		itemDetails = DefaultEventFactory.createInternalItemDetails(null, null, null, null);
		
		eventItems.put("_er_version", "3.5");
		eventItems.put("_er_id", this.getID());
		eventItems.put("_er_time", this.getTimestamp());
		eventItems.put("_er_source", source.toString());
		eventItems.put("_er_scope", scope.toString());
		eventItems.put("_er_type", type.toString());
		eventItems.put("_er_name", name);
		eventItems.put("_er_moderation_global_moderator", Boolean.FALSE.toString());
		// A null verb leaves _er_verb absent rather than stored.
		if (verb != null) {
			setVerb(verb);
		}
	}

	protected DefaultEvent(EventConstants.Source source, EventConstants.Type type, EventConstants.Scope scope, String name) {
		this(source, type, scope, name, null);
	}

	
	/**
	 * Rebuilds an event from an exported map. Id and time go through resolveRef first because
	 * compactMap may have turned them into references, and expandMap, an instance method, cannot
	 * run before super(). They are then written back so the map agrees with the base class.
	 * Source, type, scope and name are read by the getters from this map, not from the base class.
	 */
	public DefaultEvent(Map<String,String> aMap) {
		super(resolveRef(aMap, "_er_id"), resolveRef(aMap, "_er_time"));
		this.eventItems = aMap;
		this.eventItems.put("_er_id", this.getID());
		this.eventItems.put("_er_time", this.getTimestamp());
		// expand the references in the event map immediately
		expandMap(this.eventItems);
	}
	
	/**
	 * Follows one reference level. For example, if _er_id holds "[{k}]" and k holds "abc", the
	 * result is "abc". If k is missing, the raw "[{k}]" comes back unchanged, and a missing key
	 * gives null.
	 */
	private static String resolveRef(Map<String,String> map, String key) {
		String val = map.get(key);
		if (val != null) {
			Matcher m = mapRef.matcher(val);
			if (m.matches() && map.get(m.group(1)) != null) {
				return map.get(m.group(1));
			}
		}
		return val;
	}

	@Override
	public String getName() {
		return eventItems.get("_er_name");
	}

	/**
	 * Enum.valueOf throws NullPointerException when _er_source is absent and
	 * IllegalArgumentException when it holds an unknown name; getType and getScope behave the same
	 * way.
	 */
	@Override
	public EventConstants.Source getSource() {
		return EventConstants.Source.valueOf(eventItems.get("_er_source"));
	}

	public void setSource(EventConstants.Source source) {
		// A null source is ignored and keeps the current entry.
		if (source != null) {
			eventItems.put("_er_source", source.toString());
		}
	}

	@Override
	public EventConstants.Type getType() {
		return EventConstants.Type.valueOf(eventItems.get("_er_type"));
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		eventItems.put("_er_name", name);
	}

	/**
	 * scope must be non-null, since toString is called on it for the map entry; setType has the
	 * same requirement.
	 */
	@Override
	public void setScope(EventConstants.Scope scope) {
		super.setScope(scope);
		eventItems.put("_er_scope", scope.toString());
	}
	
	@Override
	public void setType(EventConstants.Type type) {
		super.setType(type);
		eventItems.put("_er_type", type.toString());
	}

	@Override
	public EventConstants.Scope getScope() {
		return EventConstants.Scope.valueOf(eventItems.get("_er_scope"));
	}	
	
	/**
	 * Built from the three actor entries only when no actor is held, which is the case after the
	 * map constructor. setActor replaces the object without touching eventItems, and exportAsMap
	 * writes the actor entries from whichever object is held.
	 */
	@Override
	public Person getActor() {
		if (actor == null) {
			String extId = eventItems.get("_er_actor");
			String name = eventItems.get("_er_actor_name");
			String emailAddress = eventItems.get("_er_actor_email");
			actor = new DefaultPerson(extId, name, emailAddress);
		}
		return actor;	
	}	

	@Override
	public void setActor(Person actor) {
		this.actor = actor;
	}
	
	@Override
	public String getImpersonatedByExtID() {
		return eventItems.get("_er_impersonator_extid");
	}
	
	@Override
	public void setImpersonatedByExtID(String extId) {
		eventItems.put("_er_impersonator_extid", extId);
	}

	@Override
	public ContainerDetails getContainerDetails() {
		// The DefaultContainerDetails built here gets eventItems. Whatever object is held,
		// including one given to setContainerDetails, contributes its serialize() output at
		// export.
		if (containerDetails == null) {
			containerDetails = new DefaultContainerDetails(eventItems);
		}
		return containerDetails;
	}

	@Override
	public void setContainerDetails(ContainerDetails containerDetails) {
		this.containerDetails = containerDetails;
	}

	@Override
	public ItemDetails getItemDetails() {
		if (itemDetails == null) {
			itemDetails = new DefaultItemDetails(eventItems);
		}
		return itemDetails;
	}
	
	

	@Override
	public void setItemDetails(ItemDetails itemDetails) {
		this.itemDetails = itemDetails;
	}

	/**
	 * Returns one element of the stored set, picked by its iterator, so with several communities
	 * the set's order decides which one is returned. The extra ones are only noted in a FINER log.
	 * Returns null when nothing is stored or the set is empty.
	 */
	@Override
	public String getRelatedCommunity() {
		Set<String> relatedCommunities = expandJSONStringToStringSet(eventItems.get("_er_related_community"));
		String relatedCommunity = null;
		if(relatedCommunities != null ) {
			if( relatedCommunities.size() > 1 )
				LOGGER.logp(Level.FINER, CLASS_NAME, "getRelatedCommunity", "Call to deprecated getRelatedCommunity will not return all results");
			Iterator<String> iterator = relatedCommunities.iterator();
			if (iterator.hasNext()) {
				relatedCommunity = iterator.next();
			}
		}
		return relatedCommunity;
	}
	

	@Override
	public void setRelatedCommunity(String relatedCommunity) {
		// Replaces the whole stored set with a one-element set, so calling this after
		// setRelatedCommunities drops the other communities.
		Set<String> relatedCommunitySet = new HashSet <String>();
		relatedCommunitySet.add(relatedCommunity);
		eventItems.put("_er_related_community", flattenStringSetToJSONString(relatedCommunitySet));
	}
	
	@Override
	public Set<String> getRelatedCommunities() {
		// Never returns null. The set is built from the stored JSON text, so changes to it must be
		// stored again with setRelatedCommunities.
		Set<String> communities = expandJSONStringToStringSet(eventItems.get("_er_related_community"));
		if (communities == null) {
			communities = new HashSet<String>();
		}
		return communities;
	}

	@Override
	public void setRelatedCommunities(Set<String> relatedCommunities) {
		eventItems.put("_er_related_community", flattenStringSetToJSONString(relatedCommunities));
	}

	@Override
	public void addProperties(Map<String, String> props) {
		// Goes through getProperties so stored properties are loaded before the new ones are
		// merged; keys already present are overwritten.
		getProperties().putAll(props);
	}

	@Override
	public void addProperty(String key, String value) {
		getProperties().put(key, value);
	}

	@Override
	public Map<String, String> getProperties() {
		if (properties == null) {
			properties = expandJSONStringToStringMap( eventItems.get("_er_properties") );
		}
		return properties;
	}

	@Override
	public void setProperties(Map<String, String> props) {
		// Calling getProperties first makes sure the field is loaded and non-null before it is
		// cleared and refilled from props.
		getProperties().clear();
		properties.putAll(props);
	}

	@Override
	public ContentData getContentData() {
		// One proxy per event is created and reused. Each call is routed by method name to
		// ContentDataProxy, which works on eventItems, so content needs no separate serialize step
		// at export.
		if (contentProxy == null) {
			contentProxy = (ContentData) Proxy.newProxyInstance(ContentData.class.getClassLoader(),
										new Class[] { ContentData.class },
										new ContentDataProxy());

		}
		return contentProxy;
	}
	
	/**
	 * An inner class so it can reach the enclosing event's eventItems; it keeps no state of its
	 * own.
	 */
	public class ContentDataProxy implements InvocationHandler {
		protected ContentDataProxy() {
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
									throws Throwable {
			Object result = null;
			try {
				// The instanceof test holds for proxies made by getContentData. An
				// InvocationTargetException is unwrapped so callers see its cause, and other
				// exceptions pass through unchanged.
				if (proxy instanceof ContentData) {
					result = handleContentDataChange(method, args);
				}
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			} catch (Exception e) {
				throw e;
			}
			return result;
		}
		
		/**
		 * Dispatches on the method name alone, so overloads share one branch. Setters return null,
		 * and any name not listed also returns null without touching the map.
		 */
		private Object handleContentDataChange(Method method, Object[] args)
					throws Throwable {
			Object result = null;
			String methodName = method.getName();

			if (methodName.equals("getContent")) {
				result = eventItems.get("_er_content");
			}
			else if (methodName.equals("getActivityMetaData")) {
				result = eventItems.get("_er_content_meta_data");
			}
			else if (methodName.equals("getContentType")) {
				String cType = eventItems.get("_er_content_type");
				// A missing or empty type reads as NONE; any other text must be a ContentType
				// constant name, or valueOf throws.
				if (cType != null && !cType.equals("")) {
					result = EventConstants.ContentType.valueOf(cType);					
				} else {
					result = EventConstants.ContentType.NONE;
				}
			} 
			else if (methodName.equals("getContentLanguage")) {
				result = eventItems.get("_er_content_lang");
			}
			else if (methodName.equals("getTags")) {
				Set<String> tags = expandJSONStringToStringSet(eventItems.get("_er_tags"));
				// Defaulted to an empty set, so unlike the correlation getTags this never returns
				// null.
				if (tags == null) {
					tags = new HashSet<String>();
				}
				result = tags;
			}
			else if (methodName.equals("setContent")) {
				String cValue = (String) args[0];
				EventConstants.ContentType cType = (EventConstants.ContentType) args[1];
				eventItems.put("_er_content", cValue);
				// A null type stores null under _er_content_type, which getContentType then reads
				// as NONE.
				if (cType != null) {
					eventItems.put("_er_content_type", cType.toString());
				}
				else {
					eventItems.put("_er_content_type", null);
				}
			}
			else if (methodName.equals("setActivityMetaData")) {
				eventItems.put("_er_content_meta_data",(String) args[0]);
			}			
			else if (methodName.equals("setContentLanguage")) {
				String cValue = (String) args[0];
				eventItems.put("_er_content_lang", cValue);
			} 
			else if (methodName.equals("setTags")) {
				Set<String> tags = (Set<String>) args[0];
				eventItems.put("_er_tags", flattenStringSetToJSONString(tags));
			}
			return result;
		}
	}

	@Override
	public CorrelationData35 getCorrelationData() {
		// Same pattern as getContentData. CorrelationDataProxy maps each call to an
		// _er_item_correlation_ key in eventItems.
		if (correlationProxy == null) {
			correlationProxy = (CorrelationData35) Proxy.newProxyInstance(CorrelationData35.class.getClassLoader(),
										new Class[] { CorrelationData35.class },
										new CorrelationDataProxy());

		}
		return correlationProxy;
	}
	
	public class CorrelationDataProxy implements InvocationHandler {
		protected CorrelationDataProxy() {
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
									throws Throwable {
			Object result = null;
			try {
				if (proxy instanceof CorrelationData) {
					result = handleCorrelationDataChange(method, args);
				}
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			} catch (Exception e) {
				throw e;
			}
			return result;
		}
		
		/**
		 * Names shared with other views, such as getTags, setContent, getContentType and getScope,
		 * use the correlation keys here. A name not listed returns null.
		 */
		private Object handleCorrelationDataChange(Method method, Object[] args)
					throws Throwable {
			Object result = null;
			String methodName = method.getName();
	
			if (methodName.equals("getCorrelationItemUUID")) {
				result = eventItems.get("_er_item_correlation_id");
			}
			else if (methodName.equals("getCorrelationItemName")) {
				result = eventItems.get("_er_item_correlation_name");
			}
			else if (methodName.equals("getCorrelationItemHTMLPath")) {
				result = eventItems.get("_er_item_correlation_html_path");
			}
			else if (methodName.equals("getCorrelationItemAtomPath")) {
				result = eventItems.get("_er_item_correlation_atom_path");
			}
			else if (methodName.equals("setCorrelationItemUUID")) {
				String cValue = (String) args[0];
				eventItems.put("_er_item_correlation_id", cValue);
			}
			else if (methodName.equals("setCorrelationItemName")) {
				String cValue = (String) args[0];
				eventItems.put("_er_item_correlation_name", cValue);
			}
			else if (methodName.equals("setCorrelationItemHTMLPath")) {
				String cValue = (String) args[0];
				eventItems.put("_er_item_correlation_html_path", cValue);
			}
			else if (methodName.equals("setCorrelationItemAtomPath")) {
				String cValue = (String) args[0];
				eventItems.put("_er_item_correlation_atom_path", cValue);
			}
			else if (methodName.equals("getTags")) {
				// Not defaulted, so this can return null when no tags are stored.
				result = expandJSONStringToStringSet(eventItems.get("_er_item_correlation_tags"));
			}
			else if (methodName.equals("setTags")) {
				Set<String> tags = (Set<String>) args[0];
				eventItems.put("_er_item_correlation_tags", flattenStringSetToJSONString(tags));
			}
			else if (methodName.equals("setScope")) {
				EventConstants.Scope cValue =(EventConstants.Scope) args[0];
				if(cValue != null){
					eventItems.put("_er_item_correlation_scope", cValue.toString());
				}
				else{
					eventItems.put("_er_item_correlation_scope", null);
				}
			}
			else if (methodName.equals("getScope")) {
				result = null;
				// Null when nothing is stored; a stored value must be a Scope constant name.
				String cValue = eventItems.get("_er_item_correlation_scope");
				if(cValue != null){
					result = EventConstants.Scope.valueOf(cValue);
				}
			}
			else if (methodName.equals("getNumberRecommendations")) {
				result = null;
				// Counts are kept as decimal text: setNumberRecommendations(12) stores "12" and
				// this returns 12. Text that is not an integer makes parseInt throw
				// NumberFormatException. The comment count works the same way.
				String cValue = eventItems.get("_er_item_correlation_number_recommendations");
				if(cValue != null){
					result = Integer.parseInt( cValue );
				}
			}
			else if (methodName.equals("setNumberRecommendations")) {
				Integer cValue = (Integer) args[0];
				if(cValue != null){
					eventItems.put("_er_item_correlation_number_recommendations", cValue.toString());
				}
				else{
					eventItems.put("_er_item_correlation_number_recommendations", null);
				}
			}
			else if (methodName.equals("getNumberComments")) {
				result = null;
				String cValue = eventItems.get("_er_item_correlation_number_comments");
				if(cValue != null){
					result = Integer.parseInt( cValue );
				}
			}
			else if (methodName.equals("setNumberComments")) {
				Integer cValue = (Integer) args[0];
				if(cValue != null){
					eventItems.put("_er_item_correlation_number_comments", cValue.toString());
				}
				else{
					eventItems.put("_er_item_correlation_number_comments", null);
				}
			}
			else if (methodName.equals("getPictureURL")) {
				result = eventItems.get("_er_item_correlation_picture_url");
			}
			else if (methodName.equals("setPictureURL")) {
				String cValue = (String) args[0];
				eventItems.put("_er_item_correlation_picture_url", cValue);
			}
			else if (methodName.equals("getLastUpdate")) {
				result = null;
				// Stored as epoch milliseconds: a Date at 1500 ms is stored as "1500" and read
				// back as the same instant.
				String cValue = eventItems.get("_er_item_correlation_last_update");
				if(cValue != null){
					result = new Date(Long.parseLong(cValue));
				}
			}
			else if (methodName.equals("setLastUpdate")) {
				Date cValue = (Date) args[0];
				// A null date leaves the earlier value in place, whereas the count setters store
				// null.
				if(cValue != null){
					eventItems.put("_er_item_correlation_last_update", Long.toString(cValue.getTime()));
				}
			}
			else if (methodName.equals("getAuthorPeople")) {
				result = expandJSONStringToStringSet(eventItems.get("_er_item_correlation_author_people"));
			}
			else if (methodName.equals("setAuthorPeople")) {
				Set<String> tags = (Set<String>) args[0];
				eventItems.put("_er_item_correlation_author_people", flattenStringSetToJSONString(tags));
			}
			else if (methodName.equals("getAuthorGroup")) {
				// Parsed into DefaultGroupMember objects from the JSON written by
				// flattenLeafSetToJSONString in setAuthorGroup.
				result = expandJSONStringToLeafSet(eventItems.get("_er_item_correlation_author_group"),
						DefaultGroupMember.class);
			}
			else if (methodName.equals("setAuthorGroup")) {
				Set tags = (Set) args[0];
				eventItems.put("_er_item_correlation_author_group", flattenLeafSetToJSONString(tags));
			}
			else if (methodName.equals("getContent")) {
				result = eventItems.get("_er_item_correlation_content");
			}
			else if (methodName.equals("setContent")) {
				String cValue = (String) args[0];
				EventConstants.ContentType cType = (EventConstants.ContentType) args[1];
				eventItems.put("_er_item_correlation_content", cValue);
				// Unlike ContentData.setContent, a null type keeps the previous
				// _er_item_correlation_content_type.
				if (cType != null) {
					eventItems.put("_er_item_correlation_content_type", cType.toString());
				}
			}
			else if (methodName.equals("getContentType")) {
				String cType = eventItems.get("_er_item_correlation_content_type");
				// Only a missing type reads as NONE here; an empty string reaches valueOf and
				// throws IllegalArgumentException.
				if (cType != null) {
					result = EventConstants.ContentType.valueOf(cType);					
				} else {
					result = EventConstants.ContentType.NONE;
				}
			} 
			else if (methodName.equals("getContentLanguage")) {
				result = eventItems.get("_er_item_correlation_content_language");
			}
			else if (methodName.equals("setContentLanguage")) {
				String cValue = (String) args[0];
				eventItems.put("_er_item_correlation_content_language", cValue);
			} 
			else if (methodName.equals("getObjectType")) {
				result = eventItems.get("_er_item_correlation_object_type");
			}
			else if (methodName.equals("setObjectType")) {
				String cValue = (String) args[0];
				eventItems.put("_er_item_correlation_object_type", cValue);
			} 
			else if (methodName.equals("getSummary")) {
				result = eventItems.get("_er_item_correlation_summary");
			}
			else if (methodName.equals("setSummary")) {
				String cValue = (String) args[0];
				eventItems.put("_er_item_correlation_summary", cValue);
			} 
			else if (methodName.equals("getMentionedPeople")) {
				// Read through the list helpers rather than the set helpers used for tags and
				// authors, and written back with flattenStringListToJSONString.
				result = expandJSONStringToStringList(eventItems.get("_er_item_correlation_mentioned_people"));
			}
			else if (methodName.equals("setMentionedPeople")) {
				List<String> tags = (List<String>) args[0];
				eventItems.put("_er_item_correlation_mentioned_people", flattenStringListToJSONString(tags));
			}		
			else if (methodName.equals("setCorrelationItemFileUrl")) {
				eventItems.put("_er_item_correlation_file_url", (String) args[0]);
			}
			else if (methodName.equals("getCorrelationItemFileUrl")) {
				result = eventItems.get("_er_item_correlation_file_url");
			}
			return result;
		}
	}
	
	@Override
	public ScopeData getScopeData() {
		if (scopeData == null) {
			scopeData = new DefaultScopeData(eventItems);
		}
		return scopeData;
	}

	@Override
	public TargetingData getTargetingData() {
		if (targetingData == null) {
			targetingData = new DefaultTargetingData(eventItems);
		}
		return targetingData;
	}
	
	@Override
	public AttachmentData getAttachmentData() {
		if(attachmentData == null) {
			attachmentData = new DefaultAttachmentData(eventItems);
		}
		return attachmentData;
	}
	
	@Override
	public MembershipData getMembershipData() {
		if(membershipData == null) {
			membershipData = new DefaultMembershipData(eventItems);
		}
		return membershipData;
	}

	@Override
	public NotificationData getNotificationData() {
		if(notificationData == null) {
			notificationData = new DefaultNotificationData(eventItems);
		}
		return notificationData;
	}
	
	@Override
	public ModerationData getModerationData() {
		// Moderation fields live only in eventItems through ModerationDataProxy, so exportAsMap
		// picks them up when it copies eventItems.
		if (moderationProxy == null) {
			moderationProxy = (ModerationData) Proxy.newProxyInstance(ModerationData.class.getClassLoader(),
					new Class[] {ModerationData.class},
					new ModerationDataProxy());
			
		}
		return moderationProxy;
	}
	
	@Override
	public FlaggedContentData getFlaggedContentData() {
		if (flaggedContentData == null) {
			flaggedContentData=new DefaultFlaggedContentData(eventItems);
		}
		return flaggedContentData;
	}
	
	@Override
	public ActivityStreamData getActivityStreamData() {
		if (activityStreamData == null) {
			activityStreamData = new DefaultActivityStreamData(eventItems);
		}
		return activityStreamData;
	}
	
	@Override
	public SourceTypeData getSourceTypeData() {
		if (sourceTypeData == null) {
			sourceTypeData = new DefaultSourceTypeData(eventItems);
		}
		return sourceTypeData;
	}
	
	@Override
	public GeneratorData getGeneratorData() {
		if (generatorData == null) {
			generatorData = new DefaultGeneratorData(eventItems);
		}
		return generatorData;
	}
	
	@Override
	public String getVerb() {
		return eventItems.get("_er_verb");
	}
	
	@Override
	public void setVerb(String verb) {
		eventItems.put("_er_verb", verb);
	}
	
	/**
	 * Built like the other handlers: an inner class with no state of its own, dispatching on the
	 * method name onto the _er_moderation_ keys.
	 */
	public class ModerationDataProxy implements InvocationHandler {
		protected ModerationDataProxy() {
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
									throws Throwable {
			Object result = null;
			try {
				if (proxy instanceof ModerationData) {
					result = handleModerationDataChange(method, args);
				}
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			} catch (Exception e) {
				throw e;
			}
			return result;
		}
		
		private Object handleModerationDataChange(Method method, Object[] args)
					throws Throwable {
			Object result = null;
			String methodName = method.getName();
			
			if (methodName.equals("getModerationState")){
				// Null when no state is stored; getActorRole likewise returns null for a missing
				// role.
				if (eventItems.get("_er_moderation_state") != null){
					result = EventConstants.ModerationState.valueOf(eventItems.get("_er_moderation_state"));
				}				
			}
			else if (methodName.equals("getActorRole")){
				if (eventItems.get("_er_moderation_actor_role") != null){
					result = EventConstants.ActorRole.valueOf(eventItems.get("_er_moderation_actor_role"));
				}				
			}
			else if (methodName.equals("getComment")){
				result = eventItems.get("_er_moderation_comment");
			}
			else if (methodName.equals("isGlobalModerator")){
				// parseBoolean yields false for a missing entry or any text other than "true" in
				// any letter case.
				result = Boolean.parseBoolean(eventItems.get("_er_moderation_global_moderator"));
			}
			
			else if (methodName.equals("setModerationState")) {
				EventConstants.ModerationState cValue =(EventConstants.ModerationState) args[0];
				if(cValue != null){
					eventItems.put("_er_moderation_state", cValue.toString());
				}
				else{
					eventItems.put("_er_moderation_state", null);
				}
			}
			
			else if (methodName.equals("setGlobalModerator")) {
				// The flag is always written as "true" or "false".
				boolean cValue =(Boolean) args[0];
				eventItems.put("_er_moderation_global_moderator", Boolean.toString(cValue));
				
			}
			
			else if (methodName.equals("setActorRole")) {
				EventConstants.ActorRole cValue =(EventConstants.ActorRole) args[0];
				// A null role keeps the earlier role, whereas setModerationState with null stores
				// null.
				if(cValue != null){
					eventItems.put("_er_moderation_actor_role", cValue.toString());
				}
			}
			
			else if (methodName.equals("setComment")) {
				String cValue = (String) args[0];
				eventItems.put("_er_moderation_comment", cValue);
				
			}
			return result;
		}
	}	
	
	/**
	 * Builds a new map and leaves eventItems unchanged. It copies every entry, then writes
	 * properties, the actor entries and each sub-part's serialize() output in that order, so later
	 * sources win for any shared key. compactMap then shortens repeated values, and the map
	 * constructor undoes that through resolveRef and expandMap.
	 */
	public Map<String,String> exportAsMap() {
		Map<String, String> aMap = EventMapUtils.getAMap(43,1.0F);
		aMap.putAll(eventItems);
		
		// properties need to be handled specially
		String val = flattenStringMapToJSONString(getProperties());
		// Reads through getProperties() so stored properties are loaded first.
		aMap.put("_er_properties", val);

		// Written from getActor, so an actor given to setActor overrides any _er_actor entries
		// copied from eventItems.
		aMap.put("_er_actor",getActor().getExtID() );
		aMap.put("_er_actor_name",getActor().getDisplayName());
		aMap.put("_er_actor_email",getActor().getEmailAddress() );

		// for the rest, just merge in the data structures
		aMap.putAll(getContainerDetails().serialize());		
		aMap.putAll(getItemDetails().serialize());
		aMap.putAll(getScopeData().serialize());
		aMap.putAll(getTargetingData().serialize());
		aMap.putAll(getAttachmentData().serialize());
		aMap.putAll(getMembershipData().serialize());
		aMap.putAll(getNotificationData().serialize());
		aMap.putAll(getFlaggedContentData().serialize());
		aMap.putAll(getActivityStreamData().serialize());
		aMap.putAll(getSourceTypeData().serialize());
		aMap.putAll(getGeneratorData().serialize());
		
		// Runs after every source has been merged, so references are taken against the final
		// values.
		compactMap(aMap);
		
		return aMap;
	}
	
	// Replaces repeated values with a reference to the first key holding that value, when shorter
	private void compactMap(Map<String, String> map) {
		// duplicateMap maps each literal value to a key holding it, and the map's iteration order
		// decides which key counts as first. Example: if _er_id holds a 20-character value and a
		// later key holds the same value, the later entry becomes "[{_er_id}]", which is 6 + 4 =
		// 10 characters. A repeated "true" stays as is, since 10 is not less than 4.
		if (map != null) {
			Map<String, String> duplicateMap = new HashMap<String,String>();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				boolean includeInDuplicateMap = true;
				
				String val = entry.getValue();
				if (val != null) {
					if (duplicateMap.containsKey(val)) {
						String key = duplicateMap.get(val);					
						
						// Expected length of the reference 
						final int expectedLength = key.length() + REF_FORMAT_CHAR_LENGTH; 
						if (expectedLength < val.length()) {
							if (!mapRef.matcher(val).matches()) {
								String newVal = String.format(REF_FORMAT, key);
								entry.setValue(newVal);
								// Rewritten entries are not recorded, so a third copy of the value
								// still refers to a key holding the literal text, and expandMap
								// needs only one lookup.
								includeInDuplicateMap = false;
							}
						}
					}
				}

				// An entry that kept its value is recorded, replacing any earlier key for the same
				// value, so later duplicates refer to the most recent kept key. A null value is
				// recorded under a null key and is never rewritten.
				if (includeInDuplicateMap) {
					duplicateMap.put(entry.getValue(), entry.getKey());
				}
			}
		}
	}
	
	/**
	 * Reverses compactMap in place by replacing each [{key}] value with the referenced value,
	 * following only one level. setValue changes no keys, so iterating the entry set stays valid.
	 * A reference whose key is missing or null is left as written.
	 */
	private void expandMap(Map<String, String> map) {
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// If the value matches the reference pattern
				// Extract the primary key to look up, from the regex match group.
				// use the returned value to set the value of the entry
				String val = entry.getValue();
				if (val != null) {
					Matcher m = mapRef.matcher(val);
					if (m.matches()) {
						String dictKey = m.group(1);
						Object dictVal = map.get(dictKey);
						if (dictVal != null) {
							entry.setValue(dictVal.toString());
						}
					}					
				}
			}
		}
	}

	@Override
	public Map<String,Object> getClientData() {
		// Returned as stored, possibly null. It is not part of exportAsMap, so it does not survive
		// a round trip through the exported map.
		return clientData;
	}
	
	@Override
	public void setClientData(Map<String,Object> data) {
		clientData = data;
	}
}
