package com.ibm.lconn.core.web.atom.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.PARAMETER })
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParameter {
    // Parameter name, read from the request target or, when useTarget is false, from the request.
    // A custom mapper needs a no-args constructor.
    String name();
    
    /**
     * Controls if value is extracted from
     * the current target or request by default
     */
    boolean useTarget() default true;
    
    /**
     * The class which implements this method must
     * return a default value for whatever type it is mapping to
     */
    Class<? extends StringTypeMapper> mapper() default DefaultStringTypeMapper.class;
}
