/*
 * Names a model key, at runtime, either on a bean method that supplies that key's value or on a
 * parameter that receives it.
 */
package com.ibm.lconn.core.web.atom.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.METHOD, ElementType.PARAMETER })
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelAttribute {
    
    String name();
}
