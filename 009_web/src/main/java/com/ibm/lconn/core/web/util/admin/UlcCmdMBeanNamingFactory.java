/*
 * Builds the JMX registration entries for the user life cycle admin commands, each pairing an
 * object name string with a new UserLifeCycleCmdsImpl for the given SPI and component. initialize
 * chooses a WebSphere-style name or a plain name and appends one entry to a shared list. The
 * singleton INSTANCE holds that list, which the registrar reads both when registering and when
 * unregistering, so initialize must run before either reads it.
 */
package com.ibm.lconn.core.web.util.admin;

import com.ibm.lconn.lifecycle.spi.IUserLifeCycleSpi;
import com.ibm.ventura.internal.service.admin.was.WASAdminService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UlcCmdMBeanNamingFactory
{
	private static Log LOGGER = LogFactory
			.getLog(UlcCmdMBeanNamingFactory.class);

	/**
	 * Grows by one entry on each initialize call and is never cleared here, so repeated calls
	 * leave earlier entries in place.
	 */
	private List<MBeanInfo> _componentMBeanObjects = new ArrayList<MBeanInfo>();

	public static UlcCmdMBeanNamingFactory INSTANCE = new UlcCmdMBeanNamingFactory();

	public void initialize(final IUserLifeCycleSpi spi, String componentName)
	{		
		// The "was.install.root" system property is taken as the sign of running on WebSphere.
		// Elsewhere the name has the MBean server's default domain and no cell, node or process.
		if (System.getProperty("was.install.root") != null)
		{
			LOGGER.debug("UlcCmdMBeanNamingFactory: Attempting to register MBeans on WebSphere");
			String adminDomain = WASAdminService.getDefaultDomain();
			String cell = WASAdminService.getCellName();
			String node = WASAdminService.getNodeName();
			String server = WASAdminService.getProcessName();
			// The text is built back to front by inserting at index 0, giving for component
			// "blogs" the name
			// D:name=blogsUlcSyncAdminCmds,cell=C,node=N,type=LotusConnections,process=S.
			StringBuilder ulcSyncServiceName = new StringBuilder();
			ulcSyncServiceName.append(",type=LotusConnections,process=" + server);
			ulcSyncServiceName.insert(0, ",node=" + node);
			ulcSyncServiceName.insert(0, adminDomain + ":name=" + componentName + "UlcSyncAdminCmds"+ ",cell=" + cell);
			MBeanInfo serviceComponentMBean = new MBeanInfo(ulcSyncServiceName.toString(), // MBean
																	// name
					new UserLifeCycleCmdsImpl(spi,componentName)); // MBean
																			// object
			LOGGER.debug("VenturaMBeanNamingFactory componentAdminService name is "
					+ ulcSyncServiceName);
			_componentMBeanObjects.add(serviceComponentMBean);			
		}
		else
		{
			LOGGER.debug("Attempting to register MBeans on Tomcat");
			// Without WebSphere the name keeps only the name and type keys, for example
			// D:name=blogsUlcSyncAdminCmds,type=LotusConnections.
			_componentMBeanObjects.add(new MBeanInfo(java.lang.management.ManagementFactory.getPlatformMBeanServer().getDefaultDomain()
					+ ":name=" + componentName + "UlcSyncAdminCmds,type=LotusConnections", new UserLifeCycleCmdsImpl(spi, componentName)));
		}		
	}

	/**
	 * Returns the live list itself rather than a copy, as a raw List of MBeanInfo entries.
	 */
	public List getUlcSyncMBeanObject()
	{
		return this._componentMBeanObjects;
	}

	/**
	 * Holds the name as a plain string; callers turn it into an ObjectName, which is where a
	 * malformed name first fails.
	 */
	public static class MBeanInfo
	{
		public String _beanName = null;

		public Object _beanInstance = null;

		public MBeanInfo(String beanName, Object beanInstance)
		{
			this._beanName = beanName;
			this._beanInstance = beanInstance;
		}

		public String getBeanName()
		{
			return this._beanName;
		}

		public Object getBeanInstance()
		{
			return this._beanInstance;
		}

	}

}
