package com.ibm.lconn.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks for remote service classes by loading them by name. A null loader throws
 * NullPointerException.
 */
public class RemoteAccess 
{
    private static final Logger LOGGER = 
        Logger.getLogger(RemoteAccess.class.getName());
    private static final String TKRPROXYSVC_SVC_CLASS="com.ibm.lconn.core.tkrproxysvc.service.LCRemoteServiceFactory";
    
    /**
     * Test if the remote service factory is available in the passed in class loader
     * @param cl
     * @return true: remote service factory class is available, false: not available
     */
    public static final boolean isAvailable(ClassLoader cl)
    {
    	try
    	{
    		// Success means only that the class is visible through cl. A missing class becomes
    		// false.
    		cl.loadClass(TKRPROXYSVC_SVC_CLASS);
    		return true;
    	} catch (ClassNotFoundException e)
    	{
    		LOGGER.logp(Level.FINEST, RemoteAccess.class.getName(), "isAvailable", 
    	    		"Remote service factory not available");
    		return false;
    	}
    }

    /**
     * Test if the passed in service interface is available in the given classloader
     * @param cl
     * @param serviceInterface
     * @return true: service interface available, false not available
     */
    public static final boolean isAvailable(ClassLoader cl, String serviceInterface)
    { 
    	// if there is no service factory available, then
    	// the service will not be available
    	if (isAvailable(cl))
    	{
	    	// test if requested service is in factory's class loader
	    	try
	    	{
	    		// Checked only after the factory is found, and in the same loader, so both must be
	    		// visible there for true.
	    		cl.loadClass(serviceInterface);
	    	} catch (ClassNotFoundException e)
	    	{
	    		LOGGER.logp(Level.FINEST, RemoteAccess.class.getName(), "isAvailable", 
	    	    		"Requested service interface not on classloader");    		
	    		return false;
	    	}
	    	return true;
    	}
    	return false;
    }
}
