package com.ibm.lconn.webapp.lifecycle;

import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.lconn.lifecycle.callback.IUserCallback;
import com.ibm.lconn.lifecycle.data.IPerson;
import com.ibm.lconn.lifecycle.data.impl.PersonImpl;
import com.ibm.lconn.lifecycle.spi.IUserLifeCycleSpi;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The deployer's example of an application's user table for the user life-cycle commands (a piece
 * of this web app, not of the parts): persons in memory, keyed by an internal id "p" + the user's
 * directory id, filled from the directory's users at start. Look-ups and updates work on copies,
 * so a person changes only through updatePerson.
 */
public class DirectoryUserLifeCycleSpi implements IUserLifeCycleSpi {

	private final Map<String, PersonImpl> persons = new ConcurrentHashMap<String, PersonImpl>();

	public DirectoryUserLifeCycleSpi() throws DSException {
		for (DSObject user : DSProviderFactory.INSTANCE.getProfileProvider().searchDSObjectByNameSubstringQuery("*", 0, Long.MAX_VALUE, null)) {
			PersonImpl p = new PersonImpl("p" + user.get_id());
			p.setExtId(user.get_id());
			p.setDisplayName(user.get_name());
			p.setEmail(user.get_email());
			p.setLogins(user.get_login());
			persons.put((String) p.getInternalId(), p);
		}
	}

	private static PersonImpl copy(IPerson p) {
		PersonImpl c = new PersonImpl(p.getInternalId());
		c.setExtId(p.getExtId());
		c.setDisplayName(p.getDisplayName());
		c.setEmail(p.getEmail());
		c.setLogins(p.getLogins() == null ? null : new ArrayList<String>(p.getLogins()));
		c.setState(p.getState());
		return c;
	}

	public IPerson getPersonByExternalId(String extId) {
		for (PersonImpl p : persons.values()) {
			if (extId.equals(p.getExtId())) {
				return copy(p);
			}
		}
		return null;
	}

	public IPerson getPersonByEmail(String email) {
		for (PersonImpl p : persons.values()) {
			if (email.equalsIgnoreCase(p.getEmail())) {
				return copy(p);
			}
		}
		return null;
	}

	public IPerson getPersonByLogin(String login) {
		for (PersonImpl p : persons.values()) {
			if (p.getLogins() != null && p.getLogins().contains(login)) {
				return copy(p);
			}
		}
		return null;
	}

	public void updatePerson(IPerson person) {
		persons.put((String) person.getInternalId(), copy(person));
	}

	public void updateAllUsers(IUserCallback callback) {
		for (PersonImpl p : persons.values()) {
			callback.onPerson(copy(p));
		}
	}
}
