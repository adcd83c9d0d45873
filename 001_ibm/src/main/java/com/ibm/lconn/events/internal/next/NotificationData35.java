/*
 * Extends NotificationData with three property sets: plain, URL and metadata. Each set has a
 * getter and setter pair, and Set semantics mean entries that are equal under equals are held
 * once.
 */
package com.ibm.lconn.events.internal.next;

import com.ibm.lconn.events.internal.MetadataNotificationProperty;
import com.ibm.lconn.events.internal.NotificationData;
import com.ibm.lconn.events.internal.NotificationProperty;

import java.util.Set;

public interface NotificationData35 extends NotificationData {


	Set<NotificationProperty> getNotificationProperties();

	void setNotificationProperties(
			Set<NotificationProperty> notificationProperties);

	Set<NotificationProperty> getNotificationUrlProperties();
	
	void setNotificationUrlProperties(Set<NotificationProperty> notificationUrlProperties);
	Set<MetadataNotificationProperty> getMetadataNotificationProperties();
	void setMetadataNotificationProperties(Set<MetadataNotificationProperty> metadataNotificationProperties);
}
