// Remote-server stand-in: the Files service as the desktop plug-ins call it: the signed-in user's
// library, uploads to a personal or community library (with replace and new version), the
// look-up of a document by label (conflict check), download, the people feed that tells the OAuth
// client who signed in, and the token introspection the service monitor polls.
package stubs.remoteserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubs.remoteserver.RemoteServer.Call;
import stubs.remoteserver.RemoteServer.Fail;
import stubs.remoteserver.Store.Community;
import stubs.remoteserver.Store.Doc;
import stubs.remoteserver.Store.User;

/**
 * Answers the Files API paths under api: the personal library entry, the people and introspection
 * replies for the signed-in user, and the library routes that list, upload, look up and download
 * documents held in Store.docs. library first resolves the personal or community library and then
 * dispatches on the rest of the path. Reads are filtered through readable, and an upload needs the
 * library's owner or a community member.
 */
final class Files {

	private final Store store;

	Files(Store store) {
		this.store = store;
	}

	boolean handle(Call c) throws IOException {
		if (!c.seg(1).equals("api"))
			return RemoteServer.page(c);
		String what = c.seg(2);
		switch (c.method + " " + what) {
		case "GET myuserlibrary": {
			User me = c.needUser();
			c.xml(200, Call.XML + "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
					+ "<id>urn:lsid:ibm.com:td:" + me.libraryId + "</id><td:uuid>" + me.libraryId + "</td:uuid><title type=\"text\">"
					+ Store.escapeXml(me.name) + "</title><td:libraryType>personal</td:libraryType>" + person("author", me)
					+ "<link rel=\"self\" href=\"" + Store.escapeXml(c.base) + "/files/basic/api/myuserlibrary/entry\"/><link rel=\"alternate\" href=\""
					+ Store.escapeXml(c.base) + "/files/basic/api/library/" + me.libraryId + "/feed\"/></entry>");
			return true;
		}
		case "GET people": {
			User me = c.needUser();
			c.send(200, "application/xml; charset=UTF-8", (Call.XML + "<people><items id=\"" + me.id + "\" name=\"" + Store.escapeXml(me.name) + "\" email=\""
					+ Store.escapeXml(me.email) + "\" isExternal=\"" + me.external + "\"/></people>").getBytes(StandardCharsets.UTF_8));
			return true;
		}
		case "GET introspection": {
			User me = c.needUser();
			c.json(200, Store.map("active", true, "sub", me.id, "name", me.name, "email", me.email));
			return true;
		}
		case "GET library": case "POST library": case "GET communitylibrary": case "POST communitylibrary":
			return library(c, what.equals("communitylibrary"), c.seg(3));
		default:
			return false;
		}
	}

	private boolean library(Call c, boolean community, String libId) throws IOException {
		Community k = community ? store.community(libId) : null;
		User owner = null;
		if (community) {
			if (k == null)
				throw new Fail(404, "No community " + libId);
			if (!store.canRead(c.user(), k))
				throw new Fail(403, "The community's files are for its members");
		} else {
			for (User u : store.users.values())
				if (u.libraryId.equals(libId))
					owner = u;
			if (owner == null)
				throw new Fail(404, "No library " + libId);
		}
		String rest = String.join("/", c.segs.subList(4, c.segs.size()));
		if (c.method.equals("POST") && rest.equals("feed")) {
			User me = c.needUser();
			if (community ? !k.members.contains(me.id) : me != owner)
				throw new Fail(403, "You may not add files to this library");
			upload(c, me, libId);
			return true;
		}
		if (c.method.equals("GET") && rest.equals("feed")) {
			StringBuilder sb = new StringBuilder(Call.XML).append(feedStart()).append("<title type=\"text\">Files</title>");
			for (Doc d : store.docs)
				if (d.libraryId.equals(libId) && readable(c, d))
					sb.append(entry(c, d, false));
			c.xml(200, sb.append("</feed>").toString());
			return true;
		}
		if (!c.method.equals("GET") || !c.seg(4).equals("document"))
			return false;
		List<Doc> found = new ArrayList<>();
		String ref = c.seg(5);
		boolean byLabel = "label".equals(c.q("identifier"));
		for (Doc d : store.docs)
			if (d.libraryId.equals(libId) && (byLabel ? d.label.equalsIgnoreCase(ref) : d.id.equals(ref)) && readable(c, d))
				found.add(d);
		if (found.size() > 1)
			throw new Fail(409, "application/xml; charset=UTF-8", Call.XML + "<td:error xmlns:td=\"urn:ibm.com/td\"><td:errorCode>MultipleFilesMatched"
					+ "</td:errorCode><td:errorMessage>More than one file is labelled " + Store.escapeXml(ref) + "</td:errorMessage></td:error>");
		if (found.isEmpty())
			throw new Fail(404, "application/xml; charset=UTF-8", Call.XML + "<td:error xmlns:td=\"urn:ibm.com/td\"><td:errorCode>ItemNotFound"
					+ "</td:errorCode><td:errorMessage>No file " + Store.escapeXml(ref) + "</td:errorMessage></td:error>");
		Doc d = found.get(0);
		switch (c.seg(6)) {
		case "entry":
			c.xml(200, Call.XML + entry(c, d, true));
			return true;
		// A thumbnail request gets the same stored bytes and type as media, so the stub makes no
		// scaled image.
		case "media": case "thumbnail":
			c.header("Content-Disposition", "attachment; filename*=UTF-8''" + Profiles.enc(d.label).replace("+", "%20"));
			c.send(200, d.type, d.data);
			return true;
		default:
			return false;
		}
	}

	private boolean readable(Call c, Doc d) {
		User me = c.user();
		return "public".equalsIgnoreCase(d.visibility) || me == d.author || (store.communities.containsKey(d.libraryId)
				&& me != null && store.communities.get(d.libraryId).members.contains(me.id));
	}

	/** The body is the file; its name comes from the Slug header (or label/title). */
	private void upload(Call c, User me, String libId) throws IOException {
		String label = c.header("Slug");
		// A plus sign is turned into %2B before decoding, so a literal '+' in the Slug stays a
		// plus instead of becoming a space.
		label = label != null ? URLDecoder.decode(label.replace("+", "%2B"), StandardCharsets.UTF_8) : c.q.getOrDefault("label", c.q("title"));
		if (label == null || label.isBlank())
			throw new Fail(400, "Name the file with the Slug header");
		Doc d = null;
		for (Doc x : store.docs) // labels are kept as written; the look-up by label ignores case
			if (x.libraryId.equals(libId) && x.label.equals(label))
				d = x;
		if (d != null && !"true".equals(c.q("replace")))
			throw new Fail(409, "application/xml; charset=UTF-8", Call.XML + "<td:error xmlns:td=\"urn:ibm.com/td\"><td:errorCode>ItemExists"
					+ "</td:errorCode><td:errorMessage>A file labelled " + Store.escapeXml(label) + " exists</td:errorMessage></td:error>");
		int code = 200;
		if (d == null) {
			d = new Doc();
			d.id = UUID.randomUUID().toString();
			d.libraryId = libId;
			d.author = me;
			d.created = store.now();
			d.label = label;
			store.docs.add(d);
			code = 201;
		} else
			d.version++;
		String type = c.header("Content-Type");
		d.type = type == null || type.startsWith("application/x-www-form-urlencoded") ? "application/octet-stream" : type;
		d.data = c.body();
		d.modifier = me;
		d.modified = store.now();
		d.visibility = c.q.getOrDefault("visibility", "private");
		d.changeSummary = c.q("changeSummary");
		c.header("Location", docUrl(c, d) + "/entry");
		c.xml(code, Call.XML + entry(c, d, true));
	}

	private String docUrl(Call c, Doc d) {
		return c.base + "/files/basic/api/" + (store.communities.containsKey(d.libraryId) ? "communitylibrary/" : "library/") + d.libraryId
				+ "/document/" + d.id;
	}

	private static String feedStart() {
		return "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">";
	}

	private static String person(String element, User u) {
		return "<" + element + "><name>" + Store.escapeXml(u.name) + "</name><snx:userid>" + u.id + "</snx:userid><email>" + Store.escapeXml(u.email)
				+ "</email></" + element + ">";
	}

	/** A document entry: one td:uuid (the document's), enclosure link, thumbnail for images. */
	private String entry(Call c, Doc d, boolean alone) {
		String url = Store.escapeXml(docUrl(c, d)), media = url + "/media/" + Store.escapeXml(Profiles.enc(d.label).replace("+", "%20"));
		boolean image = d.type.startsWith("image/") || d.label.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp)");
		return (alone ? "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">" : "<entry>")
				+ "<id>urn:lsid:ibm.com:td:" + d.id + "</id><td:uuid>" + d.id + "</td:uuid><td:label>" + Store.escapeXml(d.label) + "</td:label><title type=\"text\">"
				+ Store.escapeXml(d.label) + "</title><td:libraryId>" + d.libraryId + "</td:libraryId><td:versionLabel>" + d.version + "</td:versionLabel>"
				+ person("author", d.author) + person("td:modifier", d.modifier) + "<published>" + Store.iso(d.created) + "</published><updated>"
				+ Store.iso(d.modified) + "</updated><td:created>" + Store.iso(d.created) + "</td:created><td:modified>" + Store.iso(d.modified)
				+ "</td:modified><td:visibility>" + Store.escapeXml(d.visibility) + "</td:visibility><category term=\"document\" scheme=\"tag:ibm.com,2006:td/type\"/>"
				+ "<link rel=\"self\" href=\"" + url + "/entry\"/><link rel=\"alternate\" type=\"text/html\" href=\"" + Store.escapeXml(c.base) + "/files/app/file/"
				+ d.id + "\"/><link rel=\"enclosure\" type=\"" + Store.escapeXml(d.type) + "\" title=\"" + Store.escapeXml(d.label) + "\" length=\"" + d.data.length
				+ "\" href=\"" + media + "\"/>" + (image ? "<link rel=\"thumbnail\" href=\"" + url + "/thumbnail\"/>" : "")
				+ "<summary type=\"text\">" + Store.escapeXml(d.changeSummary) + "</summary></entry>";
	}
}
