package com.ibm.lconn.webapp.web;

import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.lconn.core.web.mt.ContentOrgIdResolver;

import javax.servlet.http.HttpServletRequest;

/**
 * The deployer's example of a content organization resolver: the content of a request belongs to
 * the organization of its owner, the directory user whose id is the request parameter "owner".
 */
public class OwnerOrgIdResolver implements ContentOrgIdResolver {

	public String resolveContentOrgId(HttpServletRequest req) {
		try {
			DSObject owner = DSProviderFactory.INSTANCE.getProfileProvider().searchUserByExactIdMatch(req.getParameter("owner"));
			return owner == null ? null : owner.get_orgid();
		} catch (DSException e) {
			return null;
		}
	}
}
