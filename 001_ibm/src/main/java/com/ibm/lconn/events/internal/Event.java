package com.ibm.lconn.events.internal;

import java.util.Map;
import java.util.Set;

/**
 * Event Specification for Event API 3.5
 *
 */
public interface Event {

    /**
     * The value of this field is currently 3.5. This field SHOULD be populated.
     */
    public static final String VERSION         = "3.5";

    /**
     * optional property that may be used to indicate that the destination service does not need to trigger an email or similar notification for this event.
     */
    public static final String AVOID_NOTIFICATION = "avoidNotification";

    
    EventConstants.Source getSource();
    EventConstants.Type getType();
    void setType(EventConstants.Type type);
    EventConstants.Scope getScope();
    void setScope(EventConstants.Scope scope);
    String getName();
    void setName(String name);

    /**
     * ID of the Event.
     * This is an opaque identifier that is unique for this Event from this Source and MAY be up to 256 bytes in length and accept valid Linux characters.
     * @return a unique ID of this event
     */
    String getID();
    /**
     * ID and timestamp have no setters, so they are fixed by the implementing class.
     */
    String getTimestamp();

    Person getActor();
    void setActor(Person author);
	
    String getImpersonatedByExtID();
	void setImpersonatedByExtID(String id);

    ContainerDetails getContainerDetails();
    void setContainerDetails(ContainerDetails details);

    ItemDetails getItemDetails();
    void setItemDetails(ItemDetails details);

    /**
     * Both a single community and a set of communities can be set; keep them consistent.
     */
    String getRelatedCommunity();
	Set<String> getRelatedCommunities();
    void setRelatedCommunity(String communityUuid);
	void setRelatedCommunities(Set<String> communityUuids);

    Map<String, String> getProperties();
    void addProperty(String name, String value);
    void addProperties(Map<String, String> properties);
    void setProperties(Map<String, String> properties);
    
    /**
     * Data sets have getters only; the implementation decides which are present.
     */
    ContentData getContentData();

    CorrelationData getCorrelationData();
    
    ScopeData getScopeData();
    
    TargetingData getTargetingData();
    
    AttachmentData getAttachmentData();
    
    MembershipData getMembershipData();

    NotificationData getNotificationData();
	
	ModerationData getModerationData();
	
	FlaggedContentData getFlaggedContentData();
	
}
