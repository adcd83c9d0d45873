// Stand-in harness for the desktop parts' tests: starts the desktop host (HostLauncher) once per test
// JVM, on its own UI thread, with the bundles on the test class path: the part's classes and its
// test classes as a fragment of it (src/test/resources/META-INF/MANIFEST.MF with Fragment-Host).
// A test method starts with
//     if (InHost.outside(this, "method")) return;
// Outside the host that runs the same method of the fragment's copy of the class inside the host
// (its errors are rethrown) and returns true; inside it returns false and the body runs.
// The host's state folder is target/host-state, emptied at the start (host.state overrides it).
// When the remote-server stand-in is on the test class path it is started too (remoteserver.url).
package stubs.host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleReference;

public class InHost {
	private static Throwable failure;

	public static boolean outside(Object test, String method) throws Throwable {
		if (test.getClass().getClassLoader() instanceof BundleReference)
			return false;
		start();
		Class<?> twin = hostOf(test.getClass()).loadClass(test.getClass().getName());
		Method m = twin.getDeclaredMethod(method);
		m.setAccessible(true);
		try {
			m.invoke(twin.getDeclaredConstructor().newInstance());
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		return true;
	}

	/** The state folder of the host run by the tests. */
	public static File state() {
		return new File(System.getProperty("host.state", "target/host-state")).getAbsoluteFile();
	}

	private static synchronized void start() throws Throwable {
		if (System.getProperty(HostApplication.READY) != null)
			return;
		if (failure != null)
			throw failure;
		File state = state();
		clean(state.toPath());
		startRemoteServer(state);
		HostLauncher.configure(state);
		Thread ui = new Thread(() -> {
			try {
				EclipseStarter.startup(new String[0], null);
				EclipseStarter.run(null);
			} catch (Throwable t) {
				failure = t;
			}
		}, "host-ui");
		ui.setDaemon(true);
		ui.start();
		long end = System.currentTimeMillis() + 120_000;
		while (System.getProperty(HostApplication.READY) == null) {
			if (failure != null)
				throw failure;
			if (!ui.isAlive() || System.currentTimeMillis() > end)
				throw failure = new IllegalStateException("the desktop host did not open its window");
			Thread.sleep(100);
		}
	}

	/**
	 * Starts the remote-server stand-in when it is on the class path, over TLS with a key made for
	 * localhost (the OAuth client asks for https), and sets remoteserver.url; the JVM trusts that key
	 * and the SWT browser ignores its TLS errors.
	 */
	private static void startRemoteServer(File state) throws Exception {
		Class<?> server;
		try {
			server = Class.forName("stubs.remoteserver.RemoteServer", false, InHost.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return;
		}
		File keys = new File(state.getParentFile(), "localhost.p12");
		if (!keys.isFile()) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
					"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit")
					.inheritIO().start();
			if (p.waitFor() != 0)
				throw new IllegalStateException("keytool failed");
		}
		for (String kind : new String[] { "keyStore", "trustStore" }) {
			System.setProperty("javax.net.ssl." + kind, keys.getPath());
			System.setProperty("javax.net.ssl." + kind + "Password", "changeit");
			System.setProperty("javax.net.ssl." + kind + "Type", "PKCS12");
		}
		System.setProperty("remoteserver.tls", "true");
		System.setProperty("org.eclipse.swt.internal.webkitgtk.ignoretlserrors", "true");
		Object s = server.getMethod("start", int.class).invoke(null, 0);
		System.setProperty("remoteserver.url", (String) server.getMethod("getUrl").invoke(s));
	}

	/** The bundle that loads the test class: the host of the fragment at the class's location. */
	private static Bundle hostOf(Class<?> testClass) throws Exception {
		File root = new File(testClass.getProtectionDomain().getCodeSource().getLocation().toURI());
		String fragment = HostLauncher.symbolicName(root);
		BundleContext ctx = EclipseStarter.getSystemBundleContext();
		String host = null;
		for (Bundle b : ctx.getBundles())
			if (b.getSymbolicName() != null && b.getSymbolicName().equals(fragment))
				host = b.getHeaders().get("Fragment-Host").split(";")[0].trim();
		for (Bundle b : ctx.getBundles())
			if (host != null && host.equals(b.getSymbolicName()))
				return b;
		throw new IllegalStateException("no bundle hosts the test fragment " + fragment);
	}

	private static void clean(Path dir) throws IOException {
		if (!Files.exists(dir))
			return;
		try (Stream<Path> s = Files.walk(dir)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
