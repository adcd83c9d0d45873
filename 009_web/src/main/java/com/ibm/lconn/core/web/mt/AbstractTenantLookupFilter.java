/*
 * In multi-tenant mode, maps the request's host, plus any path prefix before the application base
 * path, to an organization in the directory. When one is found, its id is stored on the request
 * under ORGANIZATION_ID_ATTRIBUTE and the chain continues. When none is found, the subclass
 * supplies the user's org id, and the filter redirects to that org's first registered URL, keeping
 * the path and query. Subclasses provide the base path and the user lookup, while doFilter is
 * final so this order is fixed. Configuration and directory failures surface as ServletException.
 */
package com.ibm.lconn.core.web.mt;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSConstants;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.connections.directory.services.exception.DSNotImplementedException;
import com.ibm.lconn.core.url.ViaEntry;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractTenantLookupFilter implements Filter {

	public static final String ORGANIZATION_ID_ATTRIBUTE = DSConstants.ATTRIBUTE_TYPE_IBM_SAAS_MULTI_TENANCY_ID;
	private static final String CLASS = AbstractTenantLookupFilter.class.getName();
	private static final DSProvider DIRECTORY_PROVIDER = DSProviderFactory.INSTANCE.getProfileProvider();
	/**
	 * Set by the instance initializer below. A configuration failure makes construction throw
	 * RuntimeException, so no filter exists without a provider.
	 */
	private final VenturaConfigurationProvider CONFIG;
	{
		try	{
			CONFIG = VenturaConfigurationProvider.Factory.getInstance();
		}
		catch( VenturaConfigException vce ) {
			// No way around this one
			throw new RuntimeException( vce );
		}
	}	
	private static final Logger log = Logger.getLogger(CLASS);
	
	protected FilterConfig filterConfig = null;
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		final String METHOD_NAME = "doFilter";
		boolean isLoggable = log.isLoggable(Level.FINE);
		if( isLoggable ) {
			log.entering( CLASS, METHOD_NAME, new Object[] { request, response, chain } );
		}

		// short-circuit if not in multi-tenant mode
		boolean isInMultiTenantMode = false;
		try {
			isInMultiTenantMode = CONFIG.isMultiTenantConfigEngineEnabled();
		} catch( VenturaConfigException vce ) {
			logAndThrowWrapped( vce );
		}
		// Outside multi-tenant mode the request passes through with no directory lookup and no
		// attribute set.
		if( !isInMultiTenantMode ) {
			if( isLoggable ) {
				log.logp(Level.FINE, CLASS, METHOD_NAME, "This deployment is not in multi-tenant mode" );
			}
			chain.doFilter( request, response );
			return;
		}
		
		HttpServletRequest hr = (HttpServletRequest) request;
		try {

			// 1. See if host is in org DB
			StringBuilder requestedUrl = new StringBuilder( getRequestedHost(hr) );
			String path = hr.getRequestURI();
			final String applicationBaseUri = getApplicationBaseURI( );
			// Example: for URI "/prefix/files/app" and base "/files", the index is 7. "/prefix" is
			// added to the host and the path becomes "/files/app". An index of 0 or -1 leaves the
			// host alone and the path whole.
			final int applicationUriIndex = path.indexOf( applicationBaseUri );
			if( applicationUriIndex > 0 ) {
				requestedUrl.append( path.substring( 0, applicationUriIndex ) );
				path = path.substring( applicationUriIndex );
			}
			
			if( isLoggable ) {
				log.logp(Level.FINE, CLASS, METHOD_NAME, "Looking up org for host", requestedUrl.toString() );
			}

			DSObject org = null;
			try {
				// The key is exact: host, then ":port" only when non-default, then any path
				// prefix.
				org = DIRECTORY_PROVIDER.searchOrganizationByExactURLMatch(requestedUrl.toString());
			} catch( DSNotImplementedException dsnie ) {
				// not in multi-tenant mode, just proceed
				if( isLoggable ) {
					log.logp(Level.FINE, CLASS, METHOD_NAME, "Not in multi-tenant mode", dsnie );
				}
				// A provider without organization search is treated like single-tenant mode: the
				// chain continues and nothing is set.
				chain.doFilter( request, response );
				return;
			}
			if( isLoggable ) {
				log.logp(Level.FINE, CLASS, METHOD_NAME, "Found org", org );
			}
			if (org != null) {
				// 2a. if found then get _id
				String orgId = org.get_id();

				// 3a. set org id into the request
				if( !response.isCommitted() ) {	// can't be setting attributes on request/response when the response is committed
					// Setting attributes after the response is committed is skipped, so the org id
					// is missing downstream in that case.
					hr.setAttribute( ORGANIZATION_ID_ATTRIBUTE, orgId );
				}
			} else {
				// 2b. redirect to correct host for user

				// Find user
				HttpServletResponse hResponse = (HttpServletResponse) response;
				// May return null. Then no redirect happens and the chain continues without the
				// org id attribute.
				String userOrgid = getRequestUserOrganizationID(hr,hResponse);
				
				String url = null;
				if (userOrgid != null) {
					DSObject userOrg = DIRECTORY_PROVIDER.searchDSObjectByExactIdMatch(userOrgid, 8);
					if (userOrg != null) {
			    		List<String> requestedUrls = (List<String>) userOrg.get_ext().get(DSConstants.ATTRIBUTE_TYPE_IBM_SAAS_ORGANIZATION_URL);
			    		if (requestedUrls != null && requestedUrls.size() > 0) {
			    			// Only the first registered URL of the user's org is used for the
			    			// redirect.
			    			url = requestedUrls.get(0);
			    		}
					}				
				}
				if (url != null) {
					// build URL and redirect
					StringBuilder newurl = new StringBuilder();
					// The scheme follows the current request: https only if it arrived secure. The
					// stored org URL is used without a scheme.
					newurl.append("http");
					if (hr.isSecure()) {
						newurl.append("s");
					}
					newurl.append("://").append(url);
					if (newurl.charAt(newurl.length()-1) == '/') {
						// remove trailing /
						newurl.deleteCharAt(newurl.length()-1);
					}
					
					if (path.charAt(0) != '/') {
						newurl.append('/');
					}
					newurl.append(path);

					String queryString = hr.getQueryString();
					if (queryString != null) {
						if (queryString.charAt(0) != '?') {
							newurl.append('?');
						}
						newurl.append(queryString);
					}
					// A redirect ends the request here; the chain is not called.
					hResponse.sendRedirect(newurl.toString());
					return;
				}
			}

			// 3b. pass request/response to next in chain
			chain.doFilter( hr, response );
		} catch( MalformedURLException mue ) {
			logAndThrowWrapped( mue );
		} catch( DSException dse ) {
			logAndThrowWrapped( dse );
		} finally {
			if( isLoggable ) {
				log.exiting(CLASS, "doFilter");
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

	protected abstract String getApplicationBaseURI( );

	protected abstract String getRequestUserOrganizationID( HttpServletRequest request, HttpServletResponse response ) throws ServletException;

	/**
	 * Always throws, so callers never continue past it. The cause is logged only at FINE level.
	 */
	protected static void logAndThrowWrapped( Throwable t ) throws ServletException {
		if( log.isLoggable( Level.FINE ) ) {
			log.log( Level.FINE, t.getMessage(), t );
		}
		throw new ServletException( t );
	}
	
	/**
	 * Prefers the server named by the first Via entry that has one, and otherwise uses the host of
	 * the request URL. The port is appended only when it is explicit and not the scheme default:
	 * 443 on https is dropped, while 9443 gives "host:9443".
	 */
	private String getRequestedHost(HttpServletRequest req) throws MalformedURLException {
		URL u = new URL(req.getRequestURL().toString());
		StringBuilder host = new StringBuilder();
		List<ViaEntry> entries = ViaEntry.parseViaEntries(req);
		String serverName = null;
		for (ViaEntry entry : entries) {
			serverName = entry.getServer();
			if (serverName != null) {
				break;
			}
		}
		if (serverName == null) {
			serverName = u.getHost();
		}
		host.append(serverName);
		
		int port = u.getPort();
		if (port != -1 && port != u.getDefaultPort()) {
			host.append(':').append(port);
		}
		
		return host.toString();
	}
}
