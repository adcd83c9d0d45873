package com.ibm.lconn.core.web.atom.annotation;

import com.ibm.lconn.core.web.atom.bean.BeanMappingException;

import java.lang.annotation.Annotation;

/**
 * A value handler implementation must have a no-args constructor
 */
public interface ValueDefaultAnnotationHandler {
    /**
     * Return a default value for the annoated argument.  A default value
     * should only be returned for arguments that have an argument type
     * that matches the return type of the method
     * 
     * DO NOT cache any values as long lived objects, because each parameter specific
     * ValueDefaultAnnotationHandler instance is only used for a single parameter
     * @throws BeanMappingException 
     */
    public Object defaultValue(Annotation ann, Class<?> argType) throws BeanMappingException;
}
