/*
 * Starts the event runtime once from the test events-config.xml, then asks it which handlers and
 * data sets an event needs and calls the pre-commit, post-commit and async handlers. The test
 * handlers record what they see in static fields that these tests read. AsyncDeliveryTest reuses
 * start and fileCreated, and TestPostHandler's queue is shared by every test that publishes, so
 * the post-commit test clears it before use.
 */
package com.ibm.lconn.events.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.events.internal.EventChangeIndicator.ChangeableData;
import com.ibm.lconn.events.internal.EventConstants.DataSet;
import com.ibm.lconn.events.internal.EventConstants.InvocationPoint;
import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;
import com.ibm.lconn.events.internal.config.Subscription;
import com.ibm.lconn.events.internal.enable.EventInitContextListener;
import com.ibm.lconn.events.internal.impl.Events;
import com.ibm.lconn.events.internal.object.DefaultEventFactory;

import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * On the runtime started from the test events-config.xml: subscriptions and data sets,
 * pre-commit handlers changing the event, and post-commit handlers called after commit and through
 * the async publisher.
 */
public class EventsTest {

	/**
	 * lconn.config.dir must be set before the listener starts, because the listener reads the
	 * configuration from it; setting it afterwards leaves the runtime without this configuration.
	 */
	@BeforeAll
	public static void start() throws Exception {
		// Going through toURI gives a decoded file path, so a resource folder whose path has
		// spaces still resolves.
		System.setProperty("lconn.config.dir", new File(EventsTest.class.getResource("/lcconfig").toURI()).getPath());
		new EventInitContextListener().contextInitialized(EventInitContextListenerTest.contextEvent());
	}

	/**
	 * The tags are a HashSet so that they can grow: the pre-commit test expects "checked" to be
	 * added next to "a".
	 */
	static Event fileCreated() {
		Event event = DefaultEventFactory.createEvent(Source.FILES, Type.CREATE, EventConstants.Scope.PUBLIC, "files.file.created");
		event.setItemDetails(DefaultEventFactory.createInteralItemDetails("f1", "Report", "/files/f1", null));
		event.getContentData().setContent("text", EventConstants.ContentType.TEXT);
		event.getContentData().setTags(new HashSet<String>(Collections.singleton("a")));
		event.addProperty("k", "v");
		return event;
	}

	@Test
	public void handlersAreChosenBySourceTypeAndName() {
		// Pre-commit matching here depends on source and type: FILES with CREATE matches, while
		// BLOGS or UPDATE do not, whatever the name.
		assertTrue(Events.isEventRequired(InvocationPoint.SYNC_BEFORE_COMMIT, Source.FILES, Type.CREATE, "any", false));
		assertFalse(Events.isEventRequired(InvocationPoint.SYNC_BEFORE_COMMIT, Source.BLOGS, Type.CREATE, "any", false));
		assertFalse(Events.isEventRequired(InvocationPoint.SYNC_BEFORE_COMMIT, Source.FILES, Type.UPDATE, "any", false));
		// Post-commit matching is by event name without regard to case: "FILES.FILE.CREATED"
		// matches even for a BLOGS DELETE, while another name does not.
		assertTrue(Events.isEventRequired(InvocationPoint.SYNC_AFTER_COMMIT, Source.BLOGS, Type.DELETE, "FILES.FILE.CREATED", false));
		assertFalse(Events.isEventRequired(InvocationPoint.SYNC_AFTER_COMMIT, Source.BLOGS, Type.DELETE, "files.file.deleted", false));
		// a subscription without an event name matches nothing
		assertFalse(new Subscription("*", "*", null).matchEventForInvoke(Source.FILES, Type.CREATE, "any"));

		// Each invocation point gives only the data sets its own handlers ask for, for example
		// CONTENT before commit and ATTACHMENT after commit.
		assertEquals(EnumSet.of(DataSet.CONTENT),
				Events.getRequiredDataSets(InvocationPoint.SYNC_BEFORE_COMMIT, Source.FILES, Type.CREATE, "any"));
		assertEquals(EnumSet.of(DataSet.ATTACHMENT),
				Events.getRequiredDataSets(InvocationPoint.SYNC_AFTER_COMMIT, Source.BLOGS, Type.CREATE, "files.file.created"));
		assertEquals(EnumSet.of(DataSet.TARGETING, DataSet.NOTIFICATION),
				Events.getRequiredDataSets(InvocationPoint.ASYNC, Source.FILES, Type.NOTIFY, "files.file.shared"));
	}

	@Test
	public void internalConsumersDecideForUnhandledAsyncEvents() {
		// an anonymous event is not taken for one with related communities
		assertFalse(Events.isEventRequired(InvocationPoint.ASYNC, Source.BLOGS, Type.READ, "blogs.entry.read", true));
		// No handler subscribes to these events, so the answers come from the internal consumers'
		// rules, which InternalConsumerMediatorTest checks on messages.
		assertTrue(Events.isEventRequired(InvocationPoint.ASYNC, Source.BLOGS, Type.UPDATE, "blogs.entry.updated", true));
		// the river of news takes external events, unless an item is private
		assertEquals(EnumSet.of(DataSet.CONTENT, DataSet.CORRELATION, DataSet.SCOPE, DataSet.TARGETING),
				Events.getRequiredDataSets(InvocationPoint.ASYNC, Source.EXTERNAL, Type.READ, "x", false, false));
		assertTrue(Events.getRequiredDataSets(InvocationPoint.ASYNC, Source.EXTERNAL, Type.READ, "x", false, true).isEmpty());
	}

	@Test
	public void preHandlersChangeTheEventBeforeCommit() throws Exception {
		Event event = fileCreated();
		// The returned indicator lists what the handlers changed: the configured tag "checked" was
		// added (TAGS) and the item was renamed (ITEM_NAME).
		EventChangeIndicator changes = Events.invokeSyncBeforeCommit(event);

		assertTrue(changes.isDirty());
		assertEquals(EnumSet.of(ChangeableData.TAGS, ChangeableData.ITEM_NAME), changes.getChangedData());
		assertEquals(new HashSet<String>(java.util.Arrays.asList("a", "checked")), event.getContentData().getTags());
		// The new name is the old one plus the tag in parentheses: "Report" becomes "Report
		// (checked)".
		assertEquals("Report (checked)", event.getItemDetails().getName());
		// no pre handler for updates: nothing changes
		event.setType(Type.UPDATE);
		// The same event, already changed once, is run again; with no handler for UPDATE the
		// indicator stays clean.
		assertFalse(Events.invokeSyncBeforeCommit(event).isDirty());
	}

	@Test
	public void postHandlersGetTheEventAfterCommitAndAsync() throws Exception {
		// The queue is static and also gets async deliveries from other tests, so stale events are
		// dropped first.
		TestPostHandler.received.clear();
		Event event = fileCreated();
		Events.invokeSyncAfterCommit(event);
		// A poll without a timeout works because post-commit handlers have already run on this
		// thread when invokeSyncAfterCommit returns.
		com.ibm.connections.spi.events.object.Event seen = TestPostHandler.received.poll();
		assertNotNull(seen);
		assertEquals("Report", seen.getItem().getName());
		// The handler's view of the tags cannot be changed.
		assertThrows(UnsupportedOperationException.class, () -> seen.getContentData().getTags().add("x"));

		Events.invokeAsync(event);
		// Async delivery happens on another thread, so the test waits up to 20 seconds for the
		// event.
		com.ibm.connections.spi.events.object.Event published = TestPostHandler.received.poll(20, TimeUnit.SECONDS);
		assertNotNull(published);
		assertEquals(event.getID(), published.getID());
		assertEquals("files.file.created", published.getName());
		assertEquals("v", published.getProperties().get("k"));
		assertEquals("FILES", published.getSource().getName());
		// The source URL comes from the FILES entry of the test configuration, not from the event.
		assertEquals("http://localhost:9080/files", published.getSource().getSourceHTTPURL());
		// only the ASYNC handler gets the published event
		assertNull(TestPostHandler.received.poll(1, TimeUnit.SECONDS));
	}
}
