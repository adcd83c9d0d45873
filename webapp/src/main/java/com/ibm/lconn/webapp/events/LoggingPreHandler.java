package com.ibm.lconn.webapp.events;

import com.ibm.connections.spi.events.PreEventHandler;
import com.ibm.connections.spi.events.object.mutable.MutableEvent;

import java.util.logging.Logger;

/**
 * The deployer's example pre-commit handler (a piece of this web app, named in events-config.xml):
 * logs each event it gets before commit and leaves it unchanged.
 */
public class LoggingPreHandler implements PreEventHandler {

	private static final Logger LOGGER = Logger.getLogger(LoggingPreHandler.class.getName());

	public void init() {
		LOGGER.info("PRE handler started");
	}

	public void handleEvent(MutableEvent event) {
		LOGGER.info("PRE " + LoggingPostHandler.describe(event));
	}

	public void destroy() {
		LOGGER.info("PRE handler stopped");
	}
}
