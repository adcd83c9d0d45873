package com.ibm.lconn.webapp.lifecycle;

import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.lconn.core.web.util.admin.UlcSyncMBeanRegistrar;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The deployer's start of the user life-cycle commands (a piece of this web app): registers the
 * commands MBean of the service named by the context parameter service.name on the MBean server,
 * over this app's user table (DirectoryUserLifeCycleSpi); removes it when the app stops.
 */
public class UserLifeCycleStartListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent sce) {
		try {
			UlcSyncMBeanRegistrar.registerUlcSyncMBean(new DirectoryUserLifeCycleSpi(), sce.getServletContext().getInitParameter("service.name"));
		} catch (DSException e) {
			throw new IllegalStateException("the directory cannot be read", e);
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		UlcSyncMBeanRegistrar.unregisterMBeans();
	}
}
