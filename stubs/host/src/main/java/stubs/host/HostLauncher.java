// Stand-in for the desktop host's launcher: starts the real Equinox framework (EclipseStarter) with
// every OSGi bundle found on the class path (jars and class folders whose manifest names a
// Bundle-SymbolicName), starts the desktop parts (com.ibm.lconn.*) and runs the application
// stubs.host.application, which opens the workbench window.
//
// System properties: host.state (the state folder: accounts, policy.properties, preferences;
// default ~/.lconn-desktop), host.bundles (more bundle jars or folders, path-separated).
package stubs.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class HostLauncher {

	/** Bundles started at once (with their start level); the rest start lazily. */
	private static final Map<String, String> START = new LinkedHashMap<>();
	static {
		START.put("org.eclipse.equinox.common", "@2:start");
		START.put("org.apache.felix.scr", "@2:start");
		START.put("org.eclipse.equinox.event", "@2:start");
		START.put("org.eclipse.core.runtime", "@start");
		// the activities plug-in's store carries the Connections settings' change flag the parts listen to
		START.put("com.ibm.openactivities.client.common", "@start");
	}

	public static void main(String[] args) throws Exception {
		File state = new File(System.getProperty("host.state", System.getProperty("user.home") + "/.lconn-desktop"));
		Object result = run(state, args);
		System.exit(result instanceof Integer ? (Integer) result : 0);
	}

	/** Configures and starts the framework, then runs the application until the window closes. */
	public static Object run(File state, String[] args) throws Exception {
		configure(state);
		EclipseStarter.startup(args, null);
		try {
			return EclipseStarter.run(null);
		} finally {
			EclipseStarter.shutdown();
		}
	}

	static void configure(File state) throws IOException {
		state.mkdirs();
		System.setProperty("osgi.instance.area", state.toURI().toString());
		System.setProperty("osgi.configuration.area", new File(state, "configuration").toURI().toString());
		System.setProperty("osgi.install.area", state.toURI().toString());
		System.setProperty("osgi.clean", "true");
		System.setProperty("osgi.noShutdown", "false");
		System.setProperty("eclipse.application", "stubs.host.application");
		System.setProperty("eclipse.product", "stubs.host.product");
		System.setProperty("eclipse.ignoreApp", "false");
		System.setProperty("eclipse.consoleLog", "true");
		System.setProperty("osgi.framework.useSystemProperties", "true");
		// the registry accepts contributions added at run time without a token (launcher items)
		System.setProperty("eclipse.registry.nulltoken", "true");
		System.setProperty("osgi.bundles", String.join(",", bundles()));
		System.setProperty("osgi.bundles.defaultStartLevel", "4");
	}

	/** The osgi.bundles entries: every bundle on the class path and in host.bundles. */
	static List<String> bundles() throws IOException {
		List<String> entries = new ArrayList<>();
		List<String> paths = new ArrayList<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
		String more = System.getProperty("host.bundles");
		if (more != null && !more.isEmpty())
			paths.addAll(List.of(more.split(File.pathSeparator)));
		for (int i = 0; i < paths.size(); i++) {
			File f = new File(paths.get(i)).getAbsoluteFile();
			classPathOf(f, paths);
			String name = symbolicName(f);
			// the framework itself is the system bundle; the test runner stays outside
			if (name == null || name.equals("org.eclipse.osgi") || name.contains("surefire"))
				continue;
			String start = START.get(name);
			// the sidebar plug-in starts with its view, once the window's display is up (its tray icon needs it)
			if (start == null && name.startsWith("com.ibm.lconn.") && !name.equals("com.ibm.lconn.statusupdates") && !isFragment(f))
				start = "@start";
			entries.add("reference:" + f.toURI() + (start == null ? "" : start));
		}
		return entries;
	}

	/** Adds the Class-Path entries of a manifest-only jar (as a test runner starts java with). */
	private static void classPathOf(File f, List<String> paths) throws IOException {
		if (!f.isFile() || !f.getName().endsWith(".jar"))
			return;
		try (JarFile jar = new JarFile(f)) {
			Manifest mf = jar.getManifest();
			String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
			if (cp != null)
				for (String entry : cp.trim().split("\\s+"))
					paths.add(new File(f.toURI().resolve(entry)).getPath());
		}
	}

	static String symbolicName(File f) throws IOException {
		Manifest mf = manifest(f);
		String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
		return bsn == null ? null : bsn.split(";")[0].trim();
	}

	private static boolean isFragment(File f) throws IOException {
		return manifest(f).getMainAttributes().getValue("Fragment-Host") != null;
	}

	private static Manifest manifest(File f) throws IOException {
		Manifest mf = null;
		if (f.isDirectory()) {
			File m = new File(f, "META-INF/MANIFEST.MF");
			if (m.isFile())
				try (InputStream in = new FileInputStream(m)) {
					mf = new Manifest(in);
				}
		} else if (f.isFile() && f.getName().endsWith(".jar")) {
			try (JarFile jar = new JarFile(f)) {
				mf = jar.getManifest();
			}
		}
		return mf;
	}
}
