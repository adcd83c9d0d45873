/*
 * Writes a set of application roles as a JSON object that uses each role's enum name as a field
 * with the value 1. For example, a set holding admin becomes {"admin":1}, and an empty set becomes
 * {}.
 */
package com.ibm.lconn.core.web.layout;

import java.io.IOException;
import java.util.EnumSet;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Application role enum set serializer
 */
public class ApplicationRoleEnumSetSerializer extends JsonSerializer<EnumSet<User.ApplicationRole>> {
	
	/**
	 * Serialize into the particular format
	 */
	@Override
	public void serialize(EnumSet<User.ApplicationRole> value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		jgen.writeStartObject();

		// EnumSet iterates in declaration order, so the fields appear in enum order and not in
		// insertion order.
		for (User.ApplicationRole r : value) {
			jgen.writeFieldName(r.name());
			jgen.writeNumber(1);
		}
		
        jgen.writeEndObject();
	}
	
}
