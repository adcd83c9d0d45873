package com.ibm.lconn.webapp.atom;

import com.ibm.lconn.core.web.atom.annotation.CollectionAction;
import com.ibm.lconn.core.web.atom.annotation.CollectionActionMapping;
import com.ibm.lconn.core.web.atom.annotation.ModelAttribute;
import com.ibm.lconn.core.web.atom.annotation.RequestParameter;
import com.ibm.lconn.core.web.atom.annotation.ValueDefaultEnum;
import com.ibm.lconn.core.web.atom.annotation.ValueDefaultInt;
import com.ibm.lconn.core.web.atom.annotation.ValueFallback;
import com.ibm.lconn.core.web.atom.annotation.ValueRequired;
import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventChangeIndicator.ChangeableData;
import com.ibm.lconn.events.internal.EventConstants.Scope;
import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;
import com.ibm.lconn.events.internal.impl.Events;
import com.ibm.lconn.events.internal.object.DefaultEventFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.protocol.server.RequestContext;
import org.apache.abdera.protocol.server.ResponseContext;
import org.apache.abdera.protocol.server.context.BaseResponseContext;
import org.apache.abdera.protocol.server.context.EmptyResponseContext;

/**
 * The deployer's example collection adapter (a piece of this web app): notes kept in memory, each
 * an Atom entry with a title, its author and the time of its last change. Its methods show each
 * annotation of the framework at work. A note created, updated or deleted is published as an event
 * of the homepage (item: the note's id and title) to the event handlers of events-config.xml.
 */
public class NotesAdapter {

	public enum Order {
		newest, oldest
	}

	private final Map<Integer, Entry> notes = new ConcurrentSkipListMap<Integer, Entry>();
	private final AtomicInteger lastId = new AtomicInteger();

	/** The note named by the target's id, or null. */
	@ModelAttribute(name = "note")
	public Entry getNote(@RequestParameter(name = "id") @ValueDefaultInt(0) @ValueFallback int id) {
		return notes.get(id);
	}

	/**
	 * GET/HEAD /atom/notes?page=&ps=&order=&since=: a page of the notes changed since the given
	 * time (ms or Atom date), newest first unless order=oldest. A bad page falls back to 1, a bad
	 * page size, order or time is a bad request.
	 */
	@CollectionActionMapping(methodAction = { CollectionAction.GetFeed, CollectionAction.HeadFeed })
	public ResponseContext getFeed(RequestContext request, @ModelAttribute(name = "user") String user,
			@RequestParameter(name = "page", useTarget = false) @ValueDefaultInt(1) @ValueFallback int page,
			@RequestParameter(name = "ps", useTarget = false) @ValueDefaultInt(10) int pageSize,
			@RequestParameter(name = "order", useTarget = false) @ValueDefaultEnum(value = "newest", type = Order.class) Order order,
			@RequestParameter(name = "since", useTarget = false) Date since) {
		List<Entry> selected = new ArrayList<Entry>();
		for (Entry note : notes.values()) {
			if (since == null || !note.getUpdated().before(since)) {
				selected.add(note);
			}
		}
		if (order == Order.newest) {
			Collections.reverse(selected);
		}
		Feed feed = request.getAbdera().newFeed();
		feed.setId("urn:lconn:notes");
		feed.setTitle("Notes for " + user);
		feed.setUpdated(new Date());
		int from = Math.max(page, 1) * pageSize - pageSize;
		for (int i = from; i < selected.size() && i < from + pageSize; i++) {
			feed.addEntry((Entry) selected.get(i).clone());
		}
		return new BaseResponseContext<Feed>(feed);
	}

	/** POST /atom/notes?title=: a new note by the caller; 201 with its location. */
	@CollectionActionMapping(methodAction = CollectionAction.PostEntry)
	public ResponseContext postEntry(RequestContext request, @ModelAttribute(name = "user") String user,
			@RequestParameter(name = "title", useTarget = false) @ValueRequired String title) throws Exception {
		int id = lastId.incrementAndGet();
		Entry note = Abdera.getInstance().newEntry();
		note.setId("urn:lconn:note:" + id);
		note.addAuthor(user);
		note.setUpdated(new Date());
		publish("homepage.note.created", Type.CREATE, note, title, stored -> {
			note.setTitle(stored);
			notes.put(id, note);
		});
		BaseResponseContext<Entry> response = new BaseResponseContext<Entry>((Entry) note.clone());
		response.setStatus(201);
		response.setLocation(request.getContextPath() + "/atom/notes/" + id);
		return response;
	}

	/** GET/HEAD /atom/notes/{id}: the note, 404 if there is none. */
	@CollectionActionMapping(methodAction = { CollectionAction.GetEntry, CollectionAction.HeadEntry })
	public ResponseContext getEntry(@ModelAttribute(name = "note") Entry note) {
		return note == null ? new EmptyResponseContext(404) : new BaseResponseContext<Entry>((Entry) note.clone());
	}

	/** PUT /atom/notes/{id}?title=: a new title; the note must exist. */
	@CollectionActionMapping(methodAction = CollectionAction.PutEntry)
	public ResponseContext putEntry(@ModelAttribute(name = "note") @ValueRequired Entry note,
			@RequestParameter(name = "title", useTarget = false) @ValueRequired String title) throws Exception {
		publish("homepage.note.updated", Type.UPDATE, note, title, stored -> {
			note.setTitle(stored);
			note.setUpdated(new Date());
		});
		return new EmptyResponseContext(204);
	}

	/** DELETE /atom/notes/{id}: 204, or 404 if there is no such note. */
	@CollectionActionMapping(methodAction = CollectionAction.DeleteEntry)
	public ResponseContext deleteEntry(@RequestParameter(name = "id") @ValueRequired int id) throws Exception {
		Entry note = notes.get(id);
		if (note == null) {
			return new EmptyResponseContext(404);
		}
		publish("homepage.note.deleted", Type.DELETE, note, note.getTitle(), stored -> notes.remove(id));
		return new EmptyResponseContext(204);
	}

	/**
	 * Publishes a change of the note: the pre-commit handlers before store stores it (with the
	 * title they renamed the item to, if they did), the post-commit and async handlers after.
	 */
	private static void publish(String name, Type type, Entry note, String title, Consumer<String> store) throws Exception {
		Event event = DefaultEventFactory.createEvent(Source.HOMEPAGE, type, Scope.PUBLIC, name);
		event.setItemDetails(DefaultEventFactory.createInteralItemDetails(note.getId().toString(), title, null, null));
		if (Events.invokeSyncBeforeCommit(event).getChangedData().contains(ChangeableData.ITEM_NAME)) {
			title = event.getItemDetails().getName();
		}
		store.accept(title);
		Events.invokeSyncAfterCommit(event);
		Events.invokeAsync(event);
	}
}
