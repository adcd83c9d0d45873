package com.ibm.lconn.core.web.util.admin;

import com.ibm.lconn.core.web.util.resourcebundle.ResourceBundleHelper;
import com.ibm.lconn.lifecycle.spi.IUserLifeCycleSpi;
import com.ibm.websphere.management.AdminServiceFactory;

import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * This class relies on having access to an MBeanServer. It is intended to register any MBeans as required by this component.
 */
public class UlcSyncMBeanRegistrar {
    private static Log LOGGER = LogFactory
            .getLog(UlcSyncMBeanRegistrar.class);

    //  ResourceBundle
	private static ResourceBundleHelper _rbh = new ResourceBundleHelper("com.ibm.lconn.core.web.util.resources.LifeCycleMessages");
    
    /**
	 * Register MBeans that can admin UserLifeCycle commands
	 */
    public static void registerUlcSyncMBean(final IUserLifeCycleSpi spi, String componentName) {
        if (LOGGER.isDebugEnabled())
        {
        	LOGGER.debug("entry");
        }
        
		// Get reference to the MBeanServer
		MBeanServer mbs = null;
		
        // Declared outside the try so the error handler can report it
		ObjectName ulcSyncMBeanServiceName = null;
		
		try {
			// Throws a plain Exception with no message when no server is available, so the generic
			// handler below logs a null message.
			mbs = getMBeanServer();
			
			// Build the MBeans for this component
			UlcCmdMBeanNamingFactory.INSTANCE.initialize(spi, componentName);
			
			// The shared list also holds entries from earlier initialize calls, so their names are
			// unregistered and registered again with the stored instances.
			for (Iterator li = UlcCmdMBeanNamingFactory.INSTANCE.getUlcSyncMBeanObject().listIterator(); li.hasNext();) {				
				UlcCmdMBeanNamingFactory.MBeanInfo ulcSyncmbi = (UlcCmdMBeanNamingFactory.MBeanInfo) li.next();
				
				// Initialize ObjectName for new mbean
				ulcSyncMBeanServiceName = new ObjectName(ulcSyncmbi.getBeanName());

				// Attempt to clear old MBean from server, if present
				try {
					// Unregistering first matters because registerMBean rejects a name that is
					// already in use.
					if (mbs.isRegistered(ulcSyncMBeanServiceName)) {
						LOGGER.debug("attempting to remove old mbean "
								+ ulcSyncMBeanServiceName);
						
						mbs.unregisterMBean(ulcSyncMBeanServiceName);
					}
				} catch (InstanceNotFoundException e) {
					// this is OK.
					// if the exception is thrown the MBean was not in WAS in
					// the first place.
				}
				
				// Register new MBean
				mbs.registerMBean(ulcSyncmbi.getBeanInstance(),
						ulcSyncMBeanServiceName);
				LOGGER.debug("Registered " + ulcSyncMBeanServiceName);
			}
		} catch (JMException e) {
			LOGGER.error(_rbh.getString(
					"err.regisitering.mbean", String.valueOf(ulcSyncMBeanServiceName)), e);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("exit");
        }
    }

    /**
     * Works from the same list without clearing it, so a later registerUlcSyncMBean call registers
     * these names again.
     */
    public static void unregisterMBeans() {
        if (LOGGER.isDebugEnabled())
        	LOGGER.debug("entry");

		// Get reference to the MBeanServer
		MBeanServer mbs = null;
		
        // Declared outside the try so the error handler can report it
		ObjectName ulcSyncMBeanServiceName = null;
		
		try {
			mbs = getMBeanServer();

			for (Iterator li = UlcCmdMBeanNamingFactory.INSTANCE.getUlcSyncMBeanObject().listIterator(); li.hasNext();) {				
				UlcCmdMBeanNamingFactory.MBeanInfo ulcSyncmbi = (UlcCmdMBeanNamingFactory.MBeanInfo) li.next();

				// Initialize ObjectName for the registered mbean
				ulcSyncMBeanServiceName = new ObjectName(ulcSyncmbi.getBeanName());

				// Attempt to clear old MBean from server, if present
				try {
					if (mbs.isRegistered(ulcSyncMBeanServiceName)) {
						LOGGER.debug("attempting to remove old mbean "
								+ ulcSyncMBeanServiceName);
						
						mbs.unregisterMBean(ulcSyncMBeanServiceName);
					}
				} catch (InstanceNotFoundException e) {
					// this is OK.
					// if the exception is thrown the MBean was not in WAS in
					// the first place.
				}
			}
		} catch (JMException e) {
			LOGGER.error(_rbh.getString(
					"err.regisitering.mbean", String.valueOf(ulcSyncMBeanServiceName)), e);
		} catch (Exception e) {
			LOGGER.error(e);
		}
		
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("exit");
    }

	/**
	 * Convenience method to get the MBeanServer instance
	 */
	private static MBeanServer getMBeanServer() throws Exception
	{
		MBeanServer mbs = null;
		Exception ex = null;
		
		{
			mbs = AdminServiceFactory.getMBeanFactory().getMBeanServer();
		}
	
		if( null != mbs )
		{
			LOGGER.debug("default domain is " + mbs.getDefaultDomain());
			LOGGER.debug("MBean count: " + mbs.getMBeanCount());
		}
		else
		{
			throw new Exception();
		}
	
		return mbs;
	}
}
