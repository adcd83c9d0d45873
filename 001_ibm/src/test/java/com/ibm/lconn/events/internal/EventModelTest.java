/*
 * Builds one event that fills nearly every data area, then checks that it comes back the same by
 * three routes: exportAsMap into the DefaultEvent map constructor, EventMapUtils into an ActiveMQ
 * map message and back, and, for an external event, its verb through export. richEvent is the
 * shared fixture and assertSameEvent the shared check. Most expected values in assertSameEvent are
 * literals copied from richEvent, so the two must be changed together.
 */
package com.ibm.lconn.events.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.connections.spi.events.object.ActionRequiredEntryOperationGroup;
import com.ibm.lconn.events.internal.EventConstants.GroupType;
import com.ibm.lconn.events.internal.next.Event35;
import com.ibm.lconn.events.internal.next.ItemDetails35;
import com.ibm.lconn.events.internal.object.DefaultEvent;
import com.ibm.lconn.events.internal.object.DefaultEventFactory;
import com.ibm.lconn.events.internal.object.ExternalEventFactory;
import com.ibm.lconn.events.internal.spi.SPIEventImpl;
import com.ibm.lconn.events.internal.utils.EventMapUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.command.ActiveMQMapMessage;
import org.junit.jupiter.api.Test;

/**
 * Events built by the factory survive exportAsMap and the map constructor, and a JMS
 * MapMessage.
 */
public class EventModelTest {

	/**
	 * One community GroupMember serves both as an added group and as the target of an
	 * action-required operation, so both paths share one group id, "comm1", which the SPI check at
	 * the end reads back.
	 */
	static Event35 richEvent() {
		Event35 e = DefaultEventFactory.createEvent(EventConstants.Source.FILES, EventConstants.Type.CREATE,
				EventConstants.Scope.COMMUNITY, "files.file.created");
		e.setActor(DefaultEventFactory.createPerson("u1", "Ann", "ann@example.com"));
		ContainerDetails container = DefaultEventFactory.createContainerDetails("c1", "Library", "/files/c1", "/atom/c1");
		container.setOwningOrganization(DefaultEventFactory.createOrganizationByID("org1"));
		e.setContainerDetails(container);
		// The 3 here is what assertSameEvent reads back as the number of recommendations. The
		// trailing nulls leave the object type unset, and it checks that this stays null after the
		// round trip.
		e.setItemDetails(DefaultEventFactory.createInternalItemDetails("f1", "Report", "/f1", "/atom/f1", "A summary",
				Collections.singleton("q3"), 2, 3, EventConstants.Scope.PUBLIC, null, null, null));
		e.setRelatedCommunity("comm1");
		// The notification, moderation, membership, attachment and activity stream data are
		// changed through their getters and never set back, so these tests expect the getters to
		// return the event's own objects.
		NotificationData notification = e.getNotificationData();
		notification.setSubject("New file");
		notification.setTo(Collections.singleton(DefaultEventFactory.createRecipient("u2", "de", "DE")));
		notification.setArbitraryCC(Collections.singleton(DefaultEventFactory.createArbitraryRecipient("Bob", "bob@example.com")));
		e.getModerationData().setModerationState(EventConstants.ModerationState.PENDING);
		e.getModerationData().setComment("check");
		GroupMember community = DefaultEventFactory.createGroupMember(GroupType.COMMUNITY, "comm1");
		e.getMembershipData().getPeopleAdded().add(DefaultEventFactory.createMember("u3"));
		e.getMembershipData().getGroupsAdded().add(community);
		e.getAttachmentData().getAdded().add(DefaultEventFactory.createAttachment("a.txt", "/files/a.txt"));
		e.getActivityStreamData().getActionRequiredForGroups().add(
				DefaultEventFactory.createActionRequiredOperation("op1", EventConstants.ActionRequiredOperation.ADD, community));
		e.addProperty("k", "v");
		return e;
	}

	/**
	 * Only the ID and the added groups come from expected; every other value is a literal from
	 * richEvent, so this check only fits events built by richEvent.
	 */
	static void assertSameEvent(Event35 expected, Event35 actual) {
		assertEquals(expected.getID(), actual.getID());
		assertEquals("files.file.created", actual.getName());
		assertEquals(EventConstants.Scope.COMMUNITY, actual.getScope());
		assertEquals("ann@example.com", actual.getActor().getEmailAddress());
		assertEquals("org1", actual.getContainerDetails().getOwningOrganization().getID());
		// The rebuilt item must be an ItemDetails35 for this cast, or the test fails with a
		// ClassCastException before any assertion.
		ItemDetails35 item = (ItemDetails35) actual.getItemDetails();
		assertEquals("A summary", item.getSummary());
		assertNull(item.getObjectType());
		assertEquals(Integer.valueOf(3), item.getNumberRecommendations());
		assertEquals(Collections.singleton("comm1"), actual.getRelatedCommunities());
		Recipient to = actual.getNotificationData().getTo().iterator().next();
		// Joining the three recipient fields into one string checks them all in a single
		// assertion, for example "u2 de DE".
		assertEquals("u2 de DE", to.getExtId() + " " + to.getLanguage() + " " + to.getCountry());
		assertEquals("bob@example.com", actual.getNotificationData().getArbitraryCC().iterator().next().getEmailAddress());
		assertEquals(EventConstants.ModerationState.PENDING, actual.getModerationData().getModerationState());
		// The sets are compared with equals, so a rebuilt GroupMember has to equal the original
		// one by value.
		assertEquals(expected.getMembershipData().getGroupsAdded(), actual.getMembershipData().getGroupsAdded());
		assertEquals("a.txt", actual.getAttachmentData().getAdded().iterator().next().getFileName());
		assertEquals(Collections.singletonMap("k", "v"), actual.getProperties());
		// the SPI view of an action required for a group gives the group
		ActionRequiredEntryOperationGroup op = new SPIEventImpl(actual).getActivityStreamData().getActionRequiredForGroups()
				.iterator().next();
		assertEquals("comm1", op.getTargetGroup().getGroupID());
	}

	@Test
	public void exportAsMapAndBackKeepsTheEvent() {
		Event35 e = richEvent();
		// Each pass copies the map into a new HashMap, so each rebuilt event gets its own map and
		// the exported map stays reusable for the next step.
		Map<String, String> map = ((DefaultEvent) e).exportAsMap();
		assertSameEvent(e, new DefaultEvent(new HashMap<String, String>(map)));
		// exported again before its properties are read, the rebuilt event keeps them
		Map<String, String> again = new DefaultEvent(new HashMap<String, String>(map)).exportAsMap();
		// Here the rebuilt event is exported a second time before getProperties is called on it,
		// and "k" must still come through.
		assertEquals(Collections.singletonMap("k", "v"), new DefaultEvent(again).getProperties());
	}

	@Test
	public void mapMessageCarriesTheEvent() throws Exception {
		Event35 e = richEvent();
		ActiveMQMapMessage message = new ActiveMQMapMessage();
		// Every exported entry goes in as a string field of the message, the same key and value as
		// in the map.
		for (Map.Entry<String, String> entry : EventMapUtils.createMapFromEvent(e).entrySet()) {
			message.setString(entry.getKey(), entry.getValue());
		}
		// A field that is not an event attribute checks that createEventFromMapMessage skips
		// unknown keys instead of failing on them.
		message.setString("other", "not an event attribute");
		assertSameEvent(e, (Event35) EventMapUtils.createEventFromMapMessage(message));
	}

	@Test
	public void externalEventKeepsItsVerbApartFromItsId() {
		// "Big news" and "post" go in as separate arguments; the assertions below check that
		// "post" becomes the verb, not the ID, and stays the verb after export and rebuild.
		Event35 e = ExternalEventFactory.createExternalEvent(EventConstants.Source.EXTERNAL, EventConstants.Type.CREATE,
				EventConstants.Scope.PUBLIC, "Big news", "post");
		assertEquals("post", e.getVerb());
		assertNotEquals("post", e.getID());
		assertEquals("post", new DefaultEvent(((DefaultEvent) e).exportAsMap()).getVerb());
	}
}
