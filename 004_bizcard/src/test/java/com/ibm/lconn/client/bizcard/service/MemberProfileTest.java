package com.ibm.lconn.client.bizcard.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MemberProfileTest {

	private static MemberProfile profile(String id, String email) {
		MemberProfile p = new MemberProfile();
		p.setMemberId(id);
		p.setEmail(email);
		return p;
	}

	@Test
	void equalsByEmailOrById() {
		assertTrue(profile("1", "a@example.com").equals(profile("2", "a@example.com")));
		assertFalse(profile("1", "a@example.com").equals(profile("1", "b@example.com")));
		assertTrue(profile("1", "a@example.com").equals(profile("1", "b@example.com"), true));
		assertTrue(profile("1", null).equals(profile("2", null)));
		assertFalse(profile("1", null).equals(profile("1", "a@example.com")));
	}
}
