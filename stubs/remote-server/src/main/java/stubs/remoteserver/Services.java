// Remote-server stand-in: the smaller services the desktop plug-ins call: the Activities service
// document with its upload limits, the Bookmarks (dogear) service document, bookmark posting and
// feed and the notify endpoint, and the Blogs feed that redirects to the home blog's handle.
package stubs.remoteserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;

import stubs.remoteserver.RemoteServer.Call;
import stubs.remoteserver.RemoteServer.Fail;
import stubs.remoteserver.Store.Bookmark;
import stubs.remoteserver.Store.User;

final class Services {

	private static final String SERVICE = "<service xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\""
			+ " xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">";
	private final Store store;

	Services(Store store) {
		this.store = store;
	}

	boolean handle(Call c) throws IOException {
		String handle = store.setting("blogHandle", "home");
		switch (c.method + " " + c.path) {
		case "GET /activities/service/atom2/service": {
			StringBuilder sb = new StringBuilder(Call.XML).append(SERVICE).append("<workspace><atom:title type=\"text\">Activities</atom:title>")
					.append("<collection href=\"").append(Store.escapeXml(c.base)).append("/activities/service/atom2/activities\">")
					.append("<atom:title type=\"text\">My activities</atom:title></collection>");
			for (String[] l : store.fileLimits)
				sb.append("<snx:filesSizeLimit ext=\"").append(Store.escapeXml(l[0])).append("\">").append(Store.escapeXml(l[1])).append("</snx:filesSizeLimit>");
			c.xml(200, sb.append("</workspace></service>").toString());
			return true;
		}
		case "GET /dogear/api/app": {
			User who = c.q("email") != null || c.q("userid") != null ? store.find(c.q.getOrDefault("email", c.q("userid"))) : null;
			if (who == null && (c.q("email") != null || c.q("userid") != null))
				throw new Fail(404, "No such person");
			if (who == null)
				serviceDoc(c, c.needUser());
			else
				bookmarks(c, who);
			return true;
		}
		case "POST /dogear/api/app":
			post(c);
			return true;
		case "POST /dogear/api/notify":
			notify(c);
			return true;
		case "GET /blogs/atom":
			c.redirect(302, c.base + "/blogs/" + handle + "/feed/entries/atom" + (c.q("lang") == null ? "" : "?lang=" + c.q("lang")));
			return true;
		default:
			if (c.method.equals("GET") && c.path.equals("/blogs/" + handle + "/feed/entries/atom")) {
				// The feed carries only an id, a title, an alternate link and an updated time,
				// never an entry element, so a client reading it always sees an empty blog; an
				// Atom entries feed of a blog that has posts lists each post as an entry.
				c.xml(200, Call.XML + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><id>" + Store.escapeXml(c.base) + "/blogs/" + handle + "</id><title type=\"text\">"
						+ Store.escapeXml(handle) + "</title><link rel=\"alternate\" type=\"text/html\" href=\"" + Store.escapeXml(c.base) + "/blogs/" + handle
						+ "\"/><updated>" + Store.iso(store.now()) + "</updated></feed>");
				return true;
			}
			return RemoteServer.page(c);
		}
	}

	/** One collection, the signed-in user's bookmarks; its href names the user's e-mail. */
	private void serviceDoc(Call c, User me) {
		c.xml(200, Call.XML + SERVICE + "<workspace><atom:title type=\"text\">Bookmarks</atom:title><collection href=\"" + Store.escapeXml(c.base)
				+ "/dogear/api/app?email=" + Store.escapeXml(Profiles.enc(me.email)) + "\"><atom:title type=\"text\">My bookmarks</atom:title>"
				+ "<accept>application/atom+xml;type=entry</accept></collection></workspace></service>");
	}

	/** The person's bookmarks, newest first; private ones only for their owner. */
	private void bookmarks(Call c, User who) {
		User me = c.user();
		StringBuilder sb = new StringBuilder(Call.XML).append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">")
				.append("<id>urn:lsid:ibm.com:dogear:feed:").append(who.id).append("</id><title type=\"text\">Bookmarks of ").append(Store.escapeXml(who.name))
				.append("</title><updated>").append(Store.iso(store.now())).append("</updated>");
		for (int i = store.bookmarks.size() - 1; i >= 0; i--) {
			Bookmark b = store.bookmarks.get(i);
			if (b.owner != who || (b.isPrivate && me != who))
				continue;
			sb.append("<entry><id>urn:lsid:ibm.com:dogear:link:").append(b.id).append("</id><title type=\"text\">").append(Store.escapeXml(b.title))
					.append("</title><published>").append(Store.iso(b.published)).append("</published><updated>").append(Store.iso(b.published))
					.append("</updated><author><name>").append(Store.escapeXml(who.name)).append("</name><snx:userid>").append(who.id).append("</snx:userid>")
					.append("<email>").append(Store.escapeXml(who.email)).append("</email></author>")
					.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"bookmark\"/>");
			for (String t : b.tags)
				sb.append("<category term=\"").append(Store.escapeXml(t)).append("\"/>");
			if (b.isPrivate)
				sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\" term=\"private\"/>");
			sb.append("<link href=\"").append(Store.escapeXml(b.url)).append("\"/><content type=\"html\">").append(Store.escapeXml(b.content)).append("</content></entry>");
		}
		c.xml(200, sb.append("</feed>").toString());
	}

	private void post(Call c) throws IOException {
		User me = c.needUser();
		User who = store.find(c.q.getOrDefault("email", c.q("userid")));
		if (who != null && who != me)
			throw new Fail(403, "You may add bookmarks only to your own collection");
		Element e = Store.xml(c.body());
		Bookmark b = new Bookmark();
		for (Element k : Store.all(e, "category")) {
			String scheme = k.getAttribute("scheme"), term = k.getAttribute("term").trim();
			if (scheme.endsWith("/flags") && term.equals("private"))
				b.isPrivate = true;
			else if (scheme.isEmpty() && !term.isEmpty())
				b.tags.add(term);
		}
		List<Element> links = Store.all(e, "link");
		b.url = links.isEmpty() ? "" : links.get(0).getAttribute("href");
		b.title = Store.text(e, "title");
		if (b.url.isEmpty() || b.title == null || b.title.isEmpty())
			throw new Fail(400, "A bookmark needs a title and a link href");
		b.content = Store.text(e, "content");
		b.id = UUID.randomUUID().toString();
		b.owner = me;
		b.published = store.now();
		store.bookmarks.add(b);
		c.header("Location", c.base + "/dogear/api/app?email=" + Profiles.enc(me.email));
		c.xml(201, Call.XML + "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:dogear:link:" + b.id + "</id><title type=\"text\">"
				+ Store.escapeXml(b.title) + "</title><link href=\"" + Store.escapeXml(b.url) + "\"/></entry>");
	}

	/** A notification about a bookmark (snx:link linkid) to the snx:recipient e-mails. */
	private void notify(Call c) throws IOException {
		User me = c.needUser();
		Element e = Store.xml(c.body());
		List<Element> link = Store.all(e, "link");
		String linkId = link.isEmpty() ? "" : link.get(0).getAttribute("linkid");
		Bookmark b = null;
		for (Bookmark x : store.bookmarks)
			if (x.id.equals(linkId))
				b = x;
		if (b == null)
			throw new Fail(404, "No bookmark with linkid " + linkId);
		List<String> to = new ArrayList<>();
		for (Element r : Store.all(e, "recipient")) {
			User u = store.find(r.getAttribute("email"));
			if (u == null)
				throw new Fail(400, "Unknown recipient " + r.getAttribute("email"));
			to.add(u.email);
		}
		if (to.isEmpty())
			throw new Fail(400, "The notification has no snx:recipient");
		store.notifications.add(Store.map("from", me.email, "to", to, "linkid", b.id, "content", Store.text(e, "content")));
		c.xml(201, Call.XML + "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:dogear:notification:" + store.notifications.size()
				+ "</id><title type=\"text\">" + Store.escapeXml(b.title) + "</title><content type=\"text\">Sent to " + Store.escapeXml(String.join(", ", to))
				+ "</content></entry>");
	}
}
