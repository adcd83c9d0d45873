/*
 * Base for mappers that turn a string into a value by exact lookup in a map supplied by the
 * subclass.
 */
package com.ibm.lconn.core.web.atom.mappers;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

import java.util.Map;

public abstract class AbstractHashedTypeMapper<T> implements StringTypeMapper {

	private Map<String, T> valueMap;

	protected AbstractHashedTypeMapper(Map<String, T> map) {
		this.valueMap = map;
	}
	
	public T mapValue(String value) throws TypeMappingException {
		T mappedObj = valueMap.get(value);
		// A missing key, or a key mapped to null, throws TypeMappingException with the raw string
		// as its message; empty input maps to null.
		if (mappedObj == null) {
			throw new TypeMappingException(value);
		}
		return mappedObj;
	}

	public T emptyValue() {
		return null;
	}

}
