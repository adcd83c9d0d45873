/*
 * Creates the ACLService implementation by reflection from the class name held in the static
 * field. It loads the class through the given loader, or through Class.forName's default loader
 * when that is null.
 */
package com.ibm.lconn.core.acl.util;

import com.ibm.lconn.core.acl.service.ACLService;

public class InstanceUtil {

    /**
     * Public and non-final, so callers may point newInstance at another class before calling it.
     */
    public static String className = "com.ibm.lconn.comm.acl.ACLSvcImpl";

    public static ACLService newInstance(ClassLoader loader) {

        try {
            Object impl = getImplementation(className, loader);
            // A null or empty className makes getImplementation return null. That case and any
            // reflection or cast failure all surface as a RuntimeException.
            if(impl == null) {
                throw new RuntimeException("unable to create " + className + ". check your classpath");
            }
            return (ACLService) impl;
        } catch (Exception e) {
            throw new RuntimeException("unable to create " + className + ". check your classpath", e);
        }
    }


    public static Object getImplementation(String className, ClassLoader loader) throws IllegalAccessException, InstantiationException,
            ClassNotFoundException {
        Object impl = null;
        if (className != null && !className.equals("")) {

            // get application class loader
            ClassLoader appClassLoader = loader;
            if (appClassLoader == null) {
                impl = Class.forName(className).newInstance();
            }
            else {
                impl = Class.forName(className, true, appClassLoader).newInstance();
            }
        }
        return impl;
    }
}
