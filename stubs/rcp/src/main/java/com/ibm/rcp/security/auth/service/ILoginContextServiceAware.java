// Stand-in for the desktop host's hook that hands a callback handler its login context service.
package com.ibm.rcp.security.auth.service;

public interface ILoginContextServiceAware {
	void setLoginContextService(ILoginContextService service);
}
