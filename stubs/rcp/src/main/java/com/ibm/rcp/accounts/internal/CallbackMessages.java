// Stand-in for the desktop host's login prompt texts.
package com.ibm.rcp.accounts.internal;

public class CallbackMessages {
	public static String Username = "User name:";
	public static String Save_Message = "Remember my password";
}
