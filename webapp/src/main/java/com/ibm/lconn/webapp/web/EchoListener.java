package com.ibm.lconn.webapp.web;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The deployer's example of an extension listener (connections-web-ext.xml): marks the context
 * attribute "extensionListener" when the context starts.
 */
public class EchoListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent sce) {
		sce.getServletContext().setAttribute("extensionListener", "initialized");
	}

	public void contextDestroyed(ServletContextEvent sce) {
		sce.getServletContext().removeAttribute("extensionListener");
	}
}
