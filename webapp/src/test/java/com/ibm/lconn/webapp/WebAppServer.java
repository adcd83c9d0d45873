package com.ibm.lconn.webapp;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test starter: this web app in Jetty with JSP on a free localhost port, set up as the README start
 * (context /homepage, configuration folder config/, realm.properties). The web app shares the test
 * class path (web app classes, the parts, config/ for events-config.xml), so a test can call the
 * parts' classes in the running app. One start per JVM (the parts keep their state in statics).
 */
public class WebAppServer {

	public static final String CONTEXT_PATH = "/homepage";

	private static final java.net.http.HttpClient CLIENT = java.net.http.HttpClient.newHttpClient();

	private final Server server = new Server(new InetSocketAddress("localhost", 0));

	public WebAppServer() {
		String basedir = System.getProperty("basedir", ".");
		System.setProperty("lconn.config.dir", new File(basedir, "config").getAbsolutePath());
		server.addBean(new HashLoginService("lconn", new File(basedir, "realm.properties").getPath()));
		WebAppContext app = new WebAppContext(new File(basedir, "src/main/webapp").getPath(), CONTEXT_PATH);
		app.setParentLoaderPriority(true);
		app.setThrowUnavailableOnStartupException(true);
		// JSP: Jasper's initializer and instance manager; the tag libraries (JSTL, 009's TLD) from the class path
		app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
				".*/[^/]*(taglibs|jstl)[^/]*\\.jar$|.*/009_web[^/]*\\.jar$|.*/009_web/target/classes/?$");
		app.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		app.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		app.addBean(new ServletContainerInitializersStarter(app), true);
		server.setHandler(app);
	}

	public WebAppServer start() throws Exception {
		server.start();
		return this;
	}

	/** Starts on a copy of config/ in the folder, each file's text changed by the edit (file name, text). */
	public WebAppServer startOn(Path config, BiFunction<String, String, String> edit) throws Exception {
		for (File f : new File(System.getProperty("basedir", "."), "config").listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			Files.write(config.resolve(f.getName()), edit.apply(f.getName(), text).getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty("lconn.config.dir", config.toString());
		return start();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** The URI of a path in the web app, e.g. "/index.jsp". */
	public URI uri(String path) {
		return URI.create("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + CONTEXT_PATH + path);
	}

	/** A GET of a path in the web app as the user ("name:password", null for none), with headers (name, value, ...). */
	public java.net.http.HttpResponse<String> get(String path, String user, String... headers) throws Exception {
		java.net.http.HttpRequest.Builder b = java.net.http.HttpRequest.newBuilder(uri(path));
		if (user != null) {
			b.header("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(user.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)));
		}
		if (headers.length > 0) {
			b.headers(headers);
		}
		return CLIENT.send(b.build(), java.net.http.HttpResponse.BodyHandlers.ofString());
	}

	/** The loggers that logOf listens to, kept (the log manager keeps loggers weakly). */
	private static final List<Logger> LISTENED = new CopyOnWriteArrayList<Logger>();

	/** The messages that the logger (and those below it) logs from now on. */
	public static List<String> logOf(String logger) {
		List<String> log = new CopyOnWriteArrayList<String>();
		Logger listened = Logger.getLogger(logger);
		LISTENED.add(listened);
		listened.addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return log;
	}
}
