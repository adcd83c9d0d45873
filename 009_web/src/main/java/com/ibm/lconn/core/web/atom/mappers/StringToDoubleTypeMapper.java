/*
 * Maps a string to a Double with Double.valueOf, which also accepts forms like "1e3", "NaN" or " 2
 * "; unparsable text becomes TypeMappingException. Empty input maps to 0.0.
 */
package com.ibm.lconn.core.web.atom.mappers;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

public class StringToDoubleTypeMapper implements StringTypeMapper {
	public static final StringToDoubleTypeMapper INSTANCE = new StringToDoubleTypeMapper();
	public static final Double EMPTY = new Double(0);
	
	public Object mapValue(String value) throws TypeMappingException {
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			throw new TypeMappingException(value, e);
		}
	}

	public Object emptyValue() {
		return EMPTY;
	}
	
}
