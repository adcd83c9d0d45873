/*
 * Maps a string to a Float with Float.valueOf; text such as "1.5" or " 2 " parses, anything
 * unparsable becomes TypeMappingException. Empty input maps to 0.0f.
 */
package com.ibm.lconn.core.web.atom.mappers;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

public class StringToFloatTypeMapper implements StringTypeMapper {
	public static final StringToFloatTypeMapper INSTANCE = new StringToFloatTypeMapper();
	public static final Float EMPTY = new Float(0);
	
	public Object mapValue(String value) throws TypeMappingException {
		try {
			return Float.valueOf(value);
		} catch (NumberFormatException e) {
			throw new TypeMappingException(value, e);
		}
	}

	public Object emptyValue() {
		return EMPTY;
	}
	
}
