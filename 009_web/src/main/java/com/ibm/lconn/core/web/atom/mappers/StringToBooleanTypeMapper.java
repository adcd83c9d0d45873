/*
 * Maps a string to a Boolean: true only for "true" in any case, false for everything else
 * including null, so it never throws.
 */
package com.ibm.lconn.core.web.atom.mappers;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

public class StringToBooleanTypeMapper implements StringTypeMapper {
	public static final StringToBooleanTypeMapper INSTANCE = new StringToBooleanTypeMapper();
	public static final Boolean EMPTY = Boolean.FALSE;
	
	public Object mapValue(String value) throws TypeMappingException {
		return Boolean.valueOf(value);
	}

	/**
	 * Empty input maps to FALSE.
	 */
	public Object emptyValue() {
		return EMPTY;
	}
	
}
