/*
 * Asks the internal consumer mediator to mark one message per event and reads back which consumers
 * took it. augmentMessage sets string properties on the JMS message; marks keeps the names whose
 * value is "true". The cases cover marking by name list, type, source and related communities.
 */
package com.ibm.lconn.events.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;
import com.ibm.lconn.events.internal.consumer.InternalConsumerMediatorFactory;
import com.ibm.lconn.events.internal.object.DefaultEventFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.jms.Message;

import org.apache.activemq.command.ActiveMQMapMessage;
import org.junit.jupiter.api.Test;

/**
 * The internal consumers mark a published message by their rules and name lists.
 */
public class InternalConsumerMediatorTest {

	/**
	 * A TreeSet makes the comparison independent of order, and only properties set to "true"
	 * count, so other properties on the message are ignored.
	 */
	static Set<String> marks(Event event, boolean excludeRiverOfNews) throws Exception {
		Message message = new ActiveMQMapMessage();
		InternalConsumerMediatorFactory.getInternalConsumerMediator().augmentMessage(event, message, excludeRiverOfNews);
		Set<String> marked = new TreeSet<String>();
		// getPropertyNames gives an Enumeration, which Collections.list turns into a list for the
		// loop.
		for (Object name : Collections.list(message.getPropertyNames())) {
			if ("true".equals(message.getStringProperty((String) name))) {
				marked.add((String) name);
			}
		}
		return marked;
	}

	static Event event(Source source, Type type, String name) {
		return DefaultEventFactory.createEvent(source, type, EventConstants.Scope.PUBLIC, name);
	}

	static Set<String> set(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	@Test
	public void consumersMarkTheEventsTheyTake() throws Exception {
		// by name list (case does not matter)
		assertEquals(set("communities", "metrics", "files", "mobile"),
				marks(event(Source.PROFILES, Type.UPDATE, "User.Record.Updated"), false));
		assertEquals(set("news", "communities"), marks(event(Source.PROFILES, Type.READ, "INTERNAL.community.repost"), false));
		// by type
		assertEquals(set("news_notification", "mobile"), marks(event(Source.FILES, Type.NOTIFY, "files.file.shared"), false));
		assertEquals(set("news_deleted", "mobile"), marks(event(Source.FILES, Type.DELETE, "files.file.deleted"), false));
		// A command event is taken by twelve consumers; only the count is checked here.
		assertEquals(12, marks(event(Source.HOMEPAGE, Type.COMMAND, "command.user.sync"), false).size());
		// by source: external events go to the river of news, unless it is excluded
		assertEquals(set("news"), marks(event(Source.EXTERNAL, Type.READ, "EXTERNAL"), false));
		// Passing true as excludeRiverOfNews removes the only mark, leaving an empty set.
		assertEquals(set(), marks(event(Source.EXTERNAL, Type.READ, "EXTERNAL"), true));
		// by related communities, for other sources than Communities
		Event related = event(Source.BLOGS, Type.READ, "blogs.entry.read");
		related.setRelatedCommunity("comm1");
		assertEquals(set("communities"), marks(related, false));
		Event own = event(Source.COMMUNITIES, Type.READ, "communities.community.read");
		own.setRelatedCommunity("comm1");
		// A Communities event with a related community gets no communities mark, unlike the Blogs
		// event above.
		assertEquals(set(), marks(own, false));
	}
}
