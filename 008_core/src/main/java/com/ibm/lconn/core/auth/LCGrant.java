/*
 * Pairs one principal with the permissions granted to it; LCSubjectPolicy builds its lookup table
 * from these. The array is stored and returned as passed, with no copy.
 */
package com.ibm.lconn.core.auth;

import java.security.Permission;
import java.security.Principal;

public class LCGrant {

	private Principal principal;
	private Permission[] permissions;

	public LCGrant(Principal principal, Permission[] permissions) {
		this.principal = principal;
		this.permissions = permissions;
	}

	public Principal getPrincipal() {
		return principal;
	}

	public Permission[] getPermissions() {
		return permissions;
	}

	@Override
	public String toString() {
		// Throws NullPointerException if principal or permissions is null. Each permission is
		// printed on its own indented line.
		StringBuilder sb = new StringBuilder("Grant {\n");
		sb.append("\tPrincipal: "); sb.append(principal.toString());
		sb.append("\n\tPermissions: ");
		for( int i = 0; i < permissions.length; i++ ) {
			sb.append("\n\t\t"); sb.append(permissions[i].toString());
		}
		sb.append("\n}");
		return sb.toString();
	}

}
