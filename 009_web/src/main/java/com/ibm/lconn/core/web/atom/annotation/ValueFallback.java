/*
 * Marker on a parameter: a request parameter that fails type mapping yields its default or the
 * mapper's empty value instead of an error.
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
public @interface ValueFallback {
}
