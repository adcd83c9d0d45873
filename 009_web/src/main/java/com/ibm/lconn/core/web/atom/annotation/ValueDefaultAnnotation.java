/*
 * Meta-annotation marking an annotation as a default-value annotation and naming the handler class
 * that is instantiated to read its value.
 */
package com.ibm.lconn.core.web.atom.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.ANNOTATION_TYPE })
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ValueDefaultAnnotation {
    Class<? extends ValueDefaultAnnotationHandler> valueGetter();
}
