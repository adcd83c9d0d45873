/*
 * Extends the plain notification property with a localized title key. The value-based constructors
 * use a fixed placeholder name. The serialized form is the parent's three-item list with the key
 * appended as a fourth item. On reading, the parent parses items 0 to 2 from LeafData and this
 * class takes item 3. Equality and hashing add the key to the parent's name, value and type.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.MetadataNotificationProperty;
import com.ibm.lconn.events.internal.NotificationProperty;

import java.util.List;

public class DefaultMetadataNotificationProperty extends DefaultNotificationProperty implements MetadataNotificationProperty {
	/**
	 * Used as the name by the value-based constructors; a single space has no leading '{' or
	 * trailing '}', so removeBreaks returns it unchanged.
	 */
	private static final String DUMMY_NAME = " ";
	/**
	 * Has no initializer, which matters: the LeafData constructor sets this field inside the super
	 * constructor through the overridden populateThisFromLeafData, and an initializer would run
	 * after that and overwrite the value.
	 */
	private String localizedTitleKey;

	public DefaultMetadataNotificationProperty(Object value, Type type, String titleKey) {
		super(DUMMY_NAME, value, type);
		this.localizedTitleKey = titleKey;
	}

	public DefaultMetadataNotificationProperty(Object value, Type type, InternalLocalizedTitle internalTitleKey) {
		super(DUMMY_NAME, value, type);
		this.localizedTitleKey = internalTitleKey.toString();
	}

	public DefaultMetadataNotificationProperty(LeafData data) {
		super(data);
	}

	public List<String> buildSerializeList() {
		List<String> serializationList = super.buildSerializeList();
		serializationList.add(this.localizedTitleKey.toString());
		return serializationList;
	}

	protected void populateThisFromLeafData(LeafData data) {
		super.populateThisFromLeafData(data);
		List<String> newInput = expandJSONStringToStringList(data.getData());
		// Index 3 is the entry buildSerializeList appends after the parent's type, name and value
		// entries.
		localizedTitleKey = newInput.get(3);
	}

	public String getLocalizedTitleKey() {
		return localizedTitleKey;
	}

	public void setLocalizedTitleKey(String localizedTitleKey) {
		this.localizedTitleKey = localizedTitleKey;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((localizedTitleKey == null) ? 0 : localizedTitleKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultMetadataNotificationProperty other = (DefaultMetadataNotificationProperty) obj;
		if (getName() == null) {
			if (other.getName() != null)
				return false;
		} else if (!getName().equals(other.getName()))
			return false;
		if (getValue() == null) {
			if (other.getValue() != null)
				return false;
		} else if (!getValue().equals(other.getValue()))
			return false;
		if (getType() == null) {
			if (other.getType() != null)
				return false;
		} else if (!getType().equals(other.getType()))
			return false;
		if (getLocalizedTitleKey() == null) {
			if (other.getLocalizedTitleKey() != null)
				return false;
		} else if (!getLocalizedTitleKey().equals(other.getLocalizedTitleKey()))
			return false;
		return true;
	}

}
