// Remote-server stand-in: the remote social-collaboration server that the desktop plug-ins
// (002_lconn, 003_base, 004_bizcard, 005_launcher, 006_service, 007_smartcloud) call over HTTP.
// One small server on localhost, in memory, seeded from /stubs/remoteserver/seed.xml; it serves
// only the endpoints and fields those plug-ins use. This class starts it, routes the requests,
// checks the sign-in (basic, OAuth bearer, session cookie) and serves the service discovery
// feed (/serviceconfigs) that points the clients back at this server. It speaks plain HTTP/1.1
// itself (one request per connection) so that header names go out as written: a client here
// looks up "Set-Cookie" in a case-sensitive map. With -Dremoteserver.tls=true it speaks HTTPS
// with the JVM's key store (javax.net.ssl.keyStore), for the clients that build https URLs.
package stubs.remoteserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLServerSocketFactory;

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

	private static final boolean TLS = Boolean.getBoolean("remoteserver.tls");
	private final ServerSocket server;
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
		server = TLS ? SSLServerSocketFactory.getDefault().createServerSocket() : new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getByName("localhost"), port));
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "remote-server");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					pool.execute(() -> handle(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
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
		return server.getLocalPort();
	}

	public String getUrl() {
		return (TLS ? "https" : "http") + "://localhost:" + getPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		RemoteServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("remote server stand-in on " + s.getUrl());
		try {
			Thread.currentThread().join(); // until killed
		} catch (InterruptedException e) {
			s.stop();
		}
	}

	private void handle(Socket socket) {
		try (socket) {
			socket.setSoTimeout(30_000);
			Call c = new Call(socket, store);
			answer(c);
			c.flush();
		} catch (IOException | RuntimeException e) {
			// a broken request or a client that went away
		}
	}

	private void answer(Call c) throws IOException {
		if (c.header("Content-Length") != null || c.header("Transfer-Encoding") != null)
			c.body(); // read before taking the store's lock
		try {
			boolean done;
			synchronized (store) {
				done = route(c);
			}
			if (!done)
				throw new Fail(404, "Not found: " + c.path);
		} catch (Fail f) {
			if (f.code == 401 && c.out.stream().noneMatch(h -> h[0].equals("WWW-Authenticate")))
				c.header("WWW-Authenticate", "Basic realm=\"Connections\"");
			c.send(f.code, f.type, f.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			c.send(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private boolean route(Call c) throws IOException {
		String p = c.path;
		if (p.endsWith("/serviceconfigs"))
			return serviceConfigs(c);
		if (p.endsWith("/j_security_check"))
			return signIn.formLogin(c);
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
		c.html(200, "<html><head><title>" + Store.escapeXml(svc.isEmpty() ? "Connections" : svc) + "</title></head><body><h1>"
				+ Store.escapeXml(svc) + "</h1><p>" + Store.escapeXml(c.path) + "</p><p>" + Store.escapeXml(c.q.toString()) + "</p></body></html>");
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
			String href = Store.escapeXml(c.base + s[1]);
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
		private static final Map<String, String> REASONS = Map.of("200", "OK", "201", "Created", "204", "No Content", "302", "Found",
				"400", "Bad Request", "401", "Unauthorized", "403", "Forbidden", "404", "Not Found", "409", "Conflict", "500",
				"Internal Server Error");
		final Store store;
		final String method, base, path;
		final List<String> segs = new ArrayList<>();
		final Map<String, String> q = new LinkedHashMap<>();
		private final Map<String, String> in = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		final List<String[]> out = new ArrayList<>();
		private final Socket socket;
		private final InputStream is;
		private byte[] body, answer;
		private User user;
		private boolean resolved;

		/** Reads the request line and headers; the body is read when asked for. */
		Call(Socket socket, Store store) throws IOException {
			this.socket = socket;
			this.store = store;
			is = new BufferedInputStream(socket.getInputStream());
			String[] line = readLine().split(" ");
			if (line.length < 2)
				throw new IOException("not an HTTP request");
			method = line[0].toUpperCase();
			for (String h; !(h = readLine()).isEmpty();) {
				int i = h.indexOf(':');
				if (i > 0)
					in.merge(h.substring(0, i).trim(), h.substring(i + 1).trim(), (a, b) -> a + "; " + b);
			}
			String host = in.get("Host");
			base = (TLS ? "https://" : "http://") + (host != null ? host : "localhost:" + socket.getLocalPort());
			String target = line[1].replaceFirst("^[a-zA-Z]+://[^/]*", "");
			int qm = target.indexOf('?');
			StringBuilder p = new StringBuilder();
			for (String s : (qm < 0 ? target : target.substring(0, qm)).split("/")) {
				// The sign-in flavour segment is dropped, so /files/basic/api and /files/oauth/api
				// reach the same handler, and any accepted sign-in works on either path; the stub
				// never checks that the credentials match the flavour the path names.
				if (s.isEmpty() || AUTH_SEGMENTS.contains(s))
					continue;
				s = decode(s.replace("+", "%2B"));
				segs.add(s);
				p.append('/').append(s);
			}
			path = p.length() == 0 ? "/" : p.toString();
			parseForm(qm < 0 ? null : target.substring(qm + 1), q);
		}

		private String readLine() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int ch; (ch = is.read()) != '\n';) {
				if (ch < 0)
					throw new IOException("connection closed");
				if (ch != '\r')
					b.write(ch);
			}
			return b.toString(StandardCharsets.ISO_8859_1);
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
			return in.get(name);
		}

		byte[] body() throws IOException {
			if (body != null)
				return body;
			OutputStream os = socket.getOutputStream();
			if ("100-continue".equalsIgnoreCase(header("Expect")))
				os.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			if ("chunked".equalsIgnoreCase(header("Transfer-Encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(readLine().split(";")[0].trim(), 16)) > 0; readLine())
					b.write(is.readNBytes(n));
				while (!readLine().isEmpty())
					; // trailers
				body = b.toByteArray();
			} else
				body = is.readNBytes(header("Content-Length") == null ? 0 : Integer.parseInt(header("Content-Length").trim()));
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
				// The cookie's name is not checked: any cookie whose value is a stored session
				// signs the user in, and if several match, the last one wins.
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
			out.add(new String[] { name, value });
		}

		/** Sets the answer; it is written once the request is handled. */
		void send(int code, String type, byte[] data) {
			out.removeIf(h -> h[0].equals("Content-Type") || h[0].equals(":status"));
			if (type != null)
				out.add(new String[] { "Content-Type", type });
			out.add(new String[] { ":status", String.valueOf(code) });
			answer = data == null ? new byte[0] : data;
		}

		void flush() throws IOException {
			if (answer == null)
				send(500, "text/plain; charset=UTF-8", "No answer".getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String code = "200";
			for (String[] h : out)
				if (h[0].equals(":status"))
					code = h[1];
				else
					sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
			boolean noBody = method.equals("HEAD") || code.equals("204") || code.equals("304");
			String head = "HTTP/1.1 " + code + " " + REASONS.getOrDefault(code, "Status") + "\r\n" + sb
					+ (noBody ? "" : "Content-Length: " + answer.length + "\r\n") + "Connection: close\r\n\r\n";
			OutputStream os = socket.getOutputStream();
			os.write(head.getBytes(StandardCharsets.UTF_8));
			if (!noBody)
				os.write(answer);
			os.flush();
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
