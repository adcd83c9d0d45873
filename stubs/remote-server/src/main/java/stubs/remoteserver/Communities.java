// Remote-server stand-in: the Communities service as the desktop plug-ins call it: the Atom feeds
// of all, my and public communities (with a search text and paging) and one community's entry,
// computed from the seed communities and their members.
package stubs.remoteserver;

import java.util.ArrayList;
import java.util.List;

import stubs.remoteserver.RemoteServer.Call;
import stubs.remoteserver.RemoteServer.Fail;
import stubs.remoteserver.Store.Community;
import stubs.remoteserver.Store.User;

/**
 * Answers GET requests for the all, my and public community feeds and for one community's entry,
 * all built from the in-memory Store. Other GET paths go to RemoteServer.page, and other methods
 * return false. A feed keeps the communities that fit its kind (membership, public type or
 * readability) and match the search text, sorts them newest first and returns one page.
 */
final class Communities {

	private final Store store;

	Communities(Store store) {
		this.store = store;
	}

	boolean handle(Call c) {
		if (!c.method.equals("GET"))
			return false;
		switch (c.path) {
		case "/communities/service/atom/communities/all":
		case "/communities/service/atom/communities/my":
		case "/communities/service/atom/communities/public":
			list(c, c.path.substring(c.path.lastIndexOf('/') + 1));
			return true;
		case "/communities/service/atom/community/instance": {
			Community k = store.community(c.q("communityUuid"));
			if (k == null)
				throw new Fail(404, "No community " + c.q("communityUuid"));
			if (!store.canRead(c.user(), k))
				throw new Fail(403, "The community is for its members");
			c.xml(200, Call.XML + entry(c, k, true));
			return true;
		}
		default:
			return RemoteServer.page(c);
		}
	}

	private void list(Call c, String which) {
		User viewer = which.equals("my") ? c.needUser() : c.user();
		String search = c.q("search") == null ? "" : c.q("search").trim().toLowerCase();
		List<Community> hits = new ArrayList<>();
		for (Community k : store.communities.values()) {
			boolean member = viewer != null && k.members.contains(viewer.id);
			boolean in = which.equals("my") ? member : which.equals("public") ? "public".equalsIgnoreCase(k.type) : store.canRead(viewer, k);
			if (in && (search.isEmpty() || k.name.toLowerCase().contains(search) || (',' + k.tags.toLowerCase() + ',').contains(',' + search + ',')
					|| k.description.toLowerCase().contains(search)))
				hits.add(k);
		}
		hits.sort((a, b) -> b.updated.compareTo(a.updated));
		int ps = Math.max(1, c.qInt("ps", 10)), page = Math.max(1, c.qInt("page", 1));
		StringBuilder sb = new StringBuilder(Call.XML).append(Profiles.FEED).append("<id>").append(Store.escapeXml(c.base + c.path))
				.append("</id><title type=\"text\">").append(which).append(" communities</title><generator version=\"")
				.append(store.setting("serverVersion", "4.0.0.0")).append("\">Communities</generator><updated>").append(Store.iso(store.now()))
				.append("</updated><opensearch:totalResults>").append(hits.size()).append("</opensearch:totalResults><opensearch:startIndex>")
				.append((page - 1) * ps + 1).append("</opensearch:startIndex><opensearch:itemsPerPage>").append(ps).append("</opensearch:itemsPerPage>");
		for (int i = (page - 1) * ps; i < hits.size() && i < page * ps; i++)
			sb.append(entry(c, hits.get(i), false));
		c.xml(200, sb.append("</feed>").toString());
	}

	/** A community entry; its id holds "communityUuid=" and the title comes before snx:communityUuid. */
	private String entry(Call c, Community k, boolean alone) {
		String base = Store.escapeXml(c.base) + "/communities/service";
		User owner = store.users.get(k.owner);
		StringBuilder sb = new StringBuilder("<entry").append(alone ? " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"" : "")
				.append("><id>").append(base).append("/atom/community/instance?communityUuid=").append(k.id).append("</id><title type=\"text\">")
				.append(Store.escapeXml(k.name)).append("</title><summary type=\"text\">").append(Store.escapeXml(k.description)).append("</summary><updated>")
				.append(Store.iso(k.updated)).append("</updated><author><name>").append(Store.escapeXml(owner.name)).append("</name><snx:userid>")
				.append(owner.id).append("</snx:userid><email>").append(Store.escapeXml(owner.email)).append("</email></author>")
				.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"community\"/>");
		for (String t : k.tags.split(","))
			if (!t.isBlank())
				sb.append("<category term=\"").append(Store.escapeXml(t.trim())).append("\"/>");
		return sb.append("<link rel=\"self\" href=\"").append(base).append("/atom/community/instance?communityUuid=").append(k.id)
				.append("\"/><link rel=\"alternate\" type=\"text/html\" href=\"").append(base).append("/html/communityview?communityUuid=")
				.append(k.id).append("\"/><snx:communityUuid>").append(k.id).append("</snx:communityUuid><snx:communityType>").append(k.type)
				.append("</snx:communityType><snx:membercount>").append(k.members.size()).append("</snx:membercount></entry>").toString();
	}
}
