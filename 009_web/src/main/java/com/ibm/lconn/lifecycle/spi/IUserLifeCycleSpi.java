package com.ibm.lconn.lifecycle.spi;

import com.ibm.lconn.lifecycle.callback.IUserCallback;
import com.ibm.lconn.lifecycle.data.IPerson;

/**
 * What an application supplies to the user life-cycle commands: its own person table, looked up
 * by external id, e-mail or login, and written back.
 */
public interface IUserLifeCycleSpi {

	/** The person with this external id, or null. */
	IPerson getPersonByExternalId(String extId);

	/** The person with this e-mail, or null. */
	IPerson getPersonByEmail(String email);

	/** The person with this login, or null. */
	IPerson getPersonByLogin(String login);

	/** Stores the person (a PersonImpl that this SPI handed out) under its internal id. */
	void updatePerson(IPerson person);

	/** Calls the callback once for each stored person. */
	void updateAllUsers(IUserCallback callback);
}
