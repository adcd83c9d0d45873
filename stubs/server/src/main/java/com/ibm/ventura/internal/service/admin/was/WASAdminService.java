package com.ibm.ventura.internal.service.admin.was;

import java.io.File;

/**
 * Stand-in for the application server's admin service. The cell is the one folder under
 * ${user.install.root}/config/cells of the server profile (null if there is none).
 */
public class WASAdminService {

	/** The MBean server's default domain. */
	public static String getDefaultDomain() {
		return java.lang.management.ManagementFactory.getPlatformMBeanServer().getDefaultDomain();
	}

	/** System property was.node.name, else "node1". */
	public static String getNodeName() {
		return System.getProperty("was.node.name", "node1");
	}

	/** The admin service's process name. */
	public static String getProcessName() {
		return com.ibm.websphere.management.AdminServiceFactory.getAdminService().getProcessName();
	}

	public static String getCellName() {
		File[] cells = new File(System.getProperty("user.install.root", "."), "config" + File.separator + "cells")
				.listFiles(File::isDirectory);
		return cells == null || cells.length == 0 ? null : cells[0].getName();
	}
}
