// Remote-server stand-in: the in-memory data of the remote social server (users, network, follows,
// communities, status updates with comments and likes, files, bookmarks, invitations, sign-in
// tokens), seeded from /stubs/remoteserver/seed.xml, plus the JSON and XML text helpers the
// services share.
package stubs.remoteserver;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds all of the remote server's data in memory. The constructor parses the seed XML, refusing
 * doctype declarations, and keeps the root's attributes as settings. It then builds the users, the
 * network and follow links, the communities (each with its owner as a member) and the status
 * notes, and fails on any unknown user reference. The services read and change these collections
 * directly and share the clock, look-up, XML and JSON helpers below. Nothing is persisted, so each
 * start begins again from the seed.
 */
final class Store {

	static final String PERSON = "urn:lsid:lconn.ibm.com:profiles.person:";
	static final String NOTE = "urn:lsid:lconn.ibm.com:profiles.note:";
	static final String COMMENT = "urn:lsid:lconn.ibm.com:profiles.comment:";
	static final String COMMUNITY = "urn:lsid:lconn.ibm.com:communities.community:";

	static final class User {
		String id, login, email, password, name, title, role, phone, org, building, floor, office,
				street, locality, region, postalCode, country, tags = "", authType = "basic", libraryId;
		boolean federated, external;
		String statusNoteId;
		final Set<String> network = new LinkedHashSet<>(), following = new LinkedHashSet<>();
	}

	static final class Community {
		String id, name, type, description, tags = "";
		final Set<String> members = new LinkedHashSet<>();
		String owner;
		Instant updated = Instant.now();
	}

	static final class Comment {
		String id, text;
		User author;
		Instant published;
	}

	/** A status update: on a person's board (boardUser) or a community's board (community). */
	static final class Note {
		String id, text;
		User author, boardUser;
		Community community;
		Instant published;
		final List<Comment> comments = new ArrayList<>();
		final Map<String, Comment> likes = new LinkedHashMap<>(); // user id -> like (id, author, time)
		List<Object> attachments = new ArrayList<>();
	}

	static final class Doc {
		String id, libraryId, label, type, visibility, changeSummary;
		byte[] data;
		User author, modifier;
		Instant created, modified;
		int version = 1;
	}

	static final class Bookmark {
		String id, title, url, content;
		List<String> tags = new ArrayList<>();
		boolean isPrivate;
		User owner;
		Instant published;
	}

	static final class Invite {
		String id, message, status = "pending";
		User from, to;
		Instant published;
	}

	static final class Grant {
		User user;
		String clientId, redirectUri, challenge, method;
		long expires;
	}

	final Map<String, String> settings = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Community> communities = new LinkedHashMap<>();
	final List<Note> notes = new ArrayList<>(); // oldest first
	final List<Doc> docs = new ArrayList<>();
	final List<Bookmark> bookmarks = new ArrayList<>();
	final List<Map<String, Object>> notifications = new ArrayList<>();
	final List<Invite> invites = new ArrayList<>();
	final List<String[]> fileLimits = new ArrayList<>(); // {ext, bytes}
	final Map<String, Grant> codes = new LinkedHashMap<>();
	final Map<String, Object[]> accessTokens = new LinkedHashMap<>(); // token -> {user, expiry}
	final Map<String, Object[]> refreshTokens = new LinkedHashMap<>();
	final Map<String, User> sessions = new LinkedHashMap<>(); // session cookie value -> user
	final Map<String, User> samlAssertions = new LinkedHashMap<>();
	private final AtomicLong clock = new AtomicLong();

	Store(InputStream seed) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document d = f.newDocumentBuilder().parse(seed);
		Element root = d.getDocumentElement();
		for (int i = 0; i < root.getAttributes().getLength(); i++) {
			Node a = root.getAttributes().item(i);
			settings.put(a.getNodeName(), a.getNodeValue());
		}
		for (Element e : children(root, "user")) {
			User u = new User();
			u.id = e.getAttribute("id");
			u.login = e.getAttribute("login");
			u.email = e.getAttribute("email");
			u.password = e.getAttribute("password");
			u.name = e.getAttribute("name");
			u.title = e.getAttribute("title");
			u.role = e.getAttribute("role");
			u.phone = e.getAttribute("phone");
			u.org = e.getAttribute("organization");
			u.building = e.getAttribute("building");
			u.floor = e.getAttribute("floor");
			u.office = e.getAttribute("office");
			u.street = e.getAttribute("street");
			u.locality = e.getAttribute("locality");
			u.region = e.getAttribute("region");
			u.postalCode = e.getAttribute("postalCode");
			u.country = e.getAttribute("country");
			u.tags = e.getAttribute("tags");
			if (e.hasAttribute("authType"))
				u.authType = e.getAttribute("authType");
			u.federated = Boolean.parseBoolean(e.getAttribute("federated"));
			u.external = Boolean.parseBoolean(e.getAttribute("external"));
			// Library ids and photo keys (see key) are name-based UUIDs of the user id, so they
			// come out the same on every start.
			u.libraryId = UUID.nameUUIDFromBytes(("library:" + u.id).getBytes(StandardCharsets.UTF_8)).toString();
			users.put(u.id, u);
		}
		for (Element e : children(root, "network")) {
			User a = user(e.getAttribute("a")), b = user(e.getAttribute("b"));
			a.network.add(b.id);
			b.network.add(a.id);
		}
		for (Element e : children(root, "follow"))
			user(e.getAttribute("from")).following.add(user(e.getAttribute("to")).id);
		for (Element e : children(root, "community")) {
			Community c = new Community();
			c.id = e.getAttribute("id");
			c.name = e.getAttribute("name");
			c.type = e.getAttribute("type");
			c.description = e.getAttribute("description");
			c.tags = e.getAttribute("tags");
			c.owner = user(e.getAttribute("owner")).id;
			c.members.add(c.owner);
			for (String m : e.getAttribute("members").split(","))
				if (!m.isBlank())
					c.members.add(user(m.trim()).id);
			communities.put(c.id, c);
		}
		for (Element e : children(root, "status")) {
			User a = user(e.getAttribute("author"));
			Note n = addNote(a, e.hasAttribute("community") ? null : a,
					e.hasAttribute("community") ? communities.get(e.getAttribute("community")) : null, e.getTextContent().trim());
			if (n.boardUser == a)
				a.statusNoteId = n.id;
		}
		for (Element e : children(root, "filesSizeLimit"))
			fileLimits.add(new String[] { e.getAttribute("ext"), e.getTextContent().trim() });
	}

	private static List<Element> children(Element root, String name) {
		List<Element> l = new ArrayList<>();
		NodeList nl = root.getElementsByTagName(name);
		for (int i = 0; i < nl.getLength(); i++)
			l.add((Element) nl.item(i));
		return l;
	}

	/** A seed reference: user id, login or e-mail. */
	private User user(String ref) {
		User u = find(ref);
		if (u == null)
			throw new IllegalArgumentException("seed names unknown user " + ref);
		return u;
	}

	/**
	 * Finds a user by id, login, e-mail (any case), person URN, photo key or the SHA-256 hex of
	 * the lowercased e-mail (the "mcode" of hidden-e-mail deployments).
	 */
	User find(String ref) {
		if (ref == null || ref.isBlank())
			return null;
		ref = ref.trim();
		if (ref.startsWith(PERSON))
			ref = ref.substring(PERSON.length());
		for (User u : users.values())
			if (u.id.equals(ref) || u.login.equalsIgnoreCase(ref) || u.email.equalsIgnoreCase(ref)
					|| sha256(u.email.toLowerCase()).equalsIgnoreCase(ref) || key(u).equals(ref))
				return u;
		return null;
	}

	/**
	 * Passwords are compared as the plain text written in the seed.
	 */
	User login(String name, String password) {
		User u = find(name);
		return u != null && u.password.equals(password) ? u : null;
	}

	static String key(User u) {
		return UUID.nameUUIDFromBytes(("key:" + u.id).getBytes(StandardCharsets.UTF_8)).toString();
	}

	Community community(String ref) {
		if (ref == null)
			return null;
		if (ref.startsWith(COMMUNITY))
			ref = ref.substring(COMMUNITY.length());
		return communities.get(ref);
	}

	/**
	 * Communities of type publicInviteOnly are readable by anyone, like public ones; every other
	 * type needs membership.
	 */
	boolean canRead(User viewer, Community c) {
		return "public".equalsIgnoreCase(c.type) || "publicInviteOnly".equalsIgnoreCase(c.type)
				|| (viewer != null && c.members.contains(viewer.id));
	}

	Note addNote(User author, User board, Community c, String text) {
		Note n = new Note();
		n.id = UUID.randomUUID().toString();
		n.author = author;
		n.boardUser = board;
		n.community = c;
		n.text = text;
		n.published = now();
		notes.add(n);
		if (c != null)
			c.updated = n.published;
		return n;
	}

	Note note(String ref) {
		if (ref == null)
			return null;
		String id = ref.substring(ref.lastIndexOf(':') + 1);
		for (Note n : notes)
			if (n.id.equals(id))
				return n;
		return null;
	}

	void deleteNote(Note n) {
		notes.remove(n);
		if (n.boardUser != null && n.id.equals(n.boardUser.statusNoteId))
			n.boardUser.statusNoteId = null;
	}

	/** The user's current status: their latest own-board update, unless cleared. */
	Note status(User u) {
		return u.statusNoteId == null ? null : note(u.statusNoteId);
	}

	/** A strictly increasing time, so items posted in one millisecond still sort. */
	Instant now() {
		long t = System.currentTimeMillis();
		return Instant.ofEpochMilli(clock.updateAndGet(prev -> Math.max(prev + 1, t)));
	}

	String setting(String name, String def) {
		String v = settings.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	// ---- text helpers ----

	/** Parses a posted XML body without namespaces; elements are then matched by local name. */
	static Element xml(byte[] body) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			throw new RemoteServer.Fail(400, "The body is not XML: " + e.getMessage());
		}
	}

	/** Elements below (or at) root whose name, without prefix, is localName. */
	static List<Element> all(Element root, String localName) {
		List<Element> l = new ArrayList<>();
		NodeList nl = root.getElementsByTagName("*");
		if (root.getNodeName().replaceFirst(".*:", "").equals(localName))
			l.add(root);
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getNodeName().replaceFirst(".*:", "").equals(localName))
				l.add((Element) nl.item(i));
		return l;
	}

	/** Text of the first element named localName (any of them, in order), or null. */
	static String text(Element root, String... localNames) {
		for (String n : localNames) {
			List<Element> l = all(root, n);
			if (!l.isEmpty())
				return l.get(0).getTextContent().trim();
		}
		return null;
	}

	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);

	static String iso(Instant t) {
		return ISO.format(t);
	}

	static String sha256(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** XML/HTML escape for text and attribute values. */
	static String escapeXml(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		return sb.toString();
	}

	/** An insertion-ordered JSON object from key, value pairs; null values are left out. */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Compact JSON; '/' is not escaped and strings use only \" \\ and \\uXXXX escapes. */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object e : (Collection<?>) o) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, e);
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
	}

	/** Parses JSON into maps, lists, strings, Long/Double, Boolean and null. */
	static Object parseJson(String s) {
		int[] pos = { 0 };
		Object v = value(s, pos);
		skip(s, pos);
		if (pos[0] != s.length())
			throw new IllegalArgumentException("trailing text in JSON at " + pos[0]);
		return v;
	}

	private static void skip(String s, int[] p) {
		while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0])))
			p[0]++;
	}

	private static Object value(String s, int[] p) {
		skip(s, p);
		if (p[0] >= s.length())
			throw new IllegalArgumentException("JSON ends early");
		char c = s.charAt(p[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			p[0]++;
			skip(s, p);
			if (s.charAt(p[0]) == '}') {
				p[0]++;
				return m;
			}
			while (true) {
				skip(s, p);
				String k = (String) value(s, p);
				skip(s, p);
				expect(s, p, ':');
				m.put(k, value(s, p));
				skip(s, p);
				if (s.charAt(p[0]++) == '}')
					return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			p[0]++;
			skip(s, p);
			if (s.charAt(p[0]) == ']') {
				p[0]++;
				return l;
			}
			while (true) {
				l.add(value(s, p));
				skip(s, p);
				if (s.charAt(p[0]++) == ']')
					return l;
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			p[0]++;
			while (true) {
				char ch = s.charAt(p[0]++);
				if (ch == '"')
					return sb.toString();
				if (ch == '\\') {
					char e = s.charAt(p[0]++);
					switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
					default: sb.append(e);
					}
				} else
					sb.append(ch);
			}
		}
		int start = p[0];
		while (p[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(p[0])) < 0)
			p[0]++;
		String w = s.substring(start, p[0]);
		switch (w) {
		case "true": return Boolean.TRUE;
		case "false": return Boolean.FALSE;
		case "null": return null;
		default:
			return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
		}
	}

	private static void expect(String s, int[] p, char c) {
		if (s.charAt(p[0]++) != c)
			throw new IllegalArgumentException("expected " + c + " in JSON at " + (p[0] - 1));
	}
}
