/*
 * Parameter annotation giving an enum default: DefaultValueDefaultAnnotationHandler passes type()
 * and value() to Enum.valueOf, so value() must match a constant name of type() exactly, case
 * included, and the argument type must accept that enum.
 */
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
@ValueDefaultAnnotation(valueGetter=DefaultValueDefaultAnnotationHandler.class)
public @interface ValueDefaultEnum {
    /**
     * Must result in a value that maps
     * to an actual enum value
     */
    String value();
    
    @SuppressWarnings("unchecked")
    Class<? extends Enum> type();
}
