package com.ibm.lconn.events.internal;

import com.ibm.connections.spi.events.PreEventHandler;
import com.ibm.connections.spi.events.object.mutable.MutableEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pre-commit handler of the test events-config.xml: adds its configured tag to the content and
 * renames the item.
 */
public class TestPreHandler implements PreEventHandler {

	static final List<String> calls = new ArrayList<String>();

	private String tag;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void init() {
		calls.add("init " + tag);
	}

	public void handleEvent(MutableEvent event) {
		calls.add("handle " + event.getName());
		event.getContentData().addTag(tag);
		event.getItem().setName(event.getItem().getName() + " (" + tag + ")");
	}

	public void destroy() {
		calls.add("destroy");
	}
}
