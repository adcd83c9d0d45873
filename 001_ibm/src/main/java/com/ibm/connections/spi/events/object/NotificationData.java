package com.ibm.connections.spi.events.object;

import java.util.Map;
import java.util.Set;

/**
 * The notification an event asks for. Recipients merge To, CC and BCC.
 */
public interface NotificationData {

    String getType();

    String getPrimaryActionName();

    String getPrimaryActionHTMLPath();

    String getSecondaryActionName();

    String getSecondaryActionHTMLPath();

    String getSubject();

    Map<String, String> getTemplateParameters();

    Set<Recipient> getRecipients();

    Set<ExternalRecipient> getExternalRecipients();

    Set<GroupMember> getGroupRecipients();
}
