package com.ibm.connections.spi.events.object;

import java.util.Map;
import java.util.Set;

/**
 * Read-only view of an event as handlers receive it. The enums hold the same constant names as the
 * runtime's own, since values are converted by name.
 */
public interface Event {

    public enum Scope {PUBLIC, ORGANIZATION, NONPUBLIC, COMMUNITY, PRIVATE}

    public enum Type {PRECREATE, CREATE, READ, UPDATE, DELETE, UNSET, PUBLISH, MODERATE, AUDIT, NOTIFY, MEMBERSHIP, COMMAND, ACKCOM, FLAG, PENDING, PEND, APPROVE, REJECT,
        QUARANTINE, DISMISS, INACTIVE_UPDATE, RESTORE, RETURN}

    Person getActor();

    String getImpersonatedByExtID();

    Container getContainer();

    String getID();

    String getName();

    MembershipData getMembershipData();

    TargetingData getTargetingData();

    FlaggedContentData getFlaggedContentData();

    NotificationData getNotificationData();

    Map<String, String> getProperties();

    Set<String> getRelatedCommunityIDs();

    Scope getScope();

    ScopeData getScopeData();

    Source getSource();

    long getTimestamp();

    Type getType();

    AttachmentData getAttachmentData();

    ContentData getContentData();

    Item getItem();

    CorrelationData getCorrelationData();

    ModerationData getModerationData();
}
