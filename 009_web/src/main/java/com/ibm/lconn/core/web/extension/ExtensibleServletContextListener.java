/*
 * Relays servlet context lifecycle events to listeners named in the default extension settings.
 * The first event builds the listener list, keeping definitions with no context name or one equal
 * to this context's name, and then each event goes to every loaded listener in list order. The
 * list is static and so shared by all instances, while the loaded flag belongs to each instance.
 */
package com.ibm.lconn.core.web.extension;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ExtensibleServletContextListener implements ServletContextListener {
	private static final String CLASS_NAME = ExtensibleServletContextListener.class.getName();
	private static Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Set before loading starts, so an empty or failed load is never retried by this instance.
	 */
	private boolean loaded = false;
	private static List<ServletContextListener> listeners = null;


	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		// Loading here as well means a destroy event still reaches the configured listeners even
		// if this instance never saw contextInitialized.
		load(sce);

		if (listeners != null) {
			for (ServletContextListener listener : listeners) {
				listener.contextDestroyed(sce);
			}
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		load(sce);

		if (listeners != null) {
			for (ServletContextListener listener : listeners) {
				listener.contextInitialized(sce);
			}
		}
	}

	private void load(ServletContextEvent context) {
		if (this.loaded) {
			// already created listeners
			return;
		}
		this.loaded = true;

		String servletContextName = context.getServletContext().getServletContextName();

		ExtensibleParser.WebSettings extensions = ExtensionManager.getDefaultExtensions();
		// With no settings or no listener definitions, the list is left as it was, which is null
		// on a first load, so no events are relayed.
		if (extensions != null && extensions.listenerDefs != null) {
			listeners = new ArrayList<ServletContextListener>();
			for (ExtensibleParser.Listener listenerDef : extensions.listenerDefs) {
				// Skip listeners confining themselves to other servlet contexts
				String listenerContextName = listenerDef.forContextName;
				if (listenerContextName != null && ! listenerContextName.equals(servletContextName)) {
					continue;
				}
				ServletContextListener listener = loadListener(listenerDef.className);
				if (listener != null) {
					listeners.add(listener);
				}
			}
		}
	}

	private ServletContextListener loadListener(String className) {
		ServletContextListener listener = null;
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName(className);
			if (c == null) {
				logger.logp(Level.SEVERE, CLASS_NAME, "loadListeners", "Class not found for listener : " + className);
			} else {
				// A class that does not implement ServletContextListener yields null without a log
				// entry, and any instantiation error is logged and also yields null.
				if (ServletContextListener.class.isAssignableFrom(c)) {
					listener = (ServletContextListener) c.newInstance();
				}
			}
		} catch (Exception e) {
			logger.logp(Level.SEVERE, CLASS_NAME, "loadListeners", "Error loading class for filter : " + className, e);
		} 	    	

		return listener;
	}

}
