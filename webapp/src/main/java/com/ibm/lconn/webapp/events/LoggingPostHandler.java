package com.ibm.lconn.webapp.events;

import com.ibm.connections.spi.events.EventHandler;
import com.ibm.connections.spi.events.object.Event;
import com.ibm.connections.spi.events.object.Item;

import java.util.logging.Logger;

/**
 * The deployer's example post-commit handler (a piece of this web app, named in events-config.xml
 * twice: once invoked SYNC after commit, once ASYNC from the publisher). Logs each event it gets,
 * under its label property.
 */
public class LoggingPostHandler implements EventHandler {

	private static final Logger LOGGER = Logger.getLogger(LoggingPostHandler.class.getName());

	private String label = "POST";

	public void setLabel(String label) {
		this.label = label;
	}

	public void init() {
		LOGGER.info(label + " handler started");
	}

	public void handleEvent(Event event) {
		LOGGER.info(label + " " + describe(event));
	}

	public void destroy() {
		LOGGER.info(label + " handler stopped");
	}

	/** The event's name, type, source, id, properties and item (if it has one: id and name). */
	static String describe(Event event) {
		Item item = event.getItem();
		return event.getName() + " " + event.getType() + " from " + event.getSource().getName() + ", id " + event.getID()
				+ ", properties " + event.getProperties() + (item == null || item.getID() == null ? "" : ", item " + item.getID() + " " + item.getName());
	}
}
