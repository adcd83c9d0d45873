package com.ibm.lconn.core.web.mt;

import javax.servlet.http.HttpServletRequest;

/**
 * Implemented to derive an organization ID from the given servlet request.
 */
public interface ContentOrgIdResolver {
	/**
	 * @param req some servlet request
	 * @return an organization ID
	 */
	public String resolveContentOrgId(HttpServletRequest req);
}
