/*
 * Scans one bean class by reflection, once, into two lookup tables: model key to the method
 * annotated with ModelAttribute, and collection action to the method annotated with
 * CollectionActionMapping. Model methods are gathered first because each request method's info is
 * built with the model table, so its arguments can resolve ModelAttribute keys. Both scans refuse
 * a method carrying both annotations and a key or action claimed by two different methods.
 */
package com.ibm.lconn.core.web.atom.bean;

import com.ibm.lconn.core.web.atom.annotation.CollectionAction;
import com.ibm.lconn.core.web.atom.annotation.CollectionActionMapping;
import com.ibm.lconn.core.web.atom.annotation.ModelAttribute;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.ClassUtils;

/**
 * An annotated bean info object is construted for
 * each bean class.  It handles the introspection on
 * the bean class for determining meta data of each
 * of the bean's methods and parameters
 * 
 * Each bean info is specific to only one bean cls
 */
public final class AnnotatedBeanInfo {

    private final Map<CollectionAction,AnnotatedBeanMethodInfo> requestMethods;
    private final Map<String,AnnotatedBeanMethodInfo> modelMethods;
    
    private final Class<?> beanCls;
    
    public AnnotatedBeanInfo(Class<?> cls) throws BeanMappingException {
        this.beanCls = cls;
        // Order matters: initRequestMethods reads the modelMethods field, which would still be
        // null if this line ran second.
        this.modelMethods = initModelMethods();
        this.requestMethods = initRequestMethods();
    }
    
    private final Map<String,AnnotatedBeanMethodInfo> initModelMethods()
        throws BeanMappingException {
        Map<String,AnnotatedBeanMethodInfo> modelMethods =
            new HashMap<String,AnnotatedBeanMethodInfo>();
        
        // Skips a Method already handled, e.g. one inherited by a sub-interface and met again when
        // its super-interface is scanned.
        Map<Method,Boolean> checked =
            new HashMap<Method,Boolean>();
        
        // The class and all its interfaces are scanned because method annotations declared on an
        // interface are not visible on the implementing class's Method.
        List<Class<?>> allCls = new ArrayList<Class<?>>();
        allCls.add(beanCls);
        allCls.addAll(ClassUtils.getAllInterfacesForClassAsSet(beanCls));
        for (Class<?> cls : allCls) {
            for (Method m : cls.getMethods()) {
                ModelAttribute ma = m.getAnnotation(ModelAttribute.class);
                if (ma == null || checked.containsKey(m))
                    continue;
                
                assertSingleMethodAnnotationType(m);
                
                String key = ma.name();

                if (modelMethods.containsKey(key))
                    throw new BeanMappingException("Found multiple 'ModelAttribute' methods for model key: '" + key + "'");
                
                // Model methods are built with a null model table, unlike request methods.
                AnnotatedBeanMethodInfo method
                    = new AnnotatedBeanMethodInfo(beanCls, m, null);

                modelMethods.put(key, method);

                checked.put(m, Boolean.TRUE);
            }
        }
        
        // The model table is read-only once built.
        return Collections.unmodifiableMap(modelMethods);
    }
    
    private final Map<CollectionAction,AnnotatedBeanMethodInfo> initRequestMethods()
        throws BeanMappingException {
        Map<CollectionAction,AnnotatedBeanMethodInfo> requestMethods =
            new HashMap<CollectionAction,AnnotatedBeanMethodInfo>();

        // Only the bean class's public methods are scanned here, not its interfaces.
        for (Method m : beanCls.getMethods()) {
            CollectionActionMapping op = m.getAnnotation(CollectionActionMapping.class);
            if (op == null)
                continue;
            
            assertSingleMethodAnnotationType(m);

            AnnotatedBeanMethodInfo method =
                new AnnotatedBeanMethodInfo(beanCls, m, modelMethods);
            // The identity check lets one method list the same action twice, e.g. {GetFeed,
            // GetFeed}; the second put just stores the same object again.
            for (CollectionAction ao : op.methodAction()) {
                // An action listed by two methods is rejected rather than one silently replacing the other.
                if (requestMethods.containsKey(ao) && requestMethods.get(ao) != method)
                    throw new BeanMappingException("Found multiple 'CollectionActionMapping' methods for action: '" + ao + "'");
                requestMethods.put(ao, method);
            }
        }
        return requestMethods;
    }
    
    private final void assertSingleMethodAnnotationType(
        Method m) throws BeanMappingException {
        
        if (m.getAnnotation(ModelAttribute.class) != null &&
            m.getAnnotation(CollectionActionMapping.class) != null)
            throw new BeanMappingException(
                "Found both 'ModelAttribute' and 'RequestMapping' annotations on method.  Only one permitted.");
    }
    
    public final Map<CollectionAction,AnnotatedBeanMethodInfo>
        getRequestMethods() {
        return requestMethods;
    }
    
    public final Map<String,AnnotatedBeanMethodInfo>
        getModelMethods() {
        return modelMethods;
    }
}
