package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

import java.util.Set;

/**
 * Attachments added to or removed from the item of an event.
 */
public interface AttachmentData extends EventObjectNodeSerializer {

    /**
     * A list of zero or more {@code Attachments}
     */
	public Set<Attachment> getAdded();
    /**
     * Replaces the whole added set; zero attachments is allowed.
     */
    public void setAdded( Set<Attachment> attachments );

    /**
     * Attachments could be excluded from bounce processing when sent back to their source in notification scenarios. In those cases this will provide only references to the removed
     * attachments.
     * @return An array of {@code Attachments} that were removed for notification purposes.
     */
    public Set<Attachment> getRemoved();
    /**
     * Removed entries may be references only, kept for notification purposes.
     */
    public void setRemoved( Set<Attachment> attachments );
}
