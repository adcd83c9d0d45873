// Stand-in for the desktop host's operating-system service.
package com.ibm.rcp.os.internal;

import java.util.Locale;

public class OSServiceImpl {
	private static final OSServiceImpl INSTANCE = new OSServiceImpl();

	public static OSServiceImpl getOSServiceImpl() {
		return INSTANCE;
	}

	/** The operating system's locale. */
	public Locale getLocale() {
		return Locale.getDefault();
	}
}
