package com.ibm.connections.directory.services;

import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.connections.directory.services.exception.DSSizeLimitExceededException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The directory read from a file, read again when the file changes:
 * <pre>
 * &lt;directory&gt;
 *   &lt;organization id="o1" url="acme"/&gt;
 *   &lt;user id="u1" login="alice" email="alice@acme.example" orgid="o1" entitlements="bh_communities,lc_news"/&gt;
 *   &lt;group id="g1" name="admins" members="u1"/&gt;
 *   &lt;subscription id="s1" name="alice" orgid="o1"/&gt;
 * &lt;/directory&gt;
 * </pre>
 * Each element is an entry of that type; its attributes are the entry's attributes.
 */
public class DSProvider {

	private final File file;
	private long loaded = -1;
	private List<DSObject> entries = new ArrayList<DSObject>();

	DSProvider(File file) {
		this.file = file;
	}

	boolean isOf(File f) {
		return file.equals(f);
	}

	private synchronized List<DSObject> entries() throws DSException {
		if (file.lastModified() != loaded) {
			List<DSObject> read = new ArrayList<DSObject>();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setExpandEntityReferences(false);
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				for (Node n = dbf.newDocumentBuilder().parse(file).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						Map<String, String> attributes = new HashMap<String, String>();
						NamedNodeMap map = n.getAttributes();
						for (int i = 0; i < map.getLength(); i++) {
							attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
						}
						read.add(new DSObject(n.getNodeName(), attributes));
					}
				}
			} catch (Exception e) {
				throw new DSException("cannot read the directory " + file, e);
			}
			entries = read;
			loaded = file.lastModified();
		}
		return entries;
	}

	private DSObject find(String type, String attribute, String value, String orgId) throws DSException {
		if (value == null) {
			return null;
		}
		for (DSObject o : entries()) {
			if (type.equals(o.getType()) && value.equalsIgnoreCase(o.get(attribute)) && (orgId == null || orgId.equals(o.get_orgid()))) {
				return o;
			}
		}
		return null;
	}

	/** The user with this id, or null. */
	public DSObject searchUserByExactIdMatch(String id) throws DSException {
		return find("user", "id", id, null);
	}

	/** The user whose login name, e-mail or id is the principal, in the organization if given. */
	public DSObject findUserByPrincipal(String principal, String orgId) throws DSException {
		DSObject o = find("user", "login", principal, orgId);
		if (o == null) {
			o = find("user", "email", principal, orgId);
		}
		return o != null ? o : find("user", "id", principal, orgId);
	}

	/** The user with this id, in the organization if given. */
	public DSObject findUserByID(String id, String orgId) throws DSException {
		return find("user", "id", id, orgId);
	}

	/** The user with this e-mail, in the organization if given. */
	public DSObject findUserByEmail(String email, String orgId) throws DSException {
		return find("user", "email", email, orgId);
	}

	/** The user with this e-mail, or null. */
	public DSObject searchUserByExactEmailMatch(String email) throws DSException {
		return find("user", "email", email, null);
	}

	/** The user with this e-mail, in the organization if given. */
	public DSObject searchUserByExactEmailMatch(String email, String orgId) throws DSException {
		return find("user", "email", email, orgId);
	}

	/** The organization with this id, or null. */
	public DSObject findOrganizationByID(String orgId) throws DSException {
		return find("organization", "id", orgId, null);
	}

	/** Drops what was read, so that the next look-up reads the directory file again. */
	public synchronized void invalidateDSObjectByExactIdMatch(String id, int type) throws DSException {
		loaded = -1;
	}

	/** The user with this login name, or null. */
	public DSObject searchUserByExactLoginUserIdMatch(String login) throws DSException {
		return find("user", "login", login, null);
	}

	/** The account (user) with this login name, or null. */
	public DSObject searchAccountByExactLoginUserNameMatch(String login) throws DSException {
		return find("user", "login", login, null);
	}

	/** The entry of this type number (see DSObject.get_type) with this id, or null. */
	public DSObject searchDSObjectByExactIdMatch(String id, int type) throws DSException {
		for (DSObject o : entries()) {
			if (o.get_type() == type && o.get_id() != null && o.get_id().equals(id)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * The entries of this type whose name (or, lacking one, login) matches the query, where "*"
	 * stands for any text; in the organization unless it is null or "*".
	 */
	public DSObject[] searchDSObjectByNameSubstringQuery(String query, int type, long limit, String orgId) throws DSException {
		java.util.regex.Pattern p = java.util.regex.Pattern.compile(
				java.util.regex.Pattern.quote(query).replace("*", "\\E.*\\Q"), java.util.regex.Pattern.CASE_INSENSITIVE);
		List<DSObject> found = new ArrayList<DSObject>();
		for (DSObject o : entries()) {
			String name = o.get_name() != null ? o.get_name() : o.get("login");
			if (o.get_type() == type && name != null && p.matcher(name).matches()
					&& (orgId == null || "*".equals(orgId) || orgId.equals(o.get_orgid()))) {
				found.add(o);
			}
		}
		if (found.size() > limit) {
			throw new DSSizeLimitExceededException("more than " + limit + " entries match " + query);
		}
		return found.toArray(new DSObject[found.size()]);
	}

	/** As the 4-argument search; the search scope is not used by this directory. */
	public DSObject[] searchDSObjectByNameSubstringQuery(String query, int type, long limit, String orgId, int scope) throws DSException {
		return searchDSObjectByNameSubstringQuery(query, type, limit, orgId);
	}

	/** The members (ids in the group's members attribute) of the group with this id. */
	public DSObject[] searchMembersByGroupEntityId(String groupId, int memberTypes, int level, long limit, boolean cached) throws DSException {
		DSObject group = searchDSObjectByExactIdMatch(groupId, 1);
		List<DSObject> members = new ArrayList<DSObject>();
		if (group != null && group.get("members") != null) {
			for (String id : group.get("members").split("\\s*,\\s*")) {
				for (DSObject o : entries()) {
					if (id.equals(o.get_id())) {
						members.add(o);
					}
				}
			}
		}
		if (members.size() > limit) {
			throw new DSSizeLimitExceededException("group " + groupId + " has more than " + limit + " members");
		}
		return members.toArray(new DSObject[members.size()]);
	}

	/** The ids of the organizations the user visits (the user's "visiting" attribute). */
	public List<String> getVisitingOrganizations(String userId) throws DSException {
		DSObject user = searchUserByExactIdMatch(userId);
		List<String> orgs = new ArrayList<String>();
		if (user != null && user.get("visiting") != null) {
			orgs.addAll(java.util.Arrays.asList(user.get("visiting").split("\\s*,\\s*")));
		}
		return orgs;
	}

	/** The organization whose URL segment this is, or null. */
	public DSObject searchOrganizationByExactURLMatch(String url) throws DSException {
		return find("organization", "url", url, null);
	}
}
