package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lotus.connections.core.notify.impl.Notifications;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tests whether Email Notifications are enabled by asking Notifications class. The static initializer determines if
 * Email Notifications are enabled.
 */
public class EmailSettingsBean
{
	private static final Logger log = Logger.getLogger(EmailSettingsBean.class.getName());

	private static final boolean emailNotificationsEnabled;

	static {
		boolean enabled = false;

		try
		{
			enabled = Notifications.isEmailNotificationEnabled();
		}
		catch (NoClassDefFoundError e)
		{
			log.log(Level.FINER, "No access to the notify.client jar", e);
		}

		// This is evaluated once, when the class loads.
		emailNotificationsEnabled = enabled;
	}
	

	public boolean isEnabled()
	{
		return emailNotificationsEnabled; 
	}
}
