/*
 * Gives SPI callers an editable view of an internal event and records which parts they change.
 * Each accessor builds a JDK dynamic proxy whose handler picks a branch by method name. Getters
 * read the live event data and convert internal enums to SPI ones. Setters write straight into
 * that data and then flag the matching ChangeableData entry on the shared indicator. Proxies are
 * created again on every accessor call and keep no state, so any number of them can be used at
 * once and all read the current values.
 */
package com.ibm.lconn.events.internal.spi.sync;

import com.ibm.connections.spi.events.object.ContentData;
import com.ibm.connections.spi.events.object.ModerationData;
import com.ibm.connections.spi.events.object.mutable.MutableContentData;
import com.ibm.connections.spi.events.object.mutable.MutableModerationData;
import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventChangeIndicator;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.ItemDetails;
import com.ibm.lconn.events.internal.next.CorrelationData35;
import com.ibm.lconn.events.internal.next.Event35;
import com.ibm.lconn.events.internal.next.ItemDetails35;
import com.ibm.lconn.events.internal.spi.AbstractSPIEventImpl;
import com.ibm.lconn.events.internal.spi.object.mutable.InternalMutableCorrelationData;
import com.ibm.lconn.events.internal.spi.object.mutable.InternalMutableEvent;
import com.ibm.lconn.events.internal.spi.object.mutable.InternalMutableItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the event inherited from the superclass and one indicator that all proxies made here
 * report to.
 */
public class SPIMutableEventImpl extends AbstractSPIEventImpl implements
		InternalMutableEvent {

	/**
	 * Set only by the constructor; every setter branch and addProperty/removeProperty flag their
	 * change on it.
	 */
	private MutableEventChangeIndicator indicator = null;
	public SPIMutableEventImpl(Event event, MutableEventChangeIndicator indicator) {
		super(event);
		this.indicator = indicator;
	}

	@Override
	public MutableContentData getContentData() {
		// With no content data the caller gets null rather than a proxy, so callers must check for
		// null first.
		if(event.getContentData()==null) { return null; }
		// The handler keeps no copy of the data: each call fetches event.getContentData() again,
		// so it follows whatever the event holds at that moment.
		return (MutableContentData)
			Proxy.newProxyInstance(
			MutableContentData.class.getClassLoader(),
			new Class[] { MutableContentData.class },
			new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args)
					throws Throwable {
				Object ret = null;
				try {
				String methodName = m.getName();
				if(methodName.equals("getContent")) {
					ret = event.getContentData().getContent();
				} else if(methodName.equals("getContentType")) {
					ret = getSPIContentType( event.getContentData().getContentType());
				} else if(methodName.equals("getContentLanguage")) {
					ret = event.getContentData().getContentLanguage();
				} else if(methodName.equals("getTags")) {
					// Tags are handed out read-only, so callers must go through addTag/removeTag,
					// which also flag TAGS; a direct add on the returned set would throw.
					ret = Collections.unmodifiableSet(event.getContentData().getTags());
				} else if(methodName.equals("setContent")) {
					EventConstants.ContentType ct = null;
					// A null SPI type becomes NONE; otherwise the SPI enum is mapped by constant
					// name with valueOf, which throws IllegalArgumentException if no internal
					// constant has that name.
					if(args[1]==null) { ct=EventConstants.ContentType.NONE; }
					else { ct = EventConstants.ContentType.valueOf(((ContentData.ContentType)args[1]).toString()); }
					// The comparison must come before setContent, since afterwards the stored type
					// already equals ct. Example: stored type NONE and args[1] null gives ct NONE,
					// so only CONTENT is flagged and CONTENT_TYPE is not.
					boolean typeChanged = (ct!=event.getContentData().getContentType());
					event.getContentData().setContent((String)args[0], ct);
					// CONTENT is flagged on every call, even when the new text equals the old one.
					indicator.setChangedData(EventChangeIndicator.ChangeableData.CONTENT);
					if(typeChanged) indicator.setChangedData(EventChangeIndicator.ChangeableData.CONTENT_TYPE);
				} else if(methodName.equals("setContentLanguage")) {
					event.getContentData().setContentLanguage( (String)args[0] );
					indicator.setChangedData(EventChangeIndicator.ChangeableData.CONTENT_LANGUAGE);
				} else if(methodName.equals("addTag")) {
					// The set is read, changed, then passed back through setTags, so the content
					// data's own setter sees the new tag set.
					Set<String> tags = event.getContentData().getTags();
					tags.add( (String)args[0] );
					event.getContentData().setTags(tags);
					indicator.setChangedData(EventChangeIndicator.ChangeableData.TAGS);
				} else if(methodName.equals("removeTag")) {
					Set<String> tags = event.getContentData().getTags();
					// Removing a tag that is not present still flags TAGS.
					tags.remove( (String)args[0] );
					event.getContentData().setTags(tags);
					indicator.setChangedData(EventChangeIndicator.ChangeableData.TAGS);
				}
				}
				catch(Exception e) {
					// Runtime exceptions, such as a ClassCastException from a wrong argument type,
					// reach the proxy's caller unchanged.
					throw e;
				}
				return ret;
			}
		});
	}

	@Override
	public InternalMutableItem getItem() {
		// Same contract as getContentData: with no item details, null is returned instead of a
		// proxy.
		if(event.getItemDetails()==null) { return null; }
		return (InternalMutableItem)
			Proxy.newProxyInstance(
			InternalMutableItem.class.getClassLoader(),
			new Class[] { InternalMutableItem.class },
			new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args)
					throws Throwable {
				Object ret = null;
				try {
				String methodName = m.getName();
				// The SPI ID is the item's UUID.
				if(methodName.equals("getID")) {
					ret = event.getItemDetails().getUUID();
				} else if(methodName.equals("getName")) {
					ret = event.getItemDetails().getName();
				} else if(methodName.equals("getHTMLPath")) {
					ret = event.getItemDetails().getHTMLPath();
				} else if(methodName.equals("getAtomPath")) {
					ret = event.getItemDetails().getAtomPath();
				} else if(methodName.equals("getExternalItemURL")) {
					ret = event.getItemDetails().getExternalItemURL();
				} else if(methodName.equals("setName")) {
					// The edited details object is set back on the event before ITEM_NAME is
					// flagged.
					ItemDetails ui = event.getItemDetails();
					ui.setName((String)args[0]);
					event.setItemDetails(ui);
					indicator.setChangedData(EventChangeIndicator.ChangeableData.ITEM_NAME);
				}
				// Event 3.5 additions
				else if(event instanceof Event35) {
					// Only 3.5 events reach here, and their item details are cast to the 3.5 type.
					// For an older event, every 3.5 method name falls through and returns null.
					ItemDetails35 itemDetails = (ItemDetails35) event.getItemDetails();
					if(methodName.equals("getTags")) {
						if(itemDetails.getTags()!=null){
							ret = Collections.unmodifiableSet(itemDetails.getTags());
						} else {
							// A missing tag set comes back as an empty read-only set, so callers
							// never receive null here.
							ret = Collections.unmodifiableSet(Collections.EMPTY_SET);
						}
					} else if(methodName.equals("getScope")) {
						// The internal scope is converted to the SPI form by the superclass
						// helper.
						ret = getScopeInternal(itemDetails.getScope());
					} else if(methodName.equals("getNumberComments")) {
						ret = itemDetails.getNumberComments();
					} else if(methodName.equals("getNumberRecommendations")) {
						ret = itemDetails.getNumberRecommendations();
					} else if(methodName.equals("getPictureURL")) {
						ret = itemDetails.getPictureURL();
					} else if(methodName.equals("getLastUpdate")) {
						ret = itemDetails.getLastUpdate();
					} else if(methodName.equals("getAuthorPeople")) {
						if(itemDetails.getAuthorPeople()!=null) {
							ret = Collections.unmodifiableSet(itemDetails.getAuthorPeople());
						} else {
							ret = Collections.unmodifiableSet(Collections.EMPTY_SET);
						}
					} else if(methodName.equals("getObjectType")) {
						ret = itemDetails.getObjectType();
					}
					else if(methodName.equals("getSummary")) {
						ret = itemDetails.getSummary();
					} else if(methodName.equals("getContent")) {
						ret = itemDetails.getContent();
					} else if(methodName.equals("setContent")) {
						EventConstants.ContentType ct = null;
						if(args[1]==null) { ct=EventConstants.ContentType.NONE; }
						else { ct = EventConstants.ContentType.valueOf(((ContentData.ContentType)args[1]).toString()); }
						// As for content data, this is checked before the write. Changing only the
						// text leaves ITEM_CONTENT_TYPE unflagged.
						boolean typeChanged = (ct!=itemDetails.getContentType());
						itemDetails.setContent((String)args[0], ct);
						indicator.setChangedData(EventChangeIndicator.ChangeableData.ITEM_CONTENT);
						if(typeChanged) indicator.setChangedData(EventChangeIndicator.ChangeableData.ITEM_CONTENT_TYPE);
					} else if(methodName.equals("getContentType")) {
						ret = getSPIContentType( itemDetails.getContentType() );
					} else if(methodName.equals("getContentLanguage")) {
						ret = itemDetails.getContentLanguage();
					} else if(methodName.equals("setContentLanguage")) {
						itemDetails.setContentLanguage( (String)args[0] );
						indicator.setChangedData(EventChangeIndicator.ChangeableData.ITEM_CONTENT_LANGUAGE);
					} else if(methodName.equals("addTag")) {
						Set<String> tags = itemDetails.getTags();
						// Adding a tag to an item with no tags starts a new set. One call on such
						// an item leaves it with exactly that one tag, and ITEM_TAGS is flagged.
						if(tags==null) { tags = new HashSet<String>(); }
						tags.add( (String)args[0] );
						itemDetails.setTags(tags);
						indicator.setChangedData(EventChangeIndicator.ChangeableData.ITEM_TAGS);
					} else if(methodName.equals("removeTag")) {
						Set<String> tags = itemDetails.getTags();
						// With no tag set, removeTag does nothing and flags nothing, which differs
						// from addTag.
						if(tags!=null) {
							tags.remove( (String)args[0] );
							itemDetails.setTags(tags);
							indicator.setChangedData(EventChangeIndicator.ChangeableData.ITEM_TAGS);
						}
					}
				}
				}
				catch(Exception e) {
					throw e;
				}
				return ret;
			}
		});
	}

	/**
	 * Overrides in order to obtain a "mutable" Proxy which tracks changes in object data.
	 * @see	com.ibm.lconn.events.internal.spi.AbstractSPIEventImpl#getModerationData()
	 */
	@Override
	public MutableModerationData getModerationData()
	{
		// Returns null when the event has no moderation data, otherwise a proxy backed by it.
		if(event.getModerationData()==null) { return null; }
		return (MutableModerationData)
			Proxy.newProxyInstance(
			MutableModerationData.class.getClassLoader(),
			new Class[] { MutableModerationData.class },
			new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args)
					throws Throwable {
				Object ret = null;
				try {
				String methodName = m.getName();
				if(methodName.equals("getModerationState"))
				{
					EventConstants.ModerationState moderationState = event.getModerationData().getModerationState();
					// A null stored state stays null, since valueOf would throw on it.
					if(moderationState!=null)
						ret = ModerationData.ModerationState.valueOf(moderationState.toString());
				}
				else if(methodName.equals("setModerationState"))
				{
					EventConstants.ModerationState newState = null;
					// Passing null clears the state. MODERATION_STATE is still flagged, so
					// clearing counts as a change.
					if(args[0]!=null){
						newState = EventConstants.ModerationState.valueOf(((ModerationData.ModerationState)args[0]).toString());
					}
					event.getModerationData().setModerationState(newState);
					indicator.setChangedData(EventChangeIndicator.ChangeableData.MODERATION_STATE);
				}
				else if(methodName.equals("isGlobalModerator"))
					ret = event.getModerationData().isGlobalModerator();
				else if(methodName.equals("getActorRole"))
				{
					// The role is converted by constant name like the state. A null role is
					// returned as null.
					EventConstants.ActorRole actorRole = event.getModerationData().getActorRole();
					if(actorRole!=null)
						ret = ModerationData.ActorRole.valueOf(actorRole.toString());
				}
				else if(methodName.equals("getComment"))
					ret = event.getModerationData().getComment();
				else if(methodName.equals("setComment"))
				{
					// The comment is stored as given, null included, and MODERATION_COMMENT is
					// flagged.
					String comment = (String)args[0];
					event.getModerationData().setComment(comment);
					indicator.setChangedData(EventChangeIndicator.ChangeableData.MODERATION_COMMENT);
				}
				}
				catch(Exception e) {
					throw e;
				}
				return ret;
			}
		});
	}

	/**
	 * Overrides in order to obtain a "mutable" Proxy which tracks changes in object data.
	 * @see	com.ibm.lconn.events.internal.spi.AbstractSPIEventImpl#getCorrelationData()
	 */
	@Override
	public InternalMutableCorrelationData getCorrelationData() {
		// Returns null when there is no correlation data.
		if(event.getCorrelationData()==null) { return null; }
		return (InternalMutableCorrelationData)
			Proxy.newProxyInstance(
				InternalMutableCorrelationData.class.getClassLoader(),
				new Class[] { InternalMutableCorrelationData.class },
				new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
					Object ret = null;
					try {
						String methodName = m.getName();
						// The first four names are served for any correlation data. Of these, only
						// the name can be set, which flags CORRELATION_ITEM_NAME.
						if(methodName.equals("getCorrelationItemUUID")) {
							ret = event.getCorrelationData().getCorrelationItemUUID();
						} else if(methodName.equals("getCorrelationItemName")) {
							ret = event.getCorrelationData().getCorrelationItemName();
						} else if(methodName.equals("setCorrelationItemName")) {
							event.getCorrelationData().setCorrelationItemName((String)args[0]);
							indicator.setChangedData(EventChangeIndicator.ChangeableData.CORRELATION_ITEM_NAME);
						} else if(methodName.equals("getCorrelationItemHTMLPath")) {
							ret = event.getCorrelationData().getCorrelationItemHTMLPath();
						}
						// Event 3.5 additions
						else if(event.getCorrelationData() instanceof CorrelationData35) {
							// Here the test is on the correlation data's own type, not on the
							// event's type as in getItem. Non-3.5 data returns null for every name
							// below.
							CorrelationData35 correlationData = (CorrelationData35) event.getCorrelationData();
							if(methodName.equals("getCorrelationItemNumberComments")) {
								ret = correlationData.getNumberComments();
							} else if(methodName.equals("getCorrelationItemAtomPath")) {
								ret = correlationData.getCorrelationItemAtomPath();
							} else if(methodName.equals("getCorrelationItemNumberRecommendations")) {
								ret = correlationData.getNumberRecommendations();
							} else if(methodName.equals("getCorrelationItemPictureURL")) {
								ret = correlationData.getPictureURL();
							} else if(methodName.equals("getCorrelationItemLastUpdate")) {
								ret = correlationData.getLastUpdate();
							} else if(methodName.equals("getCorrelationItemTags")) {
								// A missing tag set comes back as an empty read-only set, as for
								// item tags.
								if(correlationData.getTags()!=null) {
									ret = Collections.unmodifiableSet(correlationData.getTags());
								} else {
									ret = Collections.unmodifiableSet(Collections.EMPTY_SET);
								}
							} else if(methodName.equals("getCorrelationItemScope")) {
								ret = getScopeInternal(correlationData.getScope());
							} else if(methodName.equals("getCorrelationItemAuthorPeople")) {
								// Author people follow the same rule: a null set becomes an empty
								// read-only set.
								if(correlationData.getAuthorPeople()!=null) {
									ret = Collections.unmodifiableSet(correlationData.getAuthorPeople());
								} else {
									ret = Collections.unmodifiableSet(Collections.EMPTY_SET);
								}
							} else if(methodName.equalsIgnoreCase("getCorrelationItemObjectType")) {
								// This name and the summary name below are compared ignoring case;
								// all other names must match exactly.
								ret = correlationData.getObjectType();
							}
							else if(methodName.equalsIgnoreCase("getCorrelationItemSummary")) {
								ret = correlationData.getSummary();
							} else if(methodName.equals("getCorrelationItemContent")) {
								ret = correlationData.getContent();
							} else if(methodName.equals("setCorrelationItemContent")) {
								EventConstants.ContentType ct = null;
								// Null content type maps to NONE, and other types map by constant
								// name. CORRELATION_ITEM_CONTENT_TYPE is flagged only when the
								// mapped type differs from the stored one.
								if(args[1]==null) { ct=EventConstants.ContentType.NONE; }
								else { ct = EventConstants.ContentType.valueOf(((ContentData.ContentType)args[1]).toString()); }
								boolean typeChanged = (ct!=correlationData.getContentType());
								correlationData.setContent((String)args[0], ct);
								indicator.setChangedData(EventChangeIndicator.ChangeableData.CORRELATION_ITEM_CONTENT);
								if(typeChanged) indicator.setChangedData(EventChangeIndicator.ChangeableData.CORRELATION_ITEM_CONTENT_TYPE);
							} else if(methodName.equals("getCorrelationItemContentType")) {
								ret = getSPIContentType( correlationData.getContentType() );
							} else if(methodName.equals("getCorrelationItemContentLanguage")) {
								ret = correlationData.getContentLanguage();
							} else if(methodName.equals("setCorrelationItemContentLanguage")) {
								// The language is stored as given, and
								// CORRELATION_ITEM_CONTENT_LANGUAGE is flagged even if it is
								// unchanged.
								correlationData.setContentLanguage( (String)args[0] );
								indicator.setChangedData(EventChangeIndicator.ChangeableData.CORRELATION_ITEM_CONTENT_LANGUAGE);
							} else if(methodName.equals("addCorrelationItemTag")) {
								Set<String> tags = correlationData.getTags();
								// As with item tags, a missing set is created on add. Adding "x"
								// to correlation data with no tags leaves the set {"x"}.
								if(tags==null) { tags = new HashSet<String>(); }
								tags.add( (String)args[0] );
								correlationData.setTags(tags);
								indicator.setChangedData(EventChangeIndicator.ChangeableData.CORRELATION_ITEM_TAGS);
							} else if(methodName.equals("removeCorrelationItemTag")) {
								Set<String> tags = correlationData.getTags();
								// A missing set makes removal a no-op with no flag. An existing
								// set is flagged even if the tag was absent.
								if(tags!=null) {
									tags.remove( (String)args[0] );
									correlationData.setTags(tags);
									indicator.setChangedData(EventChangeIndicator.ChangeableData.CORRELATION_ITEM_TAGS);
								}
							}
						}
					}
					catch(Exception e) {
						throw e;
					}
					return ret;
				}
			});
	}

	/**
	 * Adds a property to the event and tracks the change.
	 */
	public void addProperty(String name, String value)
	{
		// The name/value pair goes through the event's own addProperty. PROPERTIES is flagged on
		// every call, whatever the values.
		event.addProperty(name, value);
		indicator.setChangedData(EventChangeIndicator.ChangeableData.PROPERTIES);
	}

	/**
	 * Removes a property from the event and tracks the change.
	 */
	public void removeProperty(String key)
	{
		// The key is removed from the map that getProperties returns. PROPERTIES is flagged even
		// if the key was not present.
		event.getProperties().remove(key);
		indicator.setChangedData(EventChangeIndicator.ChangeableData.PROPERTIES);
	}
}
