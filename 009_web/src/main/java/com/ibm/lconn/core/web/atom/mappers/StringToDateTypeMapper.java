/*
 * Maps a string to a Date, accepting either epoch milliseconds or Atom date text.
 */
package com.ibm.lconn.core.web.atom.mappers;

import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

import java.util.Date;

import org.apache.abdera.model.AtomDate;

public class StringToDateTypeMapper implements StringTypeMapper {

	public static final StringToDateTypeMapper INSTANCE = new StringToDateTypeMapper();

	public Object emptyValue() {
		return null;
	}

	public Object mapValue(String value) throws TypeMappingException {
		try {
			long longVal = Long.parseLong(value);
			// "0" gives the epoch start; a negative number is rejected rather than tried as a
			// date, since only NumberFormatException is caught below.
			if (longVal < 0) {
				throw new TypeMappingException(value);
			}
			return new Date(longVal);
		} catch (NumberFormatException e) {
			// must not be a number; try to parse as a date
		}
		
		// Non-numeric text, such as an RFC 3339 timestamp, goes to AtomDate.parse; a parse failure
		// becomes TypeMappingException.
		try {
			return AtomDate.parse(value);
		} catch (IllegalArgumentException e) {
			throw new TypeMappingException(value, e);
		}
	}

}
