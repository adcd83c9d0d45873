package com.ibm.lconn.core.web.mt;

import com.ibm.lconn.core.url.ThreadHttpRequest;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;

/**
 * Class to support multi-tenant enablement
 *
 */

public class MTUtil {
	
	  // Enable logging output to trace message file
	  private static String CLASS_NAME = MTUtil.class.getName();
	  private static Logger logger = Logger.getLogger(CLASS_NAME);				

	/** The organization Id used in single tenant configuration. */
  	public static final String DEFAULT_ORG = "00000000-0000-0000-0000-000000000000";
  	public static final String INTERNAL_DEFAULT_ORG = "00000000-0000-0000-0000-000000000000";
  	public static final String DEFAULT_EXT_ORG = "a";
    public static final String PROFILES_DEFAULT_EXT_ORG = "00000000-0000-0000-0000-040508202233";

  	/** The organization Id for ignore multi-tenant sql. */
  	public static final String IGNORE_ORG_ID = "-1";
  	
  	/** The organization Id for guests. */
  	public static final String GUEST_ORG = "0";


 	/**
	 * Returns the current (external) organization Id for the current request.
	 * If no organization can currently be resolved ('00000000-0000-0000-0000-000000000000')
	 * is returned.
	 *
	 * @return the current organization Id.
	 */
	 
	public static String getOrganizationId() {		
			    
	    if (logger.isLoggable(Level.FINER))
	    	logger.entering(CLASS_NAME, "getOrganizationId");

		// Uses the request bound to the current thread; when none is bound the result is
		// DEFAULT_ORG.
		final String result = getOrganizationId(ThreadHttpRequest.get());

	    if (logger.isLoggable(Level.FINER))
	    	logger.exiting(CLASS_NAME, "getOrganizationId", result);	    

		return result;
		
	}
	
 	/**
	 * Returns the current (external) organization Id for the given request.
	 * If no organization can currently be resolved ('00000000-0000-0000-0000-000000000000')
	 * is returned.
	 *
	 * @param request
	 * 		  a servlet request, may be null
	 * @return the current organization Id.
	 */
	 
	public static String getOrganizationId(final ServletRequest request) {		
			    
	    // Guarded so the argument array is only built when FINER tracing is on.
	    if (logger.isLoggable(Level.FINER))
	    	logger.entering(CLASS_NAME, "getOrganizationId", new Object[]{request});

		// This default is returned for a null request, a missing attribute, or an attribute that
		// is not a String.
		String result = DEFAULT_ORG;

		if (request != null) {
			// Reads the attribute named by TenantLookupFilter.ORGANIZATION_ID_ATTRIBUTE; this
			// method never sets it.
			final Object attr = request.getAttribute(TenantLookupFilter.ORGANIZATION_ID_ATTRIBUTE);

			if (attr instanceof String) {
				result = (String) attr;
			}
		
		}

	    if (logger.isLoggable(Level.FINER))
	    	logger.exiting(CLASS_NAME, "getOrganizationId", result);

		return result;
		
	}
	
	private static boolean isMultiTenant() {
		return VenturaConfigurationHelper.Factory.getInstance().isMultiTenant();
	}

}
