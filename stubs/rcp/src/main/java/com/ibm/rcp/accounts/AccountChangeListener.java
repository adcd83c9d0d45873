// Stand-in for the desktop host's accounts API: told when an account changes.
package com.ibm.rcp.accounts;

public interface AccountChangeListener {
	void accountChanged(AccountEvent event);
}
