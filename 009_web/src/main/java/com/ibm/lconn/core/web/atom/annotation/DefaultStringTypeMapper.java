package com.ibm.lconn.core.web.atom.annotation;

/**
 * Used for:
 * @see RequestParameter#mapper()
 * 
 * When used a mapper will be automatically
 * generated based on the argument type specified.
 * 
 * An argument type with no such mapper will result in a bean mapping exception.
 */
public interface DefaultStringTypeMapper extends StringTypeMapper {}
