/*
 * Maps a string to a constant of the given enum type by exact, case-sensitive name; an unknown
 * name becomes TypeMappingException.
 */
package com.ibm.lconn.core.web.atom.mappers;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

public class StringToEnumTypeMapper<ET extends Enum<ET>> implements StringTypeMapper {

	private Class<ET> enumType;

	public StringToEnumTypeMapper(Class<ET> enumType) {
		this.enumType = enumType;
	}

	public ET mapValue(String value) throws TypeMappingException {
		try {
			return Enum.valueOf(enumType, value);
		} catch (IllegalArgumentException e) {
			throw new TypeMappingException(value, e);
		}
	}

	/**
	 * Empty input maps to null, not to a default constant.
	 */
	public ET emptyValue() {
		return null;
	}

}
