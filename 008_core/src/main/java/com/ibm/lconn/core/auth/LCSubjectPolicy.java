/*
 * Decides whether a Subject holds given permissions, based on grants that each bind one principal
 * to permissions. Both constructors fill permissionMap, which maps each principal to its
 * permissions grouped by class name into PermissionCollections. The URL constructor first reads
 * the grants from XML, creating each principal and permission reflectively. checkPermissions then
 * requires, for every permission, that one of the subject's principals has a collection of that
 * class which implies it.
 */
package com.ibm.lconn.core.auth;

import java.net.URL;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * A replacement for java's Policy class, but with the ability to restrict privilege
 * by subject.
 */
public final class LCSubjectPolicy {
	private LCGrant[] grants;
	/**
	 * Lookup depends on principal equals and hashCode matching the principals a subject carries. A
	 * later grant for an equal principal replaces the earlier entry rather than merging with it.
	 */
	private Map<Principal, Map<String, PermissionCollection>> permissionMap;

	public LCSubjectPolicy(LCGrant[] grants) {
		// Only the array is cloned; the LCGrant objects are shared with the caller.
		this.grants = grants.clone();

		final int gl = grants.length;
		permissionMap = new Hashtable<Principal, Map<String, PermissionCollection>>(gl * 2);
		for (LCGrant g : grants) {
			Principal principal = g.getPrincipal();
			Permission[] permissions = g.getPermissions();
			final int pl = permissions.length;

			Map<String, PermissionCollection> permMap = new Hashtable<String, PermissionCollection>(pl * 2);
			for (Permission p : permissions) {
				// Grouping by concrete class lets one collection per class do the implies check,
				// so two grants of the same permission class land in one collection.
				String key = p.getClass().getName();
				PermissionCollection pcoll = permMap.get(key);
				if (pcoll == null) {
					pcoll = p.newPermissionCollection();
					permMap.put(key, pcoll);
				}
				pcoll.add(p);
			}

			permissionMap.put(principal, permMap);
		}
	}

	public LCSubjectPolicy(URL url) throws Exception {
		XMLConfiguration config = new XMLConfiguration(url);
		// getMaxIndex gives the highest "grant" index, or -1 when there are none, so gl+1 is the
		// count. For example, three grant elements give gl 2 and an array of 3.
		final int gl = config.getMaxIndex("grant");
		grants = new LCGrant[gl+1];
		permissionMap = new Hashtable<Principal, Map<String, PermissionCollection>>((gl + 1) * 2);

		for( int i = 0; i <= gl; i++ ) {
			HierarchicalConfiguration gconf = (HierarchicalConfiguration) config.subset("grant(" + i + ")");
			Principal principal = parsePrincipal(gconf.subset("principal"));
			// The same rule applies per grant: with no permission elements, pl is 0 and the array
			// is empty.
			final int pl = gconf.getMaxIndex("permission") + 1;
			Permission[] permissions = new Permission[pl];

			Map<String, PermissionCollection> permMap = new Hashtable<String, PermissionCollection>(pl * 2);
			for (int j = 0; j < pl; j++) {
				Permission p = parsePermission(gconf.subset("permission(" + j + ")"));
				String key = p.getClass().getName();
				PermissionCollection pcoll = permMap.get(key);
				if (pcoll == null) {
					pcoll = p.newPermissionCollection();
					permMap.put(key, pcoll);
				}
				pcoll.add(p);
				permissions[j] = p;
			}
			grants[i] = new LCGrant(principal, permissions);
			permissionMap.put(principal, permMap);
		}
	}

	public LCGrant[] getGrants() {
		return grants;
	}

	/**
	 * Returns true only when all the permissions are granted by the given subject.
	 */
	public final boolean checkPermissions(Subject subject, Permission ... permissions) {
		// A null array passes, and so does an empty one, since the loop never runs.
		if (permissions == null) return true;

		for (Permission p : permissions) {
			if (!checkPermission(subject, p)) {
				return false;
			}
		}

		return true;
	}

	private final boolean checkPermission(Subject subject, Permission permission) {
		// Denies when no principal matches, so a subject with no principals fails any permission.
		for (Principal p : subject.getPrincipals()) {
			Map<String, PermissionCollection> perms = permissionMap.get(p);
			if (perms != null) {
				// Only collections of the permission's exact class are consulted, so a permission
				// of a subclass is not implied by grants of its parent class.
				PermissionCollection pc = perms.get(permission.getClass().getName());
				if (pc!=null&&pc.implies(permission)) {
					return true;
				}
			}
		}
		return false;
	}

	private Permission parsePermission(Configuration config) throws Exception {
		return (Permission)instantiateClass(config);
	}

	private Principal parsePrincipal(Configuration config) throws Exception {
		return (Principal)instantiateClass(config);
	}

	private Object instantiateClass(Configuration config) throws Exception{
		// The "class" attribute must name a class with a public constructor taking one String per
		// param element. For example, two params need a (String, String) constructor.
		String className = config.getString("[@class]");
		String[] params = config.getStringArray("param");
		Class[] paramtypes = new Class[params.length];
		Arrays.fill(paramtypes, String.class);
		return Class.forName(className).getConstructor(paramtypes).newInstance(params);
	}

}
