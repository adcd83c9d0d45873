/*
 * Holds a recipient's name and e-mail address, created directly or from a leaf's JSON list.
 * serialize writes them back in that same order, and equals and hashCode both use the two fields.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.ArbitraryRecipient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A notification recipient by name and e-mail address, serialized as [name, email].
 */
public class DefaultArbitraryRecipient extends JSONAwareEventObject implements ArbitraryRecipient, EventObjectLeafSerializer {

	private String name = null;
	private String emailAddress = null;

	protected DefaultArbitraryRecipient(String name, String emailAddress) {
		this.name = name;
		this.emailAddress = emailAddress;
	}

	/**
	 * Expects a list in the order serialize writes it, name first and then e-mail. A list with
	 * fewer than two elements makes get throw IndexOutOfBoundsException.
	 */
	protected DefaultArbitraryRecipient(LeafData data) {
		List<String> list = expandJSONStringToStringList(data.getData());
		this.name = list.get(0);
		this.emailAddress = list.get(1);
	}

	public String getName() {
		return this.name;
	}

	public String getEmailAddress() {
		return this.emailAddress;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, emailAddress);
	}

	@Override
	public boolean equals(Object obj) {
		// Because the classes are compared with getClass, an instance of a subclass is never equal
		// to an instance of this class.
		return obj != null && getClass() == obj.getClass() && Objects.equals(name, ((DefaultArbitraryRecipient) obj).name)
				&& Objects.equals(emailAddress, ((DefaultArbitraryRecipient) obj).emailAddress);
	}

	public String serialize() {
		List<String> list = new ArrayList<String>(2);
		list.add(this.name);
		list.add(this.emailAddress);
		return flattenStringListToJSONString(list);
	}
}
