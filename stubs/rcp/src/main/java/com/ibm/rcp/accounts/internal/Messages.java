// Stand-in for the desktop host's accounts messages.
package com.ibm.rcp.accounts.internal;

public class Messages {
	public static String UpdateAccountFailed = "Could not update the account {0}.";
	public static String ERROR_PUBSET_EMPTY = "The login subject holds no single account properties object.";
	public static String Login_Failure = "Login failed.";
	public static String CSRF_Token_Fail = "Could not get the CSRF token.";
	public static String response_failure = "The server answered {0} to {1}: {2}";
}
