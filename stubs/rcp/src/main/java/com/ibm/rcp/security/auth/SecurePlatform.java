// Stand-in for the desktop host's secure platform: the host's one login context.
package com.ibm.rcp.security.auth;

import com.ibm.rcp.security.auth.internal.LoginContextServiceImpl;
import com.ibm.rcp.security.auth.service.ILoginContextService;

public class SecurePlatform {
	/** True once the host has set its login context up (the host stand-in does at start). */
	public static boolean isEnabled() {
		return LoginContextServiceImpl.getDefault().isEnabled();
	}

	public static boolean isLoggedIn() {
		return LoginContextServiceImpl.getDefault().isLoggedIn();
	}

	public static com.ibm.rcp.security.auth.internal.CallbackHandlerService getCallbackHandlerService() {
		return new com.ibm.rcp.security.auth.internal.CallbackHandlerService();
	}

	public static ILoginContextService getLoginContext() {
		return LoginContextServiceImpl.getDefault();
	}
}
