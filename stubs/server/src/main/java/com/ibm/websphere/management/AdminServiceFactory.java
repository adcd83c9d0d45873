package com.ibm.websphere.management;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Stand-in for the application server's admin service factory. The admin service works on the
 * platform MBean server, where it registers the process's AdminOperations MBean (variable
 * expansion from system properties, then the environment). Cell name: system property
 * was.cell.name, else the first folder in ${user.install.root}/config/cells, else "cell1"; process
 * name: system property was.process.name, else "server1".
 */
public class AdminServiceFactory {

	private static AdminService adminService;

	public static synchronized AdminService getAdminService() {
		if (adminService == null) {
			adminService = new PlatformAdminService();
		}
		return adminService;
	}

	/** The MBean factory: it hands out the platform MBean server. */
	public static MBeanFactory getMBeanFactory() {
		return new MBeanFactory();
	}

	public static class MBeanFactory {
		public MBeanServer getMBeanServer() {
			getAdminService();
			return ManagementFactory.getPlatformMBeanServer();
		}
	}

	/** The AdminOperations MBean's interface. */
	public interface AdminOperationsMBean {
		String expandVariable(String value);
	}

	/** Expands each ${NAME}; an unknown name expands to "". */
	public static class AdminOperations implements AdminOperationsMBean {
		private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

		public String expandVariable(String value) {
			Matcher m = VAR.matcher(value);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String v = System.getProperty(m.group(1), System.getenv(m.group(1)));
				m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v));
			}
			return m.appendTail(sb).toString();
		}
	}

	private static class PlatformAdminService implements AdminService {
		private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

		PlatformAdminService() {
			try {
				ObjectName name = new ObjectName("WebSphere:type=AdminOperations,process=" + getProcessName());
				if (!server.isRegistered(name)) {
					server.registerMBean(new AdminOperations(), name);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public String getCellName() {
			String cell = System.getProperty("was.cell.name");
			String root = System.getProperty("user.install.root");
			if (cell == null && root != null) {
				File[] cells = new File(root, "config" + File.separator + "cells").listFiles(File::isDirectory);
				if (cells != null && cells.length > 0) {
					cell = cells[0].getName();
				}
			}
			return cell != null ? cell : "cell1";
		}

		public String getProcessName() {
			return System.getProperty("was.process.name", "server1");
		}

		public Set queryNames(ObjectName name, QueryExp query) {
			return server.queryNames(name, query);
		}

		public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws javax.management.JMException {
			return server.invoke(name, operation, params, signature);
		}
	}
}
