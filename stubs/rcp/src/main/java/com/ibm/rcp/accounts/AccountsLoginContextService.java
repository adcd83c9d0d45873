// Stand-in for the desktop host's login context service of one account.
package com.ibm.rcp.accounts;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public interface AccountsLoginContextService {
	/** The account's login context; the same one each time, so its subject keeps the tokens. */
	LoginContext getLoginContext() throws LoginException;
}
