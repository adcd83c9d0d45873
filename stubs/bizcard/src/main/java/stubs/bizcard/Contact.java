// Stand-in for a contact of the desktop host's chat client: a person in the contact list, selected
// as a PersonSelection / LiveNameSelection. Its directory entry holds MailAddress and, when known,
// Name; without a name the contact id is the e-mail address.
package stubs.bizcard;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

public class Contact implements Person, PersonSelection, LiveNameSelection {
	private final String email;
	private final String name;
	private final DirectoryInfo info = new DirectoryInfo();

	/** A contact from "Name <address>" or a bare address. */
	public static Contact parse(String s) {
		s = s.trim();
		int lt = s.indexOf('<');
		if (lt < 0)
			return new Contact(s, null);
		return new Contact(s.substring(lt + 1, s.indexOf('>', lt) < 0 ? s.length() : s.indexOf('>', lt)).trim(), s.substring(0, lt).trim());
	}

	public Contact(String email, String name) {
		this.email = email;
		this.name = name == null || name.isEmpty() ? null : name;
		info.put("MailAddress", email);
		if (this.name != null)
			info.put("Name", this.name);
	}

	public DirectoryInfo getDirectoryInfo() {
		return info;
	}

	public String getContactId() {
		return email;
	}

	public String getDisplayName() {
		return name != null ? name : email;
	}

	public String getCommunityId() {
		return null;
	}

	public Person getPerson() {
		return this;
	}

	public LiveName getLiveName() {
		return this;
	}

	/** The id the host's card asks the providers about. */
	public IBCPersonId toPersonId() {
		BCPersonIDimpl id = new BCPersonIDimpl();
		id.set("email", email);
		id.set("name", getDisplayName());
		return id;
	}

	public String toString() {
		return name != null ? name + " <" + email + ">" : email;
	}
}
