/*
 * Picks a String-to-type mapper for a target class, treating primitives and their wrappers alike
 * and returning the shared INSTANCE mappers for the fixed types.
 */
package com.ibm.lconn.core.web.atom.util;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.mappers.StringToBooleanTypeMapper;
import com.ibm.lconn.core.web.atom.mappers.StringToDateTypeMapper;
import com.ibm.lconn.core.web.atom.mappers.StringToDoubleTypeMapper;
import com.ibm.lconn.core.web.atom.mappers.StringToEnumTypeMapper;
import com.ibm.lconn.core.web.atom.mappers.StringToFloatTypeMapper;
import com.ibm.lconn.core.web.atom.mappers.StringToIntTypeMapper;
import com.ibm.lconn.core.web.atom.mappers.StringToLongTypeMapper;
import com.ibm.lconn.core.web.atom.mappers.StringToStringTypeMapper;

import java.util.Date;

public final class StringTypeMapperHelper {

	private StringTypeMapperHelper() {
	}

	public static final StringTypeMapper getSimpleTypeMapper(Class<?> clazz) {
		// The checks use ==, so only these exact classes match; a Date subclass such as
		// java.sql.Timestamp falls through to null.
		if (String.class == clazz) {
			return StringToStringTypeMapper.INSTANCE;
		} else if (Boolean.class == clazz || boolean.class == clazz) {
			return StringToBooleanTypeMapper.INSTANCE;
		} else if (Integer.class == clazz || int.class == clazz) {
			return StringToIntTypeMapper.INSTANCE;
		} else if (Long.class == clazz || long.class == clazz) {
			return StringToLongTypeMapper.INSTANCE;
		} else if (Float.class == clazz || float.class == clazz) {
			return StringToFloatTypeMapper.INSTANCE;
		} else if (Double.class == clazz || double.class == clazz) {
			return StringToDoubleTypeMapper.INSTANCE;
		} else if (Date.class == clazz) {
			return StringToDateTypeMapper.INSTANCE;
		} else if (Enum.class.isAssignableFrom(clazz)) {
			// a new mapper per enum type
			return new StringToEnumTypeMapper(clazz);
		} else {
			// Every class not matched above ends here as null, while a null clazz instead throws
			// NullPointerException in the isAssignableFrom check.
			return null;
		}
	}

}
