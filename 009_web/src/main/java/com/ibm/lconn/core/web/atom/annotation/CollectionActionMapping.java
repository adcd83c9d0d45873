/*
 * Runtime method annotation listing the collection actions a method handles; AnnotatedBeanInfo
 * maps each listed action to that one method.
 */
package com.ibm.lconn.core.web.atom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CollectionActionMapping {
    CollectionAction[] methodAction();
}
