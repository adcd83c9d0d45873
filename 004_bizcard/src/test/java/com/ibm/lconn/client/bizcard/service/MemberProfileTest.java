/*
 * Checks two things about member profiles. By default, equality compares emails, and two null
 * emails count as equal. The true flag also accepts a match on ids. Feed parsing must keep the
 * title text free of any userid read before it.
 */
package com.ibm.lconn.client.bizcard.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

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
		// With the extra true argument a matching id is enough, so differing emails no longer
		// prevent equality.
		assertTrue(profile("1", "a@example.com").equals(profile("1", "b@example.com"), true));
		assertTrue(profile("1", null).equals(profile("2", null)));
		assertFalse(profile("1", null).equals(profile("1", "a@example.com")));
	}

	@Test
	void aUseridBeforeTheTitleStaysOutOfTheTitle() throws Exception {
		String feed = "<feed><userid>u0</userid><title>Amy Jones</title><userid>u1</userid></feed>";
		MemberProfile p = new MemberProfileParser().parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)), null);
		assertEquals("Amy Jones", p.getTitle());
		// The userid that comes after the title is the one kept as the member id.
		assertEquals("u1", p.getMemberId());
	}
}
