/*
 * Holds one typed notification property, made of a name, a value and a type, and converts it to
 * and from a nested JSON string list. Every constructor passes through init, which replaces a null
 * value, validates through NotificationHelper and strips surrounding braces from the name. The
 * serialized form is [type, name, inner], where inner is the JSON of [value kind, value text].
 * populateThisFromLeafData reverses that form, and subclasses append to the outer list.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.NotificationProperty;
import com.ibm.lconn.events.internal.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultNotificationProperty extends JSONAwareEventObject implements NotificationProperty {
	
	private String name;
	private Object value;
	private Type type;

	public DefaultNotificationProperty(LeafData data) {
		populateThisFromLeafData(data);
	}

	public DefaultNotificationProperty(String name, Object value, Type propertyType) {
		init(name, value, propertyType);
	}
	
	/**
	 * Picks DATETIME only for Date values; any other value, null included, becomes TEXT.
	 */
	public DefaultNotificationProperty(String name, Object value) {
		if (value instanceof Date) {
			init(name, value, Type.DATETIME);
		} else {
			init(name, value, Type.TEXT);
		}
	}
	
	protected void init(String name, Object value, Type propertyType) {
		// A null value is stored as an empty string, so the validator and getValue never receive
		// null.
		if (value == null) {
			value = "";
		}
		NotificationHelper.validateNotificationProperty(propertyType, value, name);

		this.name = removeBreaks(name);
		this.value = value;
		this.type = propertyType;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return this.value;
	}

	public Type getType() {
		return this.type;
	}

	/**
	 * Strips one leading '{' and one trailing '}'. For "{id}" the result is "id". For "{}" both
	 * strips leave nothing, so the original "{}" is returned. An empty name throws at charAt(0).
	 */
	public static String removeBreaks(String name) {
		StringBuilder sb = new StringBuilder(name);

		if (name.charAt(0) == '{') {
			sb = new StringBuilder(name.substring(1));
		}

		if (name.charAt(name.length() - 1) == '}') {
			sb.deleteCharAt(sb.length() - 1);
		}

		if (sb.length() > 0) {
			return sb.toString();
		}

		return name;
	}
	
	/**
	 * Reads the layout written by buildSerializeList: item 0 is the Type name, item 1 the name,
	 * and item 2 a nested list of value kind and value text.
	 */
	protected void populateThisFromLeafData(LeafData data) {
		List<String> outerList = expandJSONStringToStringList(data.getData()); 
		List<String> innerList = expandJSONStringToStringList(outerList.get(2));
		ValueType propertyType = ValueType.valueOf(innerList.get(0));
		Object propertyValue = null;
		String tempValue = innerList.get(1);
		// Only DATE, LONG and STRING are decoded; any other kind leaves the value null, which init
		// turns into an empty string.
		if (propertyType == ValueType.DATE) {
			propertyValue = new Date(Long.parseLong(tempValue));
		} else if (propertyType == ValueType.LONG) {
			propertyValue = new Long(tempValue);
		} else if (propertyType == ValueType.STRING) {
			propertyValue = tempValue;
		}

		Type type = Type.valueOf(outerList.get(0));
		String name = outerList.get(1);
		init(name, propertyValue, type);
	}

	public List<String> buildSerializeList() {
		List<String> entireArray = new ArrayList<String>(3);
		entireArray.add(this.type.toString());
		entireArray.add(this.name);

		List<String> subArray = new ArrayList<String>(2);
		Object tempValue = this.getValue();
		// Dates are written as epoch milliseconds. A value that is neither Date nor Long is
		// written as STRING through toString and reads back as a String, e.g. an Integer 5 returns
		// as "5".
		if (tempValue instanceof Date) {
			subArray.add(ValueType.DATE.toString());
			subArray.add(Long.toString(((Date) tempValue).getTime()));
		} else if (tempValue instanceof Long) {
			subArray.add(ValueType.LONG.toString());
			subArray.add(tempValue.toString());
		} else {
			subArray.add(ValueType.STRING.toString());
			subArray.add(tempValue.toString());
		}

		entireArray.add(flattenStringListToJSONString(subArray));
		
		return entireArray;

	}
	public String serialize() {
		List<String> serializeList = this.buildSerializeList();
		return flattenStringListToJSONString(serializeList);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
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
		DefaultNotificationProperty other = (DefaultNotificationProperty) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

}
