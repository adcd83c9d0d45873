// Stand-in for the desktop host's accounts API: an account that changed.
package com.ibm.rcp.accounts;

public class AccountEvent {
	private final Account account;

	public AccountEvent(Account account) {
		this.account = account;
	}
}
