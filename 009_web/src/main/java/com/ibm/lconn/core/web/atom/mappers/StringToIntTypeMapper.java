/*
 * Maps a decimal string to an Integer; "+7" and "-7" parse, while "7.0", spaces or values past the
 * int range, such as "2147483648", become TypeMappingException. Empty input maps to 0.
 */
package com.ibm.lconn.core.web.atom.mappers;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

public class StringToIntTypeMapper implements StringTypeMapper {
	public static final StringToIntTypeMapper INSTANCE = new StringToIntTypeMapper();
	public static final Integer EMPTY = new Integer(0);
	
	public Object mapValue(String value) throws TypeMappingException {
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new TypeMappingException(value, e);
		}
	}

	public Object emptyValue() {
		return EMPTY;
	}
	
}
