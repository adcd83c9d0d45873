package com.ibm.lotus.connections.core.notify.impl;

import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

/**
 * Stand-in for the notification service's settings: e-mail notification is on when the
 * configuration's generic property emailNotificationEnabled is true.
 */
public class Notifications {

	public static boolean isEmailNotificationEnabled() {
		try {
			return Boolean.parseBoolean(VenturaConfigurationProvider.Factory.getInstance().getGenericProperties()
					.getProperty("emailNotificationEnabled"));
		} catch (VenturaConfigException e) {
			return false;
		}
	}
}
