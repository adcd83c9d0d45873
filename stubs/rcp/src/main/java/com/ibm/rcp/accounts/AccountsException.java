// Stand-in for the desktop host's accounts error, with its error code (105: the account exists).
package com.ibm.rcp.accounts;

public class AccountsException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final int ACCOUNT_EXISTS = 105;
	public static final int ACCOUNT_NOT_FOUND = 106;
	public static final int STORE_FAILED = 107;

	private final int errorCode;

	public AccountsException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
