package com.ibm.connections.spi.events.object;

/**
 * The moderation state of the event's item and the actor's role in it.
 */
public interface ModerationData {

    public enum ModerationState {PENDING, REJECTED, APPROVED, ACTIVE, QUARANTINED, RETURNED}

    public enum ActorRole {AUTHOR, EDITOR, OWNER, MODERATOR, DRAFT_AUTHOR, CONTRIBUTOR, USER, READER}

    ModerationState getModerationState();

    boolean isGlobalModerator();

    ActorRole getActorRole();

    String getComment();
}
