// Remote-server stand-in: the Profiles service as the desktop plug-ins call it. Business card JSON
// (by e-mail, hashed e-mail or user id), the link configuration, photos, hCard search by e-mail,
// name, user id or tag, the profile and service documents, invitations to a user's network, and
// the Atom (version 3) status and board feeds: current status, board posts, comments, network and
// followed people's updates. Everything is read from the seed users and what was posted.
package stubs.remoteserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

import stubs.remoteserver.RemoteServer.Call;
import stubs.remoteserver.RemoteServer.Fail;
import stubs.remoteserver.Store.Comment;
import stubs.remoteserver.Store.Invite;
import stubs.remoteserver.Store.Note;
import stubs.remoteserver.Store.User;

final class Profiles {

	static final String FEED = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\""
			+ " xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\">";

	/** Link name, service path and URL pattern of the business card links. */
	static final String[][] LINKS = { { "profiles", "/profiles", "/html/profileView.do?userid={userid}" },
			{ "communities", "/communities", "/service/html/allcommunities?userid={userid}" },
			{ "activities", "/activities", "/service/html/activities/overview?userid={userid}" },
			{ "blogs", "/blogs", "/roller-ui/blog/{userid}" }, { "dogear", "/dogear", "/?userid={userid}" },
			{ "files", "/files", "/app/person/{userid}" }, { "wikis", "/wikis", "/home/search?uid={uid}" },
			{ "forums", "/forums", "/html/search?userid={userid}&name={displayName}" } };

	private final Store store;
	private final Map<String, byte[]> photos = new HashMap<>();

	Profiles(Store store) {
		this.store = store;
	}

	boolean handle(Call c) throws IOException {
		String rest = c.path.substring("/profiles".length());
		switch (c.method + " " + rest) {
		case "GET /json/profile.do":
			profileJson(c);
			return true;
		case "GET /config/configData.js": {
			List<Object> l = new ArrayList<>();
			for (String[] k : LINKS)
				l.add(Store.map("name", k[0], "location", c.base + k[1], "url_pattern", k[2]));
			c.json(200, l);
			return true;
		}
		case "GET /photo.do":
			photo(c);
			return true;
		case "GET /atom/search.do":
			search(c);
			return true;
		case "GET /atom/profile.do": {
			User u = subject(c, true);
			c.xml(200, Call.XML + FEED + "<id>" + Store.escapeXml(c.base) + "/profiles/atom/profile.do</id><title type=\"text\">"
					+ Store.escapeXml(u.name) + "</title>" + personEntry(c, u) + "</feed>");
			return true;
		}
		case "GET /atom/profileService.do":
			serviceDoc(c);
			return true;
		case "GET /atom/connections.do":
			connections(c);
			return true;
		case "POST /atom/connections.do":
			invite(c);
			return true;
		case "GET /atom/mv/thebuzz/entry/status.do": {
			User u = subject(c, true);
			Note n = store.status(u);
			if (n == null)
				c.xml(200, Call.XML + "<entry xmlns=\"http://www.w3.org/2005/Atom\"><title type=\"text\"></title>"
						+ "<content type=\"text\"></content></entry>");
			else
				c.xml(200, Call.XML + noteEntry(c, n, true));
			return true;
		}
		case "PUT /atom/mv/thebuzz/entry/status.do": case "POST /atom/mv/thebuzz/entry/status.do": {
			User me = own(c);
			Note n = store.addNote(me, me, null, postedText(c));
			me.statusNoteId = n.id;
			c.xml(200, Call.XML + noteEntry(c, n, true));
			return true;
		}
		case "DELETE /atom/mv/thebuzz/entry/status.do":
			own(c).statusNoteId = null;
			c.send(204, null, null);
			return true;
		case "GET /atom/mv/theboard/entries.do": {
			User u = subject(c, false);
			User owner = u != null ? u : c.needUser();
			board(c, "Board of " + owner.name, n -> n.boardUser == owner);
			return true;
		}
		case "POST /atom/mv/theboard/entries.do": {
			User me = c.needUser();
			User u = subject(c, false);
			User owner = u != null ? u : me;
			Note n = store.addNote(me, owner, null, postedText(c));
			if (owner == me)
				me.statusNoteId = n.id;
			c.header("Location", c.base + "/profiles/atom/mv/theboard/entry.do?entryId=" + n.id);
			c.xml(201, Call.XML + noteEntry(c, n, true));
			return true;
		}
		case "GET /atom/mv/theboard/entries/all.do":
			board(c, "All updates", n -> n.boardUser != null);
			return true;
		case "GET /atom/mv/theboard/entries/related.do": {
			User u = subject(c, false);
			User who = u != null ? u : c.needUser();
			board(c, "Updates of the network of " + who.name, n -> n.boardUser != null && (who.network.contains(n.author.id) || n.author == who));
			return true;
		}
		case "GET /atom/stories/statusupdates": {
			User me = c.needUser();
			String source = c.q.getOrDefault("source", "all");
			board(c, "Status updates (" + source + ")", n -> n.boardUser != null && ("following".equals(source)
					? me.following.contains(n.author.id) : "network".equals(source) ? me.network.contains(n.author.id) : true));
			return true;
		}
		case "GET /atom/mv/theboard/entry.do":
			c.xml(200, Call.XML + noteEntry(c, boardNote(c), true));
			return true;
		case "DELETE /atom/mv/theboard/entry.do": {
			Note n = boardNote(c);
			User me = c.needUser();
			if (n.author != me && n.boardUser != me)
				throw new Fail(403, "Only the author or the board owner may delete this entry");
			store.deleteNote(n);
			c.send(204, null, null);
			return true;
		}
		case "GET /atom/mv/theboard/comments.do": {
			Note n = boardNote(c);
			StringBuilder sb = new StringBuilder(Call.XML).append(FEED).append("<title type=\"text\">Comments</title>");
			for (Comment k : n.comments)
				sb.append(commentEntry(c, n, k));
			c.xml(200, sb.append("</feed>").toString());
			return true;
		}
		case "POST /atom/mv/theboard/comments.do": {
			Note n = boardNote(c);
			Comment k = new Comment();
			k.id = UUID.randomUUID().toString();
			k.author = c.needUser();
			k.text = postedText(c);
			k.published = store.now();
			n.comments.add(k);
			c.xml(201, Call.XML + commentEntry(c, n, k));
			return true;
		}
		case "GET /html/profileView.do": {
			User u = subject(c, true);
			Note s = store.status(u);
			c.html(200, "<html><head><title>" + Store.escapeXml(u.name) + "</title></head><body><h1>" + Store.escapeXml(u.name) + "</h1><p>"
					+ Store.escapeXml(u.title) + "</p><p>" + Store.escapeXml(s == null ? "" : s.text) + "</p><div>" + vcard(c, u) + "</div></body></html>");
			return true;
		}
		default:
			return RemoteServer.page(c);
		}
	}

	/** The person named by email, userid, key, mcode or uid; required or optional. */
	private User subject(Call c, boolean required) {
		for (String k : new String[] { "email", "userid", "userId", "key", "mcode", "uid" }) {
			String v = c.q(k);
			if (v != null && !v.isEmpty()) {
				User u = store.find(v);
				if (u == null)
					throw new Fail(404, "application/xml; charset=UTF-8", Call.XML
							+ "<error xmlns=\"http://www.ibm.com/xmlns/prod/sn\"><code>UserDoesNotExist</code><message>No profile for "
							+ Store.escapeXml(v) + "</message></error>");
				return u;
			}
		}
		if (required)
			throw new Fail(400, "Name the person with email, userid, key or mcode");
		return null;
	}

	/** The signed-in user, who must also be the person named, if one is named. */
	private User own(Call c) {
		User me = c.needUser();
		User u = subject(c, false);
		if (u != null && u != me)
			throw new Fail(403, "Only the owner may change this status");
		return me;
	}

	private Note boardNote(Call c) {
		Note n = store.note(c.q.getOrDefault("entryId", c.q("entryid")));
		if (n == null || n.boardUser == null)
			throw new Fail(404, "No such board entry");
		return n;
	}

	/** The text of a posted Atom entry (content, else summary, else title) or a plain body. */
	private static String postedText(Call c) throws IOException {
		String body = c.text().trim();
		if (!body.startsWith("<"))
			return body;
		String t = Store.text(Store.xml(c.body()), "content", "summary", "title");
		if (t == null)
			throw new Fail(400, "The entry has no content");
		return t;
	}

	private void profileJson(Call c) {
		User u = null;
		for (String k : new String[] { "email", "mcode", "userid", "key" })
			if (c.q(k) != null)
				u = store.find(c.q(k));
		if (u == null) { // an unknown person has an empty card
			c.json(200, Store.map());
			return;
		}
		// values are strings only: the card reader knows no numbers or booleans
		Note status = store.status(u);
		List<Object> links = new ArrayList<>();
		for (String[] k : LINKS)
			links.add(Store.map("name", k[0], "href", c.base + k[1] + k[2].replace("{userid}", u.id).replace("{uid}", u.login)
					.replace("{email}", enc(u.email)).replace("{displayName}", enc(u.name).replace("+", "%20"))));
		c.json(200, Store.map("X_lconn_userid", u.id, "uid", u.login, "fn", u.name, "title", u.title, "org", u.org,
				"employeeTypeDesc", u.role, "email", Store.map("internet", u.email), "tel", Store.map("work", u.phone),
				"adr", Store.map("work", Store.map("street_address", u.street, "locality", u.locality, "region", u.region,
						"postal_code", u.postalCode, "country_name", u.country)),
				"X_building_name", u.building, "X_building_floor", u.floor, "X_office", u.office,
				"status_content", status == null ? "" : status.text,
				"photo", c.base + "/profiles/photo.do?key=" + Store.key(u) + "&lastMod=" + u.id.hashCode(),
				"X_bizCardServiceLinks", links));
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** A plain square photo in a colour of the user's own; a grey one for unknown people. */
	private void photo(Call c) throws IOException {
		User u = null;
		for (String k : new String[] { "userid", "email", "key", "uid", "mcode" })
			if (c.q(k) != null)
				u = store.find(c.q(k));
		String id = u == null ? "" : u.id;
		byte[] png = photos.get(id);
		if (png == null) {
			// Every person gets a generated 64×64 PNG, cached per user id, and no request here can
			// upload a photo; a profiles service that stores uploaded photos would return that
			// photo instead.
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(u == null ? Color.LIGHT_GRAY : Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
			g.fillRect(0, 0, 64, 64);
			g.setColor(Color.WHITE);
			g.fillOval(20, 10, 24, 24);
			g.fillOval(10, 38, 44, 40);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			photos.put(id, png = out.toByteArray());
		}
		c.send(200, "image/png", png);
	}

	private void search(Call c) {
		String email = c.q("email"), userid = c.q("userid"), name = c.q.getOrDefault("name", c.q("search")), tags = c.q("profileTags");
		if (email == null && userid == null && name == null && tags == null)
			throw new Fail(400, "Search by email, userid, name, search or profileTags");
		List<User> hits = new ArrayList<>();
		for (User u : store.users.values()) {
			boolean ok = true;
			if (email != null)
				ok &= u.email.equalsIgnoreCase(email.trim());
			if (userid != null)
				ok &= u.id.equals(userid.trim());
			if (name != null)
				ok &= u.name.toLowerCase().contains(name.trim().toLowerCase()) || u.email.toLowerCase().startsWith(name.trim().toLowerCase());
			if (tags != null)
				for (String t : tags.split("[,\\s]+"))
					ok &= t.isEmpty() || (',' + u.tags.toLowerCase() + ',').contains(',' + t.toLowerCase() + ',');
			if (ok)
				hits.add(u);
		}
		int ps = Math.max(1, c.qInt("ps", 10)), page = Math.max(1, c.qInt("page", 1));
		StringBuilder sb = new StringBuilder(Call.XML).append(FEED).append("<id>").append(Store.escapeXml(c.base))
				.append("/profiles/atom/search.do</id><title type=\"text\">Search results</title><updated>").append(Store.iso(store.now()))
				.append("</updated><opensearch:totalResults>").append(hits.size()).append("</opensearch:totalResults><opensearch:startIndex>")
				.append((page - 1) * ps + 1).append("</opensearch:startIndex><opensearch:itemsPerPage>").append(ps).append("</opensearch:itemsPerPage>");
		for (int i = (page - 1) * ps; i < hits.size() && i < page * ps; i++)
			sb.append(personEntry(c, hits.get(i)));
		c.xml(200, sb.append("</feed>").toString());
	}

	/** Profile entry: contributor name, user id, e-mail (in that order) and the hCard. */
	private String personEntry(Call c, User u) {
		String p = Store.escapeXml(c.base) + "/profiles";
		return "<entry><id>tag:profiles.ibm.com,2006:entry" + u.id + "</id><title type=\"text\">" + Store.escapeXml(u.name) + "</title><updated>"
				+ Store.iso(store.now()) + "</updated><category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"profile\"/>"
				+ "<contributor><name>" + Store.escapeXml(u.name) + "</name><snx:userid>" + u.id + "</snx:userid><email>" + Store.escapeXml(u.email)
				+ "</email></contributor><link rel=\"self\" href=\"" + p + "/atom/profile.do?userid=" + u.id + "\"/>"
				+ "<link rel=\"alternate\" type=\"text/html\" href=\"" + p + "/html/profileView.do?userid=" + u.id + "\"/>"
				+ "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\">" + vcard(c, u) + "</div></content></entry>";
	}

	/** hCard without white space; every classed element carries class as its only (first) attribute. */
	private String vcard(Call c, User u) {
		String p = Store.escapeXml(c.base) + "/profiles";
		return "<span class=\"vcard\"><div><a class=\"fn url\" href=\"" + p + "/html/profileView.do?userid=" + u.id + "\">" + Store.escapeXml(u.name)
				+ "</a></div><div><img class=\"photo\" src=\"" + p + "/photo.do?userid=" + u.id + "\"/></div><div><a class=\"email\" href=\"mailto:"
				+ Store.escapeXml(u.email) + "\">" + Store.escapeXml(u.email) + "</a></div><div class=\"title\">" + Store.escapeXml(u.title) + "</div><div class=\"org\">"
				+ Store.escapeXml(u.org) + "</div><div class=\"role\">" + Store.escapeXml(u.role) + "</div><div class=\"tel\"><span class=\"value\">"
				+ Store.escapeXml(u.phone) + "</span></div><div class=\"adr work postal\"><span class=\"street-address\">" + Store.escapeXml(u.street)
				+ "</span><span class=\"locality\">" + Store.escapeXml(u.locality) + "</span><span class=\"postal-code\">" + Store.escapeXml(u.postalCode)
				+ "</span><span class=\"country-name\">" + Store.escapeXml(u.country) + "</span></div><div class=\"x-office\"><span class=\"x-building\">"
				+ Store.escapeXml(u.building) + "</span><span class=\"x-floor\">" + Store.escapeXml(u.floor) + "</span></div></span>";
	}

	private void serviceDoc(Call c) {
		User u = subject(c, false);
		if (u == null)
			u = c.needUser();
		String p = Store.escapeXml(c.base) + "/profiles";
		c.xml(200, Call.XML + "<service xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\""
				// the person's title and user id come last: a reader keeps the last title it meets
				+ " xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"><workspace><atom:link rel=\"http://www.ibm.com/xmlns/prod/sn/status\" href=\"" + p
				+ "/atom/mv/thebuzz/entry/status.do?userid=" + u.id + "\"/><collection href=\"" + p + "/atom/mv/theboard/entries.do?userid="
				+ u.id + "\"><atom:title type=\"text\">Board</atom:title></collection><collection href=\"" + p
				+ "/atom/connections.do?userid=" + u.id + "&amp;connectionType=colleague\"><atom:title type=\"text\">Network</atom:title>"
				+ "</collection><atom:title type=\"text\">" + Store.escapeXml(u.name) + "</atom:title><snx:userid>" + u.id
				+ "</snx:userid></workspace></service>");
	}

	private void invite(Call c) throws IOException {
		User me = c.needUser();
		User to = subject(c, true);
		if (!"colleague".equals(c.q.getOrDefault("connectionType", "colleague")))
			throw new Fail(400, "Only colleague connections are supported");
		if (to == me)
			throw new Fail(400, "CLFRN1165E: You cannot invite yourself to your network.");
		if (me.network.contains(to.id))
			throw new Fail(400, "CLFRN1168E: " + to.name + " is already in your network.");
		for (Invite i : store.invites)
			if ("pending".equals(i.status) && ((i.from == me && i.to == to) || (i.from == to && i.to == me)))
				throw new Fail(400, "CLFRN1120E: An invitation between you and " + to.name + " is already pending.");
		Element e = Store.xml(c.body());
		boolean connection = false;
		for (Element k : Store.all(e, "category"))
			connection |= "connection".equals(k.getAttribute("term"));
		if (!connection)
			throw new Fail(400, "The entry is not a connection (category term=\"connection\")");
		Invite i = new Invite();
		i.id = UUID.randomUUID().toString();
		i.from = me;
		i.to = to;
		i.message = Store.text(e, "content");
		i.published = store.now();
		store.invites.add(i);
		c.header("Location", c.base + "/profiles/atom/connection.do?connectionId=" + i.id);
		c.xml(201, Call.XML + inviteEntry(i));
	}

	private void connections(Call c) {
		User u = subject(c, false);
		if (u == null)
			u = c.needUser();
		String status = c.q.getOrDefault("status", "accepted");
		StringBuilder sb = new StringBuilder(Call.XML).append(FEED).append("<title type=\"text\">Network of ").append(Store.escapeXml(u.name)).append("</title>");
		if ("accepted".equals(status))
			for (String id : u.network) {
				User o = store.users.get(id);
				sb.append("<entry><id>tag:profiles.ibm.com,2006:connection").append(u.id).append('-').append(o.id).append("</id><title type=\"text\">")
						.append(Store.escapeXml(o.name)).append("</title><category scheme=\"http://www.ibm.com/xmlns/prod/sn/status\" term=\"accepted\"/>")
						.append("<contributor><name>").append(Store.escapeXml(o.name)).append("</name><snx:userid>").append(o.id)
						.append("</snx:userid><email>").append(Store.escapeXml(o.email)).append("</email></contributor></entry>");
			}
		else
			for (Invite i : store.invites)
				if (i.status.equals(status) && (i.from == u || i.to == u))
					sb.append(inviteEntry(i));
		c.xml(200, sb.append("</feed>").toString());
	}

	private static String inviteEntry(Invite i) {
		return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"><id>tag:profiles.ibm.com,2006:connection"
				+ i.id + "</id><title type=\"text\">" + Store.escapeXml(i.from.name) + " invites " + Store.escapeXml(i.to.name) + "</title><published>"
				+ Store.iso(i.published) + "</published><category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"connection\"/>"
				+ "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/connection/type\" term=\"colleague\"/>"
				+ "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/status\" term=\"" + i.status + "\"/><author><name>" + Store.escapeXml(i.from.name)
				+ "</name><snx:userid>" + i.from.id + "</snx:userid><email>" + Store.escapeXml(i.from.email) + "</email></author><contributor><name>"
				+ Store.escapeXml(i.to.name) + "</name><snx:userid>" + i.to.id + "</snx:userid><email>" + Store.escapeXml(i.to.email)
				+ "</email></contributor><content type=\"html\">" + Store.escapeXml(i.message) + "</content></entry>";
	}

	/** Board feed, newest first, paged by page and ps. */
	private void board(Call c, String title, Predicate<Note> which) {
		List<Note> l = new ArrayList<>();
		for (int i = store.notes.size() - 1; i >= 0; i--)
			if (which.test(store.notes.get(i)))
				l.add(store.notes.get(i));
		int ps = Math.max(1, c.qInt("ps", 20)), page = Math.max(1, c.qInt("page", 1));
		StringBuilder sb = new StringBuilder(Call.XML).append(FEED).append("<id>").append(Store.escapeXml(c.base + c.path)).append("</id><title type=\"text\">")
				.append(Store.escapeXml(title)).append("</title><generator version=\"").append(store.setting("serverVersion", "4.0.0.0"))
				.append("\">Profiles</generator><updated>").append(Store.iso(store.now())).append("</updated><opensearch:totalResults>")
				.append(l.size()).append("</opensearch:totalResults>");
		for (int i = (page - 1) * ps; i < l.size() && i < page * ps; i++)
			sb.append(noteEntry(c, l.get(i), false));
		c.xml(200, sb.append("</feed>").toString());
	}

	/** A board entry; the content comes last, right before the entry's end tag. */
	private String noteEntry(Call c, Note n, boolean alone) {
		String p = Store.escapeXml(c.base) + "/profiles";
		boolean status = n.author == n.boardUser;
		return "<entry" + (alone ? " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"" : "")
				+ "><id>tag:profiles.ibm.com,2006:entry" + n.id + "</id><title type=\"text\">" + Store.escapeXml(n.text) + "</title><published>"
				+ Store.iso(n.published) + "</published><updated>" + Store.iso(n.published) + "</updated>"
				+ "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"entry\"/><category scheme=\"http://www.ibm.com/xmlns/prod/sn/message-type\" term=\""
				+ (status ? "status" : "simpleEntry") + "\"/><author><name>" + Store.escapeXml(n.author.name) + "</name><snx:userid>" + n.author.id
				+ "</snx:userid><email>" + Store.escapeXml(n.author.email) + "</email></author><snx:boardOwner>" + n.boardUser.id + "</snx:boardOwner>"
				+ "<link rel=\"self\" href=\"" + p + "/atom/mv/theboard/entry.do?entryId=" + n.id + "\"/><link rel=\"http://www.ibm.com/xmlns/prod/sn/comments\" href=\""
				+ p + "/atom/mv/theboard/comments.do?entryId=" + n.id + "\"/><snx:rank scheme=\"http://www.ibm.com/xmlns/prod/sn/comment\">"
				+ n.comments.size() + "</snx:rank><content type=\"text\">" + Store.escapeXml(n.text) + "</content></entry>";
	}

	private String commentEntry(Call c, Note n, Comment k) {
		return "<entry><id>tag:profiles.ibm.com,2006:comment" + k.id + "</id><title type=\"text\">" + Store.escapeXml(k.text) + "</title><published>"
				+ Store.iso(k.published) + "</published><updated>" + Store.iso(k.published) + "</updated>"
				+ "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/message-type\" term=\"comment\"/><author><name>" + Store.escapeXml(k.author.name)
				+ "</name><snx:userid>" + k.author.id + "</snx:userid><email>" + Store.escapeXml(k.author.email) + "</email></author><thr:in-reply-to ref=\""
				+ n.id + "\" href=\"" + Store.escapeXml(c.base) + "/profiles/atom/mv/theboard/entry.do?entryId=" + n.id + "\"/><content type=\"text\">"
				+ Store.escapeXml(k.text) + "</content></entry>";
	}
}
