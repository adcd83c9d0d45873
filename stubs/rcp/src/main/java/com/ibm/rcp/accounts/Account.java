// Stand-in for the desktop host's account: a named set of properties kept by the accounts manager
// in the host's state folder.
package com.ibm.rcp.accounts;

import com.ibm.rcp.security.auth.AuthProperties;

import java.util.Properties;

public class Account implements AuthProperties {
	static final String NAME = "name", TYPE = "type", AUTHTYPE = "authtype", USERNAME = "username",
			PASSWORD = "password", PARENT = "masterprops";

	private final String uid;
	final Properties props;

	protected Account(String uid, Properties props) {
		this.uid = uid;
		this.props = props;
	}

	public String getUID() {
		return uid;
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

	public void setProperty(String key, String value) {
		if (value == null)
			props.remove(key);
		else
			props.setProperty(key, value);
	}

	public void setProperty(String key, String value, boolean persist) {
		setProperty(key, value);
		if (persist)
			AccountsManagerFactory.getAccountsManager().save(this);
	}

	public void removeProperty(String key) {
		props.remove(key);
	}

	public void removeProperty(String key, boolean persist) {
		setProperty(key, null, persist);
	}

	public String getName() { return getProperty(NAME); }
	public void setName(String name) { setProperty(NAME, name); }
	public String getType() { return getProperty(TYPE); }
	public void setType(String type) { setProperty(TYPE, type); }
	public String getAuthType() { return getProperty(AUTHTYPE); }
	public void setAuthType(String authType) { setProperty(AUTHTYPE, authType); }
	public String getUsername() { return getProperty(USERNAME); }
	public void setUsername(String username) { setProperty(USERNAME, username); }

	public char[] getAccountPassword() {
		String p = getProperty(PASSWORD);
		return p == null ? null : p.toCharArray();
	}

	public void setAccountPassword(char[] password) {
		setProperty(PASSWORD, password == null ? null : new String(password));
	}

	/** The UID of the account this one belongs to, or null for a top-level account. */
	public String getParent() {
		return getProperty(PARENT);
	}

	/** A login context for this account under its auth type's login configuration. */
	public AccountLoginContext getLoginContext() {
		try {
			return AccountLoginContext.create(this);
		} catch (javax.security.auth.login.LoginException e) {
			// no login configuration knows the account's auth type
			throw new IllegalStateException(e);
		}
	}

	/** The stored password, or null. */
	public String getPassword() {
		return getProperty(PASSWORD);
	}

	public String getDescription() {
		return getProperty("description");
	}

	/** The properties a part may change; this accounts manager restricts none. */
	public java.util.List<String> getEditablePropertyList() {
		return java.util.List.of("*");
	}

	public String toString() {
		return "Account[" + getName() + ", " + uid + "]";
	}
}
