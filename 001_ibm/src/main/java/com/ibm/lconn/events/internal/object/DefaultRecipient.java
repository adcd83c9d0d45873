/*
 * Holds a recipient's external id, language and optional country, and converts them to and from a
 * three-entry JSON string list using the helpers inherited from JSONAwareEventObject. serialize
 * writes [extId, language, country], and the LeafData constructor reads them back by the same
 * positions, so the two must keep one order. equals and hashCode use all three values, nulls
 * included.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.Recipient;

import java.util.ArrayList;
import java.util.List;

public class DefaultRecipient extends JSONAwareEventObject implements Recipient, EventObjectLeafSerializer {
	private String extId;
	private String language;
	private String country;

	public DefaultRecipient(String extId, String language) {
		this.extId = extId;
		this.language = language;
		// Country stays null until setCountry is called. That call changes equals and hashCode, so
		// an instance already in a hash set should not be changed this way.
		this.country = null;
	}

	
	public DefaultRecipient(String extId, String language, String country) {
		this.extId = extId;
		this.language = language;
		this.country = country;
	}
	

	protected DefaultRecipient(LeafData leafData) {
		// The list must hold at least three entries in serialize's order; serialize always writes
		// three, the country entry even when it is null.
		List<String> recipientProperties = expandJSONStringToStringList(leafData.getData());

		this.extId = recipientProperties.get(0);
		this.language = recipientProperties.get(1);
		this.country = recipientProperties.get(2);
	}


	public String getExtId() {
		return this.extId;
	}
	

	public String getLanguage() {
		return this.language;
	}
	

	public String getCountry() {
		return this.country;
	}
	

	public void setCountry(String country) {
		this.country = country;
	}

	
	@Override
	public int hashCode() {
		// With all three values null the result is 31, then 961, then 29791. Each non-null value
		// adds its own hash at its step.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.country == null) ? 0 : this.country.hashCode());
		result = prime * result
				+ ((this.extId == null) ? 0 : this.extId.hashCode());
		result = prime * result
				+ ((this.language == null) ? 0 : this.language.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass instance never equals a DefaultRecipient, even
		// with the same values.
		if (getClass() != obj.getClass())
			return false;
		DefaultRecipient other = (DefaultRecipient) obj;
		if (this.country == null) {
			if (other.country != null)
				return false;
		} else if (!this.country.equals(other.country))
			return false;
		if (this.extId == null) {
			if (other.extId != null)
				return false;
		} else if (!this.extId.equals(other.extId))
			return false;
		if (this.language == null) {
			if (other.language != null)
				return false;
		} else if (!this.language.equals(other.language))
			return false;
		return true;
	}



	public String serialize() {
		/*
		 * return a JSON String representing the leaf as a list
		 * 
		 * ordering is [extId, language, country]
		 */
		List<String> recipientProperties = new ArrayList<String>(3);
		
		recipientProperties.add(this.extId);
		recipientProperties.add(this.language);
		recipientProperties.add(this.country);

		// Turn the List into a JSON String
		return flattenStringListToJSONString(recipientProperties);
	}


}
