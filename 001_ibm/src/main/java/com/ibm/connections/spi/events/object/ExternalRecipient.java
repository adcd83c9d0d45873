package com.ibm.connections.spi.events.object;

/**
 * A notification recipient by e-mail address only.
 */
public interface ExternalRecipient {

    String getEmailAddress();
}
