package com.ibm.connections.directory.services;

import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;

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

	/** The organization whose URL segment this is, or null. */
	public DSObject searchOrganizationByExactURLMatch(String url) throws DSException {
		return find("organization", "url", url, null);
	}
}
