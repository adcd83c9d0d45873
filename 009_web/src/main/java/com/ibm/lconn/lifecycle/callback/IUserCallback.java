package com.ibm.lconn.lifecycle.callback;

import com.ibm.lconn.lifecycle.data.IPerson;

/** Called by IUserLifeCycleSpi.updateAllUsers once for each person of the application. */
public interface IUserCallback {
	void onPerson(IPerson person);
}
