/*
 * Contract for looking up a UserInfo by user id, or by organization and login name, and for
 * checking whether a subject may personalize, contribute to or view a target.
 */
package com.ibm.lconn.core.acl.service;

import com.ibm.lconn.core.acl.model.UserInfo;

/**
 * Service to retrieve user information.
 * 
 */
public interface ACLService {

	public UserInfo getUserInfo(String userId);

	public UserInfo getUserInfoByLoginName(String orgId, String loginName);

	public UserInfo getUserInfo(String subject, String targetId);

	public boolean canPersonalize(String subject, String targetId);

	public boolean canContribute(String subject, String targetId);

	public boolean canView(String subject, String targetId);
}
