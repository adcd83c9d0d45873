// Stand-in for the chat client's API: a selected contact.
package com.ibm.collaboration.realtime.livenames;

import com.ibm.collaboration.realtime.people.Person;

public interface PersonSelection {
	Person getPerson();
}
