package com.ibm.connections.spi.events.object;

import java.util.Set;

/**
 * The attachments added to the event's item.
 */
public interface AttachmentData {

    Set<Attachment> getAdded();
}
