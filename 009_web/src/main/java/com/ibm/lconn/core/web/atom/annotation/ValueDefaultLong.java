/*
 * Parameter annotation giving a long default; DefaultValueDefaultAnnotationHandler, named by the
 * ValueDefaultAnnotation meta-annotation, returns value() boxed as a Long for the argument.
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
public @interface ValueDefaultLong {
    long value();
}
