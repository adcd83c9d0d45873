package com.ibm.connections.spi.events.object.mutable;

import com.ibm.connections.spi.events.object.ModerationData;

/**
 * Moderation data whose state and comment can be changed.
 */
public interface MutableModerationData extends ModerationData {

    void setModerationState(ModerationData.ModerationState state);

    void setComment(String comment);
}
