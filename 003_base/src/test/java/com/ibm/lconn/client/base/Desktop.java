package com.ibm.lconn.client.base;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.platform.extension.IPlatformData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/*
 * Test helpers inside the desktop host: the policy file, the UI thread, waiting for jobs, the
 * remote-server stand-in's address.
 */
public class Desktop {

	/** The remote server's Connections address (with the default context root). */
	public static String server() {
		return System.getProperty("remoteserver.url") + "/activities";
	}

	/** Sets managed settings (policy) of com.ibm.lconn.client.base: key, value, ...; a null value removes. */
	public static void policy(String... keysAndValues) throws IOException {
		File f = new File(Platform.getInstanceLocation().getURL().getPath(), "policy.properties");
		Properties p = new Properties();
		if (f.isFile())
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String k = Activator.PLUGIN_ID + "/" + keysAndValues[i];
			if (keysAndValues[i + 1] == null)
				p.remove(k);
			else
				p.setProperty(k, keysAndValues[i + 1]);
		}
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		new com.ibm.rcp.managedsettings.ManagedSettingsScope().getNode(Activator.PLUGIN_ID); // the host reads it again
	}

	/** The Connections account on the remote server, with the auth type, for ajones. */
	public static void account(String authType) {
		AccountsHelper.getDefault().updateAccount(new com.ibm.lconn.client.base.common.platform.AccountData().setServerUrl(server())
				.setAuthType(authType).setUsername("ajones").setUserHiddenData("passw0rd"));
	}

	/** No Connections accounts and no cancelled login. */
	public static void noAccounts() {
		AccountsHelper.removeAllAccounts();
		AccountsHelper.resumeNetworkCalls();
		AccountsHelper.setOAUTH_USER_CANCEL_LOGIN(false);
		AccountsHelper.getPref().setToDefault("enableConnectionsPref");
	}

	public static <T> T ui(Callable<T> c) throws Exception {
		AtomicReference<Object> r = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				r.set(e);
			}
		});
		if (r.get() instanceof Exception)
			throw (Exception) r.get();
		@SuppressWarnings("unchecked")
		T t = (T) r.get();
		return t;
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** A field of a widget's owner (the page and dialogs keep their widgets private). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return (T) f.get(o);
				}
		throw new NoSuchFieldException(name);
	}

	/** Presses a dialog's button as the user would: its protected handler without arguments (e.g. okPressed). */
	public static void press(Object dialog, String handler) throws Exception {
		for (Class<?> c = dialog.getClass(); c != null; c = c.getSuperclass())
			for (java.lang.reflect.Method m : c.getDeclaredMethods())
				if (m.getName().equals(handler) && m.getParameterCount() == 0) {
					m.setAccessible(true);
					m.invoke(dialog);
					return;
				}
		throw new NoSuchMethodException(handler);
	}

	/** The open window (dialog) of the given type, waiting for it to show. */
	public static <T> T window(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		waitFor(type.getSimpleName(), () -> {
			try {
				found.set(ui(() -> {
					for (org.eclipse.swt.widgets.Shell s : Display.getDefault().getShells())
						if (type.isInstance(s.getData()) && s.isVisible())
							return type.cast(s.getData());
					return null;
				}));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return found.get() != null;
		});
		return found.get();
	}

	/** The host platform as a platform plug-in reports it (contributed by the tests' fragment.xml). */
	public static class HostPlatform implements IPlatformData {
		public String getPlatformVersion() {
			return "TestHost_2.0";
		}
	}
}
