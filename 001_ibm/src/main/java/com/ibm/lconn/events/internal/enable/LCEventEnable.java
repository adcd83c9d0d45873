/*
 * Answers the pathway enablement queries for the default EventEnable, using the Ventura
 * configuration helper. isAsyncEnabled checks whether the news component is installed with its
 * plain or secure URL enabled, and logs warnings when it is not or when the lookup fails. That
 * result affects only logging, because the method returns true in every case. isSyncEnabled
 * returns true as well.
 */
package com.ibm.lconn.events.internal.enable;

import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;
import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Uses the internal IBM Connections configuration mechanism, Ventura, 
 * to establish whether a particular capability is enabled.
 */
public class LCEventEnable implements EventEnable {

	private static final String CLASS_NAME = LCEventEnable.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private static final ResourceBundleHelper bundle = new ResourceBundleHelper(LCEventEnable.class);

	/**
	 * @see com.ibm.lconn.events.internal.enable.EventEnable#isAsyncEnabled()
	 */
	@Override
	public boolean isAsyncEnabled() {
		if(LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "isAsyncEnabled");
		}
		
		boolean isAsyncEnabled;
		
		// Check whether the news component is installed and enabled
		try {
			VenturaConfigurationHelper vch = VenturaConfigurationHelper.Factory.getInstance();
			Collection<String> installedComponents = vch.getInstalledComponents();
			// A null component list, or one without "news", counts as disabled. Only one of the
			// two URL flags needs to be on for news to count as enabled.
			if(installedComponents != null && installedComponents.contains("news")) {
				VenturaConfigurationHelper.ComponentEntry newsConfigEntry = vch.getComponentConfig("news");
				if(newsConfigEntry.isUrlEnabled() || newsConfigEntry.isSecureUrlEnabled()) {
					isAsyncEnabled = true;
				} else {
					isAsyncEnabled = false;
				}
			} else {
				isAsyncEnabled = false;
			}
		} catch (VenturaConfigHelperException e) {
			if(LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, "static", "Exception when querying IBM Connections config", e);
			}
			if(LOGGER.isLoggable(Level.WARNING)) {
				String logStr = bundle.getString("warning.eventrecordapi.disabled.config");
				LOGGER.logp(Level.WARNING, CLASS_NAME, "static", logStr);
			}
			// A failed lookup logs its own warning here and then also the news-disabled warning
			// below, because the flag is now false.
			isAsyncEnabled = false;
		}
		
		if(!isAsyncEnabled && LOGGER.isLoggable(Level.WARNING)) {
			String logStr = bundle.getString("warning.eventrecordapi.disabled.newsdisabled");
			LOGGER.logp(Level.WARNING, CLASS_NAME, "static", logStr);
		}
		if(LOGGER.isLoggable(Level.FINER)) {
			// The exit trace records true, which matches the value actually returned.
			LOGGER.exiting(CLASS_NAME, "isAsyncEnabled", true);
		}
		
		// The async pathway is reported as enabled regardless of the news configuration
		return true;
	}

	/**
	 * @see com.ibm.lconn.events.internal.enable.EventEnable#isSyncEnabled()
	 */
	@Override
	public boolean isSyncEnabled() {
		
		// No configuration is consulted; the synchronous pathway is always reported as enabled.
		return true;
	}

}
