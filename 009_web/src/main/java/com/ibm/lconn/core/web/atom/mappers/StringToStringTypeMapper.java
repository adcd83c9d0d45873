/*
 * Passes the string through unchanged, so it never fails; empty input maps to null rather than an
 * empty string.
 */
package com.ibm.lconn.core.web.atom.mappers;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

public class StringToStringTypeMapper implements StringTypeMapper {
	public static final StringToStringTypeMapper INSTANCE = new StringToStringTypeMapper();
	public static final String EMPTY = null;
	
	public Object mapValue(String value) throws TypeMappingException {
		return value;
	}

	public Object emptyValue() {
		return EMPTY;
	}
	
}
