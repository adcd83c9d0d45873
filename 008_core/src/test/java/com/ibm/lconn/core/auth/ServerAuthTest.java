/*
 * Checks the server auth helpers against a made-up login. loggedIn builds a Subject that carries
 * an X.500 principal and a WebSphere credential, and the tests run LCSubject lookups both outside
 * and inside Subject.doAs to see the identity change. A policy test loads grants from an XML
 * resource and from an empty file written to a temp folder, then checks permissions for each
 * subject. The last test reads J2C auth data aliases and expands a server variable that is defined
 * as a system property.
 */
package com.ibm.lconn.core.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.util.EnvironmentType;
import com.ibm.lconn.core.util.variable.SystemVariables;
import com.ibm.websphere.security.auth.CredentialDestroyedException;
import com.ibm.websphere.security.cred.WSCredential;

import java.io.File;
import java.io.FilePermission;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.PropertyPermission;

import javax.security.auth.Subject;
import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On the application server: subject, policy, auth aliases, server variables. */
@SuppressWarnings("removal")
class ServerAuthTest {

	@BeforeAll
	static void onTheServer() {
		System.setProperty("was.install.root", new File("target").getAbsolutePath());
	}

	/**
	 * The only public credential is an anonymous WSCredential whose security name equals the
	 * principal's CN name. The current flag drives isCurrent, so the tests can compare a current
	 * login with a non-current one.
	 */
	static Subject loggedIn(final String name, final boolean current) {
		Subject subject = new Subject();
		subject.getPrincipals().add(new X500Principal("CN=" + name));
		subject.getPublicCredentials().add(new WSCredential() {
			public boolean isUnauthenticated() {
				return false;
			}

			public boolean isCurrent() {
				return current;
			}

			public boolean isDestroyed() {
				return false;
			}

			public String getSecurityName() throws CredentialDestroyedException {
				return name;
			}
		});
		return subject;
	}

	@Test
	void subjectFromTheServersRunAsIdentity() throws Exception {
		// With was.install.root set before all tests, environment detection is expected to report
		// WebSphere.
		assertEquals(EnvironmentType.WEBSPHERE, EnvironmentType.getType());
		// Outside any doAs there is no subject, so the user is unauthenticated and the name is
		// null.
		assertFalse(LCSubject.isAuthenticated(null), "nobody logged in");
		assertNull(LCSubject.getUserName(null));

		// Joining both results into one string, such as "true alice", lets each doAs check them
		// together.
		PrivilegedExceptionAction<String> who = () -> LCSubject.isAuthenticated(null) + " " + LCSubject.getUserName(null);
		assertEquals("true alice", Subject.doAs(loggedIn("alice", true), who));
		// A credential that is not current gives false for isAuthenticated, yet the name still
		// comes back, so only the authenticated flag follows isCurrent.
		assertEquals("false bob", Subject.doAs(loggedIn("bob", false), who));
		// The action's checked exceptions are wrapped in IllegalStateException because a
		// PrivilegedAction cannot throw them.
		assertEquals("alice", LCSubject.doAsPrivileged(loggedIn("alice", true), (PrivilegedAction<String>) () -> {
			try {
				return LCSubject.getUserName(null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, null));
	}

	@Test
	void policyFromXml(@TempDir Path dir) throws Exception {
		LCSubjectPolicy policy = new LCSubjectPolicy(getClass().getResource("/auth/policy.xml"));
		// The bundled policy holds two grants. The first subject may read the file and the
		// property but may not write the file, the second may write its own file, and a third
		// subject named in neither grant is refused.
		assertEquals(2, policy.getGrants().length);
		Subject alice = loggedIn("alice", true);
		// One call checks two permissions, and both are granted here.
		assertTrue(policy.checkPermissions(alice, new FilePermission("/srv/files/a.txt", "read"), new PropertyPermission("user.home", "read")));
		assertFalse(policy.checkPermissions(alice, new FilePermission("/srv/files/a.txt", "write")));
		assertTrue(policy.checkPermissions(loggedIn("bob", true), new FilePermission("/srv/files/bob.txt", "write")));
		assertFalse(policy.checkPermissions(loggedIn("carol", true), new PropertyPermission("user.home", "read")));

		// a policy granting nothing
		Path empty = Files.write(dir.resolve("empty.xml"), "<policy/>".getBytes());
		// A bare policy root gives an empty grant array rather than null, and the check then
		// fails.
		LCSubjectPolicy none = new LCSubjectPolicy(empty.toUri().toURL());
		assertEquals(0, none.getGrants().length);
		assertFalse(none.checkPermissions(alice, new PropertyPermission("user.home", "read")));
	}

	@Test
	void authAliasesAndServerVariables() throws Exception {
		// The raw Map holds the alias's credentials under the keys "user" and "password".
		Map alias = LCAuthAliasHelper.getJ2CAuthDataAlias("connectionsAdmin");
		assertEquals("wasadmin", alias.get("user"));
		assertEquals("s3cret", alias.get("password"));
		// An unknown alias gives null rather than an exception.
		assertNull(LCAuthAliasHelper.getJ2CAuthDataAlias("noSuchAlias"));

		System.setProperty("CONNECTIONS_TEST_ROOT", "/opt/connections");
		// expandVariable takes the bare variable name and here finds it as a system property; an
		// undefined name gives null.
		assertEquals("/opt/connections", SystemVariables.expandVariable("CONNECTIONS_TEST_ROOT"));
		assertNull(SystemVariables.expandVariable("CONNECTIONS_NOT_DEFINED"));
	}
}
