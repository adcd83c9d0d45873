/*
 * Holds, fixed at construction, the organization, URL segment and user principal that ICPlatform
 * resolves and sets on a thread for a request; only orgId has a getter.
 */
package com.ibm.lconn.core.platform;

/**
 * The user and organization a request runs for, made by ICPlatform.createContextForUserPrincipal.
 */
public class ICUserContext {

	private final String orgId;
	private final String segment;
	private final String userPrincipal;

	ICUserContext(String orgId, String segment, String userPrincipal) {
		this.orgId = orgId;
		this.segment = segment;
		this.userPrincipal = userPrincipal;
	}

	public String getOrgId() {
		return orgId;
	}

	@Override
	public String toString() {
		return "ICUserContext[org=" + orgId + ", segment=" + segment + ", user=" + userPrincipal + "]";
	}
}
