// Remote-server stand-in: the OpenSocial (version 4) status update services the desktop plug-ins
// call: the micro-blog (/rest/ublog: post to one's own, another person's or a community's board,
// read an entry, comment, like and unlike, delete) and the activity streams (/rest/activitystreams:
// all, network, followed people, one person, one community, filtered by application). The JSON
// is computed from the status updates held in the store.
package stubs.remoteserver;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.remoteserver.RemoteServer.Call;
import stubs.remoteserver.RemoteServer.Fail;
import stubs.remoteserver.Store.Comment;
import stubs.remoteserver.Store.Community;
import stubs.remoteserver.Store.Note;
import stubs.remoteserver.Store.User;

final class Streams {

	private final Store store;

	Streams(Store store) {
		this.store = store;
	}

	boolean handle(Call c) throws IOException {
		int at = c.segs.indexOf("rest");
		String kind = c.seg(at + 1);
		List<String> s = c.segs.subList(at + 2, c.segs.size());
		String prefix = c.base + "/" + String.join("/", c.segs.subList(0, at + 1)); // .../rest
		if (kind.equals("activitystreams")) {
			if (!c.method.equals("GET"))
				return false;
			if (s.size() >= 4) {
				entry(c, prefix, store.note(s.get(3)));
				return true;
			}
			stream(c, prefix, s.size() > 0 ? s.get(0) : "@me", s.size() > 1 ? s.get(1) : "@all", s.size() > 2 ? s.get(2) : "@all");
			return true;
		}
		if (s.size() <= 2) { // ublog/{user}[/{group}]
			String user = s.isEmpty() ? "@me" : s.get(0), group = s.size() > 1 ? s.get(1) : "@all";
			if (c.method.equals("GET")) { // without a group: the person's own status updates
				stream(c, prefix, user, s.size() < 2 ? "@own" : group.equals("@all") && !user.equals("@me") ? "@self" : group, "@status");
				return true;
			}
			if (c.method.equals("POST")) {
				post(c, prefix, user);
				return true;
			}
			return false;
		}
		Note n = store.note(s.get(2));
		if (n == null || !visible(c.user(), n))
			throw new Fail(404, "No such status update: " + s.get(2));
		String part = s.size() > 3 ? s.get(3) : "";
		String sub = s.size() > 4 ? s.get(4) : null;
		switch (c.method + " " + part) {
		case "GET ":
			entry(c, prefix, n);
			return true;
		case "DELETE ": {
			User me = c.needUser();
			if (me != n.author && me != n.boardUser && (n.community == null || !n.community.owner.equals(me.id)))
				throw new Fail(403, "Only the author or the board owner may delete this status update");
			store.deleteNote(n);
			c.send(204, null, null);
			return true;
		}
		case "GET comments": {
			List<Object> l = new ArrayList<>();
			for (Comment k : n.comments)
				l.add(comment(prefix, n, k));
			c.json(200, Store.map("list", l, "totalResults", l.size(), "startIndex", 0, "itemsPerPage", l.size()));
			return true;
		}
		case "POST comments": {
			User me = mayPost(c, n.community);
			Comment k = new Comment();
			k.id = UUID.randomUUID().toString();
			k.author = me;
			k.text = text(c);
			k.published = store.now();
			n.comments.add(k);
			c.json(200, Store.map("entry", comment(prefix, n, k)));
			return true;
		}
		case "DELETE comments": {
			User me = c.needUser();
			Comment k = null;
			for (Comment x : n.comments)
				if (sub != null && x.id.equals(sub.substring(sub.lastIndexOf(':') + 1)))
					k = x;
			if (k == null)
				throw new Fail(404, "No such comment");
			if (me != k.author && me != n.author && me != n.boardUser)
				throw new Fail(403, "Only the comment's or the update's author may delete this comment");
			n.comments.remove(k);
			c.send(204, null, null);
			return true;
		}
		case "GET likes": {
			List<Object> l = new ArrayList<>();
			for (Comment k : n.likes.values())
				l.add(like(k));
			c.json(200, Store.map("list", l, "totalResults", l.size(), "startIndex", 0, "itemsPerPage", l.size()));
			return true;
		}
		case "POST likes": {
			User me = mayPost(c, n.community);
			Comment k = n.likes.get(me.id);
			if (k == null) {
				k = new Comment();
				k.id = UUID.randomUUID().toString();
				k.author = me;
				k.published = store.now();
				n.likes.put(me.id, k);
			}
			c.json(200, Store.map("entry", like(k)));
			return true;
		}
		case "DELETE likes": {
			User me = mayPost(c, n.community);
			if (n.likes.remove(me.id) == null)
				throw new Fail(404, "You do not like this status update");
			c.send(204, null, null);
			return true;
		}
		default:
			return false;
		}
	}

	/** Posting needs a signed-in user, and membership when the board is a community's. */
	private static User mayPost(Call c, Community community) {
		User me = c.needUser();
		if (community != null && !community.members.contains(me.id))
			throw new Fail(403, "Only members of " + community.name + " may post there");
		return me;
	}

	/** The text of a posted JSON object: summary, else content. */
	private static String text(Call c) throws IOException {
		Object o;
		try {
			o = Store.parseJson(c.text());
		} catch (RuntimeException e) {
			throw new Fail(400, "The body is not JSON: " + e.getMessage());
		}
		Object t = o instanceof Map ? ((Map<?, ?>) o).get("summary") : null;
		if (t == null && o instanceof Map)
			t = ((Map<?, ?>) o).get("content");
		if (!(t instanceof String))
			throw new Fail(400, "The JSON needs a summary or content");
		return (String) t;
	}

	private void post(Call c, String prefix, String target) throws IOException {
		User me = c.needUser();
		User board = null;
		Community community = null;
		if (target.equals("@me"))
			board = me;
		else if ((community = store.community(target)) == null && (board = store.find(target)) == null)
			throw new Fail(404, "No person or community " + target);
		if (community != null)
			mayPost(c, community);
		Object o = Store.parseJson(c.text());
		Note n = store.addNote(me, board, community, text(c));
		Object att = o instanceof Map ? ((Map<?, ?>) o).get("attachments") : null;
		if (att instanceof List)
			n.attachments = new ArrayList<>((List<?>) att);
		if (board == me)
			me.statusNoteId = n.id;
		c.json(200, Store.map("entry", story(prefix, n)));
	}

	private void entry(Call c, String prefix, Note n) {
		if (n == null || !visible(c.user(), n))
			throw new Fail(404, "No such status update");
		c.json(200, Store.map("entry", story(prefix, n)));
	}

	private boolean visible(User viewer, Note n) {
		return n.community == null || store.canRead(viewer, n.community);
	}

	/**
	 * The updates for user (@me, @public, a person, a community), group (@all, @self, @involved,
	 * @friends/@network, @following, or several joined; @own: the person's status updates) and application (@all, @status, profiles,
	 * people, communities; other applications hold no updates here), newest first, before
	 * updatedBefore and after updatedSince, paged by count and startIndex.
	 */
	private void stream(Call c, String prefix, String user, String group, String app) {
		User viewer = user.equals("@public") ? null : c.user();
		Community community = store.community(user);
		User subject = null;
		if (community == null) {
			if (user.equals("@me"))
				subject = c.needUser();
			else if (!user.equals("@public") && (subject = store.find(user)) == null)
				throw new Fail(404, "No person or community " + user);
		} else if (!store.canRead(viewer, community))
			throw new Fail(403, "The community's updates are for its members");
		List<String> groups = Arrays.asList(group.toLowerCase().split("[^a-z@]+"));
		boolean all = groups.contains("@all") && (subject == null || user.equals("@me"));
		boolean self = groups.contains("@self") || groups.contains("@involved") || groups.contains("@me") || (groups.contains("@all") && !all);
		boolean network = groups.stream().anyMatch(g -> g.contains("friends") || g.contains("network"));
		boolean following = groups.stream().anyMatch(g -> g.contains("following"));
		boolean own = groups.contains("@own");
		String a = app.toLowerCase();
		boolean anyApp = a.equals("@all"), statusApp = anyApp || Arrays.asList("@status", "status", "profiles", "people", "microblogging").contains(a);
		boolean communityApp = anyApp || a.equals("communities") || a.equals("@status") || a.equals("status");
		Instant before = time(c.q("updatedBefore")), since = time(c.q("updatedSince"));
		List<Object> list = new ArrayList<>();
		int total = 0, start = Math.max(0, c.qInt("startIndex", 0)), count = Math.max(1, c.qInt("count", 20));
		for (int i = store.notes.size() - 1; i >= 0; i--) {
			Note n = store.notes.get(i);
			if (!visible(viewer, n) || (n.community == null ? !statusApp : !communityApp))
				continue;
			if (before != null && !n.published.isBefore(before) || since != null && !n.published.isAfter(since))
				continue;
			boolean in;
			if (community != null)
				in = n.community == community;
			else if (subject == null || all)
				in = true;
			else
				in = (own && n.author == subject && n.boardUser == subject) || (self && (n.author == subject || n.boardUser == subject)) || (network && subject.network.contains(n.author.id))
						|| (following && subject.following.contains(n.author.id));
			if (in && total++ >= start && list.size() < count)
				list.add(story(prefix, n));
		}
		c.json(200, Store.map("list", list, "totalResults", total, "startIndex", start, "itemsPerPage", count));
	}

	private static Instant time(String s) {
		try {
			return s == null || s.isEmpty() ? null : Instant.parse(s);
		} catch (DateTimeParseException e) {
			throw new Fail(400, "Not an ISO time: " + s);
		}
	}

	static Map<String, Object> person(User u) {
		return Store.map("objectType", "person", "id", Store.PERSON + u.id, "displayName", u.name);
	}

	/**
	 * An update as an activity-stream entry. "content" comes first and numbers come last, for a
	 * reader that knows only strings.
	 */
	private Map<String, Object> story(String prefix, Note n) {
		String base = prefix.substring(0, prefix.indexOf('/', prefix.indexOf("//") + 2)); // scheme and host
		String noteId = Store.NOTE + n.id, entryUrl = prefix + "/ublog/@me/@all/" + n.id;
		String board = n.community != null ? n.community.name : n.boardUser.name;
		String title = n.author.name + (n.community != null ? " posted a message to the community " + board
				: n.boardUser != n.author ? " posted a message to " + board : " posted a message.");
		String eventType = n.community != null ? "community.status.updated"
				: n.boardUser != n.author ? "profiles.wallpost.created" : "profiles.status.updated";
		List<Object> replies = new ArrayList<>(), likes = new ArrayList<>();
		for (Comment k : n.comments)
			replies.add(Store.map("content", k.text, "id", Store.COMMENT + k.id, "updated", Store.iso(k.published),
					"author", Store.map("id", Store.PERSON + k.author.id, "displayName", k.author.name)));
		for (Comment k : n.likes.values())
			likes.add(like(k));
		Map<String, Object> target = n.community != null
				? Store.map("objectType", "community", "id", Store.COMMUNITY + n.community.id, "displayName", board,
						"url", base + "/communities/service/html/communityview?communityUuid=" + n.community.id)
				: person(n.boardUser);
		target.put("replies", Store.map("items", replies, "totalItems", replies.size()));
		return Store.map("content", Store.escapeXml(n.text), "id", "urn:lsid:lconn.ibm.com:activitystreams.story:" + n.id,
				"title", Store.escapeXml(title), "published", Store.iso(n.published), "updated",
				Store.iso(n.comments.isEmpty() ? n.published : n.comments.get(n.comments.size() - 1).published), "verb", "post",
				"actor", person(n.author), "target", target,
				"connections", Store.map("rollupid", noteId, "broadcast", "true", "plainTitle", n.text),
				"openSocial", Store.map("embed", Store.map("context", Store.map("eventType", eventType, "eventTitle", title,
						"summary", Store.escapeXml(n.text), "numComments", String.valueOf(n.comments.size()), "numLikes", String.valueOf(n.likes.size())))),
				"object", Store.map("summary", Store.escapeXml(n.text), "objectType", "note", "id", noteId, "displayName", n.text,
						"url", base + "/profiles/html/profileView.do?userid=" + (n.boardUser != null ? n.boardUser.id : n.author.id) + "&entryId=" + n.id,
						"author", person(n.author), "attachments", n.attachments,
						"replies", Store.map("url", entryUrl + "/comments", "totalItems", n.comments.size()),
						"likes", Store.map("url", entryUrl + "/likes", "items", likes, "totalItems", n.likes.size())));
	}

	private static Map<String, Object> comment(String prefix, Note n, Comment k) {
		return Store.map("summary", Store.escapeXml(k.text), "content", Store.escapeXml(k.text), "id", Store.COMMENT + k.id, "objectType", "comment",
				"author", person(k.author), "published", Store.iso(k.published), "updated", Store.iso(k.published),
				"inReplyTo", Store.map("id", Store.NOTE + n.id, "url", prefix + "/ublog/@me/@all/" + n.id));
	}

	private static Map<String, Object> like(Comment k) {
		return Store.map("objectType", "like", "id", k.id, "author", person(k.author), "published", Store.iso(k.published));
	}
}
