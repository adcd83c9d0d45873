/*
 * Maps a decimal string to a Long; "-7" parses, while "7.0" or values past the long range, such as
 * "9223372036854775808", become TypeMappingException. Empty input maps to 0.
 */
package com.ibm.lconn.core.web.atom.mappers;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

public class StringToLongTypeMapper implements StringTypeMapper {

	public static final StringToLongTypeMapper INSTANCE = new StringToLongTypeMapper();
	public static final Long EMPTY = new Long(0);
	
	public Object mapValue(String value) throws TypeMappingException {
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			throw new TypeMappingException(value, e);
		}
	}

	public Object emptyValue() {
		return EMPTY;
	}

}
