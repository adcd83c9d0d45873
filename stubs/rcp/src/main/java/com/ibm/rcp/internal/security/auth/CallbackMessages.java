// Stand-in for the desktop host's login prompt texts (security layer).
package com.ibm.rcp.internal.security.auth;

public class CallbackMessages {
	public static String Username = "User name:";
	public static String Password = "Password:";
	public static String Save_Message = "Remember my password";
}
