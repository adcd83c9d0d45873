/*
 * Tests two lookups. The first is LocaleUtilFactory's users' locale handler, which gives the JVM
 * default locale when no handler is set. The second is InstanceUtil, which creates the ACL service
 * from the class name it holds. OwnerOnlyAcl is the service loaded by name in the second test.
 */
package com.ibm.lconn.core.acl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.acl.model.UserInfo;
import com.ibm.lconn.core.acl.service.ACLService;
import com.ibm.lconn.core.acl.util.InstanceUtil;
import com.ibm.lconn.core.localeUtil.LocaleUtilFactory;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The users' locale handler, and the ACL service loaded by name. */
class LocaleAndAclTest {

	/**
	 * Grants view, contribute and personalize only when subject and target are the same id, and
	 * uses the id as display name, so one lookup can check both.
	 */
	public static class OwnerOnlyAcl implements ACLService {
		public UserInfo getUserInfo(String userId) {
			UserInfo info = new UserInfo();
			info.setDisplayName(userId);
			return info;
		}

		public UserInfo getUserInfoByLoginName(String orgId, String loginName) {
			return getUserInfo(loginName);
		}

		public UserInfo getUserInfo(String subject, String targetId) {
			UserInfo info = getUserInfo(subject);
			info.setCanView(canView(subject, targetId));
			return info;
		}

		public boolean canPersonalize(String subject, String targetId) {
			return subject.equals(targetId);
		}

		public boolean canContribute(String subject, String targetId) {
			return subject.equals(targetId);
		}

		public boolean canView(String subject, String targetId) {
			return subject.equals(targetId);
		}
	}

	@Test
	void localeHandler() {
		assertEquals(Locale.getDefault(), LocaleUtilFactory.INSTANCE.getUsersLocale("u1"));
		LocaleUtilFactory.INSTANCE.setUsersLocaleHandler(userId -> "u1".equals(userId) ? Locale.GERMAN : Locale.FRENCH);
		assertEquals(Locale.GERMAN, LocaleUtilFactory.INSTANCE.getUsersLocale("u1"));
		assertEquals(Locale.FRENCH, LocaleUtilFactory.INSTANCE.getUsersLocale("u2"));
		// A null handler brings back the default, leaving the shared factory as the other tests
		// expect.
		LocaleUtilFactory.INSTANCE.setUsersLocaleHandler(null);
		assertEquals(Locale.getDefault(), LocaleUtilFactory.INSTANCE.getUsersLocale("u1"));
	}

	@Test
	void aclServiceByName() {
		// Before className is changed, loading fails and the message names the class it tried,
		// com.ibm.lconn.comm.acl.ACLSvcImpl.
		RuntimeException missing = assertThrows(RuntimeException.class, () -> InstanceUtil.newInstance(null));
		assertTrue(missing.getMessage().contains("com.ibm.lconn.comm.acl.ACLSvcImpl"));
		// className is static, so this change stays for later tests in the same JVM.
		InstanceUtil.className = OwnerOnlyAcl.class.getName();
		ACLService acl = InstanceUtil.newInstance(getClass().getClassLoader());
		UserInfo info = acl.getUserInfo("u1", "u1");
		assertTrue(info.canView());
		assertEquals("u1", info.getDisplayName());
	}
}
