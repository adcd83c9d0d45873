package com.ibm.lconn.core.web.extension;

import com.ibm.lconn.core.util.variable.SystemVariables;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.io.InputStream;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

/**
 * ExtensionManager handles reading the extension file, checking for the special
 * WebSphere property, and providing the contents of the file back to its callers
 */
public class ExtensionManager {
	private static final String CLASS_NAME = ExtensionManager.class.getName();
	private static Logger logger = Logger.getLogger(CLASS_NAME);

	/*
	 * Extension files
	 */
	private static String EXTENSIONS_FILE_NAME = "connections-web-ext.xml";

	/*
	 * If The WebSphere property CONNECTIONS_WAR_EXTENSIONS is set to something
	 * other than empty string, that value will be used instead of default
	 * extensions file. It's expected that the value point toward a file in the
	 * WAR file or classpath.
	 */
	private static String WEBSPHERE_VARIABLE_NAME = "CONNECTIONS_WAR_EXTENSIONS";

	/*
	 * Extensions are loaded from this file once
	 * getDefaultExtensions is first called
	 */
	private static ExtensibleParser.WebSettings extensions = null;
	/**
	 * This is set before the lookup, so a null result is cached as well, and later calls return it
	 * without asking WebSphere again.
	 */
	private static boolean checkedForExtensions = false; // flag to avoid checking for varying name of file more than once

	public static synchronized ExtensibleParser.WebSettings getDefaultExtensions() {
		if (checkedForExtensions) {
			return extensions;
		}

		checkedForExtensions = true;

		// here, if file exists and there's nothing defined in variable, use default file. If variable is defined, use it instead
		String extensionsFile = EXTENSIONS_FILE_NAME;
		boolean customFile = false;
		String variable = expandWebSphereVariable(WEBSPHERE_VARIABLE_NAME);
		// An unset or empty variable keeps the default file, and that file is not required: if it
		// is absent, the result is null with no SEVERE log.
		if (variable != null && variable.length() > 0) {
			extensionsFile = variable;
			customFile = true;
		}
		
		extensions = getExtensions(extensionsFile, customFile);
		
		return extensions;
	}

	/**
	 * Loads and parses the given extensions file from the classpath.
	 * 
	 * @param extensionsFile resource name of the extensions file
	 * @param required if this filter is required to be in the dir and if if isn't, it's an error. For
	 * example, if server configuration sets a variable for a custom filter file, that file should always be available.
	 * Whereas, by default, the web app would only have the file if that part was installed (ie: the app may not have
	 * or even need a filters file).
	 * @return the parsed settings, or null if the file was not found
	 */
	public static ExtensibleParser.WebSettings getExtensions(String extensionsFile, boolean required) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "getExtensions");
		}
		
		// The name is resolved as a classpath resource through ExtensibleParser's class loader,
		// not as a file system path.
		InputStream in = ExtensibleParser.class.getClassLoader().getResourceAsStream(extensionsFile);
		if (in == null) {
			if (required) {
				// A required file that is missing is only logged; the caller still gets null.
				logger.logp(Level.SEVERE, CLASS_NAME, "loadSettings", "Filter file specified in WebSphere variable but not found : " + extensionsFile);
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINE, CLASS_NAME, "loadSettings", "No filter file found : " + extensionsFile);
			}
			
			return null;
		} 

		ExtensibleParser.WebSettings settings =  ExtensibleParser.parse(in);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "getExtensions");
		}
		
		return settings;
	}

	/**
	 * FOR UNIT TESTS
	 * In case we want to pick a file for testing or something.
	 * 
	 * @param file
	 */
	public static void setFilenameForTestPurposesOnly(String file) {
		// Clearing the cache makes the next getDefaultExtensions call reload using the new name.
		EXTENSIONS_FILE_NAME = file;
		extensions = null;
		checkedForExtensions = false;
	}

	/**
	 * Expands the WebSphere variable with the given name into its current
	 * runtime value.
	 * 
	 * @param variableName
	 *            name of the WebSphere variable to expand
	 * @return the expanded value, or null if it could not be expanded
	 */
	private static String expandWebSphereVariable(String variableName) {
		boolean loggable = logger.isLoggable(Level.FINER);
		if (loggable)
			logger.entering(CLASS_NAME, "expandWebSphereVariable", variableName);

		String expanded = null;
		try {
			AdminService adminService = AdminServiceFactory.getAdminService();
			String processName = adminService.getProcessName();
			// Finds this process's AdminOperations MBean; if several match, the first one returned
			// is used.
			ObjectName query = new ObjectName("*:*,type=AdminOperations,process=" + processName);
			Set<?> names = adminService.queryNames(query, null);
			if (!names.isEmpty()) {
				ObjectName name = (ObjectName) names.iterator().next();

				String operation = "expandVariable";
				String[] types = { "java.lang.String" };
				String[] data = { "${" + variableName + "}" };

				expanded = (String) adminService.invoke(name, operation, data, types);

				// An unchanged result, for example the literal "${CONNECTIONS_WAR_EXTENSIONS}", is
				// treated as unset.
				if (expanded.equals(data[0])) {
					expanded = null; // Variable was not replaced, uninitialized?
				}
			}
		} catch (Exception e) { // we really don't want this to blow up on account of any failures
			if (loggable) {
				logger.logp(Level.FINER, SystemVariables.class.getName(), "expandWebSphereVariable", "Unable to expand WebSphere variable: " + variableName, e);
			}
		}

		if (loggable)
			logger.exiting(CLASS_NAME, "expandWebSphereVariable", expanded);
		return expanded;
	}
}
