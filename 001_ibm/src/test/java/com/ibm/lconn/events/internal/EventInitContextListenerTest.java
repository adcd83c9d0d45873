package com.ibm.lconn.events.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.lconn.events.internal.enable.EventInitContextListener;
import com.ibm.lconn.events.internal.impl.Events;
import com.ibm.lconn.events.internal.object.DefaultEventFactory;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;

/**
 * The context listener starts the runtime from events-config.xml; the handlers it names are
 * created, configured and initialised for their first event, and destroyed on shutdown.
 */
public class EventInitContextListenerTest {

	static ServletContextEvent contextEvent() {
		ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> null);
		return new ServletContextEvent(context);
	}

	@Test
	public void startsHandlersAndDestroysThemOnShutdown() throws Exception {
		EventInitContextListener listener = new EventInitContextListener();
		listener.contextInitialized(contextEvent());

		Event event = DefaultEventFactory.createEvent(EventConstants.Source.FILES, EventConstants.Type.CREATE,
				EventConstants.Scope.PUBLIC, "files.file.created");
		Events.invokeSyncBeforeCommit(event);
		Events.invokeSyncAfterCommit(event);

		listener.contextDestroyed(contextEvent());
		// the disabled pre handler is never created; the enabled ones are destroyed once
		assertEquals(Arrays.asList("init checked", "handle files.file.created", "destroy"), TestPreHandler.calls);
		assertEquals(1, TestPostHandler.destroyed);
	}
}
