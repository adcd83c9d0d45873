/*
 * Turns one of the built-in default-value annotations into its value by testing the annotation's
 * type in turn and returning its value() member, boxed for the primitive kinds. The type argument
 * is not read; AnnotatedBeanMethodArgInfo checks the result against the argument type. Any other
 * annotation type ends in a BeanMappingException.
 */
package com.ibm.lconn.core.web.atom.annotation;

import com.ibm.lconn.core.web.atom.bean.BeanMappingException;

import java.lang.annotation.Annotation;

public class DefaultValueDefaultAnnotationHandler
    implements ValueDefaultAnnotationHandler {

    public Object defaultValue(Annotation annotation, Class<?> type)
        throws BeanMappingException {

        if (annotation instanceof ValueDefaultBoolean)
            return ((ValueDefaultBoolean) annotation).value();

        if (annotation instanceof ValueDefaultDouble)
            return ((ValueDefaultDouble) annotation).value();

        if (annotation instanceof ValueDefaultFloat)
            return ((ValueDefaultFloat) annotation).value();

        if (annotation instanceof ValueDefaultInt)
            return ((ValueDefaultInt) annotation).value();

        if (annotation instanceof ValueDefaultLong)
            return ((ValueDefaultLong) annotation).value();

        if (annotation instanceof ValueDefaultString)
            return ((ValueDefaultString) annotation).value();

        if (annotation instanceof ValueDefaultEnum) {
            ValueDefaultEnum vde = (ValueDefaultEnum) annotation;
            // Enum.valueOf throws IllegalArgumentException when value() names no constant of
            // type().
            return Enum.valueOf(vde.type(), vde.value());
        }

        throw new BeanMappingException(
            "Unknown annoation type: " + annotation);
    }
}
