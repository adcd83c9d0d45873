package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

public interface ModerationData extends EventObjectNodeSerializer {
	
    EventConstants.ModerationState getModerationState();
    void setModerationState(EventConstants.ModerationState state);
    
    /**
     * The global moderator flag is set separately from the actor role.
     */
    boolean isGlobalModerator();
    void setGlobalModerator(boolean value);
    
    EventConstants.ActorRole getActorRole();
    void setActorRole(EventConstants.ActorRole role);
    
    /**
     * The last comment provided to the item for each moderation action. 
     * May be left out even if a moderation action has taken place.
     */
    String getComment();
    /**
     * The comment may be absent even after a moderation action.
     */
    void setComment(String comment);
      
    
}
