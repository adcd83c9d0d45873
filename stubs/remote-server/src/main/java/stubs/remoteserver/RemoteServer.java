// Remote-server stand-in: the remote social-collaboration server that the desktop plug-ins
// (002_lconn, 003_base, 004_bizcard, 005_launcher, 006_service, 007_smartcloud) call over HTTP.
// One small server on localhost, in memory, seeded from /stubs/remoteserver/seed.xml; it serves
// only the endpoints and fields those plug-ins use. This class starts it, routes the requests,
// checks the sign-in (basic, OAuth bearer, session cookie) and serves the service discovery
// feed (/serviceconfigs) that points the clients back at this server.
package stubs.remoteserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.remoteserver.Store.User;

public final class RemoteServer {

	/** Service name (as the clients name their accounts) and its path on this server. */
	static final String[][] SERVICES = { { "activities", "/activities" }, { "blogs", "/blogs" },
			{ "communities", "/communities" }, { "dogear", "/dogear" }, { "files", "/files" },
			{ "forums", "/forums" }, { "homepage", "/homepage" }, { "news", "/news" }, { "profiles", "/profiles" },
			{ "wikis", "/wikis" }, { "search", "/search" }, { "opensocial", "/connections/opensocial" },
			{ "deploymentConfig", "/connections/config" } };

	/** Path segments that only name a sign-in flavour of the same API (e.g. /files/basic/api). */
	private static final List<String> AUTH_SEGMENTS = List.of("basic", "oauth", "form", "anonymous");

	private final HttpServer server;
	private final ExecutorService pool;
	final Store store;
	private final SignIn signIn;
	private final Profiles profiles;
	private final Streams streams;
	private final Communities communities;
	private final Files files;
	private final Services services;

	private RemoteServer(int port, Store store) throws IOException {
		this.store = store;
		signIn = new SignIn(store);
		profiles = new Profiles(store);
		streams = new Streams(store);
		communities = new Communities(store);
		files = new Files(store);
		services = new Services(store);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "remote-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on the port (0 picks a free one), seeded from the seed file. */
	public static RemoteServer start(int port) throws IOException {
		try (InputStream seed = RemoteServer.class.getResourceAsStream("/stubs/remoteserver/seed.xml")) {
			return new RemoteServer(port, new Store(seed));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot read the seed file", e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://localhost:" + getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		RemoteServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("remote server stand-in on " + s.getUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		Call c = new Call(ex, store);
		try {
			boolean done;
			synchronized (store) {
				done = route(c);
			}
			if (!done)
				throw new Fail(404, "Not found: " + c.path);
		} catch (Fail f) {
			if (f.code == 401 && !ex.getResponseHeaders().containsKey("WWW-Authenticate"))
				c.header("WWW-Authenticate", "Basic realm=\"Connections\"");
			c.send(f.code, f.type, f.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			c.send(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private boolean route(Call c) throws IOException {
		String p = c.path;
		if (p.endsWith("/serviceconfigs"))
			return serviceConfigs(c);
		if (p.contains("/rest/ublog/") || p.contains("/rest/activitystreams/") || p.endsWith("/rest/ublog"))
			return streams.handle(c);
		switch (c.seg(0)) {
		case "mobile": case "oauth2": case "eai": case "idp": case "sps": case "manage":
			return signIn.handle(c);
		case "profiles":
			return profiles.handle(c);
		case "communities":
			return communities.handle(c);
		case "files":
			return files.handle(c);
		case "activities": case "dogear": case "blogs":
			return services.handle(c);
		case "connections":
			if (p.equals("/connections/config/core/identity")) {
				User u = c.needUser();
				c.json(200, Store.map("id", u.id, "name", u.name, "email", u.email));
				return true;
			}
			return page(c);
		default:
			return page(c);
		}
	}

	/** The web pages the clients only open in a browser: a plain page naming what was asked. */
	static boolean page(Call c) {
		if (!c.method.equals("GET"))
			return false;
		String svc = c.seg(0);
		boolean known = svc.isEmpty();
		for (String[] s : SERVICES)
			known |= c.path.startsWith(s[1]);
		if (!known)
			return false;
		c.html(200, "<html><head><title>" + Store.x(svc.isEmpty() ? "Connections" : svc) + "</title></head><body><h1>"
				+ Store.x(svc) + "</h1><p>" + Store.x(c.path) + "</p><p>" + Store.x(c.q.toString()) + "</p></body></html>");
		return true;
	}

	/** Atom feed of the services, each link pointing at this server as the request names it. */
	private boolean serviceConfigs(Call c) {
		StringBuilder sb = new StringBuilder(Call.XML).append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">")
				.append("<id>urn:lsid:ibm.com:serviceconfigs</id><title type=\"text\">Service configurations</title>")
				.append("<generator version=\"").append(store.setting("serverVersion", "4.0.0.0")).append("\" snx:environment=\"")
				.append(store.setting("environment", "on-premise")).append("\">Connections</generator>")
				.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/configuration\" term=\"")
				.append(Boolean.parseBoolean(store.setting("emailHidden", "false")) ? "email-hidden" : "email-exposed").append("\"/>")
				.append("<updated>").append(Store.iso(store.now())).append("</updated>");
		for (String[] s : SERVICES) {
			String href = Store.x(c.base + s[1]);
			sb.append("<entry><id>urn:lsid:ibm.com:serviceconfigs:").append(s[0]).append("</id><title type=\"text\">").append(s[0])
					.append("</title><category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"service-config\"/>")
					.append("<link rel=\"http://www.ibm.com/xmlns/prod/sn/service\" href=\"").append(href).append("\"/>")
					// the secure link: this stand-in speaks plain HTTP only, so it is the same URL
					.append("<link rel=\"http://www.ibm.com/xmlns/prod/sn/service-ssl\" href=\"").append(href).append("\"/></entry>");
		}
		c.xml(200, sb.append("</feed>").toString());
		return true;
	}

	/** A failed request: status code and message. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final String type;

		Fail(int code, String message) {
			this(code, "text/plain; charset=UTF-8", message);
		}

		Fail(int code, String type, String body) {
			super(body);
			this.code = code;
			this.type = type;
		}
	}

	/** One request: normalized path, query, body, the signed-in user and the answer. */
	static final class Call {
		static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		final HttpExchange ex;
		final Store store;
		final String method, base, path;
		final List<String> segs = new ArrayList<>();
		final Map<String, String> q = new LinkedHashMap<>();
		private byte[] body;
		private User user;
		private boolean resolved;

		Call(HttpExchange ex, Store store) {
			this.ex = ex;
			this.store = store;
			method = ex.getRequestMethod().toUpperCase();
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
			StringBuilder p = new StringBuilder();
			for (String s : ex.getRequestURI().getRawPath().split("/")) {
				if (s.isEmpty() || AUTH_SEGMENTS.contains(s))
					continue;
				s = decode(s.replace("+", "%2B"));
				segs.add(s);
				p.append('/').append(s);
			}
			path = p.length() == 0 ? "/" : p.toString();
			parseForm(ex.getRequestURI().getRawQuery(), q);
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		static void parseForm(String raw, Map<String, String> into) {
			if (raw == null)
				return;
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				String k = decode(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : decode(kv.substring(i + 1));
				if (!k.isEmpty())
					into.putIfAbsent(k, v);
			}
		}

		String seg(int i) {
			return i < segs.size() ? segs.get(i) : "";
		}

		String q(String k) {
			return q.get(k);
		}

		int qInt(String k, int def) {
			try {
				return Integer.parseInt(q.get(k));
			} catch (RuntimeException e) {
				return def;
			}
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		byte[] body() throws IOException {
			if (body == null)
				body = ex.getRequestBody().readAllBytes();
			return body;
		}

		String text() throws IOException {
			return new String(body(), StandardCharsets.UTF_8);
		}

		Map<String, String> form() throws IOException {
			Map<String, String> m = new LinkedHashMap<>();
			parseForm(text(), m);
			return m;
		}

		/** The signed-in user, or null; wrong credentials fail with 401. */
		User user() {
			if (resolved)
				return user;
			resolved = true;
			String auth = header("Authorization");
			if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
				String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
				user = up.length == 2 ? store.login(up[0], up[1]) : null;
				if (user == null)
					throw new Fail(401, "Wrong user name or password");
			} else if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
				Object[] t = store.accessTokens.get(auth.substring(7).trim());
				if (t == null || (Long) t[1] < System.currentTimeMillis()) {
					header("WWW-Authenticate", "Bearer error=\"invalid_token\"");
					throw new Fail(401, "Invalid or expired access token");
				}
				user = (User) t[0];
			} else if (header("Cookie") != null) {
				for (String ck : header("Cookie").split(";")) {
					int i = ck.indexOf('=');
					User u = i < 0 ? null : store.sessions.get(ck.substring(i + 1).trim());
					if (u != null)
						user = u;
				}
			}
			return user;
		}

		User needUser() {
			User u = user();
			if (u == null)
				throw new Fail(401, "Sign-in required");
			return u;
		}

		void header(String name, String value) {
			ex.getResponseHeaders().add(name, value);
		}

		void send(int code, String type, byte[] data) {
			try {
				if (type != null)
					ex.getResponseHeaders().set("Content-Type", type);
				boolean empty = data == null || data.length == 0 || method.equals("HEAD") || code == 204 || code == 304;
				ex.sendResponseHeaders(code, empty ? -1 : data.length);
				if (!empty)
					try (OutputStream os = ex.getResponseBody()) {
						os.write(data);
					}
			} catch (IOException e) {
				// the client went away
			}
		}

		void xml(int code, String s) {
			send(code, "application/atom+xml; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		void json(int code, Object o) {
			send(code, "application/json; charset=UTF-8", Store.json(o).getBytes(StandardCharsets.UTF_8));
		}

		void html(int code, String s) {
			send(code, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		void redirect(int code, String location) {
			header("Location", location);
			send(code, null, null);
		}
	}
}
