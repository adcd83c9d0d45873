package com.ibm.lconn.core.util.variable;

import com.ibm.lconn.core.util.EnvironmentType;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

/**
 * Utility for resolving the value of system variables.
 * 
 * On WebSphere the value of a ${VAR} style variable is expanded through the
 * AdminOperations MBean.  In other environments the value of the system
 * property with the given name is returned.  System.getProperty(String key)
 * alone will not return the value of WebSphere shell style variables
 * (such as ${VAR}.)
 */
public class SystemVariables {

	private static final String CLASS_NAME = SystemVariables.class.getName();
	
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);

	/**
	 * Retrieves the ${VAR} style system variable for the passed name.  If the 
	 * value does not exist, null should be returned.
	 * 
	 * @param variable The name of the system variable.
	 * @return The value of the system variable or null.
	 */
	public static String expandVariable(String variable) {
		
		// currently we only expand WebSphere style shell variables
		switch (EnvironmentType.getType()) {
		
			case WEBSPHERE: {
				return expandWebSphereVariable(variable);				
			}
			
			// Outside WebSphere no ${} expansion happens, only the raw JVM property lookup.
			default: {
				// fall back to the JVM system property
				return System.getProperty(variable);
			}
		
		}
	
	}
	
	
	/**
	 * Expands and returns the string value of the passed ${VAR} style WebSphere
	 * environment variable.  If no value for the given variable exists, null
	 * will be returned instead.
	 * 
	 * @param variable The name of the variable to expand.
	 * @return The string value of the variable or null.
	 */
	private static String expandWebSphereVariable(String variable) {
		
		// Checked once so entering and exiting are always logged as a pair.
		final boolean trace = LOG.isLoggable(Level.FINER);
		final String METHOD = "expandWebSphereVariable";
		
		if (trace) {
			LOG.entering(CLASS_NAME, METHOD, variable);
		}
		
		String value = null;
		
		try {
		
			// get a reference to the admin service
			AdminService adminService = AdminServiceFactory.getAdminService();
			
			// build the query for the AdminOperations MBean of this process
			String processName = adminService.getProcessName();
			// The wildcard domain matches the AdminOperations MBean of the current process only.
			ObjectName serverObject = new ObjectName("*:*,type=AdminOperations,process="+processName);
			
			// look up the AdminOperations MBean
			Set<ObjectName> searchResults = adminService.queryNames(serverObject, null);
			if (!searchResults.isEmpty()) {
				// Only the first match is used, and Set order is unspecified if several match.
				ObjectName mbeanServerName = (ObjectName)searchResults.iterator().next();
		
				
				// invoke expandVariable operation on the MBean
				String operation = "expandVariable";
				String sig[] = { "java.lang.String" };
				// The bare name is wrapped before the call, e.g. FOO becomes "${FOO}".
				value = (String)adminService.invoke(mbeanServerName, operation, new String[]{"${"+variable+"}"}, sig);
				// Blank or whitespace-only results become null, so callers see a single "no value"
				// form.
				if ((value != null) && (value.trim().length() == 0)) {
					// don't return empty strings
					value = null;
				}
				
			} 
		
		} catch (Exception e) {
			
			// Any failure, such as a missing admin service or a failed query or invoke, leaves
			// value null. The cause is logged only at FINER.
			if (trace) {
				LOG.logp(Level.FINER, SystemVariables.class.getName(), METHOD, "Unable to expand WebSphere variable: "+variable, e);
			}
			
		}
			
		if (trace) {
			LOG.exiting(CLASS_NAME, METHOD, value);
		}
		
		return value;
	
	}
	
}
