/*
 * Gives multi-tenancy filters the URL path of one application, found by its service configuration
 * name. init stores the "application" init parameter as that name. getApplicationBaseURI then
 * looks up the service, takes the part of its URL after the host, and caches it in a field, so
 * init must run before the first lookup.
 */
package com.ibm.lconn.core.web.mt;

import com.ibm.connections.spi.service.Service;
import com.ibm.connections.spi.service.ServiceNotAvailableException;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * A common utility class for getting info for use in multi-tenancy filters
 */
public abstract class AbstractMultiTenantFilterUtils implements Filter {
	
	private static final String CLASS = AbstractMultiTenantFilterUtils.class.getName();
	private static final Logger log = Logger.getLogger(CLASS);
	
	protected String applicationBaseUri = null;
	protected String componentName = null;
	
	public void destroy() {
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		componentName = filterConfig.getInitParameter("application");	// $NON-NLS-1$
	}
	
	protected String getApplicationBaseURI( ) {
		final String METHOD_NAME = "getApplicationBaseURI";
		boolean isLoggable = log.isLoggable(Level.FINE);
		if( isLoggable ) {
			log.entering( CLASS, METHOD_NAME );
		}
		
		// The lookup is cached only once it succeeds. When no service, no URL or no "://" is
		// found, the field stays null and the lookup is retried on the next call.
		if (applicationBaseUri == null) {
			if( isLoggable ) {
				log.logp( Level.FINE, CLASS, METHOD_NAME, "Fetching context root for the first time" );
			}
			
			// find app or component contextRoot based on filter configuration parameter
			Service service = Service.getServiceFromConfigName(componentName);
			if (service != null) {
				URL url = null;
				try
				{
					url = service.getServiceURL();
				}
				catch ( ServiceNotAvailableException snae )
				{
					// At FINE level the full stack trace is logged; otherwise only the message is
					// logged as a warning, so a failed lookup is visible either way.
					if( isLoggable )
					{
						log.logp( Level.FINE, CLASS, METHOD_NAME, snae.getMessage(), snae );
					}
					else
					{
						log.logp( Level.WARNING, CLASS, METHOD_NAME, snae.getMessage() );
					}
				}
				if (url != null) {
					String urlStr = url.toString();
					int startSlashIndex = urlStr.indexOf("://");  // $NON-NLS-1$
					if( startSlashIndex >= 0 )
					{
						// The search for '/' starts just past "://" so the slashes of the scheme
						// are skipped. For a URL of the form scheme, "://", host, "/files", the
						// result is "/files". A URL with no path yields "", which is cached like
						// any other value.
						int pathIndex = urlStr.indexOf( '/', startSlashIndex + 3 );
						applicationBaseUri = ( pathIndex >= 0 ) ? urlStr.substring( pathIndex ) : "";
					}
				}
			}
		}
		if( isLoggable ) {
			log.exiting( CLASS, METHOD_NAME, applicationBaseUri );
		}
		return applicationBaseUri;
	}

}
