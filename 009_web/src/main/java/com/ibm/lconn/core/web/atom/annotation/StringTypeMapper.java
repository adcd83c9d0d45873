/*
 * Turns parameter strings into typed values and supplies a type's empty value.
 */
package com.ibm.lconn.core.web.atom.annotation;

import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

public interface StringTypeMapper {
    Object mapValue(String value) throws TypeMappingException;
    
    Object emptyValue();
}
